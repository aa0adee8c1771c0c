package com.vallanor.impay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 客户端更新提示
 */
public class UpdateHelper {

	/**
	 * 没有更新信息时什么也不做；有则提示更新，确定后打开应用市场中本应用的页面
	 */
	public void upDateClient(final Activity activity, UpdateInfo info) {
		if (info == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.text_update_title)
				.setMessage(R.string.text_update_message)
				.setPositiveButton(R.string.button_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.button_update_later, null)
				.show();
	}
}
