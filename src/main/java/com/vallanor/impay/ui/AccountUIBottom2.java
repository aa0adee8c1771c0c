/*
 * Provides the account page's action entries and the work behind them: real-name checks, bank-card
 * and balance queries, a loading dialog and activity launches. All state is static, so init must
 * run first to set the Context and the SETTINGINFOS preferences that every request and launch
 * reads. A click leads to doDrawingAccount, whose JFRequest callback posts a message to mHandlerUI
 * one second later; the handler closes the dialog and opens the screen for that message code. The
 * balance query stores cashAmt and cashAvailableAmt, which later launches pass on, and forwards
 * the response to FrontPageActivity.
 */
package com.vallanor.impay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vallanor.impay.activity.BankDetailActivity;
import com.vallanor.impay.activity.BusinessToCashActivity2;
import com.vallanor.impay.activity.FrontPageActivity;
import com.vallanor.impay.activity.MyTinyShopActivity;
import com.vallanor.impay.activity.RecvBankListActivity;
import com.vallanor.impay.activity.TransactionRecordActivity;
import com.vallanor.impay.customdialog.Custom9LoadDialogBuilder;
import com.vallanor.impay.customdialog.Effectstype;
import com.vallanor.impay.protocol.BankQueryResponseMessage;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ParseException;

public class AccountUIBottom2 {
	/**
	 * Private message codes telling mHandlerUI which response a message carries.
	 */
	private static final int GETBANKCARDLIST2_1 = 152337;
	private static final int GETBANKCARDLIST2_2 = 152338;
	private static final int JFPALACCTENQUIRY = 152339;

	private static SharedPreferences mSettings;
	private static IpayXMLData mEXMLData = null;
	private static final String MYFUDIAN = "我的福店";
	private static final String PAYUSER = "提款账户";
	private static final String PAYHISTORY = "交易记录";
	private static final String PUBLICPAY = "普提货款";
	/**
	 * Set only when the balance query succeeds; until then the launches pass null extras.
	 */
	private static String cashAmt;
	private static String cashAvailableAmt;
	private static boolean hasHorizontalLine = true;
	private static boolean hasVerticalLine = true;
	private static boolean hasLastHorizontal = false;
	private static boolean hasStartHorizontal = true;
	private static Context context;
	private static int horizontalCount = 2;
	private static int horizontalSize = 3;
	/**
	 * Pay-type codes carried in arg1. The handler only tests for T0, mapping it to oncePay and
	 * anything else to publicPay; T1 and S0 hold the same value.
	 */
	private static int T0 = 0X3212;
	private static int T1 = 0x3213;
	private static int S0 = 0x3213;

	/**
	 * The one loading dialog shared by all requests.
	 */
	private static Custom9LoadDialogBuilder d;

	private String actionName;// 操作名称
	private int imgIcon;// 操作图标

