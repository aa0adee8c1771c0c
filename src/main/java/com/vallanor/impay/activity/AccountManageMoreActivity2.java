/*
 * Renders the account page inside MainMenuActivity and turns taps on its rows into navigation,
 * dialogs or the head-portrait flow. It reads the phone number, name, auth flag and binding codes
 * from the host's shared preferences on every resume. A portrait change goes from the picker
 * dialog to startActivityForResult, then to onActivityResult, which decodes the image into
 * img_header_bp and hands it to upLoad. upLoad queues the request on the host activity, and
 * getData handles the reply. A portrait download runs on actionThread1 and comes back through
 * myMessageHandler on the main thread. The flags "needFlush" and "USERMUGSHOT"+phone in
 * preferences decide when the portrait is fetched again.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.cordova.CordovaUrlTool;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.MugshotResponse;
import com.vallanor.impay.protocol.MySwiperResponse;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.IMutil;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.ViewCompat;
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

import x.com.easemob.helpdeskdemo.DemoHXSDKHelper;

/**
 * 账户管理
 */
@SuppressWarnings("deprecation")
public class AccountManageMoreActivity2 extends Fragment implements
		View.OnClickListener {
	/**
	 * Static so the static notifierHandler can reach it; it stays null until initView runs.
	 */
	private static ImageView mIM;
	private TextView contact_phone;
	private TextView mPhone;
	private TextView mName;
	private TextView mWxBandState;
	private CircleImageView mHead;
	private TextView mCertificationState;
	private Bitmap img_header_bp;
	private Uri originalUri = null;
	/**
	 * Set just before a download thread starts; the thread posts its result only while this is
	 * true.
	 */
	private boolean isRunning = false;
	private SharedPreferences mSettings;
	private PayInfo payInfo;
	/**
	 * Cached by setAuthStatus on each resume; certificationStep branches on this copy, not on a
	 * fresh preference read.
	 */
	private String authFlag = "";
	private String remark = "";
	private HttpsUtils mHttpsUtil = null;
	/**
	 * Static and assigned in onAttach, so notifierHandler and initView depend on the fragment
	 * having been attached at least once.
	 */
	private static MainMenuActivity mContext;
	/**
	 * Written by the worker thread and read later by myMessageHandler, so the two share these
	 * fields without any lock.
	 */
	public IpayXMLData mEXMLData = null;
	/**
	 * Stays "" unless the HTTPS post throws, and myMessageHandler treats any non-empty value as a
	 * failure message.
	 */
	String strException = "";
	/**
	 * Raw bytes of the last downloaded portrait, decoded from Base64 in saveUserMugshot.
	 */
	private byte[] mContent = null;
	/**
	 * Item order matters: index 0 opens the camera in showPictrue, and any other index opens the
	 * album.
	 */
	private String[] strPic = { "拍一张照片", "从手机相册选择" };
	// HXSDKHelper
	public static final int HASNOTIFIER = 1;
	public static final int EMPTYNOTIFIER = 2;
	/**
	 * Swaps the IM icon background between the dotted and plain drawables. It reads the static mIM
	 * and mContext, so a message only works after onAttach and initView have run.
	 */
	public static Handler notifierHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HASNOTIFIER://hxim.notifier_dot
				ViewCompat.setBackground(
						mIM,
						mContext.getResources().getDrawable(
								R.drawable.account_im_icon_dot));
				break;
			case EMPTYNOTIFIER://hxim.notifier_clean
				ViewCompat.setBackground(mIM, mContext.getResources()
						.getDrawable(R.drawable.account_im_icon));
				break;

			default:
				break;

			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainMenuActivity; any other host throws
		// ClassCastException here.
		mContext = (MainMenuActivity) activity;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.account_manage_more2, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// mSettings must be set before initView, which reads "member1" from it, and initView must
		// run before initData, which passes mIM on to IMutil.
		mSettings = mContext.mSettings;
		initView();
		initData();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		// Only views registered with findViewAndOnClick in initView deliver clicks here.
		switch (v.getId()) {
		case R.id.acc_im:
			String phone = mSettings.getString("BINDPHONENUM", "");
			String imUserName = mSettings.getString("hxim_username" + phone, "");
			String imUserPwd = mSettings.getString("hxim_userpwd" + phone, "");
			// The IM credentials are stored under keys suffixed with the bound phone number. When
			// both are present it logs in directly; otherwise it fetches them first.
			if (!TextUtils.isEmpty(imUserName) && !TextUtils.isEmpty(imUserPwd)) {
				IMutil.Login(mContext, imUserName, imUserPwd);
				return;
			}
			IMutil.getHuanxinInfo(mContext, phone, mSettings, mIM);
			break;
		case R.id.acc_my_head:
			// 321 is the camera request code and 123 the album code; onActivityResult matches on
			// these same numbers.
			showPictrue(321, 123, R.string.title_choose_pic_touxiang);
			break;
		case R.id.acc_vip_lay:
			goToActivity(mContext, VIPCardActivity.class);
			break;
		case R.id.acc_wxband_lay:
			bindWeiXin();
			break;
		case R.id.acc_set_swiper:
			goToActivity(mContext, SwiperSettingActivity.class);
			break;
		case R.id.rl_02:
			Intent it = new Intent(getActivity(), CordovaViewActivity.class);
			it.putExtra("url", CordovaUrlTool.URL_YIWU_SHOP_MANAGER);
			startActivity(it);
			break;
		case R.id.acc_store_manage:
			AccountUIBottom2.storeManage();
			break;
		case R.id.acc_extract_account_lay:
			AccountUIBottom2.extractAccount();
			break;
		case R.id.acc_password_manage_lay:
			goToActivity(mContext, PassWordManagerActivity.class);
			break;
		case R.id.acc_contact_lay:
			showContactDialog();
			break;
		case R.id.acc_certification_lay:
			certificationStep();
			break;
		case R.id.acc_more_lay:
			goToActivity(mContext, MoreActivity.class);
			break;
		case R.id.acc_btn_safe_exit:
			showSafeExitDialog();
			break;
		}
	}

	/**
	 * 初始化VIew
	 */
	private void initView() {
		// Views are looked up through the host activity rather than the inflated view. This works
		// because the fragment's layout is already in the activity hierarchy by onActivityCreated.
		mIM = (ImageView) mContext.findViewById(R.id.acc_im);
		mIM.setVisibility(View.INVISIBLE);
		mHead = (CircleImageView) mContext.findViewById(R.id.acc_my_head);
		mName = (TextView) mContext.findViewById(R.id.acc_myname);
		mPhone = (TextView) mContext.findViewById(R.id.acc_myphone);
		mWxBandState = (TextView) mContext.findViewById(R.id.acc_wxband_tv);
		mCertificationState = (TextView) mContext
				.findViewById(R.id.acc_certification_state);
		contact_phone = (TextView) mContext.findViewById(R.id.contact_phone);
		contact_phone.setText(Constants.SERVICE_TEL);
		findViewAndOnClick(mContext, R.id.acc_my_head);
		findViewAndOnClick(mContext, R.id.acc_wxband_lay);
		findViewAndOnClick(mContext, R.id.acc_set_swiper);
		findViewAndOnClick(mContext, R.id.acc_store_manage);
		findViewAndOnClick(mContext, R.id.acc_extract_account_lay);
		findViewAndOnClick(mContext, R.id.acc_password_manage_lay);
		findViewAndOnClick(mContext, R.id.acc_contact_lay);
		findViewAndOnClick(mContext, R.id.acc_vip_lay);
		findViewAndOnClick(mContext, R.id.acc_certification_lay);
		findViewAndOnClick(mContext, R.id.acc_more_lay);
		findViewAndOnClick(mContext, R.id.acc_btn_safe_exit);
		findViewAndOnClick(mContext, R.id.acc_im);
		findViewAndOnClick(mContext, R.id.rl_02);
		// The rl_02 row appears only when "member1" equals Constants.YIWU_ACCOUNT; for every other
		// value, including a missing one, it is removed from the layout.
		if (mSettings.getString("member1", "").equals(Constants.YIWU_ACCOUNT)) {
			getActivity().findViewById(R.id.rl_02).setVisibility(View.VISIBLE);
		} else {
			getActivity().findViewById(R.id.rl_02).setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the page, so changes made in other activities (auth state,
		// binding) show up. When "needFlush" is true, the host also queries the portrait again.
		showUserInfo();
		setAuthStatus();
		setWxBandStates();
		if (mSettings.getBoolean("needFlush", false)) {
			((MainMenuActivity) getActivity()).queryPortrait();
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		payInfo = mContext.payInfo;
		AccountUIBottom2.init(mContext);
		// The listener only signals; the icon change happens in notifierHandler, not on the
		// listener's own call.
		DemoHXSDKHelper.sethxNotifierListener(new DemoHXSDKHelper.onHXNotifierListener() {
			@Override
			public void onNewMsg(EMMessage message, boolean isAppRunningForeground) {
				// 通知IM有新消息进来
				notifierHandler.sendEmptyMessage(HASNOTIFIER);
			}
		});
		IMutil.getHuanxinInfo(mContext,
				mSettings.getString("BINDPHONENUM", ""), mSettings, mIM);
	}

	/**
	 * 封装findViewById和OnClickListener
	 */
	private void findViewAndOnClick(Activity context, int id) {
		// Registers this fragment as the click listener for the view with that id in the given
		// activity.
		context.findViewById(id).setOnClickListener(this);
	}

	/**
	 * activity跳转
	 */
	private void goToActivity(final Context context, Class<?> cl) {
		Intent it = new Intent(context, cl);
		startActivity(it);
	}

	private void setWxBandStates() {
		// Only the code "0" counts as bound; any other value, including the empty default, shows
		// the unbound label.
		if (mSettings.getString("wx_user_code", "").equals("0")) {
			mWxBandState.setText("已绑定");
		} else {
			mWxBandState.setText("未绑定");
		}
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		mPhone.setText(mSettings.getString("BINDPHONENUM", ""));
		mName.setText(mSettings.getString("realName", ""));
		Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
				"BINDPHONENUM", ""));

		// A portrait cached under the phone number is shown directly; without one, queryHead
		// decides whether to download it.
		if (bp != null) {
			mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
		} else {
			queryHead();
		}
	}

	/**
	 * 设置认证状态
	 */

	public void setAuthStatus() {
		try {
			// A missing "authFlag" defaults to "0", which is shown as not yet verified.
			authFlag = mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Orange (245,92,36) marks incomplete or failed states and green (69,196,150) marks
		// in-progress or passed ones. A flag not listed, such as "B", keeps the previous remark
		// text and color.
		if (authFlag.equals("0")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("1")) {
			remark = "请完成实名认证";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		} else if (authFlag.equals("2") || authFlag.equals("5")
				|| authFlag.equals("6")) {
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
			remark = "初审通过";
			mCertificationState.setTextColor(Color.rgb(69, 196, 150));
		} else if (authFlag.equals("E")) {
			remark = "信用卡认证失败";
			mCertificationState.setTextColor(Color.rgb(245, 92, 36));
		}
		mCertificationState.setText(remark);
	}

	/**
	 * 微信绑定
	 */
	private void bindWeiXin() {
		String bandStatus = ((MainMenuActivity) getActivity()).mSettings
				.getString("wx_user_code", "");
		String agentStatus = ((MainMenuActivity) getActivity()).mSettings
				.getString("wx_agents_code", "");
		String qrCodeUri = ((MainMenuActivity) getActivity()).mSettings
				.getString("qrcode_url", "");
		Intent intent = new Intent(getActivity(), BundWxActivity.class);
		intent.putExtra("bundFlag", "1");
		// bundFlag "1" is passed when the account is unbound and "0" when it is bound
		// ("wx_user_code" == "0"). Either way the screen opens only if "wx_agents_code" is "0" and
		// a QR URL is stored; otherwise a toast is shown.
		if (bandStatus.equals("") || !bandStatus.equals("0")) {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "1");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			if (agentStatus.equals("0") && !qrCodeUri.equals("")) {
				intent.putExtra("bundFlag", "0");
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getActivity(), "暂未开通微信号！", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * 点击查看商户完善步骤，或者状态
	 * 
	 */
	private void certificationStep() {
		Intent it;
		// "0" and "1" open the info form; "4", "E" and the listed flags open the status screen
		// with the flag attached. Any other value, such as "A", does nothing.
		if (authFlag.equals("0")) {
			it = new Intent(getActivity(), FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("1")) {
			it = new Intent(getActivity(), FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("4") || authFlag.equals("E")) {
			it = new Intent(getActivity(), RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B") || authFlag.equals("2")
				|| authFlag.equals("3") || authFlag.equals("5")
				|| authFlag.equals("6") || authFlag.equals("7")
				|| authFlag.equals("8") || authFlag.equals("C")
				|| authFlag.equals("D")) {
			it = new Intent(getActivity(), RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		}
	}

	/**
	 * 
	 * 显示退出安全提示框
	 * 
	 */
	// 安全提示框
	private void showSafeExitDialog() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(R.string.hint_logout)
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							@SuppressLint("InlinedApi")
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Before returning to login it sets "needFlush" and the per-phone
								// "USERMUGSHOT" flag to true, so the next session downloads the
								// portrait again, and then finishes the host.
								Intent it = new Intent(getActivity(),
										LoginActivity.class);
								((MainMenuActivity) getActivity()).mSettings
										.edit().putBoolean("needFlush", true)
										.commit();
								((MainMenuActivity) getActivity())
										.mSettings
										.edit()
										.putBoolean(
												"USERMUGSHOT"
														+ ((MainMenuActivity) getActivity()).mSettings
																.getString(
																		"BINDPHONENUM",
																		""),
												true).commit();
								startActivity(it);
								getActivity().finish();
							}
						}).show();
	}

	/**
	 * 
	 * 显示服务电话
	 * 
	 */

	private void showContactDialog() {
		// The format string receives the service site as {0} and Constants.SERVICE_TEL as {1}. The
		// positive button dials Constants.CONTACT_TEL directly with ACTION_CALL.
		new AlertDialog.Builder(
				getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon)
				.setMessage(
						MessageFormat.format(
								getResources().getString(
										R.string.text_more_contact_info),
								"www.service-portal.example",
								Constants.SERVICE_TEL))
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_call,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										Intent.ACTION_CALL,
										Uri.parse(Constants.CONTACT_TEL));
								startActivity(intent);
							}
						}).show();
	}

	// ============更换头像=============

	private void queryHead() {
		// Acts only when "isLogin" is true. A cached bitmap is used when the per-phone
		// "USERMUGSHOT" flag is false. When the flag is true (its default when absent), it shows
		// the default avatar and downloads the portrait instead. With no cache and the flag false,
		// nothing changes.
		PayInfo payInfo = new PayInfo();
		// This replaces the mSettings field with the "SETTINGINFOS" preferences in private mode.
		mSettings = getActivity().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
		if (mSettings.getBoolean("isLogin", false)) {
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
					"BINDPHONENUM", ""));
			if (bp != null
					&& !mSettings.getBoolean("USERMUGSHOT"
							+ mSettings.getString("BINDPHONENUM", ""), true)) {
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(bp));
			} else if (mSettings.getBoolean("USERMUGSHOT"
					+ mSettings.getString("BINDPHONENUM", ""), true)) {
				mHead.setImageBitmap(((BitmapDrawable) getResources()
						.getDrawable(R.drawable.account_user_pic)).getBitmap());

				payInfo.setDoAction("GetUserMugshot");
				isRunning = true;
				ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
				((BaseActivity) getActivity()).AddHashMap(params, "mobileNo",
						mSettings.getString("BINDPHONENUM", ""));
				payInfo.setParam(params);
				// The network call runs off the main thread; actionThread1 maps "GetUserMugshot"
				// to message 1, which ends in saveUserMugshot.
				Thread actionThread = new Thread(new actionThread1(payInfo));
				actionThread.start();

			}
		}
	}

	// 保存头像
	public void saveUserMugshot(IpayXMLData xmlData) {

		// 头像
		MugshotResponse mugshotResponse = new MugshotResponse();

		// parseData yields the image string or null, and a null skips all caching.
		String data = mugshotResponse.parseData(xmlData.getJSONData());

		if (data != null) {
			try {
				// The URL-decoded string is written to the per-phone cache as it is and also
				// Base64-decoded into mContent for immediate display.
				String imageData = URLDecoder.decode(data);

				ToolsUtil.saveImg(
						mSettings.getString("BINDPHONENUM", " "),
						imageData, true);

				mContent = Base64Utils.decode(imageData);

				// Clearing the flag lets the next queryHead or showUserInfo use the cached file
				// instead of downloading again.
				mSettings.edit()
						.putBoolean(
								"USERMUGSHOT"
										+ mSettings.getString("BINDPHONENUM",
												""), false).commit();

				/* 将得到的字节流推送到byteArrayToImage()中转化成Bitmap对象 */
				Bitmap img_header_bp = byteArrayToImage(mContent);
				mHead.setImageBitmap(ToolsUtil.getRoundedCornerBitmap(img_header_bp));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

	}

	// 字节数组转换为Bitmap
	private Bitmap byteArrayToImage(byte[] byteArrayIn) {
		// BitmapFactory returns null when the bytes are not a decodable image, and that null is
		// passed back to the caller.
		Bitmap bitmap = BitmapFactory.decodeByteArray(byteArrayIn, 0,
				byteArrayIn.length, null);
		if (bitmap == null) {
			bitmap = null;
		}

		return bitmap;
	}

	// 弹出实名认证对话框
	public void showRealNameAuthDialog(final Context context, String message) {
		// The choice uses "authFlag" read fresh from preferences. "0" opens an editable form, and
		// "1" or "4" open it read-only. Any other flag replaces the target with the status screen.
		Dialog alertDialog = new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.button_lijirenzheng,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent();
								String authFlag = mSettings.getString("authFlag", "0");
								it.setClass(context, FillUserInfoActivity.class);
								if ("0".equals(authFlag)) {
									it.putExtra("readOnlyFlag", false);
								} else if ("1".equals(authFlag) || "4".equals(authFlag)) {
									it.putExtra("readOnlyFlag", true);
								} else {
									it.setClass(context, RealNameAuthStatusActivity.class);
								}
								context.startActivity(it);
							}
						})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 上传商户照片
	 */
	private void upLoad(Bitmap img_header_bp) {
		// A shot or picture that could not be read has already been reported; nothing is sent.
		if (img_header_bp == null) {
			return;
		}
		((MainMenuActivity) getActivity()).payInfo
				.setDoAction("UserIdentityPicUpload2");
		((MainMenuActivity) getActivity()).mSettings
				.edit()
				.putBoolean(
						"USERMUGSHOT"
								+ ((MainMenuActivity) getActivity()).mSettings
										.getString("BINDPHONENUM", ""), true)
				.commit();
		((MainMenuActivity) getActivity()).mSettings.edit()
				.putBoolean("needFlush", false).commit();
		((MainMenuActivity) getActivity()).AddHashMap("imgApplyType", "04");
		((MainMenuActivity) getActivity()).AddHashMap("mobileNo",
				((MainMenuActivity) getActivity()).payInfo.getPhoneNum());
		((MainMenuActivity) getActivity()).AddHashMap("img",
				bytesToBase64String(getContent(img_header_bp)));
		((MainMenuActivity) getActivity()).AddHashMap("imgSign",
				CryptoUtils.getInstance().EncodeDigest(
						getContent(img_header_bp)));
		((MainMenuActivity) getActivity()).isRunning = true;
		((MainMenuActivity) getActivity()).startAction(getResources()
				.getString(R.string.msg_wait_to_load), false);
		// The new picture is shown at once, before the server replies.
		mHead.setImageBitmap(img_header_bp);
	}

	/**
	 * 获取图片数据
	 */
	private byte[] getContent(Bitmap bitmap) {
		// Encodes as JPEG at quality 60; a null bitmap gives null.
		byte[] b = null;
		if (bitmap != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
			return baos.toByteArray();
		}
		return b;
	}

	public String bytesToBase64String(byte[] src) {
		return Base64Utils.encode(src);
	}

	/**
	 * Both request codes are passed through to startActivityForResult. "needFlush" is set to true
	 * after either choice, even before a picture comes back.
	 */
	private void showPictrue(final int photoRequestCode,
			final int imageRequestCode, int idTitle) {
		new AlertDialog.Builder(getActivity()).setTitle(idTitle)
				.setItems(strPic, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent getImageByCamera = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							startActivityForResult(getImageByCamera,
									photoRequestCode);
							dialog.dismiss();
							break;
						default:
							Intent getAlbum = new Intent(
									Intent.ACTION_GET_CONTENT);
							getAlbum.setType("image/*");
							startActivityForResult(getAlbum, imageRequestCode);
							dialog.dismiss();
						}
						mSettings.edit().putBoolean("needFlush", true).commit();
					}
				}).show();

	}

	/**
	 * 接收数据
	 */
	public void getData(IpayXMLData xmlData) {
		// The reply type is read from the host's PayInfo; payInfo here is that same host object,
		// captured in initData.
		if (((MainMenuActivity) getActivity()).payInfo.getDoAction().equals(
				"UserInfoQuery")) {
			String jsonStr = ((MainMenuActivity) getActivity()).mEXMLData
					.getJSONData();
			LogUtil.printInfo(jsonStr);
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();

			try {
				queryUserResponse.parseResponse(jsonStr);

				// The new flag and remark go to preferences, and setAuthStatus shows them on the
				// next resume.
				remark = queryUserResponse.getUserInfo().getRemark();
				((MainMenuActivity) getActivity())
						.mSettings
						.edit()
						.putString("authFlag",
								queryUserResponse.getUserInfo().getAuthFlag())
						.putString("reMark",
								queryUserResponse.getUserInfo().getRemark())
						.commit();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else if (payInfo.getDoAction().equals("UserIdentityPicUpload2")) {
			Toast.makeText(getActivity(), R.string.text_portrait_upload_success,
					Toast.LENGTH_SHORT).show();
			// 保存头像
			ToolsUtil.saveImg(
					mSettings.getString("BINDPHONENUM", " "),
					bytesToBase64String(getContent(img_header_bp)), true);

			mSettings //
					.edit() //
					.putBoolean(
							"USERMUGSHOT"
									+ mSettings.getString("BINDPHONENUM", ""),
							false).commit();
			mHead.setImageBitmap(img_header_bp);
		}
		// 绑定列表
		else if (((MainMenuActivity) getActivity()).payInfo.getDoAction()
				.equals("QueryBindTerminalAndCard")) {

			String jsonStr = ((MainMenuActivity) getActivity()).mEXMLData
					.getJSONData();
			LogUtil.printInfo(jsonStr);
			MySwiperResponse swiperResponse = new MySwiperResponse();

			try {
				// On a parse error it shows a toast and returns without opening the terminal list.
				swiperResponse.parseResponse(jsonStr);
			} catch (ParseException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), R.string.facepay_text_data_error, Toast.LENGTH_SHORT).show();
				return;
			}

			Intent it = new Intent(getActivity(), MyswiperListActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("mswiperlist",
					swiperResponse.getMySwiperList());
			it.putExtras(mBundle);
			startActivity(it);
		}

		// 取得银行卡列表
		else if (((MainMenuActivity) getActivity()).payInfo.getDoAction()
				.equals("GetBankCardList2")) {
			// realName and cashAmt are forwarded from the host's launch intent. Request code 0 is
			// ignored in onActivityResult apart from the "needFlush" write.
			Intent it = new Intent(getActivity(), RecvBankListActivity.class);
			it.putExtra("realName", ((MainMenuActivity) getActivity())
					.getIntent().getStringExtra("realName"));
			it.putExtra("cashAmt", ((MainMenuActivity) getActivity())
					.getIntent().getStringExtra("cashAmt"));
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("bindType", "01");
			it.putExtra("itemFailure", true);
			startActivityForResult(it, 0);
		}
	}

	/**
	 * 跳转获取图像
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// "needFlush" is set to true for every result. For a successful pick, upLoad later sets it
		// back to false, and Android delivers this call before onResume.
		LogUtil
				.printError(getClass().getSimpleName(), "onActivityResult");

		((MainMenuActivity) getActivity()).mSettings.edit()
				.putBoolean("needFlush", true).commit();
		if (requestCode == 0) {

		} else {
			// Request code 2 refreshes the binding label from preferences.
			if (requestCode == 2) {
				setWxBandStates();
			}
			// A cancel, or a null data intent, skips both decoding and upload.
			if (requestCode == 123 && data != null && resultCode == Activity.RESULT_OK) {
				picForAlbum(data);
				upLoad(img_header_bp);
			} else if (requestCode == 321 && data != null && resultCode == Activity.RESULT_OK) {
				picForImages(data);
				upLoad(img_header_bp);
			}
			// The superclass call is made only for nonzero request codes.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 相机获取图片
	 */
	private void picForImages(Intent data) {
		try {
			// The camera returns its picture as the "data" extra. When it is missing,
			// img_header_bp stays null, a toast is shown and upLoad returns early.
			img_header_bp = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (img_header_bp != null) {
				img_header_bp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				baos.close();
			} else {
				Toast.makeText(getActivity(), "拍照失败，请重拍!",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取相册图片
	 */
	private void picForAlbum(Intent data) {
		// The Uri from the picker is kept in originalUri and used below to load the full image
		// through MediaStore.
		ContentResolver resolver = getActivity().getContentResolver();
		originalUri = data.getData();

		if (originalUri != null) {
			LogUtil.printInfo("url:" + originalUri);
			Bitmap bitmap = null;

			if (data.getData() != null) {// 得到的是url
				Cursor cursor = getActivity()
						.getContentResolver()
						.query(data.getData(), null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					try {
						int index = cursor
								.getColumnIndex(MediaStore.MediaColumns.DATA);
						cursor.getString(index);
					} catch (Exception e) {
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			} else {// 获得的是bitmap格式
				bitmap = data.getExtras() == null ? null : (Bitmap) data
						.getExtras().get("data");
			}

			Bitmap source = bitmap;

			// When no bitmap came with the intent, the image is loaded from originalUri. If that
			// fails, source stays null.
			if (source == null) {
				try {
					// 获取图片
					source = MediaStore.Images.Media
							.getBitmap(resolver, originalUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				DisplayMetrics metrics = new DisplayMetrics();

				if (metrics.density < 2) {
					try {
						img_header_bp = transImage(
								MediaStore.Images.Media.getBitmap(resolver,
										originalUri), 250, resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					try {
						img_header_bp = transImage(MediaStore.Images.Media
								.getBitmap(resolver, originalUri), 350,
								resolver);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Whatever the branches above produced, the bitmap used for upload is source passed
			// through transImage. A null source gives null and the toast below.
			img_header_bp = transImage(source, 350, resolver);
			if (img_header_bp == null) {
				Toast.makeText(getActivity(), "图片加载失败，请重新选择!",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "图片加载失败，请重新选择!",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The output is always 100 px wide whatever the width argument, and the aspect ratio is kept.
	 * For example, 400×300 is scaled by 100/400 = 0.25 to 100×75. A bitmap that could not be
	 * loaded (null) gives null.
	 */
	private Bitmap transImage(Bitmap bitmap, int width, ContentResolver resolver) {
		if (bitmap == null) {
			return null;
		}
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// 按宽度缩放到100像素
		float scaleWidth = 100F;
		Matrix m = new Matrix();
		// Using the width ratio on both axes keeps the aspect ratio, so a 50 px-wide image is
		// enlarged by a factor of 2.
		m.postScale(scaleWidth / bitmapWidth, scaleWidth / bitmapWidth);

		// 创建一个bitmap
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, m,
				true);
	}

	/** 商户头像加载 */
	class actionThread1 implements Runnable {
		/**
		 * The request built by queryHead; its doAction chooses the message code that run posts.
		 */
		PayInfo payInfo;

		public actionThread1(PayInfo payInfo) {
			this.payInfo = payInfo;
		}

		/**
		 * Posts with HTTPS, then stores the result in mEXMLData or the error text in strException.
		 * It sends what=0 for "GetBankList" and 1 for "GetUserMugshot". Any other action keeps
		 * Message's default what of 0.
		 */
		@Override
		public void run() {
			try {
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(getActivity(), true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				// The exception text from HttpsUtils is kept so myMessageHandler can show it as a
				// toast.
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}
			if (isRunning) {
				// 将结果发送给handler
				Message m = new Message();
				if (payInfo.getDoAction().equals("GetBankList")) {
					m.what = 0;
				} else if (payInfo.getDoAction().equals("GetUserMugshot")) {
					m.what = 1;
				}

				myMessageHandler.sendMessage(m);
			}
		}
	}

	/** 商户头像信息接收handler */
	Handler myMessageHandler = new Handler() {
		// The handler is created with the fragment on the main thread, so its cases can touch
		// views. Case 0 caches the JSON only when the result code is "0000" and the data is
		// non-empty. Case 1 decodes and shows the portrait, and any exception, such as a null
		// mEXMLData after a failed post, is only logged.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 263:
				Thread.currentThread().interrupt();
				if (isRunning) {
					if (mEXMLData != null && strException.equals("")) {

						if (mEXMLData.getResultValue() == null) {
							Toast.makeText(
									getActivity(),
									getResources().getString(
											R.string.msg_error_net_no_response),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getActivity(), strException,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					return;
				}
				break;
			case 0:
				try {
					if (mEXMLData.getResultValue().equals("0000")) {
						if (!"".equals(mEXMLData.getJSONData())) {
							((MainMenuActivity) getActivity()).isRunning = false;
							mSettings.edit()
									.putString(Constants.bankHeadListString,
											mEXMLData.getJSONData()).commit();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:// 下载头像
				try {

					saveUserMugshot(mEXMLData);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
}
