package com.vallanor.impay.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线客服（环信）工具。IM账号由网关按账户下发（GetHuanxinInfo），按绑定手机号保存在
 * "hxim_username"+手机号 / "hxim_userpwd"+手机号。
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
	 * 取得该手机号的IM账号（本地没有时向网关查询并保存），账户有IM账号时显示客服图标，并按未读消息数设置其背景
	 */
	public static void getHuanxinInfo(final Activity activity, final String phone, final SharedPreferences settings,
			final ImageView imIcon) {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		if (!TextUtils.isEmpty(settings.getString("hxim_username" + phone, ""))
				&& !TextUtils.isEmpty(settings.getString("hxim_userpwd" + phone, ""))) {
			showIcon(activity, imIcon);
			return;
		}
		JMap j = new JMap();
		j.putValues("application", "GetHuanxinInfo");
		j.putValues("mobileNo", phone);
		JFRequest.post(activity, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData data) {
				try {
					JSONObject im = new JSONObject(data.getJSONData());
					settings.edit().putString("hxim_username" + phone, im.getString("userName"))
							.putString("hxim_userpwd" + phone, im.getString("userPwd")).commit();
					showIcon(activity, imIcon);
				} catch (JSONException e) {
					LogUtil.printError("IMutil", "GetHuanxinInfo: " + e);
				}
			}

			@Override
			public void onError(String errorLog, String errorMsg) {
				LogUtil.printError("IMutil", "GetHuanxinInfo: " + errorMsg);
			}
		});
	}

	private static void showIcon(Activity activity, ImageView imIcon) {
		if (imIcon != null) {
			int resId = EMChatManager.getInstance().getUnreadMsgsCount() > 0
					? R.drawable.account_im_icon_dot : R.drawable.account_im_icon;
			ViewCompat.setBackground(imIcon, activity.getResources().getDrawable(resId));
			imIcon.setVisibility(View.VISIBLE);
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