	/*************************************************************** 初始化点击监听 ********************************************************************************/
	public static View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every view using this listener needs a non-null tag; only the tag oncePay acts,
			// withdrawing with T0.
			if (v.getTag().equals("oncePay")) {
				if (ValidateUtil.isAuthRealName(context)) {
					doDrawingAccount(PUBLICPAY, T0);
				} else {
					showRealNameAuthDialog(context
							.getString(R.string.text_fill_user_info_first));
				}
			}
		}
	};

	public AccountUIBottom2(Context mContext) {
		super();
	}

	public static void init(Context mContext) {
		// Must run before any other static member is used.
		context = mContext;
		mSettings = mContext.getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	}

	/**
	 * Returns a divider 1 px wide and full height; mContext must be an Activity or the cast throws
	 * ClassCastException.
	 */
	public static LinearLayout getVerLineLayout(Context mContext) {
		LinearLayout layoutVerLine = new LinearLayout(mContext);
		layoutVerLine.setBackgroundColor(((Activity) mContext).getResources()
				.getColor(R.color.line));
		layoutVerLine.setLayoutParams(new LinearLayout.LayoutParams(1,
				LinearLayout.LayoutParams.MATCH_PARENT));
		return layoutVerLine;
	}

	/**
	 * Horizontal divider, wh pixels wide and 1 px high.
	 */
	public static LinearLayout getHorLineLayout(Context mContext, int wh) {
		LinearLayout layoutHorLine = new LinearLayout(mContext);
		layoutHorLine.setBackgroundColor(((Activity) mContext).getResources()
				.getColor(R.color.line));
		layoutHorLine.setLayoutParams(new LinearLayout.LayoutParams(wh, 1));
		return layoutHorLine;
	}

	public AccountUIBottom2(String actionName, int imgIcon) {
		super();
		this.actionName = actionName;
		this.imgIcon = imgIcon;
	}

	/**
	 * Builds the listener for one of the four names from getMainActionList; any other name yields
	 * null. The context parameter is used for the direct launches, but requests and dialogs still
	 * use the context set by init.
	 */
	public static View.OnClickListener getViewOnClickListener(String actionName, final Context context) {
		View.OnClickListener listener = null;
		// 交易记录
		if (PAYHISTORY.equals(actionName)) {

			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,
							TransactionRecordActivity.class);
					context.startActivity(it);
				}
			};
		}
		// 普提货款
		if (PUBLICPAY.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ValidateUtil.isAuthRealName(context)) {
						// T1 makes the handler send drawMoney publicPay, unlike the oncePay tag
						// listener.
						doDrawingAccount(PUBLICPAY, T1);
					} else {
						showRealNameAuthDialog(context
								.getString(R.string.text_fill_user_info_first));
					}
				}
			};
		}
		// 我的福店
		if (MYFUDIAN.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ValidateUtil.isAuthRealName(context)) {
						Intent it = new Intent(context,
								MyTinyShopActivity.class);
						context.startActivity(it);
					} else {
						showRealNameAuthDialog("需先完成实名认证后方可建立福店");
					}
				}
			};
		}
		// 提款账户
		if (PAYUSER.equals(actionName)) {
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ValidateUtil.isAuthRealName(context)) {
						doDrawingAccount(PAYUSER, S0);
					} else {
						showRealNameAuthDialog("需先完成实名认证后方可查看结算银行账户");
					}
				}
			};
		}
		return listener;
	}

	/***************************************************************
	 * 结算与提款账户
	 ********************************************************************************/
	private static void doDrawingAccount(final String type, final int payType) {

		// Asks for the bound cards of the phone number saved under BINDPHONENUM, or an empty
		// number if none is saved; bindType, cardIdx and cardNum are sent as fixed values.
		JMap j = new JMap();
		j.putValues("application", "GetBankCardList2");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("bindType", "01");
		j.putValues("cardIdx", "00");
		j.putValues("cardNum", "20");
		showLoadDialog(R.string.msg_wait_to_query, true);
		JFRequest.post(context, j.list, new ResListener() {

			public void onSucceed(IpayXMLData xmlData) {
				// The type chooses the message code and the pay type travels in arg1. The loading
				// dialog stays up until mHandlerUI gets the message.
				if (PAYUSER.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_1, payType, xmlData);
				} else if (PUBLICPAY.equals(type)) {
					sendHandlerMessage(GETBANKCARDLIST2_2, payType, xmlData);
				}
			}

			@Override
			public void onError(String code, String message) {
				// No message is posted on failure, so the dialog is closed here.
				toast(message);
				cancleLoadDialog();
			}
		});
	}

	// 查询账户余额
	public static void getJFPalAcctEnquiry(final boolean isShowLoading) {
		// Loading dialog is optional, so a refresh can run without it. The reply is posted with
		// arg1 0, which the balance branch ignores.
		JMap j = new JMap();
		j.putValues("application", "JFPalAcctEnquiry");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("acctType", "00");
		if (isShowLoading) {
			showLoadDialog(R.string.msg_wait_to_query_balance, true);
		}
		JFRequest.post(context, j.list, new ResListener() {

			public void onSucceed(IpayXMLData xmlData) {
				sendHandlerMessage(JFPALACCTENQUIRY, 0, xmlData);
			}

			@Override
			public void onError(String code, String message) {
				toast(message);
				cancleLoadDialog();
			}
		});
	}

	private static void sendHandlerMessage(int what, int type,
			IpayXMLData mEXMLData) {
		Message msg = mHandlerUI.obtainMessage();
		msg.arg1 = type;
		msg.obj = mEXMLData;
		msg.what = what;
		// The 1000 ms delay means the dialog closes and the next screen opens a second after the
		// response.
		mHandlerUI.sendMessageDelayed(msg, 1000);
	}

	/***************************************************************
	 * handler 主入口
	 ********************************************************************************/
	static Handler mHandlerUI = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			cancleLoadDialog();
			Intent itBank;
			Intent itBusiness;

			switch (msg.what) {
			case AccountUIBottom2.GETBANKCARDLIST2_1:
				mEXMLData = (IpayXMLData) msg.obj;
				// The account entry always opens the bank list, passing the card data as JSON.
				Intent it = new Intent(context, RecvBankListActivity.class);
				it.putExtra("realName", mSettings.getString("realName", ""));
				it.putExtra("cashAmt", cashAmt);
				it.putExtra("bankInfo", mEXMLData.getJSONData());
				it.putExtra("bindType", "01");
				it.putExtra("itemFailure", true);
				context.startActivity(it);
				break;
			case AccountUIBottom2.GETBANKCARDLIST2_2:
				mEXMLData = (IpayXMLData) msg.obj;
				int type = msg.arg1;
				BankQueryResponseMessage response = new BankQueryResponseMessage();
				// A reply that can't be parsed ends the branch without opening a screen.
				try {
					response.parseResponse(mEXMLData.getJSONData());
				} catch (ParseException e) {
					e.printStackTrace();
					break;
				}
				// 未绑定银行卡时跳转到 BankDetailActivity
				if (response.getBankCount() == 0) {
					itBank = new Intent(context, BankDetailActivity.class);
					itBank.putExtra("bindType", "01");
					itBank.putExtra("realName",
							mSettings.getString("realName", ""));
					itBank.putExtra("cashAmt", cashAmt);
					itBank.putExtra("cashAvailableAmt", cashAvailableAmt);
					itBank.putExtra("drawMoney", type == T0 ? "oncePay"
							: "publicPay");
					context.startActivity(itBank);
				} else {
					// With at least one card, the withdraw screen gets the same extras plus the
					// card JSON.
					itBusiness = new Intent(context,
							BusinessToCashActivity2.class);
					itBusiness.putExtra("realName",
							mSettings.getString("realName", ""));
					itBusiness.putExtra("cashAmt", cashAmt);
					itBusiness.putExtra("cashAvailableAmt", cashAvailableAmt);
					itBusiness.putExtra("bankInfo", mEXMLData.getJSONData());
					itBusiness.putExtra("bindType", "01");
					itBusiness.putExtra("drawMoney", type == T0 ? "oncePay"
							: "publicPay");
					context.startActivity(itBusiness);
				}
				break;
			case AccountUIBottom2.JFPALACCTENQUIRY:
				mEXMLData = (IpayXMLData) msg.obj;
				// Both amounts are kept in static fields for the withdraw launches above.
				cashAmt = mEXMLData.getBalanceValue();
				cashAvailableAmt = mEXMLData.getBalanceB();
				// An available balance of exactly "0" sets the top display to "0.00" before the
				// full data is forwarded under PROGRESS.
				if (cashAvailableAmt.equals("0")) {
					Message msgUITop1 = AccountUIBottom2.mHandlerUI.obtainMessage();
					msgUITop1.what = FrontPageActivity.BALANCE;
					msgUITop1.obj = "0.00";
					FrontPageActivity.mHandler.sendMessage(msgUITop1);
				}
				// The whole response goes to FrontPageActivity under PROGRESS; the message comes
				// from mHandlerUI's pool, but sendMessage delivers it to
				// FrontPageActivity.mHandler.
				Message message = AccountUIBottom2.mHandlerUI.obtainMessage();
				message.what = FrontPageActivity.PROGRESS;
				message.obj = mEXMLData;
				FrontPageActivity.mHandler.sendMessage(message);
				break;
			}
		}
	};

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public int getImgIcon() {
		return imgIcon;
	}

	public void setImgIcon(int imgIcon) {
		this.imgIcon = imgIcon;
	}

	public static List<AccountUIBottom2> getMainActionList() {
		// Entries are in display order, and each name matches a branch in getViewOnClickListener,
		// so none gets a null listener.
		List<AccountUIBottom2> actionList = new ArrayList<AccountUIBottom2>();
		actionList.add(new AccountUIBottom2(PAYHISTORY,
				R.drawable.account_pay_history));
		actionList.add(new AccountUIBottom2(PUBLICPAY,
				R.drawable.account_public_blance));
		actionList.add(new AccountUIBottom2(MYFUDIAN,
				R.drawable.account_fudian));
		actionList.add(new AccountUIBottom2(PAYUSER,
				R.drawable.account_blance_user));
		return actionList;
	}

	/***************************************************************
	 * 实名认证提示框
	 ********************************************************************************/
	@SuppressWarnings("deprecation")
	public static void showRealNameAuthDialog(String message) {
		// Uses the static context from init, which the positive button casts to Activity for the
		// certification step; Cancel only lets the dialog close.
		Dialog alertDialog = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.button_lijirenzheng, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AuthFlagUtil.certificationStep((Activity) context);
					}
				}).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertDialog.show();
	}

	/***************************************************************
	 * 提示框
	 ********************************************************************************/
	protected static void toast(String strMsg) {
		// An empty message shows no toast.
		if (strMsg.equals("") || strMsg.length() <= 0) {
			return;
		} else {
			Toast.makeText(context, strMsg + "", Toast.LENGTH_SHORT).show();
		}
	}

	/***************************************************************
	 * 使用d显示加载提示框
	 ********************************************************************************/
	public static void showLoadDialog(int hintString, boolean cancelAble) {
		// A dialog still open is dismissed before a new one is fetched, so only one is tracked at
		// a time.
		if (null != d) {
			d.dismiss();
			d = null;
		}
		d = Custom9LoadDialogBuilder.getInstance(context);
		d.setAnimWithDuration(700);
		d.setStartAnim(Effectstype.Slidetop);
		d.setEndAnim(Effectstype.Slidetop1);
		// An empty resource string falls back to a default loading text.
		d.setLoadMessage(context.getResources().getString(hintString).equals("") ? " 加载中..."
				: context.getResources().getString(hintString));
		// Cancelable unless cancelAble is false; every caller shown passes true.
		d.isCancelable(true);
		if (!cancelAble) {
			d.isCancelable(false);
		}
		d.show();
	}

	/***************************************************************
	 * 取消加载提示框
	 ********************************************************************************/
	protected static void cancleLoadDialog() {
		// d stays set, and the next showLoadDialog dismisses it again before replacing it.
		if (null != d) {
			d.dismiss();
		}
	}

	/**
	 * 提款账户
	 */
	public static void extractAccount() {
		// Same path as the PAYUSER listener, with a different prompt.
		if (ValidateUtil.isAuthRealName(context)) {
			doDrawingAccount(PAYUSER, S0);
		} else {
			showRealNameAuthDialog(context
					.getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}
	/**
	 * 我的店铺
	 */
	public static void storeManage() {
		// Same check and launch as the MYFUDIAN listener, with a different prompt.
		if (ValidateUtil.isAuthRealName(context)) {
			Intent it = new Intent(context,
					MyTinyShopActivity.class);
			context.startActivity(it);
		} else {
			showRealNameAuthDialog("需先完成实名认证后方可建立我的店铺");
		}
	}
	/**
	 * 货款
	 */
	public static void accountLoan(){
		if (ValidateUtil.isAuthRealName(context)) {
			// Withdraws with T1, so drawMoney is publicPay.
			doDrawingAccount(PUBLICPAY, T1);
		} else {
			showRealNameAuthDialog(context
					.getString(R.string.text_fill_user_info_first));
		}
	}
	/**
	 * 明细
	 */
	public static void accountPayRecord(){
		 // Opens the records screen with no real-name check.
		 Intent it = new Intent(context,
		            TransactionRecordActivity.class);
		context.startActivity(it);
	}
	
	/**
	 * 货款
	 */
	public static void accountOutBalance(){
		if (ValidateUtil.isAuthRealName(context)) {
			// Withdraws with T0, so drawMoney is oncePay, as with the oncePay tag listener.
			doDrawingAccount(PUBLICPAY, T0);
		} else {
			showRealNameAuthDialog(context
					.getString(R.string.text_fill_user_info_first));
		}
	}
}
