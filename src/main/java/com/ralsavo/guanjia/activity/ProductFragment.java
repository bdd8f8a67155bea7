/*
 * Shows the connected piano device's details plus a piano-knowledge card, and sends taps to
 * maintenance booking, device connection or a fixed "no update needed" dialog. onCreateView
 * inflates the layout, finds the views and starts a background fetch. That fetch reports back
 * through UIHandler, which parses the JSON with Gson and either fills the card or hides it. Device
 * data arrives through setDevice, which refreshes the labels at once if the view exists. onResume
 * runs the same refresh, but only while setIsShow has marked the fragment as shown. The nullable
 * connectDevice field is shared by both refresh paths and by the click handler.
 */
package com.ralsavo.guanjia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ralsavo.guanjia.R;
import com.ralsavo.guanjia.activity.product.BluetoothChooseActivity;
import com.ralsavo.guanjia.activity.product.ReservationApplyActivity;
import com.ralsavo.guanjia.bean.MyDevice;
import com.ralsavo.guanjia.bean.PianoLoreInfo;
import com.ralsavo.guanjia.bean.PianoLoreResult;
import com.ralsavo.guanjia.component.CustomDialog;
import com.ralsavo.guanjia.thread.GetPianoLoreThread;
import com.ralsavo.guanjia.util.GlobalVarUtil;
import com.ralsavo.guanjia.util.StringOperate;
import com.ralsavo.guanjia.util.StringUtil;
import com.ralsavo.guanjia.util.ViewUtil;

