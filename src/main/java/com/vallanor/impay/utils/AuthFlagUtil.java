/*
 * Turns the "authFlag" value stored in the private "SETTINGINFOS" preferences into answers for the
 * app. It can give a pass check, a blacklist check, a status label, or a jump to the right screen.
 * Every method reads the preference again on each call, and no state is kept between calls. A
 * missing key reads as "0", meaning no authentication yet. showRealNameAuthDialog asks the user
 * first and then hands off to certificationStep. certificationStep picks one of three outcomes
 * from the flag: the user-info form, the status screen with the flag attached, or a blocking
 * dialog for blacklisted users.
 */
package com.vallanor.impay.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.vallanor.impay.activity.FillUserInfoActivity;
import com.vallanor.impay.activity.RealNameAuthStatusActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 认证标志工具类
 * 
 *
 */
public class AuthFlagUtil
{

	
	/**
	 * Returns true only for "3" or "D". For example, "8" is labelled "认证通过" by getStatus, yet it
	 * makes isPass return false.
	 */
	public static boolean isPass(Context context)
	{

		// This starting value is kept only if the read below throws. The "0" default covers the
		// case where the key is simply absent.
		String authFlag = "";

        boolean flag = false;

        SharedPreferences sp_settingInfos = context
                .getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);

        // getString throws ClassCastException if "authFlag" was stored as a non-String. Then
        // authFlag stays "" and no branch matches, so the result is false.
        try
        {

            authFlag = sp_settingInfos.getString("authFlag", "0");

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // "3" 认证通过
        // "D" 信用卡认证通过
        if (authFlag.equals("3") || authFlag.equals("D"))
        {
            flag = true;
        }

        return flag;
	}
	
	
	/**
	 * 判断是否是黑名单用户
	 * @param context
	 * @return
	 */
	public static boolean isBackUser(Context context)
	{
		// Uses the same "SETTINGINFOS" read as isPass. Only the exact flag "B" counts, so a
		// missing key or failed read gives false.
		String authFlag = "";

        boolean flag = false;

        SharedPreferences sp_settingInfos = context
                .getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);

        try
        {

            authFlag = sp_settingInfos.getString("authFlag", "0");

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // "B" 黑名单用户
        if ("B".equals(authFlag))
        {
            flag = true;
        }

        return flag;
	}
	
	
	
	// 获取认证状态
		public static String getStatus(Context context)
		{

			// An empty remark is what callers get for any flag not listed below, such as "B".
			String authFlag = "";

			String remark = "";
			
			SharedPreferences sp_settingInfos = context
                    .getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	        

			try
			{

				authFlag = sp_settingInfos.getString("authFlag", "0");

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// "0" (nothing filled) and "1" (basic info filled) show the same prompt, so both read
			// as not yet authenticated.
			if (authFlag.equals("0"))
			{
				remark = "请完成实名认证";
			}
			else if (authFlag.equals("1"))
			{
				remark = "请完成实名认证";
			}
			else if (authFlag.equals("2") || authFlag.equals("5") || authFlag.equals("6"))
			{
				remark = "正在认证...";
			}
			else if (authFlag.equals("3") || authFlag.equals("8"))
			{
				remark = "认证通过";
			}
			else if (authFlag.equals("4") || authFlag.equals("7"))
			{
				remark = "认证失败";
			}
			else if (authFlag.equals("C"))
			{
				remark = "认证失败"; 
			}
			else if (authFlag.equals("D"))
			{
				remark = "信用卡认证通过";
			}
			else if (authFlag.equals("E"))
			{
				remark = "信用卡认证失败";
			}
			
			return remark;
		}
		
		//  去认证
		public static void certificationStep(final Activity activity)
		{
			// Which screen opens depends only on this flag. A value that matches no branch, such
			// as "9", does nothing.
			String authFlag = "";
			SharedPreferences sp_settingInfos = activity
                    .getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	        

			try
			{

				authFlag = sp_settingInfos.getString("authFlag", "0");

			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Both "0" and "1" reopen the user-info form with no extras, so the user starts
			// filling it in again.
			if (authFlag.equals("0"))//无认证0
			{
				Intent it = new Intent(activity,FillUserInfoActivity.class);
				activity.startActivity(it);
			}
			else if (authFlag.equals("1"))//基本信息已经填写1
			{
				Intent it = new Intent(activity,FillUserInfoActivity.class);
				activity.startActivity(it);
			}
			//认证失败  跳转到认证状态页
			else if (authFlag.equals("4") || authFlag.equals("E"))
			{
				// The flag is passed along so the status screen can show which failure happened.
				// "7" and "C", which getStatus also labels as failures, take the next branch to
				// the same screen.
				Intent it = new Intent(activity,RealNameAuthStatusActivity.class);
				it.putExtra("authFlag", authFlag);
				activity.startActivity(it);
			}
			//其他认证状态  跳转到认证状态页
			else if (authFlag.equals("2") || authFlag.equals("3") ||authFlag.equals("5") || authFlag.equals("6") ||authFlag.equals("7") ||authFlag.equals("8") || authFlag.equals("C")||authFlag.equals("D"))
			{
				// Sends the same target and extra as the failure branch, so the status screen has
				// to handle every flag listed here.
				Intent it = new Intent(activity,RealNameAuthStatusActivity.class);
				it.putExtra("authFlag", authFlag);
				activity.startActivity(it);
			}
			//黑名单用户
			else if (authFlag.equals("B")) 
			{
				// Blacklisted users get a dialog instead of a screen. Cancel only closes it, and
				// the positive button offers a call to customer service.
				new AlertDialog.Builder(activity)  
			    .setTitle(R.string.app_name) 
			    .setIcon(R.drawable.icon)
			    .setMessage("您的账户存在安全风险，暂时无法使用。请咨询客服。")
			    .setNegativeButton(R.string.button_cancel , null) 
			    .setPositiveButton("拨打客服电话", new DialogInterface.OnClickListener() { 
				    @SuppressLint("InlinedApi") public void onClick(DialogInterface dialog, int whichButton) {
				    	// ACTION_DIAL opens the dialer with Constants.SERVICE_TEL filled in but
				    	// does not place the call. finish() then closes the activity that showed
				    	// the dialog.
				    	String url = "tel:"+Constants.SERVICE_TEL;
			            Uri uri = Uri.parse(url);
			            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			            activity.startActivity(intent);
			            activity.finish();
				    } 
			    }) 
			    .show(); 
			}
		}
		
		
		public static void showRealNameAuthDialog(final Activity activity,String message){

			// setCancelable(false) stops the back key and outside touches from dismissing the
			// dialog, so the user must choose a button. The positive button runs certificationStep
			// on the same activity, and the negative button only closes the dialog.
			Dialog alertDialog = new AlertDialog.Builder(activity).
					setMessage(message)
					.setCancelable(false)
					.setPositiveButton(R.string.button_lijirenzheng, new DialogInterface.OnClickListener() {
						// 去认证
						public void onClick(DialogInterface dialog, int which)
						{

							certificationStep(activity);

							return;
						}
					}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
						// 取消
						public void onClick(DialogInterface dialog, int which)
						{
							return;
						}
					}).create();
			alertDialog.show();
		
		}
		
}
