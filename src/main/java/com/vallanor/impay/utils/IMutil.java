package com.vallanor.impay.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 在线客服（环信）工具。IM账号按绑定手机号保存在 "hxim_username"+手机号 / "hxim_userpwd"+手机号，
 * 用户名为手机号，密码为手机号的MD5。
 */
public class IMutil {

	public static void Login(final Activity activity, String userName, String pwd) {
		EMChatManager.getInstance().login(userName, pwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				showToast(activity, activity.getString(R.string.text_im_connected));
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.printError("IMutil", "login error " + code + ": " + message);
				showToast(activity, activity.getString(R.string.text_im_login_failed));
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 取得（没有则生成并保存）该手机号的IM账号，并按未读消息数设置客服图标
	 */
	public static void getHuanxinInfo(Activity activity, String phone, SharedPreferences settings,
			ImageView imIcon) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		if (TextUtils.isEmpty(settings.getString("hxim_username" + phone, ""))
				|| TextUtils.isEmpty(settings.getString("hxim_userpwd" + phone, ""))) {
			settings.edit().putString("hxim_username" + phone, phone)
					.putString("hxim_userpwd" + phone,
							CryptoUtils.getInstance().EncodeDigest(phone.getBytes()))
					.commit();
		}
		if (imIcon != null) {
			int resId = EMChatManager.getInstance().getUnreadMsgsCount() > 0
					? R.drawable.account_im_icon_dot : R.drawable.account_im_icon;
			ViewCompat.setBackground(imIcon, activity.getResources().getDrawable(resId));
		}
	}

	public static void logout() {
		EMChatManager.getInstance().logout();
	}

	private static void showToast(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
