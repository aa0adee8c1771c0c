/*
 * Builds the logged-in home screen: a grid of service icons, the account balance or a real-name
 * prompt, and an unread-notice badge. onCreate binds views, loads the icon list from CommonUtil
 * and parses cached intro notices, then queryPortrait may start a background avatar request. Each
 * onResume refreshes the balance area and the notice badge. Server replies arrive through
 * handleResult and onError, and both end in getData, which picks the next screen from the action
 * stored in payInfo. The helper thread and myMessageHandler share mEXMLData, strException and
 * isRunning.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.adapter.HomeIconAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.IconList;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.protocol.PoolBalanceResponse;
import com.vallanor.impay.ui.AccountUIAmountAnim;
import com.vallanor.impay.ui.AccountUIBottom2;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.BindCardUtil;
import com.vallanor.impay.utils.CommonUtil;
import com.vallanor.impay.utils.IMutil;
import com.vallanor.impay.utils.JsonAdapter;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.UpdateHelper;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

/**
 * 登陆后首页面
 * 
 */
public class FrontPageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set to the newest instance in onCreate so other classes can call back into the home screen.
	 */
	public static FrontPageActivity mainAct;
	private boolean isLogin = false;
	private HttpsUtils mHttpsUtil = null;
	public IpayXMLData mEXMLData = null;
	public String strException = "";

	/**
	 * Message codes for the static mHandler; PROGRESS carries an IpayXMLData whose balance is
	 * animated, TOTALAMOUNT carries the text for accountOutSumText.
	 */
	public final static int PROGRESS = 406578;
	public final static int BALANCE = 406577;
	public final static int TOTALAMOUNT = 427331;

	public ArrayList<NoticeInfo> introList = null;

	/**
	 * Column count for the icon grid; patchHomeIcon pads the list to a multiple of it.
	 */
	private static int HOME_ICON_COLUMN = 4;
	private GridView homeIconGridView;
	private HomeIconAdapter homeIconAdapter;
	private List<IconList> iconList = new ArrayList<IconList>();
	// 我的快点宝界面
	private RelativeLayout framelayout;
	private int noticeNum = 0; // 告知消息数目
	private ImageView imgMessageNumber;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static so the static mHandler can write to it; it holds the view from the most recently
	 * created instance.
	 */
	private static TextView accountOutSumText;
	private LinearLayout accountAllSumLay;

	/**
	 * Time of the last back press that showed the exit toast; 0 means the first press always shows
	 * the toast.
	 */
	private long exitTime = 0;

	/**
	 * Saved by requestPoolBalance and read later in getData when the pool balance reply is handed
	 * to handlerPersonalPayment.
	 */
	private String target;
	private String IconName;
	/**
	 * Position of the last tapped grid cell; getData sends it as the "activity" extra to
	 * RecvBankListActivity.
	 */
	private int index;
	private boolean isOnResume = false;

	@SuppressWarnings("rawtypes")
	public static Handler mHandler = new Handler(Looper.myLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Messages of any other code are ignored.
			switch (msg.what) {
			case PROGRESS:// 返回数字账户的余额

				IpayXMLData mEXMLData = (IpayXMLData) msg.obj;
				String cashAmt = mEXMLData.getBalanceValue();

				AccountUIAmountAnim anim = new AccountUIAmountAnim();
				// The amount is appended to an empty string, so a null balance reaches the
				// animation as the text "null".
				anim.setBalanceAnim(2, cashAmt + "");

				break;

			case TOTALAMOUNT:
				accountOutSumText.setText("" + msg.obj.toString());
				break;
			}
		}
	};
	/**
	 * Set true just before the avatar thread starts; the thread posts its result only while this
	 * is still true, and onDestroy clears it.
	 */
	public boolean isRunning = false;
	/**
	 * Lets only the first onResume ask setAuthState to show a loading indicator.
	 */
	public boolean isFirstTime = true;
	private LinearLayout authStateLay;
	private TextView authStateTv;

	// 不保存界面状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView has to run before initData, because setGridView uses the grid view and the
		// screen size that initView stores.
		setContentView(R.layout.activity_front_page);

		((JfpalApplication) getApplication()).addClass(FrontPageActivity.class);
		mainAct = this;

		DisplayMetrics metric = getResources().getDisplayMetrics();
		Log.i(getLocalClassName(), "dip:" + metric.density); // 设备上的实际分辨率
		
		initNetwork();
		mHttpsUtil = HttpsUtils.getInstance();

		initView();
		initData();

		queryPortrait();

		// The intro list is parsed from the "intro" setting only when that setting is not blank;
		// on a ParseException introList stays null.
		if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
			IntroduceResponse introResponse = new IntroduceResponse();
			try {
				introResponse.parseResponse(mSettings.getString("intro", ""));
				introList = introResponse.getList();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化基础数据
	 */
	private void initData() {
		// The icon list comes in as JSON and is turned into IconList beans before the grid is
		// built.
		String iconListStr = CommonUtil.getIconList(this);
		iconList = JsonAdapter.getListBean(iconListStr,
				new TypeToken<List<IconList>>() {
				}.getType());
		setGridView();
		// The final false is passed through unchanged to BindCardUtil.
		BindCardUtil.userBindCardInfo(this, mSettings, false);
	}

	/**
	 * 检查是否是实名状态
	 * 
	 * @param isShowLoading
	 */
	private void setAuthState(boolean isShowLoading) {
		// The balance area appears only for users who are real-name authenticated or who count as
		// back users; everyone else sees the status text from AuthFlagUtil.
		if (!ValidateUtil.isAuthRealName(this)
				&& !AuthFlagUtil.isBackUser(this)) {
			accountAllSumLay.setVisibility(View.GONE);
			authStateLay.setVisibility(View.VISIBLE);
			authStateTv.setText(AuthFlagUtil.getStatus(this));
		} else {
			accountAllSumLay.setVisibility(View.VISIBLE);
			authStateLay.setVisibility(View.GONE);

			// Each refresh re-initialises AccountUIBottom2 with this activity before the balance
			// enquiry, with or without a loading indicator.
			AccountUIBottom2.init(FrontPageActivity.this);
			AccountUIBottom2.getJFPalAcctEnquiry(isShowLoading);
		}
	}

	private void initView() {
		homeIconGridView = (GridView) findViewById(R.id.homeIconGridView);
		// 我的快点宝界面
		imgMessageNumber = (ImageView) findViewById(R.id.img_message_num);
		imgMessageNumber.setOnClickListener(onClickListener);
		// Screen size is read from the default display and later handed to the adapter so it can
		// size the cells.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		RelativeLayout btnMoreLay = (RelativeLayout) findViewById(R.id.btn_more_lay);
		btnMoreLay.setOnClickListener(this);
		ImageButton btnMore = (ImageButton) findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		framelayout = (RelativeLayout) this.findViewById(R.id.framelayout);
		framelayout.setOnClickListener(this);
		accountAllSumLay = (LinearLayout) this
				.findViewById(R.id.accountAllSumLay);
		accountAllSumLay.setOnClickListener(this);
		accountOutSumText = (TextView) this.findViewById(R.id.accountOutSumText);
		
		authStateLay = (LinearLayout) this.findViewById(R.id.authStateLay);
		authStateLay.setOnClickListener(this);
		authStateTv = (TextView) this.findViewById(R.id.authStateTv);

	}

	/**
	 * 初始化grideview
	 */
	private void setGridView() {
		homeIconGridView.setNumColumns(HOME_ICON_COLUMN);
		// One-pixel spacing over a grey background gives the look of grid lines between cells.
		homeIconGridView.setPadding(0, 1, 0, 1);
		homeIconGridView.setVerticalSpacing(1);
		homeIconGridView.setHorizontalSpacing(1);
		// A transparent selector removes the default highlight on tap.
		homeIconGridView.setSelector(new ColorDrawable(0));
		homeIconGridView.setBackgroundColor(getResources().getColor(
				R.color.app_grey_e5e5e5));

		// patchHomeIcon pads iconList itself, so positions reported by the click listener also
		// index the padding beans.
		homeIconAdapter = new HomeIconAdapter(this, patchHomeIcon(iconList));
		homeIconAdapter.init(screenWidth, screenHeight);
		homeIconGridView.setAdapter(homeIconAdapter);

		homeIconGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				
				index = pos;
				// A tap on a padding cell passes an empty IconList to switchType.
				CommonUtil.switchType(FrontPageActivity.this,iconList.get(pos));
			}
		});
	}

	/**
	 * 填充 gridview icon
	 * 
	 * @param beans
	 */
	private List<IconList> patchHomeIcon(List<IconList> beans) {
		// With 4 columns and 6 icons, 6 % 4 = 2 and remainder = 2, so two empty beans make 8
		// cells; with 8 icons remainder is 4, which fails the range check, so nothing is added; an
		// empty list gets no padding.
		int remainder = HOME_ICON_COLUMN - (beans.size() % HOME_ICON_COLUMN);

		if (remainder > 0 && remainder < HOME_ICON_COLUMN) {
			for (int i = 0; i < remainder; i++) {
				IconList bean = new IconList();
				beans.add(bean);
			}
			return beans;
		}
		return beans;
	}

	/**
	 * 根据启动时传入的更新信息更新客户端
	 */
	private void upDateClient() {
		// Reads the update details passed in the launching intent under "updateInfo" and hands
		// them to UpdateHelper.
		UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
		new UpdateHelper().upDateClient(this, info);
	}

	/**
	 * 设置消息提示
	 */
	private void updateMessage() {
		// The badge is shown only when logged in; notices are cached per phone number under the
		// key "notice" plus the bound number.
		if (isLogin) {
			String phone = mSettings.getString("BINDPHONENUM", "");
			int noticeNew = 0;
			String noticeStr = mSettings.getString("notice" + phone, "");
			if (!StringUtils.isBlank(noticeStr)) {
				NoticeResponse noticeResponse = new NoticeResponse();
				try {
					noticeResponse.parseResponse(noticeStr);
					noticeNum = noticeResponse.getList().size();
					// Counts notices whose tag is 1; for example three cached notices with two
					// tagged 1 give noticeNew = 2 and the alert icon. A parse failure leaves the
					// count at 0.
					for (int i = 0; i < noticeNum; i++) {
						if (noticeResponse.getList().get(i).getTag() == 1) { // 是否未读
							noticeNew++;
						}
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			LogUtil.printInfo(Integer.toString(noticeNew));
			if (noticeNew > 0) {
				// With no unread notices the icon goes back to the plain image, but clickability
				// is only turned off when logged out.
				imgMessageNumber.setImageResource(R.drawable.notice_alert1);
				imgMessageNumber.setClickable(true);
			} else {
				imgMessageNumber.setImageResource(R.drawable.notice_alert0);
			}
		} else {
			imgMessageNumber.setImageResource(R.drawable.notice_alert0);
			imgMessageNumber.setClickable(false);
		}
	}

	/**
	 * 点击左上角消息图标事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		Intent intent = null;

		@Override
		public void onClick(View v) {
			intent = new Intent(FrontPageActivity.this.getApplicationContext(),
					LoginActivity.class);
			switch (v.getId()) {
			// The message icon opens the notice list; any other view does nothing.
			case R.id.img_message_num:
				Intent it = new Intent(FrontPageActivity.this,
						NoticeManageActivity.class);
				FrontPageActivity.this.startActivity(it);
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 1 comes from the avatar thread; isRunning is cleared only when the result is
			// "0000" and the JSON payload is not empty, and a null result lands in the catch.
			case 1:
				try {
					if (mEXMLData
							.getResultValue()
							.equals("0000")&&!"".equals(mEXMLData.getJSONData())) {
						isRunning = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// While a request is running, this clears isRunning and toasts either the stored
			// exception text or a no-response message, then falls through to super; otherwise it
			// returns at once.
			case 263:
				Thread.currentThread().interrupt();
				if (isRunning == true) {
					isRunning = false;
					if (mEXMLData == null || strException.equals("") == false) {
						Toast.makeText(FrontPageActivity.this, strException,
								Toast.LENGTH_SHORT).show();
					} else if (mEXMLData.getResultValue() == null) {
						Toast.makeText(FrontPageActivity.this,
								getResources().getString(
										R.string.msg_error_net_no_response),
								Toast.LENGTH_SHORT).show();
					}
					break;
				} else {
					return;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs one PayInfo request on its own thread, saving the reply in mEXMLData or the error text
	 * in strException, then reports to myMessageHandler.
	 */
	class actionThread1 implements Runnable {
		PayInfo payInfo;

		public actionThread1(PayInfo payInfo) {
			this.payInfo = payInfo;
		}

		@Override
		public void run() {
			// Cleared before each call so the handler can tell whether this run failed.
			strException = "";
			try {
				mHttpsUtil = HttpsUtils.getInstance();
				mEXMLData = mHttpsUtil.HttpsPost(FrontPageActivity.this, true,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				strException = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}

			// Nothing is posted once isRunning is false; a GetUserMugshot reply is posted as code
			// 1 and any other action as code 0.
			if (isRunning == true) {
				Message m = new Message();
				if (payInfo.getDoAction().equals("GetUserMugshot")) {
					m.what = 1;
				}
				myMessageHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Fills a PayInfo from the saved IMEI, IP address and bound phone, then fetches the avatar on
	 * a background thread only when logged in and the per-phone "USERMUGSHOT" flag is true, which
	 * is its default.
	 */
	public void queryPortrait() {
		PayInfo payInfo = new PayInfo();
		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address", ""));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));

		mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
		if (mSettings.getBoolean("isLogin", false) == false) {

		} else {
			Bitmap bp = ToolsUtil.getBitmapByPath(mSettings.getString(
					"BINDPHONENUM", ""));
			if (bp == null
					|| mSettings.getBoolean(
							"USERMUGSHOT"
									+ mSettings.getString("BINDPHONENUM", ""),
							true) == true) {
				if (mSettings.getBoolean(
						"USERMUGSHOT"
								+ mSettings.getString("BINDPHONENUM", ""),
						true) == true) {
					LogUtil.printInfo("main  queryPortrait");
					LogUtil.printInfo("============================="
							+ "main  queryPortrait"
							+ mSettings.getBoolean(
									"USERMUGSHOT"
											+ mSettings.getString(
													"BINDPHONENUM", ""), true));
					payInfo.setDoAction("GetUserMugshot");
					isRunning = true;
					// The mobile number travels as the only request parameter, added through
					// AddHashMap.
					ArrayList<HashMap<String, Object>> params3 = new ArrayList<HashMap<String, Object>>();
					AddHashMap(params3, "mobileNo",
							mSettings.getString("BINDPHONENUM", ""));
					payInfo.setParam(params3);

					Thread actionThread1 = new Thread(new actionThread1(payInfo));
					actionThread1.start();
				}
			}
		}
	}

	public void isShowmMainBottom(boolean isShow) {
		myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2457,
				isShow));
	}

	public void closeWXLicaiLoadDialog() {
		myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2456,
				isShow));
	}

	/**
	 * Any flag other than "2" or "3" stops the user: "B" shows a network error toast, anything
	 * else closes the loading dialog and asks for real-name authentication, and a missing flag
	 * reads as "0".
	 */
	public void checkRealName() {
		String authFlag = mSettings.getString("authFlag", "0");
		if (!"2".equals(authFlag)
				&& !"3".equals(authFlag)) {
			if ("B".equals(authFlag)) {
				toast(getResources().getString(R.string.msg_network_error));
			} else {
				cancleDialog();
				showRealNameAuthDialog(getResources().getString(
						R.string.text_fill_user_info_first2));
			}
		}
	}

	/**
	 * Non-cancelable dialog whose confirm button starts the certification flow and whose cancel
	 * button only closes it.
	 */
	public void showRealNameAuthDialog(String message) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_lijirenzheng,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								AuthFlagUtil.certificationStep(FrontPageActivity.this);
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

	/**
	 * Non-cancelable dialog whose confirm button opens the bank card list through BindCardUtil.
	 */
	public void showGoToBindDialog(String message) {
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_lijitianjia,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								BindCardUtil.goToBindCardList(FrontPageActivity.this,mSettings);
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

	public void handlerPersonalPayment(final String target,
			final String IconName, String isAvailableState) {
		String message = "";
		// Only state "1" opens the page directly; every other state, null excepted, shows the same
		// confirmation text, and agreeing opens the page anyway.
		if (isAvailableState.equals("0")) {
			message = getResources().getString(R.string.text_day_to_account);
		} else if (isAvailableState.equals("1")) {
			goToCordovaView(target, IconName);
			return;
		} else if (isAvailableState.equals("2")) {
			message = getResources().getString(R.string.text_day_to_account);
		} else {
			message = getResources().getString(R.string.text_day_to_account);
		}

		// 弹窗提示
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.button_agree,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// 跳转
						goToCordovaView(target, IconName);

					}
				});
		builder.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
		builder.show();
	}

	/**
	 * Opens target in CordovaViewActivity, with IconName as the screen title.
	 */
	public void goToCordovaView(String target, String IconName) {
		startActivity(new Intent(FrontPageActivity.this,
				CordovaViewActivity.class).putExtra("url", target).putExtra(
				"title", IconName));
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isFirstTime) {
			setAuthState(true);
			isFirstTime = false;
		} else {
			setAuthState(false);
		}
		// The login flag is reread on every resume before the badge is refreshed.
		isLogin = mSettings.getBoolean("isLogin", false);
		updateMessage();
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@Override
	protected void onPause() {
		System.gc();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Setting "needFlush" and resetting the avatar flag to true makes the next launch fetch
		// the avatar again.
		mSettings.edit().putBoolean("needFlush", true).commit();
		mSettings.edit()
				.putBoolean(
						"USERMUGSHOT"
								+ mSettings.getString("BINDPHONENUM", ""), true)
				.commit();
		isRunning = false;
		System.gc();
		super.onDestroy();
		// Logs out of IMutil after the activity itself has been torn down.
		IMutil.logout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. While isShow is set, a press more than 2000 ms after the
		// last toast shows the toast again; for example presses at 10000 and 11500 ms are 1500
		// apart, so the second one saves the flags and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShow) {
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					Toast.makeText(getApplicationContext(),
							R.string.text_confirm_exit, Toast.LENGTH_LONG)
							.show();
					exitTime = System.currentTimeMillis();
				} else {
					mSettings.edit().putBoolean("needFlush", true).commit();
					mSettings
							.edit()
							.putBoolean(
									"USERMUGSHOT"
											+ mSettings.getString(
													"BINDPHONENUM", ""), true)
							.commit();
					finish();
					System.exit(0);
				}
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Any result other than "0000" goes to onError, and both branches end in getData.
		if (!xmlData.getResultValue().equals(
				"0000")) {
			// 返回失败
			onError(xmlData, xmlData.getResultValue(),
					xmlData.getResultMessage());
		} else {
			getData(xmlData);
		}
	}

	@Override
	public void onError(IpayXMLData mEXMLData, String errorCode, String errorMsg) {
		super.onError(mEXMLData, errorCode, errorMsg);
		// After a failed "JFPalAcctEnquiry" the settings are flagged for refresh; getData still
		// runs with the failed data.
		if (payInfo.getDoAction().equals(
				"JFPalAcctEnquiry")) {
			mSettings.edit().putBoolean("needFlush", true).commit();
		}
		getData(mEXMLData);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
		case R.id.btn_more_lay:
			startActivity(new Intent(this, MyMoreActivity.class));
			break;
		case R.id.framelayout:
			// The same area starts certification while the auth prompt is shown and opens the
			// payment record otherwise.
			if (authStateLay.getVisibility() == View.VISIBLE) {
				AuthFlagUtil.certificationStep(FrontPageActivity.this);
			} else {
				AccountUIBottom2.init(FrontPageActivity.this);
				AccountUIBottom2.accountPayRecord();
			}
			break;
		case R.id.accountAllSumLay:
			AccountUIBottom2.init(FrontPageActivity.this);
			AccountUIBottom2.accountPayRecord();
			break;
		case R.id.authStateLay:
			AuthFlagUtil.certificationStep(this);
			break;
		}
	}

	/**
	 * Chooses the follow-up from the action last stored in payInfo: the bank card list, face pay,
	 * or the pool balance check; "getUserInstruction" and any other action do nothing here.
	 */
	public void getData(IpayXMLData xmlData) {
		if ("getUserInstruction".equals(payInfo
				.getDoAction())) {

		} else if ("GetBankCardList2".equals(payInfo.getDoAction())) {
			Intent it = new Intent(this, RecvBankListActivity.class);
			it.putExtra("bankInfo", xmlData.getJSONData());
			it.putExtra("activity", Integer.toString(index));
			it.putExtra("bindType", payInfo.getCardType());
			// The card JSON, the tapped grid position and the card type are passed on to the bank
			// list screen.
			startActivityForResult(it, 0);
		} else if ("FaceCollectionValidation".equals(payInfo.getDoAction())) {
			intentToFacePay(xmlData);// 快点脸刷
		}

		/**
		 * 请求信用池余额
		 */
		else if ("GetKDPalPoolBalance".contains(payInfo
				.getDoAction())) {
			PoolBalanceResponse response = new PoolBalanceResponse();

			try {
				// Result code "NT02" forces available state "0", which leads to the confirmation
				// dialog.
				response.parseResponse(xmlData.getJSONData());
				if (response.getResultCode().equals("NT02")) {
					response.setIsAvailableState("0");
				}
			} catch (ParseException e) {

				e.printStackTrace();

			}

			// "PE99" shows the server message and stops; any other code goes to
			// handlerPersonalPayment with the target and title saved by requestPoolBalance.
			if (response.getResultCode().equals("PE99")) {
				Toast.makeText(FrontPageActivity.this, response.getMessage(),
						Toast.LENGTH_SHORT).show();
			} else {
				// 进行判断
				handlerPersonalPayment(target, IconName,
						response.getIsAvailableState());
			}
		}
	}

	private void intentToFacePay(IpayXMLData xmlData) {
		String userStatus = xmlData.getUserStatus();
		String bindStatus = xmlData.getBindStatus();
		String settlementAccount = xmlData.getSettlementAccount();
		String settlementName = xmlData.getSettlementName();
		String productID = xmlData.getProductid();

		Intent it = new Intent(this, FacePay.class);
		// An empty userStatus shows a data error and FacePay is not opened.
		if (userStatus == null || userStatus.equals("")) {
			Toast.makeText(
					FrontPageActivity.this,
					getResources().getString(R.string.facepay_text_data_error),
					Toast.LENGTH_LONG).show();
		} else {

			// Status "0" sends "-1" placeholders for the binding fields; the settlement account
			// placeholder has a leading space.
			if (userStatus.equals("0")) {
				it.putExtra("userStatus", "0");
				it.putExtra("bindStatus", "-1");
				it.putExtra("settlementAccount", " -1");
				it.putExtra("settlementName", "-1");
				it.putExtra("productID", "-1");

			} else if (userStatus.equals("1")) {
				// Status "1" needs all four binding fields to be non-empty, or it shows the error
				// and returns; any status other than "0" or "1" opens FacePay with no extras.
				if (bindStatus == null || bindStatus.equals("")
						|| settlementAccount == null
						|| settlementAccount.equals("")
						|| settlementName == null || settlementName.equals("")
						|| productID == null || productID.equals("")) {
					Toast.makeText(
							FrontPageActivity.this,
							getResources().getString(
									R.string.facepay_text_data_error), Toast.LENGTH_LONG)
							.show();

					return;
				} else {
					it.putExtra("userStatus", userStatus);
					it.putExtra("bindStatus", bindStatus);
					it.putExtra("settlementAccount", settlementAccount);
					it.putExtra("settlementName", settlementName);
					it.putExtra("productID", productID);
				}
			}
			startActivityForResult(it, 0);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			data.getBooleanExtra("isLogin", false);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Queues a pool balance query with a fixed server code and account type, and keeps target and
	 * IconName for getData to use with the reply.
	 */
	public void requestPoolBalance(String target, String IconName) {
		payInfo.setDoAction("GetKDPalPoolBalance");
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("serverCode", "400018");
		AddHashMap("acctType", "00");
		startAction(getResources().getString(R.string.msg_wait_to_query), true);

		this.target = target;
		this.IconName = IconName;
	}

	/**
	 * Sends flags "0" and "1" to the user info form and the listed status flags to
	 * RealNameAuthStatusActivity; any other value opens nothing.
	 */
	public void certificationStep(){
		String authFlag = "";
		try {
			authFlag = mSettings.getString("authFlag", "0");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (authFlag.equals("0")) {
			// 实名认证
			Intent it = new Intent(this, FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("1")) {
			Intent it = new Intent(this, FillUserInfoActivity.class);
			startActivity(it);
		} else if (authFlag.equals("4") || authFlag.equals("E")) {
			Intent it = new Intent(this, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B") || authFlag.equals("2")
				|| authFlag.equals("3") || authFlag.equals("5")
				|| authFlag.equals("6") || authFlag.equals("7")
				|| authFlag.equals("8") || authFlag.equals("C")
				|| authFlag.equals("D")) {
			Intent it = new Intent(this, RealNameAuthStatusActivity.class);
			it.putExtra("authFlag", authFlag);
			startActivity(it);
		} else if (authFlag.equals("B")) {
		}
	}
	
	// 提现
	public void extractAccount() {
		AccountUIBottom2.init(FrontPageActivity.this);
		AccountUIBottom2.extractAccount();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An incoming intent with FLAG_ACTIVITY_CLEAR_TOP sends the user to LoginActivity and
		// closes this screen.
		if ((Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0) {
			Intent it = new Intent(this, LoginActivity.class);
			startActivity(it);
			finish();
		}
	}
}
