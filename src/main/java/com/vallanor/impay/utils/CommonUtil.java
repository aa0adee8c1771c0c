package com.vallanor.impay.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.data.IconList;
import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 首页宫格图标：列表来自 res/raw/iconlist.json，点击按图标的type分发：
 * "web" 网页服务（需实名；按绑卡状态查询信用池余额后打开target，或提示绑卡）；"cardList" 银行卡列表；
 * "facePay" 快点脸刷；"extract" 提现。其他type（包括补位的空图标）不处理。
 */
public class CommonUtil {

	/**
	 * 读取首页图标列表的JSON，读取失败时返回"[]"
	 */
	public static String getIconList(Context context) {
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.iconlist);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "[]";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static void switchType(FrontPageActivity activity, IconList icon) {
		String type = icon.getType();
		String phone = activity.mSettings.getString("BINDPHONENUM", "");
		if ("web".equals(type)) {
			if (!ValidateUtil.isAuthRealName(activity)) {
				activity.checkRealName();
				return;
			}
			BindCardUtil.userIsBindCard(activity, phone, activity.mSettings, icon.getTarget(), icon.getName());
		} else if ("cardList".equals(type)) {
			activity.payInfo.setDoAction("GetBankCardList2");
			activity.payInfo.setCardType("01");
			activity.AddHashMap("mobileNo", phone);
			activity.AddHashMap("bindType", "01");
			activity.AddHashMap("cardIdx", "00");
			activity.AddHashMap("cardNum", "20");
			activity.startAction(activity.getString(R.string.msg_wait_to_query), true);
		} else if ("facePay".equals(type)) {
			activity.payInfo.setDoAction("FaceCollectionValidation");
			activity.AddHashMap("mobileNo", phone);
			activity.startAction(activity.getString(R.string.msg_wait_to_query), true);
		} else if ("extract".equals(type)) {
			activity.extractAccount();
		}
	}
}
