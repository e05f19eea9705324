/*
 * Checks for a newer app release. A background POST to the update URL yields a Result. On the UI
 * thread its VersionCode is compared with the installed version code, and a download dialog is
 * shown when the server's is higher.
 */
package com.vellatix.xsreader.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.vellatix.xsreader.R;
import com.vellatix.xsreader.app.AppException;
import com.vellatix.xsreader.app.AppUrls;

import java.util.HashMap;

/**
 * 版本更新检查：向 AppUrls.url_updateapp 询问最新版本，比已装版本新时弹框提示下载。
 */
public class UpdateManager {

	private static UpdateManager updateManager;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * 在后台询问，回到 UI 线程后有新版本就弹框；没有新版本或服务连不上时，只在 isShowMsg 为 true 时提示一下。
	 * 用线程池执行，不排在其他 AsyncTask 后面。
	 */
	public void checkAppUpdate(final Context context, final boolean isShowMsg) {
		new AsyncTask<Void, Void, Result>() {
			@Override
			protected Result doInBackground(Void... params) {
				try {
					// The empty parameter map posts an empty body. Any AppException becomes null,
					// which onPostExecute treats as no answer.
					return ApiClient._post(AppUrls.url_updateapp, new HashMap<String, Object>(), null, true);
				} catch (AppException e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Result result) {
				// The result must be non-null and have Success true, so a parsed answer with
				// Success false counts as a failure.
				boolean answered = result != null && result.Success;
				// Version codes compare as integers: server 2 against installed 1 shows the
				// dialog, while equal codes do not.
				if (answered && result.VersionCode > getVersionCode(context))
					showUpdateDialog(context, result);
				else if (isShowMsg)
					Toast.makeText(context, answered ? R.string.update_newest : R.string.update_failed, Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			// If the package info cannot be found, 0 makes any positive server code count as
			// newer.
			return 0;
		}
	}

	/**
	 * 确定按钮用浏览器等打开下载地址，取消按钮关闭对话框
	 */
	private void showUpdateDialog(final Context context, final Result result) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.update_title)
				.setMessage(context.getString(R.string.update_message, result.VersionName, result.VersionCode, result.UpdateLog))
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// DownloadUrl is opened with ACTION_VIEW, so whichever app handles that
						// URI takes over.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.DownloadUrl)));
					}
				})
				.setNegativeButton(R.string.cancle, null)
				.show();
	}
}
