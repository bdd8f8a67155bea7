/*
 * Each onStartCommand starts a worker thread that copies the Key_Down_Url resource into the
 * external files directory as Key_App_Name plus .apk. The result is then posted to the main
 * looper. There it either opens the file with a package-archive view intent or shows a short
 * failure toast, and in both cases stops the service.
 */
package com.ralsavo.guanjia.update.util;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.ralsavo.guanjia.util.ViewUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后交给安装程序
 */
public class UpdateService extends Service {
	/**
	 * Tied to the main looper so the toast and startActivity run on the UI thread rather than the
	 * download thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		final File file = new File(getExternalFilesDir(null),
				intent.getStringExtra("Key_App_Name") + ".apk");
		new Thread() {
			@Override
			public void run() {
				final boolean ok = download(downUrl, file);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							Intent install = new Intent(Intent.ACTION_VIEW);
							install.setDataAndType(Uri.fromFile(file),
									"application/vnd.android.package-archive");
							// Required because the activity is started from a service context,
							// which has no task of its own.
							install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(install);
						} else {
							ViewUtil.showShortToast(UpdateService.this, "下载失败，请重试...");
						}
						stopSelf();
					}
				});
			}
		}.start();
		return START_NOT_STICKY;
	}

	/**
	 * Any IOException while opening, reading, writing or closing makes this return false. True
	 * means the input reached end of stream.
	 */
	private static boolean download(String downUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