/**
 * 设备信息与钢琴知识
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener{

    /**==================变量==================*/
    private View view;                                                                  // view
    /**
     * Set in onAttach, which Android calls before onCreateView, so init can use it as the context
     * for the dialog. It is also the context for intents and toasts.
     */
    private Activity myActivity;                                                        // 用于fragment的上下文
    private Dialog noUpdateDialog;
    private ImageView ivLoreCover;
    private TextView tvLoreContent;
    private RelativeLayout rlUpdate;
    private RelativeLayout rlConnect;
    private RelativeLayout rlReservation;
    private TextView tvDeviceName;
    private TextView tvHardwareVer;
    private TextView tvFirmwareVer;
    private TextView tvBoardId;
    private TextView tvDeviceId;

    /**
     * Gates the device refresh in onResume; setDevice does not check it.
     */
    private boolean isShow = false;                                                     // fragment是否处于显示状态
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in init and reused by UIHandler each time a cover image is loaded.
     */
    DisplayImageOptions option;
    /**
     * A Handler created with no arguments binds to the looper of the thread that constructs the
     * fragment, so the fetch thread's messages are handled on that thread.
     */
    private UIHandler myHandler = new UIHandler();                                      // UI线程

    /**
     * Null means no device. In that case both refresh paths clear the labels, and a connect tap
     * opens the Bluetooth chooser.
     */
    private MyDevice connectDevice;

    // 记录fragment是否显示
    @Override
    public void setIsShow(boolean _isShow)
    {
        super.setIsShow(_isShow);
        isShow = _isShow;
    }

    // Fragment与Activity发生关联时调用
    @Override
    public void onAttach(Activity _activity)
    {
        super.onAttach(_activity);
        // 用于赋值fragment的上下文
        myActivity = _activity;
    }

    // 用于处理fragment布局
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = _inflater.inflate(R.layout.layout_fragment_product,_container,false);// 渲染布局并赋值

        init();                                                                     // 初始化相关事件
        return view;
    }


    private void init()
    {
        // White shows while loading, for an empty URI and on failure. RGB_565 uses 2 bytes per
        // pixel instead of 4, and IN_SAMPLE_INT shrinks large images by whole-number factors.
        option = new DisplayImageOptions.Builder()
                .showStubImage(R.color.white)
                .showImageForEmptyUri(R.color.white)
                .showImageOnFail(R.color.white)
                .cacheOnDisc()
                .cacheInMemory()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // One dialog per created view, reused on every update tap. Its confirm button dismisses
        // this same field, so the field must not be replaced while the dialog is showing.
        noUpdateDialog = new MyDialog(myActivity, R.style.pop_dialog, R.layout.layout_fn_dialog_1);
        rlReservation = (RelativeLayout) view.findViewById(R.id.rl_reservation);
        tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
        tvHardwareVer = (TextView) view.findViewById(R.id.tv_hardware_ver);
        tvFirmwareVer = (TextView) view.findViewById(R.id.tv_firmware_ver);
        rlConnect = (RelativeLayout) view.findViewById(R.id.rl_connect);
        rlUpdate = (RelativeLayout) view.findViewById(R.id.rl_update);
        ivLoreCover = (ImageView) view.findViewById(R.id.iv_lore_cover);
        tvLoreContent = (TextView) view.findViewById(R.id.tv_lore_content);
        tvBoardId = (TextView) view.findViewById(R.id.tv_board_id);
        tvDeviceId = (TextView) view.findViewById(R.id.tv_device_id);


        rlReservation.setOnClickListener(this);
        rlConnect.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        // Hidden until a device that has a non-empty hardware version is applied.
        tvDeviceName.setVisibility(View.GONE);

        // Runs after every view lookup above, because the asynchronous result writes straight into
        // ivLoreCover and tvLoreContent.
        getPianoLore();
    }

    @Override
    public void onClick(View _v)
    {
        switch (_v.getId())
        {
            case R.id.rl_reservation://钢琴预约保养
            {
                Intent intent = new Intent(myActivity, ReservationApplyActivity.class);
                // Without a device the booking screen opens with no board id extra.
                if(connectDevice!=null){
                    intent.putExtra(GlobalVarUtil.INTENT_KEY_BOARD_ID, connectDevice.getBoardId());
                }
                myActivity.startActivity(intent);
            }
            break;
            case R.id.rl_update://固件升级
            {
                // Always shows the same fixed message; no version lookup happens here.
                noUpdateDialog.show();
            }
            break;
            case R.id.rl_connect://连接设备
            {
                //蓝牙连接设备
                GlobalVarUtil.curDevice = connectDevice;
                // A device type of -1 is handled as USB: a toast is shown instead of the chooser.
                // curDevice is assigned just before this check in every case, even when it is
                // null.
                if(connectDevice!=null && connectDevice.getType()==-1){
                    ViewUtil.showShortToast(myActivity, "已连接USB设备");
                }else {
                    Intent intent = new Intent(myActivity, BluetoothChooseActivity.class);
                    // Calling this on the activity rather than the fragment delivers the result to
                    // the activity's onActivityResult.
                    myActivity.startActivityForResult(intent, GlobalVarUtil.HANDLER_MESSAGE_CHOOSE_BLUETOOTH);               // 选择蓝牙设备请求码
                }
            }
            break;
        }
    }

    // 显示时刷新设备信息
    @Override
    public void onResume()
    {
        super.onResume();


        // While hidden, resuming changes nothing; labels keep whatever setDevice last wrote.
        if(isShow)
        {
            if(connectDevice!=null) {
                if(StringOperate.isEmpty(connectDevice.getBoardId())){
                    rlReservation.setVisibility(View.GONE);
                }else {
                    rlReservation.setVisibility(View.GONE);
                }
                // An empty hardware version hides the name and skips the name, id, hardware and
                // board labels, which keep their previous text. For example, hardware "" with id
                // "A1" leaves tvDeviceId unchanged.
                if(StringOperate.isEmpty(connectDevice.getHardwareVer())){
                    tvDeviceName.setVisibility(View.GONE);
                }else {
                    tvDeviceName.setVisibility(View.VISIBLE);
//                    设置钢琴名称
                    if(StringOperate.isEmpty(connectDevice.getId())){
                        tvDeviceName.setVisibility(View.GONE);
                        tvDeviceId.setText("该钢琴还未写入琴号");
                    }else {
                        tvDeviceName.setVisibility(View.VISIBLE);
                        // The name wraps the decoded id in a fixed prefix and suffix, and the id
                        // label shows the decoded id alone.
                        tvDeviceName.setText("珠江"+StringUtil.decode(connectDevice.getId())+"型号钢琴");
                        tvDeviceId.setText(StringUtil.decode(connectDevice.getId()));
                        // Compared against the raw id, not the decoded one. A raw "(null)"
                        // overrides both labels with that literal.
                        if(connectDevice.getId().equals("(null)")){
                            tvDeviceName.setText("珠江(null)型号钢琴");
                            tvDeviceId.setText("(null)");
                        }
                    }
                    tvHardwareVer.setText(connectDevice.getHardwareVer());
                    tvBoardId.setText(connectDevice.getBoardId());
                }
//                设置固件版本
                if(StringOperate.isEmpty(connectDevice.getFirmwareVer())){
                }else {
                    // Only a non-empty firmware version is written; an empty one leaves the
                    // previous text in place.
                    tvFirmwareVer.setText(connectDevice.getFirmwareVer());
                }
            }else {
                // No device: every label is cleared and the name and booking rows are hidden.
                rlReservation.setVisibility(View.GONE);
                tvDeviceName.setVisibility(View.GONE);
                tvHardwareVer.setText("");
                tvBoardId.setText("");
                tvDeviceId.setText("");
                tvFirmwareVer.setText("");
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    /**
     * The thread is given myHandler and reports success or failure as messages to it; nothing here
     * waits for it.
     */
    private void getPianoLore(){
        GetPianoLoreThread thread = new GetPianoLoreThread(myHandler);
        thread.start();
    }

    /**
     * May be called before the view exists. The device is then only stored, and the labels are
     * filled by onResume once the fragment is shown. It repeats onResume's refresh logic but
     * ignores isShow.
     */
    public void setDevice(MyDevice _device)
    {
        connectDevice = _device;
        // view stays null until onCreateView, so touching the label fields before then would hit
        // null references.
        if(view!=null){
            if(connectDevice!=null) {
                if(StringOperate.isEmpty(connectDevice.getBoardId())){
                    rlReservation.setVisibility(View.GONE);
                }else {
                    rlReservation.setVisibility(View.GONE);
                }
                if(StringOperate.isEmpty(connectDevice.getHardwareVer())){
                    tvDeviceName.setVisibility(View.GONE);
                }else {
                    tvDeviceName.setVisibility(View.VISIBLE);
//                    设置钢琴名称
                    if(StringOperate.isEmpty(connectDevice.getId())){
                        tvDeviceName.setVisibility(View.GONE);
                        tvDeviceId.setText("该钢琴还未写入琴号");
                    }else {
                        tvDeviceName.setVisibility(View.VISIBLE);
                        tvDeviceName.setText("珠江"+StringUtil.decode(connectDevice.getId())+"型号钢琴");
                        tvDeviceId.setText(StringUtil.decode(connectDevice.getId()));
                        if(connectDevice.getId().equals("(null)")){
                            tvDeviceName.setText("珠江(null)型号钢琴");
                            tvDeviceId.setText("(null)");
                        }
                    }
                    tvHardwareVer.setText(connectDevice.getHardwareVer());
                    tvBoardId.setText(connectDevice.getBoardId());
                }
//                设置固件版本
                if(StringOperate.isEmpty(connectDevice.getFirmwareVer())){
                }else {
                    tvFirmwareVer.setText(connectDevice.getFirmwareVer());
                }
            }else {
                rlReservation.setVisibility(View.GONE);
                tvDeviceName.setVisibility(View.GONE);
                tvHardwareVer.setText("");
                tvBoardId.setText("");
                tvDeviceId.setText("");
                tvFirmwareVer.setText("");
            }
        }

    }

    /**==================无需升级提示对话框==================*/
    class MyDialog extends CustomDialog
    {
        /**
         * Found in initValue and given its listener in bindEvent.
         */
        private Button btnOk;
        private TextView tvTitle;

        /**
         * @param _context  上下文
         * @param _theme    主题
         * @param _layout   布局
         */
        public MyDialog(Activity _context, int _theme, int _layout) {
            super(_context, _theme, _layout);
        }

        @Override
        public void initValue() {
            // Both lookups use the dialog's inflated layout view, not the fragment's view.
            btnOk = (Button) myLayoutView.findViewById(R.id.btn_dialog_confirm);
            tvTitle = (TextView) myLayoutView.findViewById(R.id.tv_dialog_content);
            btnOk.setText("确定");
            // The message is fixed; nothing passed in changes it.
            tvTitle.setText("当前已是最新版本无需升级");

        }

        @Override
        public void bindEvent() {
            // Depends on initValue having already assigned btnOk.
            btnOk.setOnClickListener(new BtnOnClickListener());
        }

        private class BtnOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(View _v) {
                switch (_v.getId()) {
                    case R.id.btn_dialog_confirm://确认
                        // Uses dismiss(); the same dialog instance is kept and shown again on the
                        // next firmware-update tap.
                        if (noUpdateDialog.isShowing()) {
                            noUpdateDialog.dismiss();
                        }
                        break;
                }
            }
        }
    }

    /**==================Handler==================*/
    class UIHandler extends Handler
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            // The base call runs any posted callback or handleMessage first; the switch below then
            // handles the message types used by this fragment.
            super.dispatchMessage(msg);
            switch(msg.what){
                // 获取钢琴知识成功
                case GlobalVarUtil.HANDLER_GET_PIANO_LORE_SUCCESSED:{
                    // For the success code the fetch thread is expected to put the raw JSON string
                    // in obj.
                    String ret = (String) msg.obj;
                    PianoLoreResult result = new Gson().fromJson(ret, PianoLoreResult.class);
                    // Code 0 fills the card. Any other code hides both the cover and the text for
                    // the life of this view.
                    if(result.getCode()==0){
                        PianoLoreInfo info = result.getInfo();
                        tvLoreContent.setText(info.getContent());
                        // Loads asynchronously with the shared options, showing white until the
                        // image arrives or fails.
                        imageLoader.displayImage(info.getCover(), ivLoreCover, option);
                    }else {
                        ivLoreCover.setVisibility(View.GONE);
                        tvLoreContent.setVisibility(View.GONE);
                    }
                }break;

                //请求失败
                case GlobalVarUtil.HANDLER_GET_PIANO_LORE_FAILLED:{
                    // A failed request hides the card the same way a non-zero result code does.
                    ivLoreCover.setVisibility(View.GONE);
                    tvLoreContent.setVisibility(View.GONE);
                }break;
            }
        }
    }
}
