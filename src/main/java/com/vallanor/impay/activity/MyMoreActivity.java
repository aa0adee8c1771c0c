/*
 * Shows the account screen: phone, name, avatar, wx binding state and real-name authentication
 * state, all read from the "SETTINGINFOS" preferences, plus menu rows that route to other screens.
 * If no avatar is cached for the phone number, queryHead posts a request on a worker thread
 * (actionThread1). The result comes back as a Message to myMessageHandler, which decodes the
 * image, caches it and clears the refetch flag. A new avatar is picked through showPictrue (camera
 * 321 or album 123), and onActivityResult turns the pick into img_header_bp. upLoad then sends it
 * through the base class's startAction, and the reply reaches getData through handleResult.
 * mEXMLData, strException and isRunning are shared between the worker thread and the main-thread
 * handler.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.MugshotResponse;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.view.CircleImageView;
import com.vallanor.impay.xml.IpayXMLData;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.parser.ParseException;

public class MyMoreActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Static; set to this activity in onCreate before initData, which hands it to
	 * AccountUIBottom2.init and later to goToActivity.
	 */
	private static Context mContext;
	private CircleImageView mHead;
	private TextView mName, mPhone, mWxBandState, mCertificationState, contact_phone;
	private Uri originalUri = null;
	/**
	 * Set true just before a request is sent; the worker thread posts its result only while it is
	 * true, and case 263 of the handler ignores messages when it is false.
	 */
	private boolean isRunning = false;
	private String authFlag = "";
	private String remark = "";
	private HttpsUtils mHttpsUtil = null;
	/**
	 * Response of the latest HttpsPost, written on the worker thread and read on the main thread
	 * by the handler and by two branches of getData; a failed post leaves the earlier value in
	 * place (null before any success).
	 */
	public  IpayXMLData	mEXMLData	= null;
	/**
	 * Empty means the last worker post did not throw; otherwise it holds the HttpsUtils message
	 * that case 263 shows.
	 */
	String strException = "";
	private SharedPreferences mSettings;
	/**
	 * Raw image bytes decoded from the server's Base64 avatar in saveUserMugshot.
	 */
	private byte[] mContent = null;
	private static ImageView mIM;
	/**
	 * Avatar chosen by the user, already scaled in the album path; upLoad sends it and getData's
	 * upload branch caches it after the server accepts.
	 */
	private Bitmap img_header_bp;
	/**
	 * Built during field initialisation on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler	myMessageHandler = new	Handler()
	{
		@Override 
		public void handleMessage(final	Message	msg)
		{
			switch (msg.what) {
			// what 0 is also the default for any action other than GetUserMugshot, since
			// actionThread1 leaves what unset; the bank list is cached only on result "0000" with
			// non-empty JSON.
			case 0:
				try {
					if (mEXMLData.getResultValue().equals("0000")) {
						if (!"".equals(mEXMLData
								.getJSONData())) {
							isRunning = false;
							mSettings.edit()
								.putString(Constants.bankHeadListString,
										mEXMLData.getJSONData())
								.commit(); // 更新银行名称列表
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Avatar reply; any exception from a missing or malformed response is caught and only
			// logged.
			case 1:
				try {
					saveUserMugshot(mEXMLData);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Only acts while a request is marked running: a response with a null result value
			// gives the no-response toast, and a null response or a recorded exception shows
			// strException, which is empty when mEXMLData is null and nothing was thrown.
			case 263:
				Thread.currentThread().interrupt();
				if (!isRunning) {
					return;
				}
				if (mEXMLData != null && strException.equals("")) {
					if (mEXMLData.getResultValue() == null) {
						Toast.makeText(MyMoreActivity.this,
								getResources().getString(R.string.msg_error_net_no_response),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MyMoreActivity.this, strException,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actiivty_my_more);
		
		mContext=this;
		// All the user state on this screen comes from this file.
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		// initView must run before initData, because showUserInfo writes into the views it looks
		// up.
		initView();
		initData();
	}
	/**
	 * initNetwork comes from the base class; the HttpsUtils singleton is fetched before
	 * showUserInfo, which may start a worker thread through queryHead.
	 */
	private void initData(){
		initNetwork();
		mHttpsUtil = HttpsUtils.getInstance();
		AccountUIBottom2.init(mContext);
		showUserInfo();
	}

	private void initView(){
		mHead= (CircleImageView)findViewById(R.id.acc_my_head);
		mName = (TextView)findViewById(R.id.acc_myname);
		mPhone = (TextView)findViewById(R.id.acc_myphone);
		mWxBandState = (TextView)findViewById(R.id.acc_wxband_tv);
		mCertificationState = (TextView)findViewById(R.id.acc_certification_state);
		contact_phone = (TextView) findViewById(R.id.contact_phone);
		contact_phone.setText(Constants.SERVICE_TEL);
		
		// Each id must exist in the layout, or findViewById returns null and setOnClickListener
		// throws.
		findViewAndOnClick(this, R.id.btn_back);
		findViewAndOnClick(this, R.id.acc_my_head);
		findViewAndOnClick(this, R.id.acc_store_manage);
		findViewAndOnClick(this, R.id.acc_extract_account_lay);
		findViewAndOnClick(this, R.id.acc_password_manage_lay);
		findViewAndOnClick(this, R.id.acc_records_lay);
		findViewAndOnClick(this, R.id.acc_certification_lay);
		findViewAndOnClick(this, R.id.acc_wxband_lay);
		findViewAndOnClick(this, R.id.acc_tutorial_lay);
		findViewAndOnClick(this, R.id.acc_merchant_qualified_lay);
		findViewAndOnClick(this, R.id.acc_set_swiper);
		findViewAndOnClick(this, R.id.acc_more_lay);
		findViewAndOnClick(this, R.id.acc_btn_safe_exit);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.acc_my_head:
			// 321: camera, 123: album
			showPictrue(321, 123,R.string.title_choose_pic_touxiang);
			break;
		// Opens the wx binding screen or shows a not-opened toast, depending on three preference
		// values.
		case R.id.acc_wxband_lay:
			bindWeiXin();
			break;
		case R.id.acc_set_swiper:
			goToActivity(mContext,SwiperSettingActivity.class);
			break;
		case R.id.acc_store_manage:
			AccountUIBottom2.storeManage();
			break;
		case R.id.acc_extract_account_lay:
			AccountUIBottom2.extractAccount();
			break;
		case R.id.acc_password_manage_lay:
			goToActivity(mContext,PassWordManagerActivity.class);
			break;
		case R.id.acc_certification_lay:
			AuthFlagUtil.certificationStep(this);
			break;
		case R.id.acc_more_lay:
			goToActivity(mContext,MoreActivity.class);
			break;
		case R.id.acc_btn_safe_exit:
			showSafeExitDialog();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.acc_records_lay:
			AccountUIBottom2.accountPayRecord();
			break;
		// ACTION_VIEW hands the tutorial page to whatever app handles web links.
		case R.id.acc_tutorial_lay:
			Intent intent = new Intent();        
	        intent.setAction("android.intent.action.VIEW");    
	        Uri content_url = Uri.parse("http://www.payapp.example/kdb/ic/jc/index.html");   
	        intent.setData(content_url);  
	        startActivity(intent);
			break;
		case R.id.acc_merchant_qualified_lay:
			gotoMerchantQualified();
			break;
		default:
			break;
		}
	}
	/**
	 * Re-reads the auth flag and wx code each time the screen returns, so preference changes made
	 * by screens opened from here are shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setAuthStatus();
		setWxBandStates();
	}
	/**
	 * Forwards a finished startAction reply to getData, which picks a branch by payInfo's action
	 * name.
	 */
	protected void handleResult(IpayXMLData xmlData){
		getData(xmlData);
	}
	
	private void findViewAndOnClick(Activity context,int id){
		context.findViewById(id).setOnClickListener(this);
	}
	
	private void goToActivity(Context context,Class<?> cl){
		Intent it = new Intent(context,cl);
		startActivity(it);
	}
	
	/**
	 * Only "0" counts as bound; any other value, including the "" default for a missing key, shows
	 * the not-bound label.
	 */
	private void setWxBandStates(){
		if(mSettings.getString("wx_user_code", "").equals("0")){
			mWxBandState.setText("已绑定");
		}else{
			mWxBandState.setText("未绑定");
		}
	}
	
	/**
	 * The cached avatar file is keyed by the bound phone number; with no file, queryHead decides
	 * whether to fetch it.
	 */
	private void showUserInfo(){
		mPhone.setText(mSettings.getString("BINDPHONENUM", ""));
		mName.setText(mSettings.getString("realName", ""));
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString("BINDPHONENUM", ""));
			if (bp != null){
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			}else{
				queryHead();
			}
	}
	
	/**
	 * Maps authFlag to a label and colour: orange (245,92,36) for not started, failed and both
	 * credit-card states, green (69,196,150) for in progress and passed. A flag not listed, such
	 * as "B", leaves remark holding its previous text.
	 */
	public void setAuthStatus(){
		try {
			// The try block covers a ClassCastException from getString when the key holds a
			// non-string value; authFlag then keeps its last value.
			authFlag=mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("1")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("2") || authFlag.equals("5") || authFlag.equals("6")) {
			remark = "正在认证...";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("3") || authFlag.equals("8")) {
			remark = "认证通过";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("4") || authFlag.equals("7")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("C")) {
			remark = "认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("D")) {
			remark = "信用卡认证通过";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}
		mCertificationState.setText(remark);
	}

	/**
	 * 绑定微信
	 */
	private void bindWeiXin() {
		// Bound ("0") with an opened agent ("0") and a QR URL starts BundWxActivity with bundFlag
		// "0" to change the account; not bound with the same two conditions sends bundFlag "1";
		// every other case shows the not-opened toast. The request code is 1, which
		// onActivityResult does not refresh for, so the label is updated by onResume on return.
		String bandStatus = mSettings.getString("wx_user_code", "");/*已经绑定标示*/
		String agentStatus = mSettings.getString("wx_agents_code", "");/*微信开通标示*/
		String qrCodeUri = mSettings.getString("qrcode_url", "");
		 Intent intent = new Intent(MyMoreActivity.this, BundWxActivity.class);
		intent.putExtra("bundFlag", "1");/*1为绑定*/
		if (!bandStatus.equals("") && bandStatus.equals("0")) {//更换微信号
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				
				
				intent.putExtra("bundFlag", "0");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(MyMoreActivity.this, "暂未开通微信号！", Toast.LENGTH_LONG).show();
			}
		} else if (agentStatus.equals("0") && !qrCodeUri.equals("")) {// 首次绑定
			 intent.putExtra("bundFlag", "1");
			 startActivityForResult(intent, 1);
		} else {
			Toast.makeText(MyMoreActivity.this, "暂未开通微信号！", Toast.LENGTH_LONG).show();
		}
		

	}
	
	/**
	 * Routes by the authFlag that setAuthStatus last read: "0" and "1" open FillUserInfoActivity,
	 * "4" and "E" and the listed status codes open RealNameAuthStatusActivity with the flag, and
	 * any other value opens nothing.
	 */
	private void certificationStep(){
		
			if (authFlag.equals("0")) {								// 请完善个人信息
				Intent it = new Intent(this, FillUserInfoActivity.class);
				startActivity(it);
			} else if(authFlag.equals("1")){						// 请完善个人信息
				Intent it = new Intent(this, FillUserInfoActivity.class);
				startActivity(it);
				
			} else if (authFlag.equals("4") || authFlag.equals("E")) {	// 实名认证不通过或信用卡认证不通过
				Intent it = new Intent(this, RealNameAuthStatusActivity.class);
				it.putExtra("authFlag", authFlag);
				startActivity(it);
				
			} else if (authFlag.equals("B") || authFlag.equals("2")	|| authFlag.equals("3")	|| authFlag.equals("5")
					|| authFlag.equals("6") || authFlag.equals("7") || authFlag.equals("8") || authFlag.equals("C")
					|| authFlag.equals("D")) {							// 进入认证状态（认证中，认证通过，认证不通过等）
				Intent it = new Intent(this, RealNameAuthStatusActivity.class);
				it.putExtra("authFlag", authFlag);
				startActivity(it);
			} else if (authFlag.equals("B")) {

			}
	}
	
	/**
	 * Merchant qualification opens only after real-name authentication; otherwise a dialog offers
	 * to start it.
	 */
	private void gotoMerchantQualified(){
		if(ValidateUtil.isAuthRealName(this)){
			goToActivity(mContext,MerchantQualifiedActivity.class);
		}else{
			AuthFlagUtil.showRealNameAuthDialog(
					this, mContext.getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}
	
	private void showSafeExitDialog(){
		new AlertDialog
				.Builder(this)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_logout)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(DialogInterface dialog,int whichButton) {
				// Logging out sets needFlush and sets the avatar flag for this phone to true, so
				// the next queryHead fetches the image from the server again; CLEAR_TOP removes
				// activities above FrontPageActivity if it is already in the task.
				Intent it = new Intent(MyMoreActivity.this,FrontPageActivity.class);
				mSettings.edit().putBoolean("needFlush", true).commit();
				mSettings.edit().putBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true) .commit();
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(it);
				finish();
			}
		}).show();
	}
	
	private void showContactDialog(){
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setIcon(R.drawable.icon)
			.setMessage(MessageFormat.format(getResources().getString(R.string.text_more_contact_info),
							"www.payapp.example",Constants.SERVICE_TEL))
			.setNegativeButton(R.string.button_cancel, null)
			.setPositiveButton(R.string.button_call,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// ACTION_CALL dials straight away, which Android allows only when the app
					// holds the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse(Constants.CONTACT_TEL));
					startActivity(intent);
				}
			}).show();
	}
	
	// query the user image
	private void queryHead() {
				PayInfo payInfo = new PayInfo();
				// Reloads the preferences and fills PayInfo with the imei, ip address and phone
				// stored there before any request is built.
				mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
				payInfo.setIMEI(mSettings.getString("imei", ""));
				payInfo.setIPAddress(mSettings.getString("ip_address", ""));
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			
		// Does nothing unless logged in. A cached bitmap is used only when the per-phone avatar
		// flag is false. When the flag is true (also the default when unset), the default picture
		// is shown and a GetUserMugshot request starts. With no cached file and the flag false,
		// neither happens.
		if (mSettings.getBoolean("isLogin", false)) { 
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString("BINDPHONENUM", ""));
			if (bp != null && !mSettings.getBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true)) {
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			} else {
				if (mSettings.getBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true)) {
					mHead.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.account_user_pic)).getBitmap());
					payInfo.setDoAction("GetUserMugshot");
					isRunning = true;
					ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
					AddHashMap(params, "mobileNo", mSettings.getString("BINDPHONENUM", ""));
					payInfo.setParam(params);
					// The request runs off the main thread; its reply arrives as what 1 in
					// myMessageHandler.
					Thread actionThread = new Thread(new actionThread1(payInfo));
					actionThread.start();
				}
			}
		}
	}

	/**
	 * Runs HttpsPost on a worker thread and reports back only through myMessageHandler, since
	 * views may be touched only on the main thread.
	 */
	class actionThread1 implements Runnable {
		PayInfo payInfo;

		public actionThread1(PayInfo payInfo) {
			this.payInfo = payInfo;
		}

		public void run() {
			try {
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(MyMoreActivity.this,
						true, payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				// After a failure mEXMLData still holds its earlier value, and the message below
				// is posted anyway; the handler catches what that causes.
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}
			// Posts only while a request is marked running, and only with what 0 or 1, never 263.
			if (isRunning) {
				Message message = new Message();
				if (payInfo.getDoAction().equals("GetBankList")) {
					message.what = 0;
				} else if(payInfo.getDoAction().equals("GetUserMugshot")){
					message.what = 1;
				}
				myMessageHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * The avatar arrives URL-encoded Base64. It is decoded and saved under the phone key, turned
	 * into bytes, and the per-phone flag is set false so later visits use the cached file.
	 */
	public void saveUserMugshot(IpayXMLData xmlData){
		MugshotResponse mugshotResponse = new MugshotResponse();
		String data = mugshotResponse.parseData(xmlData.getJSONData());
		if(data != null){
			try {
				// The one-argument URLDecoder.decode uses the platform default charset.
				String decoded = URLDecoder.decode(data);
				ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "), decoded, true);
				mContent = Base64Utils.decode(decoded);
				mSettings.edit().putBoolean("USERMUGSHOT"+ mSettings.getString("BINDPHONENUM", ""),false).commit();
				Bitmap img_header_bp =byteArrayToImage(mContent);
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(img_header_bp));// 加载图片到ImageView中
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	private Bitmap byteArrayToImage(byte[] byteArrayIn) {
		// Returns null when the bytes are not a decodable image; a null array throws.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayIn, 0,byteArrayIn.length, null);
		if(bitmap==null){
			bitmap = null;
		}
		return bitmap;
	}

	public  void showRealNameAuthDialog(final Context context,
			String message) {
		Dialog alertDialog = new AlertDialog.Builder(context)
		.setMessage(message)
		.setPositiveButton(R.string.button_lijirenzheng,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent it = new Intent();
						// The flag is read when the button is pressed: "0" opens the editable
						// form, "1" and "4" open it read-only, and any other value opens the
						// status screen instead.
						String authFlag = mSettings.getString("authFlag", "0");
						it.setClass(context,
								FillUserInfoActivity.class);
						if ("0".equals(authFlag)) { // 未认证
							it.putExtra("readOnlyFlag", false);
						} else if ("1".equals(authFlag)
								|| "4".equals(authFlag)) { // 认证失败
							it.putExtra("readOnlyFlag", true);
						} else { // 认证中
							it.setClass(context,RealNameAuthStatusActivity.class);
						}
						context.startActivity(it);
					}
				})
				.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
					}
				}).create();
		alertDialog.show();
	}

	private void upLoad(Bitmap img_header_bp) {
		// A shot or picture that could not be read has already been reported; nothing is sent.
		if (img_header_bp == null) {
			return;
		}
		payInfo.setDoAction("UserIdentityPicUpload2");
		// The per-phone flag is set true before sending, so if the upload does not finish, the
		// next queryHead refetches from the server; getData sets it back to false on success.
		mSettings.edit().putBoolean("USERMUGSHOT"	+ mSettings.getString("BINDPHONENUM", ""), true).commit();
		mSettings.edit().putBoolean("needFlush", false).commit();
		// AddHashMap and startAction come from BaseActivity and build on the payInfo it holds;
		// "04" is sent as the image type for this upload.
		AddHashMap("imgApplyType", "04");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		// bytesToBase64String returns Base64 text. The signature is computed over the same JPEG
		// bytes, encoded at quality 60.
		AddHashMap("img", bytesToBase64String(getContent(img_header_bp)));
		AddHashMap("imgSign",CryptoUtils.getInstance().EncodeDigest(getContent(img_header_bp)));
		isRunning = true;
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
		// The new picture is shown at once, before the server replies.
		mHead.setImageBitmap(img_header_bp);

	}

	/**
	 * JPEG quality 60; a null bitmap gives null.
	 */
	private byte[] getContent(Bitmap bitmap) {
		byte[] bytes = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);// 压缩
			bytes = baos.toByteArray();
		}
		return bytes;
	}
	public String bytesToBase64String(byte[] src) {
		return Base64Utils.encode(src);
	}

	/**
	 * Index 0 is the camera and index 1 the album, matching the which test in showPictrue.
	 */
	private String[] strPic = { "拍一张照片", "从手机相册选择" };

	/**
	 * 选择查看的照资源
	 * @param photoRequestCode  拍照
	 * @param imageRequestCode  图库
	 * @param idTitle 对话框标题
	 */
	private void showPictrue(final int photoRequestCode, final int imageRequestCode, int idTitle) {
		new AlertDialog.Builder(this)
				.setTitle(idTitle)
				.setItems(strPic, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if (which == 0) {
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									photoRequestCode);
							dialog.dismiss();
						} else {
							Intent getAlbum = new Intent(
									Intent.ACTION_GET_CONTENT);
							getAlbum.setType("image/*");
							startActivityForResult(getAlbum,
									imageRequestCode);
							dialog.dismiss();
						}
						// needFlush is set as soon as either option is chosen, before any result
						// comes back.
						mSettings.edit().putBoolean("needFlush", true).commit();
					}

				}).show();
	}

	public void getData(IpayXMLData xmlData) {
		// The UserInfoQuery and QueryBindTerminalAndCard branches read the mEXMLData field, not
		// the xmlData argument; GetBankCardList2 uses the argument.
		if (payInfo.getDoAction().equals("UserInfoQuery")) {
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
				remark = queryUserResponse.getUserInfo().getRemark();
				// Caches the server's auth flag and remark so setAuthStatus shows them on the next
				// resume.
				mSettings.edit().putString("authFlag", queryUserResponse.getUserInfo().getAuthFlag())
						.putString("reMark",queryUserResponse.getUserInfo().getRemark()).commit();

			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (payInfo.getDoAction().equals("UserIdentityPicUpload2")) {
			Toast.makeText(this, R.string.text_portrait_upload_success,	Toast.LENGTH_SHORT).show();
			// Re-encodes img_header_bp at quality 60 to Base64 and caches it under the phone key,
			// the same form saveUserMugshot stores.
			ToolsUtil.saveImg(mSettings.getString("BINDPHONENUM", " "),
					bytesToBase64String(getContent(img_header_bp)), true);
			mSettings.edit().putBoolean(
					"USERMUGSHOT"	+ mSettings.getString("BINDPHONENUM", ""), false).commit();
			mHead.setImageBitmap(img_header_bp);
		} else if (payInfo.getDoAction().equals("QueryBindTerminalAndCard")) {
			String jsonStr = mEXMLData.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();
			try {
				swiperResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
				// A parse failure shows an error toast and opens no list.
				toast(R.string.facepay_text_data_error);
				return;
			}
			Intent it = new Intent(this, MyswiperListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mswiperlist", swiperResponse.getMySwiperList());
			it.putExtras(mBundle);
			startActivity(it);
		} else if(payInfo.getDoAction().equals("GetBankCardList2")){
			Intent it = new Intent(this, RecvBankListActivity.class);
			// realName and cashAmt are copied from the intent that launched this activity; the
			// result comes back as request code 0, which onActivityResult skips.
			it.putExtra("realName", getIntent().getStringExtra("realName"));
			it.putExtra("cashAmt", getIntent().getStringExtra("cashAmt"));
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("bindType", "01");
			it.putExtra("itemFailure", true);
			startActivityForResult(it, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {

		LogUtil.printError(getClass().getSimpleName(), "onActivityResult");
		// needFlush is set for every result, including request code 0, which then skips all
		// further handling and the super call.
		mSettings.edit().putBoolean("needFlush", true).commit();
		if (requestCode != 0) {
			if (requestCode == 2) {
				setWxBandStates();
			}
			// 123 is the album pick and 321 the camera shot, matching the codes passed to
			// showPictrue in onClick. Either one is uploaded immediately, unless cancelled.
			if (requestCode == 123 && data != null && resultCode == RESULT_OK) {
				picForAlbum(data);
				upLoad(img_header_bp);
			} else if (requestCode == 321 && data != null && resultCode == RESULT_OK) {
				picForImages(data);
				upLoad(img_header_bp);
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void picForImages(Intent data) {
		try {
			// The camera returns only a thumbnail in the "data" extra; a missing extra gives the
			// retake toast and leaves img_header_bp null, so upLoad returns without sending.
			img_header_bp = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (img_header_bp == null) {
				Toast.makeText(this, "拍照失败，请重拍!", Toast.LENGTH_SHORT)
						.show();
			} else {
				img_header_bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void picForAlbum(Intent data) {
		ContentResolver resolver = this.getContentResolver();
		originalUri = data.getData(); // 获得图片的uri
		if (originalUri == null) {
			Toast.makeText(this, "图片加载失败，请重新选择!", Toast.LENGTH_SHORT).show();
		} else {
			LogUtil.printInfo("url:" + originalUri);
			Bitmap bitmap = null;
			// A null Uri was already handled above, so this branch always runs and bitmap is still
			// null afterward.
			if (data.getData() != null) {
				// 获得图片的路径
				Cursor cursor = getContentResolver().query(data.getData(),null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					try {
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					} catch (Exception e) {
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {
				bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			}
			if (bitmap == null) {
				try {
					// The picked image is loaded at full size; if this fails, bitmap stays null
					// and the load-failed toast is shown below.
					bitmap = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 判断手机的屏幕密度
				DisplayMetrics dm = new DisplayMetrics();
				if (dm.density < 2.0f) {
					try {
						img_header_bp = transImage(MediaStore.Images.Media
								.getBitmap(resolver, originalUri), 250, resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						img_header_bp = transImage(MediaStore.Images.Media
								.getBitmap(resolver, originalUri), 350, resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			// This replaces whatever the density branch stored: on success the avatar is the
			// getBitmap result scaled to 100 pixels wide, and a failed load gives null.
			img_header_bp = transImage(bitmap, 350, resolver);
			if (img_header_bp == null) {
				Toast.makeText(this, "图片加载失败，请重新选择!", Toast.LENGTH_SHORT)
						.show();
			} 
		}
	}
	/**
	 * Scales by 100 / source width on both axes, so the output is always 100 pixels wide with its
	 * aspect ratio kept. For example, 400x300 becomes 100x75, since the scale is 0.25. The width
	 * and resolver arguments do not affect the result. A bitmap that could not be loaded (null)
	 * gives null.
	 */
	private Bitmap transImage(Bitmap bitmap, int width, ContentResolver resolver) { 
		if (bitmap == null) {
			return null;
		}
		int bitmapWidth = bitmap.getWidth(); 
		int bitmapHeight = bitmap.getHeight(); 
		// 压缩的倍数 
		float scaleWidth = (float)100 / bitmapWidth; 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scaleWidth,scaleWidth); 
		// 产生压缩后的图片 
		Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight,matrix, true); 
		return newbm;
	}
}
