/*
 * Fetches two kinds of card data for the phone number saved under "BINDPHONENUM" and caches each
 * JSON response in ACache. The cache key is a fixed prefix joined to that phone number. The first
 * path is requestCardList → saveCardList, read back by isHasBindCard. The second is
 * userBindCardInfo → saveUserBindCardInfo, read back by userIsBindCard. Until a request has
 * succeeded for that number, the reading methods find no data: isHasBindCard returns false and
 * userIsBindCard does nothing. Both request paths write the cache only on success, so an error
 * leaves any earlier entry untouched. Two other methods open the bind-card screen or the card-list
 * screen.
 */
package com.vallanor.impay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

public class BindCardUtil {
	/**
	 * Serves as both the request's "application" value and the cache key prefix. For phone number
	 * P the key is "GetBankCardList2" + P.
	 */
	private static String CaheKey="GetBankCardList2" ;
	/**
	 * Used the same way for bind-card info, giving the key "UserBindCardInfo" + P.
	 */
	private static String BindCardCaheKey="UserBindCardInfo" ;
	private static String SharedKey = "IsRequestSuccess";
	

	/**
	 * 设置本地缓存及卡列表
	 * 
	 * @param context
	 * @param sharedPreferences
	 */
	public static void requestCardList(final Context context, SharedPreferences sharedPreferences) {
		// If no number is stored, mobileNo is "" and the cache key falls back to the bare prefix.
		final String mobileNo = sharedPreferences.getString("BINDPHONENUM", "");

		JMap j = new JMap();
		j.putValues("application", CaheKey);
		j.putValues("mobileNo", mobileNo);
		j.putValues("bindType", "01");
		j.putValues("cardIdx", "00");
		j.putValues("cardNum", "20");
		
		// On success the old entry is removed and the new JSON stored. onError is empty, so a
		// failed request keeps the previous cached list.
		JFRequest.post(context, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				Log.e("requestCardList", "requestCardList: "+xmlData.getJSONData());
				clearCardListByphoneNum(context,mobileNo);
				saveCardList(context,mobileNo,xmlData.getJSONData());
			}
			@Override
			public void onError(String errorCode, String message) {
			}
		});
	
	}
	
	public static void saveCardList(Context context,String phoneNum,String data){
		ACache cache = ACache.get(context);
		cache.put(CaheKey+phoneNum, data);
		Log.e("saveCardList ", "saveCardList:   "+data);
	}
	
	/**
	 * The cache is read twice, once for the log and once for the return. The result is null or
	 * empty when nothing is stored for this number.
	 */
	private static String getCardList(Context context,String phoneNum){
		ACache cache = ACache.get(context);
		Log.e("getCardList ", "getCardList:   "+cache.getAsString(CaheKey+phoneNum));
		return cache.getAsString(CaheKey+phoneNum);
	}
	/**
	 * 用户是否已绑定银行卡
	 * 
	 * @param context
	 * @param sharedPreferences
	 * @return
	 */
	public static boolean isHasBindCard(Context context,String phoneNum, SharedPreferences sharedPreferences) {
		// Returns true only when cached data exists, parses, and reports a non-zero bank count. No
		// cache, a parse failure, or a count of 0 each give false.
		String cacheData = getCardList(context,phoneNum);
		if (!TextUtils.isEmpty(cacheData)) {
			BankQueryResponseMessage response = new BankQueryResponseMessage();
			try {
				response.parseResponse(cacheData);
			} catch (ParseException e) {
				e.printStackTrace();
				return false;
			}
			if (response.getBankCount()==0) {
				return false;
			}
		}else{
			return false;
		}
		return true;
	}
	
	public static void clearCardListByphoneNum(Context context,String phoneNum){
		ACache cache = ACache.get(context);
		cache.remove(CaheKey+phoneNum);
	}
	
	
	/**
	 * 打开绑卡化面
	 * 
	 * @param sharedPreferences
	 */
		public static void goToBindCard(Activity activity, SharedPreferences sharedPreferences) {
			// fromPage carries the caller's simple class name, for example "FrontPageActivity",
			// which tells BankDetailActivity which screen opened it.
			Intent itBank = new Intent(activity, BankDetailActivity.class);
			itBank.putExtra("bindType", "01");
			itBank.putExtra("realName", sharedPreferences.getString("realName", ""));
			itBank.putExtra("fromPage", "" + activity.getClass().getSimpleName().replace(".class", ""));
			activity.startActivity(itBank);
		}

		/**
		 * 打开绑卡列表化面
		 * 
		 * @param sharedPreferences
		 */
		public static void goToBindCardList(Activity activity, SharedPreferences sharedPreferences) {
			  // Passes the same bindType and realName extras as goToBindCard but no fromPage.
			  Intent itBank = new Intent(activity, RecvBankListActivity.class);
		        itBank.putExtra("bindType", "01");
		        itBank.putExtra("realName", sharedPreferences.getString("realName", ""));
		        activity.startActivity(itBank);

		}
	
    //获取用户绑卡信息
    public  static void userBindCardInfo(final BaseActivity activity,SharedPreferences sharedPreferences,final boolean isShowLoading){
    	// The same number is sent as both mobileNo and payPhone, and it also forms the cache key.
    	final String mobileNo = sharedPreferences.getString("BINDPHONENUM", "");
    	
		JMap j = new JMap();
		j.putValues("application", BindCardCaheKey);
		j.putValues("mobileNo", mobileNo);
		j.putValues("payPhone", mobileNo);
		// The progress dialog is shown only when requested. Both callbacks then post cancleDialog
		// to the UI thread, so the dialog closes whether the request succeeds or fails.
		if(isShowLoading){
			activity.showProgressDialog("刷新卡信息...", false);
		}
		
		JFRequest.post(activity, j.list, new ResListener() {
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				if(isShowLoading){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.cancleDialog();
						}
					});
					
				}
				Log.e("requestCardList", "requestCardList: "+xmlData.getJSONData());
				// Clears and then saves under "UserBindCardInfo" + mobileNo, which is the key
				// userIsBindCard reads.
				clearUserBindCardInfo(activity,mobileNo);
				saveUserBindCardInfo(activity,mobileNo,xmlData.getJSONData());
			}
			@Override
			public void onError(String errorCode, String message) {
				// On error only the dialog is closed, so any earlier cached bind info stays.
				if(isShowLoading){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.cancleDialog();
						}
					});
				}
			}
		});
    }
    
	public static void clearUserBindCardInfo(Context context,String phoneNum){
		ACache cache = ACache.get(context);
		cache.remove(BindCardCaheKey+phoneNum);
	}
	
	public static void saveUserBindCardInfo(Context context,String phoneNum,String data){
		ACache cache = ACache.get(context);
		cache.put(BindCardCaheKey+phoneNum, data);
		Log.e("BindCardCaheKey ", "BindCardCaheKey:   "+data);
	}
    
    //用户是否已绑卡
    public static void userIsBindCard(Context context,String phoneNum,SharedPreferences sharedPreferences, String target, String name){
    	// Works only from the cached response, so call userBindCardInfo first. With nothing
    	// cached, the method returns without any action.
    	ACache cache = ACache.get(context);
    	String jsonData = cache.getAsString(BindCardCaheKey+phoneNum);
    	
    	// These are the resultCode values the server response is compared against.
    	String realAndBind="0";//已实名绑卡
    	String notReal="1";// 未实名
    	String notBind="2";//已实名未绑卡
    	String notRegister="3";//未注册
    	if(!TextUtils.isEmpty(jsonData)){
	  		try {
				JSONObject obj = new JSONObject(jsonData);
				// Acts only when both "resultCode" and "message" are present. "0" requests the
				// pool balance with target and name, "2" shows the bind-card dialog, and "1" or
				// "3" do nothing. For those two calls, context must be a FrontPageActivity, or the
				// cast throws ClassCastException.
				if(obj.has("resultCode") && obj.has("message")){
					String status = obj.getString("resultCode");
					if(realAndBind.equals(status) ){
						((FrontPageActivity)context).requestPoolBalance(target, name);
					}else if(notReal.equals(status)){
						
					}else if(notBind.equals(status)){
						((FrontPageActivity)context).showGoToBindDialog("未绑定提款卡或绑定卡不支持");
					}else if(notRegister.equals(status)){
						
					}
				
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the user sees no change.
				e.printStackTrace();
			}
    	}
    }
   
    
}
