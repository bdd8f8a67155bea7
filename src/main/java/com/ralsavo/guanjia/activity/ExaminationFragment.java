/*
 * Runs a device health check screen: it shows a score and a coloured gradient worked out from the
 * connected device, and on a tap it posts a check request on a background thread. The fragment is
 * driven from outside through setDevice, setConnectState and ExaminationRessult, and it redraws in
 * onResume. A server reply comes back through UIHandler. On success it stores today's date, sends
 * a reset frame over whichever link the device type selects, and then starts MyCountDownTimer. The
 * timer sends four light frames and then an examination frame. The spinning images and the
 * disabled tap area stay until a failure path or ExaminationRessult resets them.
 */
package com.ralsavo.guanjia.activity;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.bean.CheckDeviceRessult;
import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bluetooth.business.BluetoothCommandService;
import com.ralsavo.guanjia.bluetooth.business.TransProtocalUtil;
import com.ralsavo.guanjia.bluetooth.service.MyServiceConnection;
import com.ralsavo.guanjia.thread.CheckDeviceThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.TimeUtil;
import com.ralsavo.guanjia.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExaminationFragment extends BaseFragment implements View.OnClickListener {

	private View view;
	private Activity myActivity;
	/**
	 * Mirrors the flag passed to setIsShow; onResume refreshes the view only while it is true.
	 */
	private boolean isShow = false;
	private ImageView ivExamination1;
	private ImageView ivExamination2;
	private TextView tvExaminationFracation;
	private TextView tvExaminationTime;
	private View mViewBack;
	private RelativeLayout rlExamination;
	private MyDevice connectDevice;
	/**
	 * initialColor1 and initialColor2 track the pair last given to gradientDrawable, and
	 * ExaminationRessult uses them as the start colours for ViewColorHolder.
	 */
	private int initialColor1;
	private int initialColor2;
	private Animation clockwiseAnim;
	private Animation alphaAnim;

	private UIHandler myHandler = new UIHandler();

	/**
	 * Set on each tap; the failure paths measure from it so the spinning lasts at least 5 seconds.
	 */
	private long startExaminationTime = 0;
	private GradientDrawable gradientDrawable;

	/**
	 * Read in pairs as top and bottom gradient colours: 0-1 below 10 points, 2-3 below 40, 4-5
	 * below 80, and 6-7 for the rest, which is also the default and reset pair.
	 */
	private int colors[] = { Color.parseColor("#000000"),
			Color.parseColor("#000000"), Color.parseColor("#ec4c14"),
			Color.parseColor("#ec6014"), Color.parseColor("#eabe38"),
			Color.parseColor("#ea9d2b"), Color.parseColor("#76b62b"),
			Color.parseColor("#3e9513") };
	/**
	 * Sent in this order, one per timer tick, as the payload of the light-control frame.
	 */
	private String[] lightControls={"05","06","07","08"};
	/**
	 * Only one countdown runs at a time; a new success result cancels the previous timer before it
	 * starts another.
	 */
	private MyCountDownTimer timer=null;

	@Override
	public void setIsShow(boolean isShow) {
		super.setIsShow(isShow);
		this.isShow = isShow;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		myActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_fragment_examination, container,
				false);
		init();
		return view;
	}

	private void init() {
		rlExamination = (RelativeLayout) view
				.findViewById(R.id.rl_examination);
		tvExaminationTime = (TextView) view
				.findViewById(R.id.tv_examination_time);
		tvExaminationFracation = (TextView) view
				.findViewById(R.id.tv_examination_fraction);
		mViewBack = view.findViewById(R.id.iv_bg);
		ivExamination1 = (ImageView) view
				.findViewById(R.id.iv_examination_1);
		ivExamination2 = (ImageView) view
				.findViewById(R.id.iv_examination_2);
		initialColor1 = colors[6];
		initialColor2 = colors[7];

		// The same drawable instance stays set as the background, and later colour changes call
		// setColors on it instead of replacing it.
		gradientDrawable = new GradientDrawable();// 创建drawable
		gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
		gradientDrawable.setColors(new int[] { colors[6], colors[7] });
		mViewBack.setBackground(gradientDrawable);
		rlExamination.setOnClickListener(this);
		clockwiseAnim = AnimationUtils.loadAnimation(myActivity,
				R.anim.clockwise_rotate);
		alphaAnim = AnimationUtils.loadAnimation(myActivity,
				R.anim.examination_alpha);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_examination:
			// A check needs a device, and that device needs at least one of its id or its board id
			// to be non-empty.
			if (connectDevice != null) {
				if (!StringOperate.isEmpty(connectDevice.getId())
						|| !StringOperate.isEmpty(connectDevice.getBoardId())) {
					
					  startExaminationTime = System.currentTimeMillis();
						if (clockwiseAnim != null) {
							ivExamination1.startAnimation(clockwiseAnim);
						}
						if (alphaAnim != null) {
							// The second image is hidden and shown again only after 2 seconds, so
							// its fade starts after the rotation has begun.
							ivExamination2.setVisibility(View.GONE);
							ivExamination2.postDelayed(new Runnable() {
								@Override
								public void run() {
									ivExamination2.setVisibility(View.VISIBLE);
									ivExamination2.startAnimation(alphaAnim);
								}
							}, 2000);
	
						}
						// The tap area stays disabled until a failure path or ExaminationRessult
						// makes it clickable again.
						rlExamination.setClickable(false);
						Map<String, String> params = new HashMap<String, String>();
						// Each missing value is sent as an empty string, so all four keys are
						// always present; the id goes through StringUtil.decode first.
						if (!StringOperate.isEmpty(connectDevice.getId())) {
							params.put("number", StringUtil.decode(connectDevice.getId()));
						} else {
							params.put("number", "");
						}
						if (!StringOperate.isEmpty(connectDevice.getBoardId())) {
							params.put("boardid", connectDevice.getBoardId());
						} else {
							params.put("boardid", "");
						}
						if (!StringOperate.isEmpty(GlobalVarUtil.address)) {
							params.put("area", GlobalVarUtil.address);
						} else {
							params.put("area", "");
						}
						if (!StringOperate.isEmpty(GlobalVarUtil.token)) {
							params.put("token", GlobalVarUtil.token);
						} else {
							params.put("token", "");
						}
						// The thread reports back to myHandler, which handles its success and
						// failure message codes.
						CheckDeviceThread thread = new CheckDeviceThread(params,
								myHandler);
						thread.start();
						tvExaminationTime.setText("检测中，请稍候...");
						tvExaminationFracation.setText("检测中...");
				} else {
					ViewUtil.showShortToast(myActivity, "无法识别该设备");
				}
			} else {
				ViewUtil.showShortToast(myActivity, "还未连接设备");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isShow) {
			MainGroupActivity group = (MainGroupActivity) myActivity;
			// States 0, 1 and -1 each reset the view exactly as setConnectState does for the same
			// values.
			if (group.connectState == 0) {
				tvExaminationFracation.setText("还未连接设备");
				tvExaminationTime.setText("还未连接设备");
				initialColor1 = colors[6];
				initialColor2 = colors[7];
				gradientDrawable.setColors(new int[] { colors[6], colors[7] });
				rlExamination.setClickable(true);
				ivExamination1.clearAnimation();
				ivExamination2.clearAnimation();
			} else if (group.connectState == 1) {
				tvExaminationFracation.setText("还未连接设备");
				tvExaminationTime.setText("还未连接设备");
				initialColor1 = colors[6];
				initialColor2 = colors[7];
				gradientDrawable.setColors(new int[] { colors[6], colors[7] });
				rlExamination.setClickable(true);
				ivExamination1.clearAnimation();
				ivExamination2.clearAnimation();
			} else if (group.connectState == -1) {
				tvExaminationFracation.setText("还未连接设备");
				tvExaminationTime.setText("还未连接设备");
				initialColor1 = colors[6];
				initialColor2 = colors[7];
				gradientDrawable.setColors(new int[] { colors[6], colors[7] });
				rlExamination.setClickable(true);
				ivExamination1.clearAnimation();
				ivExamination2.clearAnimation();
			} else {
				// For any other state, the time line shows how long ago the saved examination date
				// for this device id was.
				if (connectDevice != null) {
					if (connectDevice.getId()!=null) {
						String examinationInfo=StringUtil.getExaminationInfo(connectDevice.getId(), myActivity);
						if(!StringOperate.isEmpty(examinationInfo)){
							try {
								SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
								int intervalDays = TimeUtil.getIntervalDays(new Date(System.currentTimeMillis()), sdf.parse(examinationInfo));
								// For example, a saved date three days back gives a positive
								// interval, so the three-day message is shown; a date of today
								// gives zero, so the "already checked today" text is shown.
								if(intervalDays > 0){
									tvExaminationTime.setText("您的钢琴已经"+intervalDays+"天未检测了，建议立即检测");
								}else{
									tvExaminationTime.setText("今天您已检测过钢琴了");
								}
							} catch (Exception e) {
								tvExaminationTime.setText("你钢琴还未检测过，建议立即体检");
							}
						}else{
							tvExaminationTime.setText("你钢琴还未检测过，建议立即体检");
						}
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stores the device for later taps and timer ticks, then shows its score and last examination
	 * date; passing null only clears the stored device.
	 */
	public void setDevice(MyDevice device) {
		connectDevice = device;
		if (device != null) {
			if(!StringOperate.isEmpty(connectDevice.getId())){
				System.out.println("id = "+connectDevice.getId());
			}

			if (connectDevice != null) {
				if (connectDevice.getId() != null) {
					float days = connectDevice.getSurplusDays();
					// The score is the remaining days as a share of 60, cut to an int: 45 days
					// gives 75, and 90 days gives 150, which setBgView limits to 100.
					int fraction = (int) (days * 100 / 60);
					setBgView(fraction);
					String examinationInfo=StringUtil.getExaminationInfo(connectDevice.getId(), myActivity);
					if(!StringOperate.isEmpty(examinationInfo)){
						try {
							SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
							int intervalDays = TimeUtil.getIntervalDays(new Date(System.currentTimeMillis()), sdf.parse(examinationInfo));
							if(intervalDays > 0){
								tvExaminationTime.setText("您的钢琴已经"+intervalDays+"天未检测了，建议立即检测");
							}else{
								tvExaminationTime.setText("今天您已检测过钢琴了");
							}
						} catch (Exception e) {
							tvExaminationTime.setText("你钢琴还未检测过，建议立即体检");
						}
					}else{
						tvExaminationTime.setText("你钢琴还未检测过，建议立即体检");
					}
				}
			}

		}

	}

	/**
	 * Limits the score to 0..100, writes it to the score text, and picks the matching colour pair
	 * from colors.
	 */
	private void setBgView(int fraction) {
		if (fraction > 100) {
			fraction = 100;
		}

		if (fraction < 0) {
			fraction = 0;
		}
		tvExaminationFracation.setText(fraction + "分");
		// For example, 9 uses pair 0-1, 10 and 39 use pair 2-3, 79 uses pair 4-5, and 80 uses pair
		// 6-7.
		if (fraction < 10) {
			initialColor1 = colors[0];
			initialColor2 = colors[1];
			gradientDrawable.setColors(new int[] { colors[0], colors[1] });
		} else if (fraction < 40) {
			initialColor1 = colors[2];
			initialColor2 = colors[3];
			gradientDrawable.setColors(new int[] { colors[2], colors[3] });
		} else if (fraction < 80) {
			initialColor1 = colors[4];
			initialColor2 = colors[5];
			gradientDrawable.setColors(new int[] { colors[4], colors[5] });
		} else {
			initialColor1 = colors[6];
			initialColor2 = colors[7];
			gradientDrawable.setColors(new int[] { colors[6], colors[7] });
		}
	}

	/**
	 * Handles result messages posted by CheckDeviceThread, on the looper this handler was bound to
	 * when the fragment was constructed.
	 */
	class UIHandler extends Handler {

		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, and then the switch handles the message code itself.
			super.dispatchMessage(msg);

			switch (msg.what) {

			// Result from CheckDeviceThread: JSON parsed into CheckDeviceRessult. Code 0 means
			// success, which records today's examination and starts the device command sequence
			// while the device is still linked. Any other code is shown as a failure.
			case GlobalVarUtil.HANDLER_CHECK_DEVICE_SUCCESSED:
				String resultData = (String) msg.obj;
				CheckDeviceRessult result = new Gson().fromJson(resultData,
						CheckDeviceRessult.class);
				if (result.getCode() == 0 && connectDevice != null) {
						StringUtil.saveExaminationInfo(connectDevice.getId(), myActivity);
						// The write count becomes a hex payload padded to at least two digits: "9"
						// gives "09" and "30" gives "1e".
						String day = Integer.toHexString(Integer
								.parseInt(GlobalVarUtil.curDevice
										.getWriteCount()));
						if (day.length() < 2) {
							day = "0" + day;
						}
						// The remaining days are taken from the same write count, so a later
						// setBgView on this device reflects the reset.
						connectDevice.setSurplusDays(Integer
								.parseInt(GlobalVarUtil.curDevice
										.getWriteCount()));
						String content = TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.resetDeviceUserNum, day);
						System.out.println("xxxx "+content);
						// Type -1 sends through the activity, type 2 through the BLE service, and
						// any other type through the classic Bluetooth command service; the timer
						// uses the same routing.
						if (connectDevice.getType()==-1) {
							MainGroupActivity activity=(MainGroupActivity) myActivity;
							activity.sendCommand(content);
						}else if(connectDevice.getType()==2){
							MyServiceConnection.getInstance()
							.getBluetoothLeService().WriteValue(content);
						}else {
							BluetoothCommandService.getInstance().sendMessage(
									content);
						}
						//发送数据
						ivExamination2.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(timer!=null){
									timer.cancel();
								}
								// The countdown runs for 4.5 seconds with one tick per second, and
								// position limits the light frames to four.
								timer = new MyCountDownTimer(9 * 500, 1000);
								timer.start();
							}
						}, 1000);
				} else if (result.getCode() != 0) {
					// The reset waits out the rest of the 5 seconds: a reply at 1.5 seconds resets
					// the view after 3.5 more seconds, and a reply after 5 seconds resets it at
					// once.
					if(System.currentTimeMillis() - startExaminationTime < 5000){
						rlExamination.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								rlExamination.setClickable(true);
								ivExamination1.clearAnimation();
								ivExamination2.clearAnimation();
							}
						}, 5000 - (System.currentTimeMillis() - startExaminationTime));
					}else {
						rlExamination.setClickable(true);
						ivExamination1.clearAnimation();
						ivExamination2.clearAnimation();
					}
					if (!StringOperate.isEmpty(result.getMsg())) {
						ViewUtil.showShortToast(myActivity, result.getMsg());
						tvExaminationTime.setText("检测失败,"+result.getMsg());
						tvExaminationFracation.setText("检测失败");
					} else {
						tvExaminationTime.setText("检测失败，请重试...");
						tvExaminationFracation.setText("检测失败");
					}
					
				}

				break;
			// The request itself failed. The view resets on the same 5-second rule, and the
			// generic retry text is shown.
			case GlobalVarUtil.HANDLER_CHECK_DEVICE_FAILLED:
				if(System.currentTimeMillis() - startExaminationTime < 5000){
					rlExamination.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							rlExamination.setClickable(true);
							ivExamination1.clearAnimation();
							ivExamination2.clearAnimation();
						}
					}, 5000 - (System.currentTimeMillis() - startExaminationTime));
				}else {
					rlExamination.setClickable(true);
					ivExamination1.clearAnimation();
					ivExamination2.clearAnimation();
				}
				ViewUtil.showShortToast(myActivity, "检测失败，请重试...");
				tvExaminationTime.setText("检测失败，请重试...");
				tvExaminationFracation.setText("检测失败");
			default:
				break;
			}
		}

	}

	/**
	 * Called with link states: 0 and -1 show the not-connected text, 1 shows that same text, and
	 * each of these resets colours and animations. State 2 only changes the time line, and any
	 * other value changes nothing.
	 */
	public void setConnectState(int state) {
		if (state == 0) {// 未连接
			tvExaminationFracation.setText("还未连接设备");
			tvExaminationTime.setText("还未连接设备");
			initialColor1 = colors[6];
			initialColor2 = colors[7];
			gradientDrawable.setColors(new int[] { colors[6], colors[7] });
			rlExamination.setClickable(true);
			ivExamination1.clearAnimation();
			ivExamination2.clearAnimation();
		} else if (state == 1) {// 连接中
			tvExaminationFracation.setText("还未连接设备");
			tvExaminationTime.setText("还未连接设备");
			initialColor1 = colors[6];
			initialColor2 = colors[7];
			gradientDrawable.setColors(new int[] { colors[6], colors[7] });
			rlExamination.setClickable(true);
			ivExamination1.clearAnimation();
			ivExamination2.clearAnimation();
		} else if (state == -1) {// 未连接
			tvExaminationFracation.setText("还未连接设备");
			tvExaminationTime.setText("还未连接设备");
			initialColor1 = colors[6];
			initialColor2 = colors[7];
			gradientDrawable.setColors(new int[] { colors[6], colors[7] });
			rlExamination.setClickable(true);
			ivExamination1.clearAnimation();
			ivExamination2.clearAnimation();
		} else if (state == 2) {// 已连接
			tvExaminationTime.setText("设备连接成功");
		}

	}

	/**
	 * Ends a check from the list of faulty key numbers. Each key costs 10 points, so two keys give
	 * 80 (pair 6-7) and three give 70 (pair 4-5). Eleven or more keys go below zero and are set to
	 * 0.
	 */
	public void ExaminationRessult(List<Integer> error) {
		rlExamination.setClickable(true);
		ivExamination1.clearAnimation();
		ivExamination2.clearAnimation();
		// setBgView writes the real score right after this, so the text is only briefly "100分".
		tvExaminationFracation.setText("100分");
		int fraction = 100 - error.size() * 10;
		setBgView(fraction);
		ViewColorHolder viewColorHolder = new ViewColorHolder(initialColor1,
				initialColor2, colors[6], colors[7]);
		// ObjectAnimator drives the holder's setColor(float) from 0 to 1 through the "color"
		// property.
		Animator anim = ObjectAnimator.ofFloat(viewColorHolder, "color", 0, 1);
		anim.start();
		anim.setDuration(500);
		if (error.size() <= 0) {
			tvExaminationTime.setText("检测成功，您的钢琴一切正常");
		} else {
			String errorKeyed = "";
			// More than four keys show only the first four followed by "等"; for example, keys
			// 1,2,3,4,5,6 are listed as 1、2、3、4等.
			if (error.size() > 4) {
				for (int i = 0; i < 4; i++) {
					if (i == 0) {
						errorKeyed = errorKeyed + String.valueOf(error.get(i));
					} else {
						errorKeyed = errorKeyed + "、" + String.valueOf(error.get(i));
					}
				}
				errorKeyed = errorKeyed +"等";
			} else {
				for (int i = 0; i < error.size(); i++) {
					if (i == 0) {
						errorKeyed = errorKeyed + String.valueOf(error.get(i));
					} else {
						errorKeyed = errorKeyed + "、" + String.valueOf(error.get(i));
					}
				}
			}
			tvExaminationTime.setText("检测成功，您的钢琴的第  "+errorKeyed+" 键位有故障");
		}
	}

	/**
	 * Holds four colours, the start pair and then the end pair. setColor blends index 0 toward 2
	 * and index 1 toward 3 by the given fraction.
	 */
	public class ViewColorHolder {

		private ArgbEvaluator argbEvaluator = new ArgbEvaluator();

		private int[] colors;

		public ViewColorHolder(int... colors) {
			this.colors = colors;
		}

		public void setColor(float fraction) {
			int startR = (Integer) argbEvaluator.evaluate(fraction, colors[0],
					colors[2]);
			int startG = (Integer) argbEvaluator.evaluate(fraction, colors[1],
					colors[3]);
		}

	}
	/**
	 * Sends the light-control frames on its ticks and the examination frame when it finishes,
	 * using the stored device's link type each time.
	 */
	private class MyCountDownTimer extends CountDownTimer{
		/**
		 * Counts the light frames sent so far; it rises from 0 to 4, and ticks after the fourth
		 * send nothing.
		 */
		private int position=0;
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(connectDevice!=null){
				if(position<4){
					// The light frame's payload is lightControls[position], so the frames go out
					// in the order 05, 06, 07, 08.
					String content=TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.lightControl, lightControls[position]);
					if(connectDevice.getType()==-1){
						MainGroupActivity activity=(MainGroupActivity) myActivity;
						activity.sendCommand(content);
					}else if(connectDevice.getType()==2){//蓝牙4.0
						MyServiceConnection.getInstance()
						.getBluetoothLeService().WriteValue(content);
					}else{
						BluetoothCommandService.getInstance().sendMessage(content);
					}
					position++;
				}
			}
		}
		@Override
		public void onFinish() {
			// After the countdown ends, the examination frame is sent with an empty payload. The
			// device's fault report reaches the fragment through ExaminationRessult.
			String content=TransProtocalUtil.otherCommandTransFrame(TransProtocalUtil.examination, "");
			
			// As in onTick, nothing is sent once the device is gone.
			if(connectDevice==null){
				return;
			}
			if(connectDevice.getType()==-1){
				MainGroupActivity activity=(MainGroupActivity) myActivity;
				activity.sendCommand(content);
			}else if(connectDevice.getType()==2){//蓝牙4.0
				MyServiceConnection.getInstance()
				.getBluetoothLeService().WriteValue(content);
			}else{
				BluetoothCommandService.getInstance().sendMessage(content);
			}
		}

	}


}
