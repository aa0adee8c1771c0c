/*
 * Runs one payment or balance-query screen: it picks a card-reader adapter by numeric device type,
 * connects it over Bluetooth or the audio jack, collects card data and PINs, sends the request and
 * routes the reply. Reader events reach the inner CSwiperStateListener, which turns them into
 * numbered messages for updateUI, a handler on the main looper that changes the views and builds
 * requests. Request fields are set with AddHashMap and sent with startAction; handleResult or
 * onError then dispatch on payInfo's doAction string. Card, account and balance flows share
 * payInfo, the static adapter and deviceType, so the order of connect, swipe, decode and request
 * matters. A second handler runs the verification-code countdown, and one shared click listener
 * serves both the page buttons and a popup keyboard.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBJ2Swiper;
import com.vallanor.impay.cswiper.CBJSwiper;
import com.vallanor.impay.cswiper.CBSSwiper;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CDLBluetoothSwiper;
import com.vallanor.impay.cswiper.CDspreadSwiper;
import com.vallanor.impay.cswiper.CItronBluetoothNoKeySwiper;
import com.vallanor.impay.cswiper.CItronBluetoothSwiper;
import com.vallanor.impay.cswiper.CItronSwiper;
import com.vallanor.impay.cswiper.CMS1Swiper;
import com.vallanor.impay.cswiper.CNewlandBluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandM13BluetoothSwiper;
import com.vallanor.impay.cswiper.CNewlandSwiper;
import com.vallanor.impay.cswiper.CPinposBZSwiper;
import com.vallanor.impay.cswiper.CPinposSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.CWhtyNoKeyBarodSwiper;
import com.vallanor.impay.cswiper.CWhtySwiper;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.cswiper.CYifengSwiper;
import com.vallanor.impay.cswiper.HXSwiper;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.TransferSuperPaycontactsInfo;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ByteUtils;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;

import com.anfu.anf01.lib.jifu.CTransType;
import com.dspread.xpos.QPOSService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import com.itron.android.lib.Logger;
import com.itron.protol.android.TransactionDateTime;
import com.itron.protol.android.TransactionInfo;
import com.itron.protol.android.TransationCurrencyCode;
import com.itron.protol.android.TransationTime;
import com.itron.protol.android.TransationType;
import com.newland.mtype.util.ISOUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 核心交易确认activity
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity
	 implements ISmsReceiver {

	/**
	 * Upper-case digit table for byteArray2Hex: each byte becomes two characters, high nibble
	 * first, so the byte 0x3C becomes "3C".
	 */
	static final String HEXES = "0123456789ABCDEF";

	/**
	 * Key container inside the popup keyboard; switchView refills it for each page and clearViews
	 * empties it and drops the reference.
	 */
	private LinearLayout container;
	
	//*********************************刷卡器相关****************************************************************
	// 刷卡器通信适配
	/**
	 * Static, so one adapter is shared by every instance of this activity; the handlers call it
	 * directly. onDestroy releases it and resets it to null. While it is null, swiping and
	 * disconnecting do nothing.
	 */
	public static CSwiperAdapter adapter;
	//*********************************刷卡器相关****************************************************************
	// 交易详情ViewGroup
	// 刷卡器显示信息ViewGroup
	// 密码输入框ViewGroup
	// 卡信息显示ViewGroup
	// 错误信息显示ViewGroup
	private LinearLayout llTransDetails, llPassword, llError, llBankCard, llSwiperInfo;
	// 交易错误信息
	private TextView tv_error;
	
	private Boolean wxBandFlag = false;
	
	private ViewFlipper viewFilpper;

	private Button btn_get_validate_code;
    private Button btn_wx_get_validate_code;

	private LinearLayout ll_wait_layout;

	private TextView tv_wait_notice_time;

	private TextView tv_wait_notice_info;

	/**
	 * Set true by the first tap in the Bluetooth device list and never set back in this class, so
	 * later taps do nothing. While it is true, the Bluetooth receiver also stops restarting
	 * discovery.
	 */
	private boolean isClickedable = false;

	private LinearLayout ll_account_pay;
	
	/**
	 * Current one-shot timer thread of the code countdown; myMessageHandler interrupts it on each
	 * tick and starts a fresh one.
	 */
	private Thread waitThread = null;

	/**
	 * Ticks counted since getMobileMacSuccess reset it to 0; the countdown ends when it reaches
	 * 40.
	 */
	private int mCount = 0;

	/**
	 * True while a countdown is active; the handler only redraws and starts the next tick while it
	 * is set, and clears it when mCount reaches 40.
	 */
	private boolean isRunningWait = false;

	/**
	 * Set true when a GetMobileMac request succeeds and false after any other successful reply;
	 * the account-pay button refuses to pay until it is true.
	 */
	private boolean haveGetValidate = false;

	private ButtonOnClickListener btn_clickListener;

	// 提交按钮
	// 重新支付按钮
	// 重新刷卡按钮
	private Button btn_confirm, btn_repay, btn_account_pay, btn_reswipe;

	// 持卡人姓名
	// 持卡人身份证号
	// 支付密码
	// 支付账户时用,支付账户支付密码
	private EditText et_card_name, et_card_iden, et_pay_pwd,
                     et_acc_pay_pwd, et_validate_code;

	private LinearLayout ll_card_name;

	private TextView tv_account_balance,tv_btc_balance_order;
	
	private LayoutInflater layoutInflater;
	
	BlueToothListAdapter mBlueToothListAdapter;
	
	ListView mBlueToothListView;
	
	//虚拟键盘 0：数字；1：字母；2：符号
	private int keyboardIndex = 0;
	
	//是否大写
	private boolean isCapital = false;
	
	
	private Button btn_number, btn_character, btn_symbol;
	
	private PopupWindow popup;
	
	private View popView;
	
	/**
	 * Default Bluetooth adapter, set by initBlueTooth; onDestroy cancels discovery on it and sets
	 * it to null.
	 */
	public BluetoothAdapter mBtAdapter;
	
	/**
	 * Devices found during discovery, one entry per address. doScanBTPos creates and empties it,
	 * the Bluetooth receiver appends to it, and generateAdapterData turns it into list rows.
	 */
	private List<BluetoothDevice> mScannedDevices;

	/**
	 * Device picked in the list; connectSwiper reuses its address for types 8200 and 8209.
	 */
	BluetoothDevice mbluetoothDevice;

	CSwiperStateListener listener;
	
	private boolean isShowing = false;
	
	// 银行卡号
	private TextView tv_cardId;
	
	// 交易流水号
	// 卡余额
	// 交易金额
	private TextView tv_transNo, tv_cardBalance, tv_notice1, tv_transAmount;

	/**
	 * 设备类型. 0 means the type is not known yet. sendDetectErrorToGA reports the last value read
	 * in showDetecting.
	 */
	private int deviceType = 0;

	// used to try when detecting the swiper
    /**
     * 重试调用的次数
     */
	private int tryCount = 0;
	
	/**
	 * Masked card number from the last decode, shown by showBankBalance after a successful balance
	 * query.
	 */
	private String cardIdStr = "";

	// for CSwiperAdapter
	// 是否需要操作刷卡器，如果已经调用了 openChannel，或者实例化了刷卡器,则无需做操作。
	private boolean needInput = true;
	
	/**
	 * True once IC data is present, from onDetectIcc or a decode carrying icData. It chooses the
	 * IC record layout in onDecodeCompleted and is passed to the adapter through
	 * setNeedWriteBackIC.
	 */
	private boolean detectedIcc = false;

	private boolean isFirst = true;

	/**
	 * Dialog without buttons from showPaySuccessNoBtn; the delayed runnable in schemePaySuccess
	 * dismisses it.
	 */
	private AlertDialog paySuccessDialog = null;
	
	private String pinP = "";
	/**
	 * Time in yyyyMMddHHmmss form, set by swiperCardPin just before it is passed to the reader.
	 */
	String terminalTime = "";

	//刷卡器类型，默认为蓝牙刷卡器
    private boolean isBlueToothSwiper = true;
    /**
     * Number of audio reader types to try, taken in onCreate from the length of
     * SwipeController.getAudioTypeForArray; message 118 compares tryCount against it.
     */
    private int DEVICE_TYPE_TRY_COUNT = 0;
    /**
     * Read from SP_SWIPER_AUTO_DETECT, default true. When true, detect errors on audio readers
     * step through swiperTypeOrders; when false, tryCount is held at the limit, so the first error
     * shows the error view.
     */
    private boolean autoDetect = false;
	
	/**
	 * Transport of the current adapter. Non-Bluetooth values enable the reconnect on headset
	 * plug-in and the unplugged view in onCreate; initDevice sets AUDIO first and switches to
	 * BLUETOOTH for Bluetooth types.
	 */
	private enum POS_TYPE {
		BLUETOOTH, AUDIO, UART
	};
	
	/**
	 * Starts as BLUETOOTH; doScanBTPos, initDevice and connectSwiper reassign it.
	 */
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
	
	private TextView tv_swipe_hint_light;
	
	// 动态显示交易金额
	TextView tv_RealAmount;
	
	public Context context;
	
	/**
	 * Created on the first registerHeadsetPlugReceiver call and set to null by
	 * unregisterHeadsetPlugReceiver.
	 */
	private BroadcastReceiver headsetPlugReceiver;
	
	/**
	 * Ordered audio reader types from SwipeController. In auto mode element 0 is the first type
	 * used, and message 118 retries them by index tryCount.
	 */
	public int[] swiperTypeOrders = null;

	/**
	 * Reader type chosen for connection: the device_type setting (default 8193),
	 * swiperTypeOrders[0] in auto mode, the SwipeType of a tapped list row, or the argument of
	 * connectSwiper. It can differ from deviceType, which is read back from the adapter.
	 */
	int swiperType;

	Logger logger = Logger.getInstance(CommonPayConfirmActivity.class);

	/**
	 * Drives discovery for the reader list. Each found device is added once and the list is
	 * rebuilt. When a scan ends or the radio turns on, discovery starts again unless a device has
	 * been tapped, so scanning repeats while the user chooses.
	 */
	BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
		
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					Log.i(TAG, "device:" + device.getAddress() + " " + device.getName());
					boolean isFound = false;
					// Skips a device whose address is already listed; the same test also drops a
					// device with no name, though only when the list already holds an entry, since
					// the loop does not run on an empty list.
					for (BluetoothDevice dev : mScannedDevices) {
						if (dev.getAddress().equals(device.getAddress())
								|| device.getName() == null
								|| device.getName().equals("")) {
							isFound = true;
							break;
						}
					}
					if (!isFound) {
						mScannedDevices.add(device);
						refreshAdapter();
					}
				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// Discovery stops by itself after each scan period; starting it again here keeps
				// new devices arriving until a row is tapped.
				if (!isClickedable)
					mBtAdapter.startDiscovery();

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// When the radio comes on and nothing is picked yet, discovery starts here. This
				// covers initBlueTooth, whose enable call returns before the radio is ready.
				if (!mBtAdapter.isEnabled() || isClickedable) {
					Log.i(TAG, "蓝牙已关闭");
				} else {
					mBtAdapter.startDiscovery();
				}
			}
		};
	};

	//定时器
	class waitThread implements Runnable {

		/**
		 * One tick: sleep one second, mark the countdown running, then post 262 to
		 * myMessageHandler, which redraws and starts the next tick. An interrupt during the sleep
		 * is logged and the tick is posted early.
		 */
		@Override
		public void run() {
			try {
                //每次执行该方法间隔时长1000毫秒
				Thread.sleep(1000);

			} catch (InterruptedException e) {
				e.printStackTrace();

			}
			isRunningWait = true;
			myMessageHandler.sendEmptyMessage(262);
		}
	}

    /**
     * 验证码倒计时
     */
    Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Tick 262 hides both code buttons and shows the timer. The value shown is 40 minus
			// mCount, padded to two digits: after the first tick mCount is 1 and "39" shows; at
			// mCount 31 the value 9 shows as "09"; at mCount 40 the buttons come back and
			// isRunningWait is cleared.
			switch (msg.what) {
			case 262:
				ll_wait_layout.setVisibility(View.VISIBLE);
                tv_wait_notice_time.setVisibility(View.VISIBLE);
                tv_wait_notice_info.setVisibility(View.VISIBLE);
                btn_wx_get_validate_code.setVisibility(View.GONE);
                btn_wx_get_validate_code.setEnabled(false);
				btn_get_validate_code.setVisibility(View.GONE);
				btn_get_validate_code.setEnabled(false);
				waitThread.interrupt(); // the countdown thread, not the main thread
				mCount++;
				
				if (isRunningWait) {

					if (mCount < 40) {
						String time = Integer.toString(40 - mCount);
						if (time.length() == 1) {
							time = "0";
							time += Integer.toString(40 - mCount);
						}
						tv_wait_notice_time.setText(time);
						// Each tick starts a new one-shot thread, so the countdown ends only when
						// this line is no longer reached.
						waitThread = new Thread(new waitThread());
						waitThread.start();

					} else {
						ll_wait_layout.setVisibility(View.GONE);
                        tv_wait_notice_time.setVisibility(View.GONE);
                        tv_wait_notice_info.setVisibility(View.GONE);
                        btn_wx_get_validate_code.setVisibility(View.VISIBLE);
                        btn_wx_get_validate_code.setEnabled(true);
						btn_get_validate_code.setVisibility(View.VISIBLE);
						btn_get_validate_code.setEnabled(true);
						isRunningWait = false;
					}
				}
				break;
			}
			
			super.handleMessage(msg);
		}
	};

	/**
	 * 刷卡器消息更新界面
	 */
    public Handler updateUI = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {

			// 121 comes from onDecodeCompleted once the card record is in payInfo. For merchant
			// 0004000009 with product 0000000000 outside a balance query, the next step is a
			// QueryHoldCardPerson lookup; handleResult uses its reply to fill in name and ID
			// before asking for the PIN.
			if (msg.what == 121) {

				if (!payInfo.getDoAction().equals("BankCardBalance")
						&& payInfo.getMerchantId().equals("0004000009")
						&& payInfo.getProductId().equals("0000000000")) {
					payInfo.setDoAction("QueryHoldCardPerson");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
					// The cardPassword field carries a fixed value of sixteen F characters for
					// this lookup; the PIN is entered later through showBankcardPassword.
					AddHashMap("cardPassword", "FFFFFFFFFFFFFFFF");
					AddHashMap("merchantId", payInfo.getMerchantId());
					AddHashMap("productId", payInfo.getProductId());
					AddHashMap("orderAmt", MoneyEncoder
							.encodeToPost(payInfo.getTransactAmount()));
					AddHashMap("orderId", payInfo.getOrderId());
					AddHashMap("parameter",
							SwipeController
									.getSwipeShortNameForType(
											CommonPayConfirmActivity.this,
											adapter.getDeviceType()));

					startAction(getResources().getString(
							R.string.msg_wait_to_load),
							true);
				} else {
					// Bluetooth readers outside the listed set (8214, 8215, 8216, 8217, 8224,
					// 8225, 8227, 8229) send the request at once, with the PIN from
					// adapter.getPin() for a balance query. The listed types open the password
					// entry with needInput true, and audio readers open it without changing
					// needInput.
					if (CommonPayConfirmActivity.this.isBlueToothSwiper) {
						if (deviceType != 8214
								&& deviceType != 8215
								&& deviceType != 8216
								&& deviceType != 8217
								&& deviceType != 8224
								&& deviceType != 8229
								&& deviceType != 8227
								&& deviceType != 8225) {
							adapter.resetCSwiper();
							payInfo.setCardPwd(et_pay_pwd.getText().toString());

							// As in the confirm button, cardId is overwritten with the order id
							// before either a balance or a payment request is built.
							payInfo.setCardId(payInfo.getOrderId());

							if (payInfo.getDoAction().equals("BankCardBalance")) {
								LogUtil.printInfo("BankCardBalance");
								payInfo.setDoAction("BankCardBalance");
								AddHashMap("mobileNo", payInfo.getPhoneNum());
								AddHashMap("cardInfo", payInfo.getCardNum());
								AddHashMap("cardPassword", adapter.getPin());

								AddHashMap("orderId", payInfo.getOrderId());
								AddHashMap("parameter",
										SwipeController
												.getSwipeShortNameForType(
														CommonPayConfirmActivity.this,
														adapter.getDeviceType()));

								startAction(getResources().getString(
										R.string.msg_wait_to_query_balance),
										false);
							}  else {
								if (deviceType != 8214
										&& deviceType != 8216
										&& deviceType != 8215
										&& deviceType != 8217
										&& deviceType != 8224
										&& deviceType != 8229
										&& deviceType != 8227
										&& deviceType != 8225) {
									sentRequest();
								} else {
									needInput = true;
									showBankcardPassword();
								}
							}

						} else {
							needInput = true;
							showBankcardPassword();
						}

					} else {
						showBankcardPassword();
					}

				}

			} else if (msg.what == 114) {
				// 114 comes from onDetected, onGetKsnCompleted or the reswipe button. deviceType
				// is refreshed from the adapter before swiperCard because all of its branches, and
				// the later request code, depend on it; if getDeviceType throws, the previous
				// value stays.
				LogUtil.printInfo("MSG_SWIPER_CONNECTED ok");
				try {
					deviceType = adapter.getDeviceType();
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.printInfo("MSG_SWIPER_CONNECTED ok:" + deviceType);

                try {
                    // swiperCard starts its own thread, so only errors raised while starting that
                    // thread are caught here.
                    swiperCard();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 115) {
                // 115 is sent by the blocking branch of swiperCard after startCSwiperEx returned
                // card data. Except for 8209 and 8217, the card password is set to six zeros;
                // those two keep the value stored earlier.
                LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
                clear();
                if (deviceType != 8209 && deviceType != 8217) {
                    payInfo.setCardPwd("000000");
                }
                payInfo.setCardId(payInfo.getOrderId());
                if (payInfo.getDoAction().equals("BankCardBalance")) {
                    payInfo.setDoAction("BankCardBalance");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("cardInfo", payInfo.getCardNum());
                    AddHashMap("cardPassword", payInfo.getCardPwd());
                    AddHashMap("orderId", payInfo.getOrderId());
                    startAction(getResources().getString(
                            R.string.msg_wait_to_query_balance), false);
                }  else if ("JFPalCardPay".equals(payInfo.getDoAction())) {
                    // Listed types send the payment right away. Other types, such as 8200 or 8214,
                    // which reach here from the blocking swipe, go to HandSignActivity with
                    // payInfo, and its result comes back through onActivityResult.
                    if (deviceType == 8196
                            || deviceType == 8209
                            || deviceType == 8212
                            || deviceType == 8215
                            || deviceType == 8216
                            || deviceType == 8217
                            || deviceType == 8224
                            || deviceType == 8229
                            || deviceType == 8227
                            || deviceType == 8225) {
                        payInfo.setDoAction("JFPalCardPay");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("cardInfo", payInfo.getCardNum());
                        AddHashMap("cardPassword", payInfo.getCardPwd());
                        AddHashMap("merchantId", payInfo.getMerchantId());
                        AddHashMap("productId", payInfo.getProductId());
                        AddHashMap("orderAmt", MoneyEncoder
                                .encodeToPost(payInfo.getTransactAmount()));
                        AddHashMap("orderId", payInfo.getOrderId());
                        startAction(
                                getResources().getString(
                                        R.string.msg_wait_to_pay),
                                false);
                    } else {
                        Intent it = new Intent(CommonPayConfirmActivity.this,
                                HandSignActivity.class);
                        it.putExtra("payInfo", payInfo);
                        CommonPayConfirmActivity.this.startActivityForResult(
                                it, 0);
                    }
                } else {
                    if ("JFPalCardPay".equals(payInfo.getDoAction())) {
                        payInfo.setDoAction("JFPalCardPay");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("cardInfo", payInfo.getCardNum());
                        if (isBlueToothSwiper) {
							AddHashMap("cardPassword", adapter.getPin());
                        } else {
                            AddHashMap("cardPassword", payInfo.getCardPwd());
                        }

                        AddHashMap("merchantId", payInfo.getMerchantId());
                        AddHashMap("productId", payInfo.getProductId());
                        AddHashMap("orderAmt", MoneyEncoder
                                .encodeToPost(payInfo.getTransactAmount()));
                        AddHashMap("orderId", payInfo.getOrderId());
                        startAction(
                                getResources().getString(
                                        R.string.msg_wait_to_pay),
                                false);
                    }
                }

            } else if (msg.what == 118) {

				// 118 comes from onDetecteError. Bluetooth readers show the error view at once.
				// Audio readers in auto mode connect the next type in swiperTypeOrders: with three
				// types, errors one to three try indexes 0, 1 and 2, and the fourth shows the
				// error view. With auto detect off, tryCount already equals the limit.
				LogUtil.printInfo("device not match error");
                if (isBlueToothSwiper) {
                    showDetectError();
                } else {
                    if (tryCount < DEVICE_TYPE_TRY_COUNT) {
                        if (autoDetect) {
                            connectSwiper(swiperTypeOrders[tryCount]);
                            tryCount++;
                        } else {
                            connectSwiper(swiperType);
                        }
                    } else {
                        showDetectError();
                    }
                }

			} else if (msg.what == 11) {
				// 11 and 123 (Bluetooth bound) both show the swipe prompt; 122 (no Bluetooth) and
				// 124 (bonding) are accepted but change nothing.
				showWaitingForSwipe();
			} else if (msg.what == 113) {
				showTimeout();
			} else if (msg.what == 120) {
				showDetecting();
			} else if (msg.what == 117) {
				showDetectErrorFail();
			} else if (msg.what == 122) {

			} else if (msg.what == 123) {
				showWaitingForSwipe();
			} else if (msg.what == 124) {

			} else if (msg.what == 404) {
                // 404 comes from onWaitingForCardSwipe and the reswipe button. For Bluetooth types
                // 8200, 8214, 8215 and 8216 it also calls swiperCardPin, which starts the reader
                // with terminal time, log number and order id, before the prompt is shown.
                if (isBlueToothSwiper && (deviceType == 8200
                        || deviceType == 8214
                        || deviceType == 8215
                        || deviceType == 8216)) {
                    swiperCardPin();
                    showWaitingForSwipe();
                } else {
                    // updateUI already runs on the main looper, so runOnUiThread runs this prompt
                    // straight away.
                    CommonPayConfirmActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showWaitingForSwipe();
                        }
                    });
                }
            } else if (msg.what == 125) {
				showDetectedIcc();
			} else if (msg.what == 126) {
                // 126 comes from onTradeCancel: a cancel toast, then the activity closes.
                Toast.makeText(getApplicationContext(), "交易取消",
                        Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    };

	/**
	 * Prepares the Bluetooth picker: it shows the list view, starts discovery through
	 * initBlueTooth and empties the device list, resetting any existing adapter first. The 500 ms
	 * sleep blocks the calling thread, which in onCreate is the main thread. refreshAdapter shows
	 * nothing until an adapter exists, because generateAdapterData returns null without one.
	 */
	private void doScanBTPos() {
		Log.i(TAG, "doScanBTPos()");
		showBluetoothListView();
		initBlueTooth();
		posType = POS_TYPE.BLUETOOTH;
		if (mScannedDevices == null) {
			mScannedDevices = new ArrayList<BluetoothDevice>();
		}
		mScannedDevices.clear();
		if (adapter != null) {
			adapter.resetCSwiper();
		}
		try {
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		refreshAdapter();
	}
	
	/**
	 * Rebuilds the list from generateAdapterData on each call; a null or empty result leaves the
	 * previous list and click listener on the ListView.
	 */
	private void refreshAdapter() {
		if (mBlueToothListAdapter != null) {
			mBlueToothListAdapter = null;
		}
		final List<Map<String, ?>> data = generateAdapterData();
		if (data != null && data.size() > 0) {
			mBlueToothListAdapter = new BlueToothListAdapter(this, data);
			mBlueToothListView.setAdapter(mBlueToothListAdapter);
			mBlueToothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Only the first tap acts. It disconnects and drops the old static adapter,
					// creates a new one for the row's SwipeType through initDevice, stops
					// discovery, stores the device and connects by address. If initDevice throws,
					// the error is swallowed and connectBlueTooth runs with whatever adapter is
					// set, returning false when none is.
					if (!isClickedable) {
						isClickedable = true;
						try {
							if (adapter != null) {
								adapter.disconnectBT();
								adapter = null;
							}
							swiperType = (Integer) data.get(pos).get("SwipeType");
							Log.e("===========================", swiperType + "=");
							Log.e("===========================", swiperType + "=");
							Log.e("===========================", swiperType + "=");
							initDevice(swiperType);
						} catch (Exception e) {
						}
						String address = data.get(pos).get("ADDRESS").toString();
						mBtAdapter.cancelDiscovery();
						mbluetoothDevice = (BluetoothDevice) data.get(pos).get("device");
						Toast.makeText(CommonPayConfirmActivity.this, "开始连接蓝牙设备!", Toast.LENGTH_LONG).show();
						connectBlueTooth(address);
					}
				}
			});
		}
	}
	
	/**
	 * Every child activity here is started with request code 0, so only resultCode is examined:
	 * 128 stops the reader and passes 128 up, RESULT_OK fills ID and name from a
	 * TransferSuperPaycontactsInfo extra, and 132 stops the reader and closes. Other codes only
	 * reach super.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 128) {
			
			if (adapter != null) adapter.stopCSwiper();
			setResult(128);
			this.finish();
		} else if (resultCode == RESULT_OK) {
			TransferSuperPaycontactsInfo info = (TransferSuperPaycontactsInfo) data.getSerializableExtra("info");
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			et_card_iden.setText(info.getItCardId());
			et_card_name.setText(info.getItName());
		} else if (resultCode == 132) {
			if (adapter != null) adapter.stopCSwiper();
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	/**
	 * Order matters here: settings are read first so tryCount, swiperType and isBlueToothSwiper
	 * are known; then views are bound, payInfo is read from the intent and the listener is
	 * created; only then does the Bluetooth scan start and initDevice run, because every adapter
	 * is built with listener.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_confirm);
		JfpalApplication app = (JfpalApplication) this.getApplication();
		app.addClass(CommonPayConfirmActivity.class);
		context = CommonPayConfirmActivity.this;
		LogUtil.printError("onCreate");
		
		logger.setDebug(true);
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		// Replaces the field's initial true; without the setting the reader is handled as
		// non-Bluetooth.
		isBlueToothSwiper = mSettings.getBoolean("isBlueToothSwiper", false);
		DEVICE_TYPE_TRY_COUNT = (SwipeController.getAudioTypeForArray(this)).length;
		swiperTypeOrders = SwipeController.getAudioTypeForArray(this);
		if (!autoDetect) {
			tryCount = DEVICE_TYPE_TRY_COUNT;
		}
		initNetwork();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btn_clickListener = new ButtonOnClickListener();
		
		tv_transNo = (TextView) findViewById(R.id.tv_transNo_content);
		tv_transAmount = (TextView) findViewById(R.id.tv_transAmount_content);
		View includeLL = findViewById(R.id.include_ll_transdetails);
		llTransDetails = (LinearLayout) includeLL.findViewById(R.id.llTransDetails);
		
		includeLL = findViewById(R.id.include_llSwiperInfo);
		llSwiperInfo = (LinearLayout) includeLL.findViewById(R.id.llSwiperInfo);
		
		tv_btc_balance_order = (TextView) findViewById(R.id.tv_btc_balance_order);
		tv_btc_balance_order.setVisibility(View.GONE);
		
		includeLL = findViewById(R.id.include_llPassword);
		llPassword = (LinearLayout) includeLL.findViewById(R.id.llPassword);
		et_pay_pwd = (EditText) findViewById(R.id.et_password);
		et_card_iden = (EditText) findViewById(R.id.et_card_iden);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		et_acc_pay_pwd = (EditText) findViewById(R.id.et_acc_pay_pwd);
		
		new KeyboardUtil(this, et_acc_pay_pwd, true);
		new KeyboardUtil(this, et_pay_pwd, true);
		new KeyboardUtil(this, (EditText) findViewById(R.id.et_password), true);
		
		// 提交按钮
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(btn_clickListener);
		llPassword.setVisibility(View.GONE);
		
		// 显示刷卡器检测信息
		includeLL = findViewById(R.id.include_llBankCardInfo);
		llBankCard = (LinearLayout) includeLL.findViewById(R.id.llBankCardInfo);
		
		tv_cardId = (TextView) findViewById(R.id.tv_bankcard_id);
		tv_cardBalance = (TextView) findViewById(R.id.tv_bankcard_balance_content);
		
		// 重新刷卡按钮
		btn_reswipe = (Button) findViewById(R.id.btn_reswipe);
		btn_reswipe.setOnClickListener(btn_clickListener);
		llBankCard.setVisibility(View.GONE);
		
		includeLL = findViewById(R.id.include_llError);
		llError = (LinearLayout) includeLL.findViewById(R.id.llError);
		// 错误信息
		tv_error = (TextView) findViewById(R.id.tv_error);
		// 重新支付
		btn_repay = (Button) findViewById(R.id.btn_repay);
		btn_repay.setOnClickListener(btn_clickListener);
		
		findViewById(R.id.iv_super_pay_contacts).setOnClickListener(btn_clickListener);
		llError.setVisibility(View.GONE);
		
		ll_card_name = (LinearLayout) findViewById(R.id.ll_card_name);
		et_card_iden = (EditText) findViewById(R.id.et_card_iden);
		et_card_name = (EditText) findViewById(R.id.et_card_name);
		
		tv_RealAmount = (TextView) findViewById(R.id.tv_RealAmount);
		
		// Everything after the null check below depends on payInfo; without the extra, no title,
		// reader or account form is set up.
		payInfo = (PayInfo) this.getIntent().getSerializableExtra("payInfo");
		
		listener = new CSwiperStateListener();
		
		swiperType = mSettings.getInt("device_type", 8193);
		LogUtil.printError("swipe type--->" + swiperType);
		// The scan starts for every pay tool, including account payments that never use a reader.
		doScanBTPos();
		if (!autoDetect) {
			if (isBlueToothSwiper) {
				LogUtil.printError("进入isBlueToothSwiper蓝牙扫描了=====", "");
				
			}
		} else {
			// In auto mode the first configured audio type replaces the saved device_type.
			swiperType = swiperTypeOrders[0];
			LogUtil.printError("判断是否蓝牙刷卡器，类型是---》" + swiperType);
		}
		
		// Pay tool codes choose the flow. Balance queries and "01" register the headset receiver
		// and create a reader adapter; "02", "03" and "04" show the account-pay form. For audio
		// readers, a missing adapter or absent device shows the unplugged view; otherwise the
		// reader waits for the plug broadcast, and balance queries also turn on device-change
		// detection.
		if (payInfo != null) {
			if (payInfo.getDoAction().equals("BankCardBalance")) {
				registerHeadsetPlugReceiver();
				initTitle(R.string.title_query_bankcard_balance);
				llTransDetails.setVisibility(View.GONE);
				payInfo.setPayTool("01");
				initDevice(swiperType);
				if (posType != POS_TYPE.BLUETOOTH) {
					if (adapter == null || !adapter.isDevicePresent()) {
						showUnplungin();
					} else {
						LogUtil.printInfo("connectSwiper BankCardBalance");
						adapter.setDetectDeviceChange(true);
					}
				}
			} else {
				tv_transNo.setText(payInfo.getOrderId());
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getRealAmt()));
				if (payInfo.getPayTool().equals("03")
						|| payInfo.getPayTool().equals("02")) {
					// Only pay tools 02 and 03 show the account balance line.
					tv_btc_balance_order.setText("账户余额: " + MoneyEncoder.decodeFormat(payInfo.getBalanceValue()));
					tv_btc_balance_order.setVisibility(View.VISIBLE);
				} else {
					tv_btc_balance_order.setVisibility(View.GONE);
				}
				if (payInfo.getPayTool().equals("01")) {
					registerHeadsetPlugReceiver();
					initTitle(R.string.title_pay_by_bank_card);
					initDevice(swiperType);
					if (posType != POS_TYPE.BLUETOOTH) {
						if (adapter == null || !adapter.isDevicePresent()) {
							showUnplungin();
						} else {
							LogUtil.printInfo("connectSwiper BankCardBalance");
						}
					}
				} else if (payInfo.getPayTool().equals("02")) {
					initTitle(R.string.title_pay_by_jfpal_account);
					accountPayInfo();
				} else if (payInfo.getPayTool().equals("03") || payInfo.getPayTool().equals("04")) {
					initTitle(R.string.title_pay_by_vip_card);
						
					accountPayInfo();
				}
				
			}
		}
		
	}
	
	/**
	 * Turns scanned devices into list rows. Each name is matched through SwipeController against
	 * the current adapter's type; devices with no match are skipped, and for a match the first
	 * entry supplies SwipeType and the first icon. Rows hold TITLE ("name(address)"), ADDRESS,
	 * SwipeType, ICON and device, which the tap handler reads. Returns null without a device list
	 * or adapter.
	 */
	protected List<Map<String, ?>> generateAdapterData() {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		if (mScannedDevices == null || adapter == null) return null;
		
		if (mScannedDevices.size() > 0) {
			Iterator<BluetoothDevice> iterator = mScannedDevices.iterator();
			while (iterator.hasNext()) {
				BluetoothDevice dev = iterator.next();
				Log.e("xxxxxxxxxxxxxx", adapter.getDeviceType() + "=");
				ArrayList<HashMap<String, Object>> list = SwipeController.getSwipeBeginBuleToothNameForType(this, adapter.getDeviceType(), dev.getName());
				if (list == null) continue;
				
				Map<String, Object> itm = new HashMap<String, Object>();
				LogUtil.printInfo(TAG, dev.getName() + "(" + dev.getAddress() + ")");
				if (dev.getName() != null && dev.getAddress() != null && dev != null) {
					ArrayList<Integer> iconsList = (ArrayList<Integer>) list.get(0).get("SwipeIcons");
					itm.put("TITLE", dev.getName() + "(" + dev.getAddress() + ")");
					itm.put("ADDRESS", dev.getAddress());
					LogUtil.printError("swipetype is---->" + (Integer) list.get(0).get("SwipeType"));
					itm.put("SwipeType", (Integer) list.get(0).get("SwipeType"));
					itm.put("ICON", iconsList.get(0));
					itm.put("device", dev);
					data.add(itm);
				}
			}
		}
		return data;
	}
	
	@Override protected void onResume() {
		super.onResume();
	}
	

	/**
	 * Safe to call more than once: the field is set to null after unregistering, so the success
	 * dialog, repay button and onDestroy do not unregister twice; an exception from
	 * unregisterReceiver is only logged.
	 */
	private void unregisterHeadsetPlugReceiver() {
		// 取消注册插拔耳机监听
		try {
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same pattern for the discovery receiver; once unregistered, the field stays null for the
	 * rest of this activity's life.
	 */
	private void unregisterBlueToothReceiver() {
		try {
			if (mBluetoothReceiver != null) {
				unregisterReceiver(mBluetoothReceiver);
				mBluetoothReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The receiver object is created only on the first call, but registerReceiver runs on every
	 * call.
	 */
	private void registerHeadsetPlugReceiver() {
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new BroadcastReceiver() {
				@Override public void onReceive(Context context, Intent intent) {
					// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the
					// current jack state at once; isFirst makes that first report be ignored if it
					// is unplugged (state 0), and every later unplug stops the swiper and shows the
					// unplugged notice.
					if (intent.hasExtra("state")) {
						if (intent.getIntExtra("state", 0) == 0) {// 拔出
							if (isFirst) {
								isFirst = false;
							} else {
								// An unplugged CDspreadSwiper is left running; any other adapter
								// is stopped before the unplugged view is shown.
								if (!(adapter instanceof CDspreadSwiper)) {
									if (adapter instanceof CBbposSwiper) {
										adapter.stopCSwiper();
									} else {
										if (adapter != null) {
											adapter.stopCSwiper();
										}
									}
								}
								showUnplungin();
							}
						} else if (intent.getIntExtra("state", 0) == 1) {// 插入
							LogUtil.printInfo("connectSwiper registerHeadsetPlugReceiver");
							isFirst = false;
							if (posType != POS_TYPE.BLUETOOTH) {
								connectSwiper(swiperType);
							}
						}
					}
				}
			};
		}
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, intentFilter);
		
	}
	
	/**
	 * Maps a reader type to a new adapter and sets posType. It starts with AUDIO and switches to
	 * BLUETOOTH only for Bluetooth adapters. With the Bluetooth setting off, type 8200 creates
	 * nothing and keeps the previous adapter. 8193 and 8201 share one adapter built with 8193, and
	 * unknown types fall back to CBbposSwiper. Nothing is connected here; connectSwiper,
	 * connectBlueTooth or the headset receiver do that.
	 */
	private void initDevice(int type) {
		posType = POS_TYPE.AUDIO;
		LogUtil.printInfo("swiper:" + type);
		if (!isBlueToothSwiper) {// 判断声音类型
			if (type == 8200) {
				return;
			}
		}
		if (type == 8225) {
			adapter = new HXSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8214) {
			// The Handler given to the adapter uses the current thread's looper, which in onCreate
			// and the list tap is the main one.
			adapter = new CPinposBZSwiper(this, listener, new Handler(Looper.myLooper()), payInfo);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8212) {
			adapter = new CWhtySwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		}else if(type == 8213) {
			adapter = new CYifengSwiper(context, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8197) {
			adapter = new CBbposSwiper(this, listener);
		} else if (type == 8193 || type == 8201) {
			adapter = new CItronSwiper(this, CommandType.F2FTYPE, listener, 8193);
		} else if (type == 8209) {
			adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8217) {
			adapter = new CItronBluetoothNoKeySwiper(this, CommandType.FSKTYPE, listener, 8217);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8196) {
			adapter = new CItronSwiper(this, CommandType.FSKTYPE, listener, 8196);
		} else if (type == 8198) {
			adapter = new CDspreadSwiper(this, listener, new Handler(Looper.myLooper()));
		} else if (type == 8199) {
			adapter = new CNewlandSwiper(this, listener);
		} else if (type == 8200) {
			adapter = new CPinposSwiper(this, listener, new Handler(Looper.myLooper()), payInfo);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8208) {
			adapter = new CXiangyuanSwiper(this, listener, new Handler(Looper.myLooper()));
		} else if (type == 8210) {
			adapter = new CNewlandBluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8216) {
			adapter = new CNewlandM13BluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8224) {
			adapter = new CDLBluetoothSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8215) {// 无键盘蓝牙刷卡器
			adapter = new CWhtyNoKeyBarodSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8229) {
			adapter = new CBSSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8226) {
			adapter = new CMS1Swiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8227) {
			adapter = new CBJSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8228) {
			adapter = new CBJ2Swiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else {
			adapter = new CBbposSwiper(this, listener);
		}
	}
	
	/**
	 * Resets only the reader panel and error text; payInfo, the adapter and request fields are
	 * kept.
	 */
	@Override public void clear() {
		llSwiperInfo.removeAllViews();
		llError.setVisibility(View.GONE);
		tv_error.setText("");
	}

	/**
	 * Binds the account-pay form. The countdown handler and getMobileMacSuccess use views assigned
	 * only here, so they depend on this having run, which onCreate does only for pay tools 02, 03
	 * and 04.
	 */
	private void accountPayInfo() {
		ll_account_pay = (LinearLayout) findViewById(R.id.include_ll_account_pay).findViewById(R.id.ll_account_pay);
		tv_account_balance = (TextView) findViewById(R.id.tv_account_balance);
		et_validate_code = (EditText) findViewById(R.id.et_validate_code);
		btn_get_validate_code = (Button) findViewById(R.id.btn_get_validate_code);
		btn_account_pay = (Button) findViewById(R.id.btn_account_pay);
		
		ll_account_pay.setVisibility(View.VISIBLE);
		
		//等待余额刷卡器显示交易提醒布局
		ll_wait_layout = (LinearLayout) findViewById(R.id.ll_wait_layout);
		ll_wait_layout.setVisibility(View.GONE);
		tv_wait_notice_time =(TextView) findViewById(R.id.tv_wait_notice_time);
		tv_wait_notice_time.setVisibility(View.GONE);
		tv_wait_notice_info =(TextView) findViewById(R.id.tv_wait_notice_info);
		tv_wait_notice_info.setVisibility(View.GONE);
		
		
		
		btn_wx_get_validate_code = (Button) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);
		
		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		
		
		// The notice names the app through R.string.app_name, so the text follows the app's build
		// resources.
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“"+getResources().getString(R.string.app_name)+"服务号”来获取验证码");
		
		
		btn_get_validate_code.setOnClickListener(btn_clickListener);
		btn_account_pay.setOnClickListener(btn_clickListener);

	}
	
	/**
	 * Only pay tool 01 shows the error panel; other tools ignore the call. The card PIN field is
	 * cleared along with the reader panel.
	 */
	public void showErrorInfo(String errStr) {
		if (payInfo.getPayTool().equals("01")) {
			llSwiperInfo.setVisibility(View.GONE);
			llSwiperInfo.removeAllViews();
			llPassword.setVisibility(View.GONE);
			et_pay_pwd.setText("");
			llError.setVisibility(View.VISIBLE);
			tv_error.setText(errStr);
		}
	}

	/**
	 * Shows the unplugged view and resets retries: tryCount returns to 0 in auto mode, so the next
	 * detection walks swiperTypeOrders from the start, or to the limit otherwise. The PIN is
	 * cleared and the password panel hidden.
	 */
	public void showUnplungin() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		if(!autoDetect)
			tryCount = DEVICE_TYPE_TRY_COUNT;
		else
			tryCount = 0;
		if(!payInfo.getDoAction().equals("BankCardBalance"))
			llTransDetails.setVisibility(View.VISIBLE);
		et_pay_pwd.setText("");
		llPassword.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_not_plungin, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Shown on message 120. It also refreshes deviceType from the adapter, the value
	 * sendDetectErrorToGA later reports. The hint names the reader when deviceType is known and
	 * uses generic text when it is 0; a throw from getDeviceType keeps the old value.
	 */
	public void showDetecting() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detecting, null);

		ImageView iv_swipe_hint = (ImageView) unpluginView.findViewById(R.id.iv_swipe_hint);
		iv_swipe_hint.setImageResource(R.drawable.swiperanim);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_swipe_hint.getDrawable();
		if(animationDrawable!=null)
			animationDrawable.start();
		
		
		TextView textView = (TextView) unpluginView.findViewById(R.id.tv_swipe_hint);
		
		try {
			deviceType = adapter.getDeviceType();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String hintText = MessageFormat.format(getString(R.string.text_swiper_detecting),
				SwipeController.getSwipeShortNameStringForType(this, deviceType));
		LogUtil.printInfo(TAG, "showDetecting hint:" + hintText);

		if (deviceType != 0) {
			textView.setText(hintText);
		} else {
			textView.setText("正在检测刷卡器");
		}
		llSwiperInfo.addView(unpluginView);
	}
	
	/**
	 * Replaces the reader panel with a new list view; mBlueToothListView is reassigned each time,
	 * so refreshAdapter fills the latest one.
	 */
	public void showBluetoothListView(){
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.bluetooth_listview, null);
		mBlueToothListView = (ListView) view.findViewById(R.id.listView);
		llSwiperInfo.addView(view);
	}

	/**
	 * Shown on message 125 after onDetectIcc; the image drawable from the layout is started as an
	 * animation.
	 */
	public void showDetectedIcc() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detected_icc, null);
		ImageView img_anim = (ImageView) unpluginView.findViewById(R.id.img_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable) img_anim.getDrawable();
		animationDrawable.start();
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Shown when detection fails; the help icon opens SwiperDetectHelpActivity, and each display
	 * sends one analytics event.
	 */
	public void showDetectError() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detect_error, null);

		ImageView btn_help = (ImageView) unpluginView.findViewById(R.id.btn_help);
		btn_help.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommonPayConfirmActivity.this,SwiperDetectHelpActivity.class);
				startActivity(intent);
			}
		});
		
		llSwiperInfo.addView(unpluginView);
		sendDetectErrorToGA();
		
	}
	
	/**
	 * Reports the phone's audio setup with each failed detection. Dimensions 1 to 5 hold
	 * current/max volume for the voice-call, system, ring, music and alarm streams, such as "5/7";
	 * 6 and 7 hold model and brand, 8 a fixed version string, 9 the reader short name for
	 * deviceType, and 10 is "0" in auto mode, else "1". The event is category swiper, action
	 * detect, value 100.
	 */
	private void sendDetectErrorToGA() {
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.INFO);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.customDimension(1), mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		easyTracker.set(Fields.customDimension(2), mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
		easyTracker.set(Fields.customDimension(3), mAudioManager.getStreamVolume(AudioManager.STREAM_RING) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		easyTracker.set(Fields.customDimension(4), mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		easyTracker.set(Fields.customDimension(5), mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "/" + mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));

		easyTracker.set(Fields.customDimension(6), Build.MODEL);
		easyTracker.set(Fields.customDimension(7), Build.BRAND);
		easyTracker.set(Fields.customDimension(8), "1.2.1");
		
		easyTracker.set(Fields.customDimension(9), SwipeController.getSwipeShortNameStringForType(this, deviceType));
		if(autoDetect)
			easyTracker.set(Fields.customDimension(10), "0");
		else 
			easyTracker.set(Fields.customDimension(10), "1");
		easyTracker.send(MapBuilder.createEvent("swiper", "detect", "", 100L).build());
		
		
		
	}

	// 等待刷卡动画
	public void showWaitingForSwipe() {
		// Hides the Bluetooth list and shows the swipe prompt. Audio readers get a static layout;
		// Bluetooth readers get a card image sliding 280 px to the right over 2.5 s. The light
		// hint is hidden for CBbposSwiper.
		LogUtil.printInfo(getClass().getSimpleName(), "showWaitingForSwipe");
		if (mBlueToothListView != null) {
			LogUtil.printError(getClass().getSimpleName(), "set mBlueToothListView invisible");
			mBlueToothListView.setVisibility(View.INVISIBLE);
		}
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		LayoutInflater layoutInflater = getLayoutInflater();
		View swipeView;

		if (!isBlueToothSwiper) {
			swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering_ic, null);
		} else {
			swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering, null);
			ImageView img_card = (ImageView) swipeView.findViewById(R.id.img_card);
			img_card.setImageResource(R.drawable.card);
			Animation an = new TranslateAnimation(0, 280, 0, 0);
			an.setDuration(2500);
			// The slide repeats until the view is removed.
			an.setRepeatCount(Animation.INFINITE);
			an.initialize(10, 10, 10, 10);
			img_card.setAnimation(an);
			an.startNow();
		}

		TextView tv_light = (TextView) swipeView.findViewById(R.id.tv_swipe_hint_light);
		llSwiperInfo.addView(swipeView);
		if(adapter instanceof CBbposSwiper){
			tv_light.setVisibility(View.GONE);
		}
		llSwiperInfo.invalidate();

	}

	/**
	 * Shown on message 113 from onTimeout.
	 */
	public void showTimeout() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_timeout, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Shown on message 117: decode errors, interruptions, bad expiry dates and failed record
	 * building all end here.
	 */
	public void showDetectErrorFail() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detect_error_fail, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Opens the password panel in one of three layouts. Audio readers with needInput, outside
	 * balance queries, for merchant 0004000009 and product 0000000000 show name and ID fields with
	 * the PIN field. Bluetooth readers with needInput false show name and ID but hide the PIN
	 * field, their PIN coming from adapter.getPin. Bluetooth with needInput and the same merchant
	 * and product show all three. Other cases show the panel as laid out.
	 */
	public void showBankcardPassword() {
		llSwiperInfo.removeAllViews();
		llPassword.setVisibility(View.VISIBLE);
		//needInput == true ,表示未实例化刷卡器
		if (needInput && !isBlueToothSwiper&&!payInfo.getDoAction().equals("BankCardBalance")&&
				payInfo.getMerchantId().equals("0004000009")&&payInfo.getProductId().equals("0000000000")) { // 普通音频刷卡器
			LogUtil.printInfo("音频");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
			
		} else if(!needInput && isBlueToothSwiper){ // 带键盘蓝牙刷卡器
			LogUtil.printInfo("蓝牙带键盘");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
			findViewById(R.id.et_password).setVisibility(View.GONE);
			findViewById(R.id.tv_password_hint).setVisibility(View.GONE);
			
		} else if(needInput && isBlueToothSwiper&&!payInfo.getDoAction().equals("BankCardBalance")
				&& payInfo.getMerchantId().equals("0004000009")
				&&payInfo.getProductId().equals("0000000000")) {  //不带键盘蓝牙刷卡器
			LogUtil.printInfo("蓝牙不带键盘");
			ll_card_name.setVisibility(View.VISIBLE);
			et_card_iden.setVisibility(View.VISIBLE);
			findViewById(R.id.et_password).setVisibility(View.VISIBLE);
			new KeyboardUtil(this, (EditText)findViewById(R.id.et_password), true);
			findViewById(R.id.tv_password_hint).setVisibility(View.VISIBLE);
		} 
	}
	public void showBankcardPasswordWithPersonInfo(){
		llSwiperInfo.removeAllViews();
		llPassword.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches to the card panel with the masked number and formatted balance, clearing the PIN
	 * field.
	 */
	public void showBankBalance(String tCardId, String amount) {
		llSwiperInfo.removeAllViews();
		llSwiperInfo.setVisibility(View.GONE);
		llPassword.setVisibility(View.GONE);
		llBankCard.setVisibility(View.VISIBLE);
		et_pay_pwd.setText("");
		tv_cardId.setText(tCardId);
		tv_cardBalance.setText(amount);
		
		
	}
	/**
	 * Only logs; the callers in showKeyboard and the keyboard OK button cause no scrolling.
	 */
	private void scrollTo(final int destination){
		LogUtil.printInfo("scroll");
	}
	


	/**
	 * Tears down the popup keyboard: empties the key container, dismisses the popup if showing and
	 * drops the references, so the next showKeyboard builds fresh views.
	 */
	private void clearViews() {
		if (container != null) {
			container.removeAllViews();
		}
		container = null;
		btn_character = null;
		btn_symbol = null;
		viewFilpper = null;
		popView = null;
		if(popup!=null&&popup.isShowing())
			popup.dismiss();
		popup = null;
		System.gc();
	}
	
	
	
	/**
	 * Builds the popup keyboard from popwindow_keyboard and anchors it at the bottom of
	 * linearLayout1. Every key, page switch, shift, clear and OK button shares btn_clickListener,
	 * which tells them apart by id. It always opens on the digit page with keyboardIndex 0. The
	 * flip interval of 600000 ms is ten minutes.
	 */
	private void showKeyboard() {

		scrollTo(100);
		LogUtil.printError("show");
		keyboardIndex = 0;//字母键盘
		
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		
		popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		
		Animation animationIn = AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom);
		viewFilpper.setInAnimation(animationIn);
		viewFilpper.setFlipInterval(600000);
		
		
		popup.setFocusable(true);
	
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		
	
		
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
		viewFilpper.startFlipping();
		
		
		Button btn_pre = (Button)popView.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(btn_clickListener);
		

		
		Button btn_item_next = (Button) popView.findViewById(R.id.btn_next);
		btn_item_next.setOnClickListener(btn_clickListener);
		
		Button btn_finish = (Button) popView.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(btn_clickListener);
		btn_number = (Button) popView.findViewById(R.id.btn_number);
		btn_number.setOnClickListener(btn_clickListener);
		
		btn_character = (Button) popView.findViewById(R.id.btn_character);
		btn_character.setOnClickListener(btn_clickListener);
		btn_symbol = (Button) popView.findViewById(R.id.btn_symbol);
		btn_symbol.setOnClickListener(btn_clickListener);

		container = (LinearLayout) popView.findViewById(R.id.llkeyboard);

		popView.findViewById(R.id.btn_keyboard_ok).setOnClickListener(btn_clickListener);
		
		switchView(0);
		
	}
	/**
	 * Stops discovery, clears the panel and unregisters both receivers, then releases the static
	 * adapter in a posted runnable. That runnable runs after onDestroy returns and checks adapter
	 * again, since the field is shared by every instance.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		LogUtil.printError("onDestroy");
		if (mBtAdapter != null) {
			mBtAdapter.cancelDiscovery();
			mBtAdapter = null;
		}
		try {
			clear();
			unregisterHeadsetPlugReceiver();
			unregisterBlueToothReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (adapter != null) {

			new Handler().post(new Runnable() {

				@Override
				public void run() {
					try{
					if (adapter != null){
						adapter.releaseCSwiper();
						adapter = null;
					}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Chooses the request. For card payments (01) the action becomes JFPalCardPay3 for merchant
	 * 0009000004, else JFPalCardPay. JFPalCardPay for merchants 0017000001, 0002000002 or
	 * 0004000001, and JFPalCardPay3, go to the signing screen through setPersonPay; other
	 * JFPalCardPay orders go through setJfpalCardPay. Anything else is an account payment whose
	 * action and fields the account-pay button set; this branch adds the password and sends.
	 */
	private void sentRequest() {
		if (payInfo.getPayTool().equals("01")) {// 如果是刷卡器刷卡，则走JFPAY 接口
			if (payInfo.getMerchantId().equals("0009000004")) { // 个人缴费
				payInfo.setDoAction("JFPalCardPay3");
			} else {
				payInfo.setDoAction("JFPalCardPay");
			}
		}
		if ((payInfo.getMerchantId().equals("0017000001") 
				||payInfo.getMerchantId().equals("0002000002")
				||payInfo.getMerchantId().equals("0004000001")
				||payInfo.getMerchantId().equals("0002000002"))
				&& "JFPalCardPay".equals(payInfo.getDoAction())) { 
			
			setPersonPay();
		}else{
			if ("JFPalCardPay".equals(payInfo.getDoAction())) { // 银行卡
				setJfpalCardPay();
			} else if ("JFPalCardPay3".equals(payInfo.getDoAction())
					&& payInfo.getMerchantId().equals("0009000004")) {// 个人缴费
				setPersonPay(); // 个人缴费
			} else { // 账户支付
				payInfo.setPwd(et_acc_pay_pwd.getText().toString());
				
				AddHashMap("password", payInfo.getPwd());
				// branchType 2 adds the third-party fields. Here returnUrl is URL-encoded, while
				// the card path sends it as is, and orderAmt is the raw transaction amount rather
				// than MoneyEncoder output.
				if (payInfo.getBranchType() == 2) {
						//第三方进来的支付参数处理
						LogUtil.printInfo(TAG, "第三方进来的支付参数：支付分支-->"+payInfo.getBranchType());
						AddHashMap("branchType", payInfo.getBranchType() + "");
						LogUtil.printInfo(TAG, "第三方进来的支付参数：sdkSing-->"+payInfo.getsParams().getSign());
						AddHashMap("sdksign", payInfo.getsParams().getSign());//防伪签，第三方传递过来
						LogUtil.printInfo(TAG, "第三方进来的支付参数：returnUrl-->"+payInfo.getsParams().getNotifyServer());
						AddHashMap("returnUrl", URLEncoder.encode(payInfo.getsParams().getNotifyServer()));
						LogUtil.printInfo(TAG, "第三方进来的支付参数：partnerId-->"+payInfo.getsParams().getPartnerId());
						AddHashMap("partnerId", payInfo.getsParams().getPartnerId());
						LogUtil.printInfo(TAG, "第三方进来的支付参数：orderAmt-->"+payInfo.getTransactAmount());
						AddHashMap("orderAmt", payInfo.getTransactAmount());
						AddHashMap("subPartnerId", payInfo.getsParams().getSubPartnerId());
				}
				startAction(getResources().getString(R.string.msg_wait_to_pay), false);
			}
		}
	}

	/**
	 * For merchant 0004000009 with product 0000000000, name and ID must pass checkDuoDuoData
	 * before anything is sent.
	 */
	private void setJfpalCardPay() {
		if ( payInfo.getMerchantId().equals("0004000009")
				&& payInfo.getProductId().equals("0000000000")) {
			if (!checkDuoDuoData()) return;
		}
		setJfpalCardPayParams();
	}


	/**
	 * Builds and sends the card payment. The PIN text must be empty or exactly six characters:
	 * four characters give a toast and nothing is sent. The action is then set again from the
	 * merchant id, JFPalCardPay3 for 0009000004.
	 */
	private void setJfpalCardPayParams() {

			int passwordLen=et_pay_pwd.getText().toString().length();
			if (passwordLen != 0&&passwordLen != 6) {
				Toast.makeText(CommonPayConfirmActivity.this,
						getResources().getString(R.string.msg_error_bank_pwd_not_match),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
		if (payInfo.getMerchantId().equals("0009000004")) {
				payInfo.setDoAction("JFPalCardPay3");
		}else {
				payInfo.setDoAction("JFPalCardPay");
		}
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("cardInfo", payInfo.getCardNum());
			// Audio readers always send the password stored in payInfo; Bluetooth readers choose
			// the source by type below.
			if (isBlueToothSwiper) {
				// these device types supply the password themselves instead of the swiper PIN
				if(deviceType==8214||deviceType==8215||
					deviceType==8216||deviceType==8224||deviceType==8229
					||deviceType==8227||deviceType==8217
					||deviceType==8225){
					AddHashMap("cardPassword", payInfo.getCardPwd());
				}else{
					AddHashMap("cardPassword", adapter.getPin());	
				}
			}else{
				AddHashMap("cardPassword", payInfo.getCardPwd());
			}
			// branchType 2 and 3 are both sent as "2", with the third-party fields and the raw
			// amount; other branches send MoneyEncoder.encodeToPost of the amount.
			if(payInfo.getBranchType()==2||payInfo.getBranchType()==3){
				LogUtil.printInfo(TAG, "第三方进来的支付参数：支付分支-->2");
				AddHashMap("branchType", "2");
				LogUtil.printInfo(TAG, "第三方进来的支付参数：sdkSing-->"+payInfo.getsParams().getSign());
				AddHashMap("sdksign", payInfo.getsParams().getSign());
				LogUtil.printInfo(TAG, "第三方进来的支付参数：returnUrl-->"+payInfo.getsParams().getNotifyServer());
				AddHashMap("returnUrl", payInfo.getsParams().getNotifyServer());
				LogUtil.printInfo(TAG, "第三方进来的支付参数：partnerId-->"+payInfo.getsParams().getPartnerId());
				AddHashMap("partnerId", payInfo.getsParams().getPartnerId());
				LogUtil.printInfo(TAG, "第三方进来的支付参数：orderAmt-->"+payInfo.getTransactAmount());
				AddHashMap("orderAmt", payInfo.getTransactAmount());
				AddHashMap("orgOrderNo", payInfo.getsParams().getOrderId());
				AddHashMap("subPartnerId", payInfo.getsParams().getSubPartnerId());
			}else{
				AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
			}


			LogUtil.printInfo(TAG, "第三方进来的支付参数：productId-->"+payInfo.getProductId());
			AddHashMap("productId", payInfo.getProductId());

			AddHashMap("merchantId", payInfo.getMerchantId());

			AddHashMap("orderId", payInfo.getOrderId());
			// parameter names the reader from the adapter's own type, so an adapter must exist
			// when a card payment is built.
			AddHashMap("parameter", SwipeController.getSwipeShortNameForType(
					CommonPayConfirmActivity.this, adapter.getDeviceType()));
			
			if(payInfo.getMerchantId().equals("0004000009")
					&& payInfo.getProductId().equals("0000000000") ){
				// The name is sent with "•" replaced by "·", the same form checkDuoDuoData
				// validated.
				AddHashMap("userName", et_card_name.getText().toString().replace("•", "·"));
				AddHashMap("cardId", et_card_iden.getText().toString());
			}
			startAction(getResources().getString(R.string.msg_wait_to_pay), false);
			return;
		} 

	/**
	 * Checks name and ID, showing one toast and returning false at the first failure. The name
	 * must be non-empty and pass StringUtils.checkChineseName after "•" becomes "·"; a name
	 * containing "·" must be 2 to 15 characters long. The trimmed ID must have exactly 18
	 * characters, so 17 fails.
	 */
	private boolean checkDuoDuoData() {
		if(et_card_name.getText().toString().length()==0){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if(!StringUtils.checkChineseName(et_card_name.getText().toString().replace("•", "·"))){
			Toast.makeText(this,getResources().
					getString(R.string.check_chinese_not_match),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if(et_card_name.getText().toString().replace("•", "·").contains("·")
				&&(et_card_name.getText().toString().length()<2||et_card_name.getText().toString().length()>15)){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(et_card_iden.getText().toString().trim().length()==0){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_identity)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		
		if(et_card_iden.getText().toString().trim().length()!=18){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_identity_right)),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * Same empty-or-six PIN check, then hands the payment to HandSignActivity. On Bluetooth the
	 * cardPassword extra is chosen as in setJfpalCardPayParams; audio readers add no cardPassword
	 * extra. deviceType and payInfo go along, and the outcome returns through onActivityResult
	 * with request code 0.
	 */
	private void setPersonPay() {
		
		int passwordLen=et_pay_pwd.getText().toString().length();
		if (passwordLen != 0&&passwordLen != 6) {
			Toast.makeText(CommonPayConfirmActivity.this,
					getResources().getString(R.string.msg_error_bank_pwd_not_match),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		Intent it = new Intent(CommonPayConfirmActivity.this,
				HandSignActivity.class);
			if (isBlueToothSwiper) {
				if(deviceType==8214||deviceType==8215||
						deviceType==8216||deviceType==8224||deviceType==8229
						||deviceType==8227||deviceType==8217
						||deviceType==8225){
					it.putExtra("cardPassword", payInfo.getCardPwd());						
				}else{
					it.putExtra("cardPassword", adapter.getPin());
				}
			}
		it.putExtra("deviceType", deviceType);
		it.putExtra("payInfo", payInfo);
		startActivityForResult(it, 0);
		return;
	}
	
	/**
	 * Fills the key container with one page. Page 0 labels btn_digital1 to btn_digital10 with the
	 * ten values from OrderEncoder.reOrder in array order and tags each with its value. Page 1
	 * picks upper or lower case from isCapital and tags btn_character1 to 26 with 65 to 90, the
	 * ASCII codes of A to Z. Page 2 tags btn_symbol1 to 10 with 0 to 9. Ids are found by name
	 * through getIdentifier.
	 */
	void switchView(int position) {
		container.removeAllViews();
		if (position == 0) {
			View view = getLayoutInflater()
					.inflate(R.layout.keyboard_digitals, null);
			OrderEncoder re = new OrderEncoder();
			int digital[] = re.reOrder();
			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_digital{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						this.getPackageName());
				Button btn_digital = (Button) view.findViewById(id);
				btn_digital.setText(Integer.toString(digital[i]));
				btn_digital.setTag(digital[i]);
				btn_digital.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		} else if (position == 1) {
			View view;
			if (isCapital) {
				view = getLayoutInflater().inflate(
						R.layout.keyboard_character_capital, null);
			} else {
				view = getLayoutInflater().inflate(R.layout.keyboard_character,
						null);
			}
			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			Button btn_shift = (Button) view.findViewById(R.id.btn_shift);
			btn_shift.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 26; i++) {
				String btnStr = MessageFormat.format("btn_character{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						this.getPackageName());
				Button btn_character = (Button) view.findViewById(id);
				btn_character.setTag(i + 65);
				btn_character.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		} else {
			View view = getLayoutInflater().inflate(R.layout.keyboard_symbol,
					null);
			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; i++) {
				String btnStr = MessageFormat.format("btn_symbol{0}",
						Integer.toString(i + 1));
				int id = getResources().getIdentifier(btnStr, "id",
						this.getPackageName());
				Button btn_symbol = (Button) view.findViewById(id);
				btn_symbol.setTag(i);
				btn_symbol.setOnClickListener(btn_clickListener);
			}
			container.addView(view);
		}
	}

	@Override
	protected void onPause() {
		LogUtil.printInfo("onPause");
	super.onPause();
	}

	/**
	 * One-button prompt to switch the Bluetooth reader on; OK only dismisses it.
	 */
	public void showDetectNoBlueToothDialog() {
		LogUtil.printError("MSG_SWIPER_DETECT_NO_BLUEBOOTH");
		new AlertDialog.Builder(this)
				.setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon)
				.setMessage("请检查蓝牙刷卡器是否已经打开!")
				.setPositiveButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();

	}

	/**
	 * Starts a swipe on a new thread, branching on deviceType as message 114 left it. Types
	 * outside the long list, which among initDevice's types are 8196, 8200 and 8214, use the
	 * blocking startCSwiperEx and report with message 115; listed types start asynchronously and
	 * report through the listener. Every path takes the log number from CryptoUtils, stores it in
	 * payInfo and clears the update flag before starting.
	 */
	private void swiperCard() throws Exception {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					if (deviceType != 8193
							&& deviceType != 8197
							&& deviceType != 8198
							&& deviceType != 8209
							&& deviceType != 8199
							&& deviceType != 8201
							&& deviceType != 8208
							&& deviceType != 8226
							&& deviceType != 8228
							&& deviceType != 8210
							&& deviceType != 8216
							&& deviceType != 8212
							&& deviceType != 8213
							&& deviceType != 8215
							&& deviceType != 8217
							&& deviceType != 8224
							&& deviceType != 8229
							&& deviceType != 8227
							&& deviceType != 8225) {
						// 其他刷卡器：同步刷卡，直接返回卡号结果
						byte[] random = Util.HexToBin(CryptoUtils.getInstance()
								.getTransLogNo());
						// The log number is hex text decoded to bytes for the reader; this loop
						// only logs them.
						for(int i = 0; i < random.length; i++){
							LogUtil.printInfo(Integer.toHexString(random[i]));
						}
						CryptoUtils.getInstance().setTransLogUpdate(false);
						LogUtil.printError(CryptoUtils.getInstance().getTransLogNo());
						payInfo.setTransLogNo(CryptoUtils.getInstance()
								.getTransLogNo());

						// 11：提示请刷卡
						updateUI.sendMessage(updateUI.obtainMessage(
								11, getResources().getString(
										R.string.hint_msg_please_swiper)));
						String result;
						// Balance queries pass "000" as the amount; payments pass the real amount
						// in the reader's format.
						if (payInfo.getDoAction().equals("BankCardBalance")) {
							result = adapter.startCSwiperEx(random, payInfo
									.getOrderId().getBytes(), "000");
						} else {
							LogUtil.printInfo("money:=" + MoneyEncoder.encodeForSwiper(payInfo.getRealAmt()));
							result = adapter.startCSwiperEx(random, payInfo
									.getOrderId().getBytes(), MoneyEncoder
									.encodeForSwiper(payInfo.getRealAmt()));
						}
						// A blank result sends no message, leaving the prompt up. Otherwise pay
						// tool 01 switches the action to JFPalCardPay, and the card data gets
						// prefix FD for 8196 or FE otherwise before 115 is sent.
						if (!StringUtil.isBlank(result)) {
							LogUtil.printInfo("刷卡成功");
							if (payInfo.getPayTool().equals("01")) {
								payInfo.setDoAction("JFPalCardPay");
							}
							if(deviceType == 8196){
								payInfo.setCardNum("FD" + result);
							}
							else{
								payInfo.setCardNum("FE" + result);
							}
							// 115：已取得卡号
							updateUI.sendMessage(updateUI.obtainMessage(
									115, "成功"));
						}
						return;
					}

					// statusEx is the mode value for most asynchronous starts; 8210 and 8216 pass
					// 0 instead.
					int statusEx = 3;

					String transLogNo = CryptoUtils.getInstance()
							.getTransLogNo();

					byte[] random = Util.HexToBin(transLogNo);
					for(int i = 0; i < random.length; i++){
						LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
					}

					CryptoUtils.getInstance().setTransLogUpdate(false);

					payInfo.setTransLogNo(transLogNo);


					// 8212, 8215, 8225 and 8213 set the amount first, from payInfo's real amount,
					// with transaction type INQUIRY for balance and GOODS otherwise; an empty
					// encoded amount becomes "0". Their start call ends with 40, while most later
					// types use 60.
					if (deviceType == 8212 || deviceType == 8215) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("payInfo.getOrderId()" + payInfo.getOrderId());
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8225) {
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8213) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 40);
					} else if (deviceType == 8226) {
						// 8226 and 8229 use setAmountForSZ with CTransType QUERY or TRADE; 8226
						// takes the real amount and 8229 the transaction amount.
						LogUtil.printInfo("神州mpos刷卡器", "setAmount,订单号为:" + payInfo.getOrderId());
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForSZ("0", "amount", "156", CTransType.QUERY);
						} else {
							adapter.setAmountForSZ(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", CTransType.TRADE);
						}

						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8210) {
						// 8210 and 8216 pass mode 0 and convert the order id with
						// ISOUtils.hex2byte instead of taking its text bytes.
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
						adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
					} else if (deviceType == 8224) {
						// 8224 uses setAmountForDL with the other library's CTransType, and the
						// transaction amount rather than the real amount.
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForDL("0", "amount", "156", com.dynamicode.p27.lib.jifu.CTransType.QUERY);
						} else {
							adapter.setAmountForDL(strAmount.equals("") ? "0" : strAmount, "amount", "156", com.dynamicode.p27.lib.jifu.CTransType.TRADE);
						}
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8227) {
						// 8227 and 8228 pass numeric transaction types, the lower one for balance,
						// and send the log number as text bytes instead of the decoded random
						// bytes.
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", 0x20000201);
						} else {
							adapter.setAmount(strAmount.equals("") ? "0" : strAmount, "amount", "156", 0x20000202);
						}
						adapter.startCSwiper(statusEx, transLogNo.getBytes(), payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8228) {
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", 0x20000201);
						} else {
							adapter.setAmount(strAmount.equals("") ? "0" : strAmount, "amount", "156", 0x20000202);
						}
						adapter.startCSwiper(statusEx, transLogNo.getBytes(), payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8229) {
						String strAmount = MoneyEncoder.encodeToIcc(payInfo.getTransactAmount());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmountForSZ("0", "amount", "156", CTransType.QUERY);
						} else {
							adapter.setAmountForSZ(strAmount.equals("") ? "0" : strAmount, "amount", "156", CTransType.TRADE);
						}
						adapter.startCSwiper(statusEx, random, payInfo.getOrderId().getBytes(), 60);
					} else if (deviceType == 8216) {
						LogUtil.printInfo("swiperCard->deviceType=" + deviceType);
						String strAmount1 = MoneyEncoder.encodeToIcc(payInfo.getRealAmt());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "amount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(strAmount1.equals("") ? "0" : strAmount1, "amount", "156", QPOSService.TransactionType.GOODS);
						}
						LogUtil.printInfo("orderID=>" + payInfo.getOrderId());
						adapter.startCSwiper(0, random, ISOUtils.hex2byte(payInfo.getOrderId()), 60);
					} else if (deviceType == 8197) {
						// 8197 and 8208 stop any running swipe first and pass order id and random
						// bytes as lower-case hex from byteArray2HexString; 8208 also receives
						// payInfo.
						adapter.stopCSwiper();
						adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random));
					} else if (deviceType == 8198) {
						// 设置金额
						LogUtil.printError(TAG + "IZ刷卡器", "设置金额");
						// 8198 and 8199 start before setting the amount, the reverse of the types
						// above, and pass it as cashbackAmount. 8198 sends an empty balance amount
						// and the raw log number; 8199 sends "0" and hex random.
						adapter.startCSwiper(CryptoUtils.getInstance().getTransLogNo(), payInfo.getOrderId());
						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
						}
					}
					else if (deviceType == 8199) {
						adapter.startCSwiper(payInfo.getOrderId(),byteArray2HexString(random));

						if ("BankCardBalance".equals(payInfo.getDoAction())) {
							adapter.setAmount("0", "cashbackAmount", "156", QPOSService.TransactionType.INQUIRY);
						} else {
							adapter.setAmount(MoneyEncoder.encodeToIcc(payInfo.getTransactAmount()), "cashbackAmount", "156", QPOSService.TransactionType.GOODS);
						}
					} else if (deviceType == 8208){
						adapter.stopCSwiper();
						adapter.startCSwiper(byteArray2HexString(payInfo.getOrderId().getBytes()), byteArray2HexString(random),payInfo);
					} else if (deviceType == 8193
							|| deviceType == 8209
							|| deviceType == 8217
							|| deviceType == 8201) {
						// 8193, 8201, 8209 and 8217 receive a TransactionInfo built from the
						// current time: "yyyyMMdd HHmmss" is split at the space, the date part
						// loses its first two characters to become yyMMdd, and the time stays
						// HHmmss. Currency is "0156" and type "00".
						SimpleDateFormat myFmt = new SimpleDateFormat(
								"yyyyMMdd HHmmss");
						String[] date = myFmt.format(new Date()).split(
								" ");
						TransactionInfo ti = new TransactionInfo();
						TransactionDateTime dt = new TransactionDateTime();

						String ds = date[0].substring(2);
						LogUtil.printInfo(getClass().getSimpleName(),
								"dateTimeStr:" + ds);
						dt.setDateTime(ds);

						TransationTime tt = new TransationTime();

						String ts = date[1];
						LogUtil.printInfo(getClass().getSimpleName(),
								"timeStr:" + ts);
						tt.setTime(ts);

						TransationCurrencyCode tcc = new TransationCurrencyCode();
						tcc.setCode("0156");

						TransationType ttyp = new TransationType();
						ttyp.setType("00");

						ti.setDateTime(dt);
						ti.setCurrencyCode(tcc);
						ti.setTime(tt);
						ti.setType(ttyp);
						// 刷卡功能标志位
						String tmp = "11100111";
						int functionAvailable = Util
								.binaryStr2Byte(tmp);
						// 8209 takes the real amount and the other three the transaction amount;
						// balance queries send "0".
						String strAmount="";

						if (deviceType == 8193 || deviceType == 8217 || deviceType == 8201) {
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								strAmount = "0";
							} else {
								strAmount = MoneyEncoder
										.encodeToIcc(payInfo.getTransactAmount());
							}
						} else if (deviceType == 8209) {
							if ("BankCardBalance".equals(payInfo.getDoAction())) {
								strAmount = "0";
							} else {
								strAmount = MoneyEncoder.encodeToIcc(payInfo
										.getRealAmt());
							}
						}
						// The Bluetooth pair 8209 and 8217 is reset before starting; 8193 and 8201
						// start directly.
						if (deviceType == 8209
								|| deviceType == 8217) {
							adapter.resetCSwiper();
							adapter.startCSwiper(functionAvailable,
									random, strAmount, payInfo
											.getOrderId().getBytes(),
									40, ti);
						} else {
							adapter.startCSwiper(functionAvailable,
									random, strAmount, payInfo
											.getOrderId().getBytes(),
									40, ti);
						}
					} else {
						adapter.startCSwiper(statusEx, random, payInfo
								.getOrderId().getBytes(), 40);
					}
					return;
				}
			}
		}).start();
	}


	/**
	 * Stops the current swipe without releasing the adapter; errors are only logged.
	 */
	private void disconnectSwiper() {
		LogUtil.printInfo("disconnectSwiper");
		try {
			if (adapter != null) {
				adapter.stopCSwiper();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Creates the swiper adapter for the given device type and connects it.
     */
    public void connectSwiper(int deviceType) {
        // The parameter hides the deviceType field, so only swiperType changes here; deviceType is
        // refreshed when message 114 reads it from the new adapter.
        swiperType = deviceType;
        // The old adapter is released before it is replaced, except for 8200, which keeps it and
        // reconnects over Bluetooth.
        if (adapter != null) {
            if (deviceType != 8200) {
                adapter.releaseCSwiper();
            }
        }
        switch (deviceType) {
            case 8193:
                adapter = new CItronSwiper(CommonPayConfirmActivity.this, CommandType.F2FTYPE, listener,
                        8193);
                break;
            // 8196 is built in F2F mode here, while initDevice builds it in FSK mode.
            case 8196:
                adapter = new CItronSwiper(CommonPayConfirmActivity.this, CommandType.F2FTYPE, listener,
                        8196);
                break;
            case 8200:// 蓝牙
                if (mbluetoothDevice != null) connectBlueTooth(mbluetoothDevice.getAddress());
                return;
            case 8201:

                adapter = new CItronSwiper(CommonPayConfirmActivity.this, CommandType.F2FTYPE, listener,
                        8201);
                break;

            case 8198:// DSPREAD
                adapter = new CDspreadSwiper(CommonPayConfirmActivity.this, listener, new Handler(Looper.myLooper()));
                break;
            case 8208:// 湘元
                adapter = new CXiangyuanSwiper(CommonPayConfirmActivity.this, listener, new Handler(Looper.myLooper()));
                break;
            case 8199:// 新大陆
                adapter = new CNewlandSwiper(CommonPayConfirmActivity.this, listener);
                break;

            case 8197:
                adapter = new CBbposSwiper(CommonPayConfirmActivity.this, listener);
                break;

            // 8209 connects to the address of the device tapped earlier and returns, skipping
            // connectCSwiper.
            case 8209:
                adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
                posType = POS_TYPE.BLUETOOTH;
                connectBlueTooth(mbluetoothDevice.getAddress());
                return;

            // Every other type, including Bluetooth ones other than 8200 and 8209, falls back to
            // CDspreadSwiper.
            default:
                adapter = new CDspreadSwiper(CommonPayConfirmActivity.this, listener, new Handler(Looper.myLooper()));
                break;
        }
        if (adapter != null) {
            adapter.connectCSwiper();
        }
    }


    /**
     * Lower-case hex, two characters per byte. Adding 0x100 forces three digits so dropping the
     * first keeps a leading zero: byte 0x0A gives 10+256=266, "10a", then "0a"; byte -1 gives
     * 255+256=511, "1ff", then "ff". The result is also logged.
     */
    private String byteArray2HexString(byte[] poBytes) {
        StringBuilder sb = new StringBuilder(poBytes.length);
        String sTmp;
        for (byte poByte : poBytes) {
            sTmp = Integer.toString((poByte & 0xFF) + 0x100, 16);
            sb.append(sTmp.substring(1));
        }
        LogUtil.printInfo("random:" + sb.toString());
        return sb.toString();
    }

    /**
     * Upper-case counterpart built from HEXES; returns null for null input. Most IC record
     * prefixes use it.
     */
    private static String byteArray2Hex(byte[] raw) {
        if (raw != null) {
            final StringBuilder hex = new StringBuilder(2 * raw.length);
            for (final byte b : raw) {
                hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
            }
            return hex.toString();
        } else {
            return null;
        }
    }


    /**
     * Handles a failed reply. The message shows as an alert for card payments and balance queries,
     * as a toast otherwise. IC write-back runs on another thread with the failed reply, and clones
     * of reply and payInfo are kept for onICResponse. Audio flows other than card payment and
     * balance close with result 131; the SDK callback gets the reply when one is registered.
     */
    @Override
    public void onError(final IpayXMLData mEXMLData, String errorCode, final String errorMsg) {
        LogUtil.printError("errorCode:" + errorCode + " errorMsg:" + errorMsg);
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                if (payInfo.getDoAction().equals("JFPalCardPay") || payInfo.getDoAction().equals("BankCardBalance")) {
                    CommonPayConfirmActivity.this.showAlertDialog(errorMsg);
                } else {
                    CommonPayConfirmActivity.this.showToast(errorMsg);
                }
                Looper.myLooper().quitSafely(); // both post to the UI thread, so this looper has nothing to run
                Looper.loop();
            }
        }.start();

        new Thread() {
            @Override
            public void run() {
                writeDataBackToIC(adapter, deviceType, mEXMLData);
            }
        }.start();

        // 将当前的信息保存
        saved_mEXMLData = (IpayXMLData) mEXMLData.clone();
        saved_payInfo = (PayInfo) payInfo.clone();
        LogUtil.printInfo(getClass().getSimpleName(), "onError commomPayComfirmActivirty");
        if (posType != POS_TYPE.BLUETOOTH && payInfo.getDoAction().equals("JFPalCardPay") == false && payInfo.getDoAction().equals("BankCardBalance") == false) {
            this.setResult(131);
            CommonPayConfirmActivity.this.finish();
        }
        JfpalApplication jfpalApplication = (JfpalApplication) getApplication();

        if (jfpalApplication.getCallbackContext() != null) {
            sendSDKResult(mEXMLData);
        }
    }


    /**
     * Dispatches a completed reply; any result value other than "0000" goes to onError. On
     * success, card payments (01) first start IC write-back with cloned copies. Then doAction
     * decides: GetMobileMac starts the countdown, BankCardBalance shows the balance,
     * SearchContactsPerson opens the contacts list, QueryHoldCardPerson fills in cardholder
     * details, and payments open PaySuccessActivity, notify a partner or show the success dialog.
     */
    @Override
    protected void handleResult(IpayXMLData mEXMLData) {
        LogUtil.printInfo("CommonPayConfirm handleResult");
        if (this.mEXMLData.getResultValue().equals("0000") == false) {
            this.onError(mEXMLData, mEXMLData.getResultValue(), mEXMLData.getResultMessage());
        } else {// 返回成功后判断后续的操作
            this.mEXMLData = mEXMLData;
            if (this.payInfo.getPayTool().equals("01")) { //IC写回
                LogUtil.printInfo("支付方式为刷卡支付-->IC 回写");
                saved_mEXMLData = (IpayXMLData) this.mEXMLData.clone();
                saved_payInfo = (PayInfo) this.payInfo.clone();
                this.writeDataBackToIC(adapter, deviceType, saved_mEXMLData);
            }
            if (payInfo.getDoAction().equals("GetMobileMac")) {//获取短信验证码
                LogUtil.printInfo("action->GetMobileMac:账户支付获取短信验证码成功");
                haveGetValidate = true;
                getMobileMacSuccess();
            } else if (payInfo.getDoAction().equals("BankCardBalance")) {//余额查询
                LogUtil.printInfo("action->BankCardBalance:余额查询成功");
                haveGetValidate = false;
                showBankBalance(cardIdStr, MoneyEncoder.decodeFormat(mEXMLData.getBalanceValue()));
            } else if (payInfo.getDoAction().equals("SearchContactsPerson")) {//查询联系人
                LogUtil.printInfo("action->SearchContactsPerson:查询联系人成功");
                haveGetValidate = false;
                if (mEXMLData.getJSONData() != null) {
                    Intent intent = new Intent(this, TransferContactsHistory.class);
                    intent.putExtra("contactsList", mEXMLData.getJSONData());
                    startActivityForResult(intent, 0);
                }
            } else if (payInfo.getDoAction().equals("QueryHoldCardPerson")//持卡人信息查询
                    && payInfo.getMerchantId().equals("0004000009")
                    && payInfo.getProductId().equals("0000000000")) {
                LogUtil.printInfo("action->QueryHoldCardPerson:查询持卡人信息成功");
                haveGetValidate = false;
                // printInfo holds "name|ID"; the -1 limit keeps an empty trailing part, so "A|"
                // yields "A" and "" and s[1] always exists once "|" is present.
                if (mEXMLData.getPrintInfo() != null && mEXMLData.getPrintInfo().contains("|")) {
                    String[] s = mEXMLData.getPrintInfo().split("\\|", -1);
                    et_card_name.setText(s[0]);
                    et_card_iden.setText(s[1]);
                }
                // needInput becomes false only for Bluetooth readers outside the listed set, which
                // makes showBankcardPassword hide the PIN field.
                if (isBlueToothSwiper) {
                    if (deviceType == 8214 || deviceType == 8215 ||
                            deviceType == 8216 || deviceType == 8217 ||
                            deviceType == 8224 || deviceType == 8229 ||
                            deviceType == 8227 || deviceType == 8225) {
                        needInput = true;
                    } else {
                        needInput = false;
                    }
                } else {
                    needInput = true;
                }
                showBankcardPassword();
            } else if (payInfo.getDoAction().equals("JFPalCardPay")//个人付款刷卡支付
                    && payInfo.getMerchantId().equals("0002000002")) {
                LogUtil.printInfo("action->JFPalCardPay:个人付款刷卡支付成功");
                haveGetValidate = false;
                sendPrintInfoToScheme(mEXMLData.getPrintInfo());
                // Only 8196 parses the slip into payInfo and prints it on the reader.
                if (deviceType == 8196 && !org.apache.commons.lang.StringUtils.isBlank(mEXMLData.getPrintInfo())) {
                    parseSalesSlipe(mEXMLData.getPrintInfo());
                    adapter.printData(mEXMLData.getPrintInfo());
                }
                Intent it = new Intent(this, PaySuccessActivity.class);
                it.putExtra("payInfo", payInfo);
                startActivityForResult(it, 0);
            } else if ((payInfo.getDoAction().equals("JFPalCardPay")//个人付款刷卡支付
                    || payInfo.getDoAction().equals("JFPalAcctPay"))
                    && payInfo.getMerchantId().equals("0009000009")) {//第三方支付
                LogUtil.printInfo("action->JFPalCardPay或者JFPalAcctPay:第三方支付成功");
                haveGetValidate = false;
                schemePaySuccess(mEXMLData);
            } else {
                haveGetValidate = false;
                accountPaySuccess();
            }
        }
    }

    /**
     * Reports the reply to the SDK callback when one is registered, then shows the success dialog.
     */
    private void accountPaySuccess() {
        JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
        if (jfpalApplication.getCallbackContext() != null) {
            sendSDKResult(mEXMLData);
        }
        showPaySuccessDialog();
    }

    /**
     * OK sets result 129, stores needFlush true in settings with a synchronous commit, unregisters
     * the headset receiver and closes.
     */
    private void showPaySuccessDialog() {
        new AlertDialog.Builder(CommonPayConfirmActivity.this).setTitle(R.string.hint_info)
                .setIcon(R.drawable.icon_success).setMessage(R.string.msg_success_pay)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        CommonPayConfirmActivity.this.setResult(129);
                        CommonPayConfirmActivity.this.mSettings.edit().putBoolean("needFlush", true).commit();
                        CommonPayConfirmActivity.this.unregisterHeadsetPlugReceiver();
                        CommonPayConfirmActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Starts the 40-tick countdown: mCount goes to 0 and the first timer thread starts; each tick
     * then starts the next.
     */
    private void getMobileMacSuccess() {
        btn_get_validate_code.setEnabled(false);
        et_validate_code.requestFocus();
        mCount = 0;
        isRunningWait = true;
        waitThread = new Thread(new waitThread());
        waitThread.start();
    }

    /**
     * branchType 2 shows a dialog without buttons and, 2000 ms later, dismisses it and calls
     * notifyPartner; branchType 3 shows the normal success dialog; other values do nothing.
     */
    private void schemePaySuccess(final IpayXMLData mapDataBack) {
        int payBranch = payInfo.getBranchType();
        LogUtil.printInfo("第三方支付成功!！payBranch-->" + payBranch);
        switch (payBranch) {
            case 2:
                LogUtil.printInfo("第三方支付成功！");
                showPaySuccessNoBtn();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CommonPayConfirmActivity.this.paySuccessDialog.dismiss();
                        notifyPartner(mapDataBack);
                    }
                }, 2000);
                break;
            case 3:
                LogUtil.printInfo("扫码支付成功！");
                showPaySuccessDialog();
                break;
        }
    }

    private void showPaySuccessNoBtn() {
        paySuccessDialog = new AlertDialog.Builder(CommonPayConfirmActivity.this).setMessage(R.string.msg_success_pay).show();
    }

    /**
     * Builds the partner callback URL from the third-party params plus the reply's log number and
     * amount with status success, then returns it to the caller as the url extra with result 133.
     */
    private void notifyPartner(IpayXMLData mapDataBack) {
        String url = payInfo.getsParams().getNotifyUrl() + "?partnerId=" + payInfo.getsParams().getPartnerId()
                + "&orderId=" + payInfo.getsParams().getOrderId() + "&subpartnerId=" + payInfo.getsParams().getSubPartnerId()
                + "&transLogNo=" + mapDataBack.getTransLogNo() + "&amount=" + mapDataBack.getRealAmt()
                + "&status=success" + "&params=" + payInfo.getsParams().getParams() + "&sign=a9baef79650c46e37ef4d8d7a331ca5c";
        // Signed as RequestString signs a request: the digest of the text, with the placeholder in the sign's place, replaces the placeholder.
        url = url.replace("a9baef79650c46e37ef4d8d7a331ca5c", CryptoUtils.getInstance().EncodeDigest(URLEncoder.encode(URLDecoder.decode(url)).getBytes()));
        Intent intent = getIntent();
        intent.putExtra("url", url);
        LogUtil.printInfo(TAG, "支付成功：" + url);
        CommonPayConfirmActivity.this.setResult(133, intent);
        CommonPayConfirmActivity.this.finish();
    }

    /**
     * Offers linking an account for codes. When wx_agents_code is "0", BundWxActivity opens with
     * bundFlag "1"; otherwise a toast points to SMS verification. Both buttons close the dialog.
     */
    private void showMyDialog(final Context context) {
        final BandWxNotice bandWxNotice = new BandWxNotice(context, R.style.dialog);
        bandWxNotice.show();
        bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bandWxNotice.dismiss();
            }
        });
        bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mSettings.getString("wx_agents_code", "").equals("0")) {
                    Intent intentbind = new Intent(CommonPayConfirmActivity.this, BundWxActivity.class);
                    intentbind.putExtra("bundFlag", "1");
                    startActivityForResult(intentbind, 0);
                    bandWxNotice.dismiss();
                } else {
                    bandWxNotice.dismiss();
                    Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads a comma-separated slip. The first two characters of each entry are a marker; only "00"
     * and "11" entries are read, splitting the rest at spaces into a label (first word) and value
     * (last word). For "00交易流水号 123" the label sets systemId to "123"; 日期 and 时间 set slip date and
     * time. An entry shorter than two characters throws, and the catch stops parsing with earlier
     * fields kept.
     */
    private void parseSalesSlipe(String str) {
        try {
            if (str == null) {
                return;
            }
            String[] slipeArr = str.split(",");
            for (String s : slipeArr) {
                String strCon1 = s.substring(0, 2);
                String strCon2 = s.substring(2, s.length());
                if (strCon1.equals("00") || strCon1.equals("11")) {
                    String[] strName = strCon2.split(" ");
                    if (strName[0].equals("交易流水号")) {
                        LogUtil.printInfo(strName[strName.length - 1]);
                        payInfo.setSystemId(strName[strName.length - 1]);
                    } else if (strName[0].equals("日期")) {
                        LogUtil.printInfo(strName[strName.length - 1]);
                        payInfo.setDateSlip(strName[strName.length - 1]);
                    } else if (strName[0].equals("时间")) {
                        LogUtil.printInfo(strName[strName.length - 1]);
                        payInfo.setTimeSlip(strName[strName.length - 1]);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false without an adapter; otherwise returns the adapter's own connect result.
     */
    private boolean connectBlueTooth(String bluettoothAddress) {
        if (adapter == null) {
            return false;
        }
        LogUtil.printInfo(this.getClass().getSimpleName(), "connectBlueTooth: " + bluettoothAddress);
        boolean ret = adapter.connectBlueToothCSwiper(bluettoothAddress);
        LogUtil.printInfo("当前的刷卡器类型是-->" + this.adapter.getClass().getSimpleName());
        return ret;
    }


    /**
     * Without a Bluetooth adapter the activity shows a toast and finishes. Otherwise it turns the
     * radio on if needed, registers mBluetoothReceiver for found, finished and state-changed
     * events, and starts discovery. enable returns before the radio is on, so the second check may
     * still see it off and waits 500 ms; if discovery cannot start yet, the receiver's
     * state-changed branch starts it.
     */
    private void initBlueTooth() {
        Log.i(TAG, "initBlueTooth");
        mBtAdapter = null;
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null) {
            Toast.makeText(this, "很遗憾，您的手机不支持蓝牙！", Toast.LENGTH_SHORT).show();
            this.finish();
            return;
        }
        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();
        }

        IntentFilter localIntentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        localIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        localIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        this.registerReceiver(mBluetoothReceiver, localIntentFilter);

        if (!mBtAdapter.isEnabled()) {
            mBtAdapter.enable();


            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mBtAdapter.startDiscovery();

    }


    /**
     * Makes the five-argument start call used by the Bluetooth types in message 404: terminal time
     * as yyyyMMddHHmmss, the trimmed log number and order id, 0 and 30. As in swiperCard, the log
     * number is stored in payInfo and the update flag cleared; the decoded random bytes are only
     * logged.
     */
    private void swiperCardPin() {

        LogUtil.printInfo(TAG,"**********swiperCardPin*******");

        byte[] random = Util.HexToBin(CryptoUtils.getInstance().getTransLogNo());

        // 得到当前的terminalTime
        terminalTime = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());

        for (int i = 0; i < random.length; i++) {
            LogUtil.printInfo("random=" + Integer.toHexString(random[i]));
        }
        CryptoUtils.getInstance().setTransLogUpdate(false);
        payInfo.setTransLogNo(CryptoUtils.getInstance().getTransLogNo());
        LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());
        String transLogNo = CryptoUtils.getInstance().getTransLogNo();
        String orderId = payInfo.getOrderId();
        LogUtil.printInfo(transLogNo);
        LogUtil.printInfo(orderId);
        if (adapter != null) {
            adapter.startCSwiper(terminalTime, transLogNo.trim(), orderId.trim(), 0, 30);
        }
        LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());
        LogUtil.printInfo("terminalTime=" + terminalTime);
    }


    /**
     * ISmsReceiver callback, active after registerSMSBroadcastReceiver; the received code fills
     * the verification field.
     */
    @Override
    public void onAuthCodeResult(String message) {
        et_validate_code.setText(message);
    }


    /**
     * Launches the launcher activity of the package named in the ComponentName as a new task.
     */
    public void intentToWx() {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivityForResult(intent, 0);
    }

    /**
     * Back clears the reader panel and finishes before the key is passed on, so super's back
     * handling runs on an activity that is already finishing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.clear();
            this.finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener for the page buttons and every popup key, dispatched by view id. Each click
     * first hides the soft keyboard. Ids not matched by the branches fall through to the last
     * branch and are treated as keyboard keys.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            View view = CommonPayConfirmActivity.this
                    .getWindow().peekDecorView();
            if (null != view && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // The contacts lookup first stops an 8214 reader, then requests SearchContactsPerson;
            // handleResult opens TransferContactsHistory with the returned list.
            if (v.getId() == R.id.iv_super_pay_contacts) {
                if (deviceType == 8214) {
                    adapter.stopCSwiper();
                }
                payInfo.setDoAction("SearchContactsPerson");
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                startAction(getResources().getString(R.string.msg_wait_to_load), true);
            } else if (v.getId() == R.id.et_pay_pwd) {
                // 点击密码输入框不做处理
            } else if (v.getId() == R.id.btn_reswipe) {
                LogUtil.printInfo("继续查询余额");

                // Reswipe posts the restart: Bluetooth readers other than 8214 and 8200 resend
                // 114, which calls swiperCard; those two get 404 and a reset; audio readers
                // reconnect swiperType.
                clear();
                new Handler().post(new Runnable() {
                    public void run() {
                        if (isBlueToothSwiper) {
                            LogUtil.printInfo("继续查询余额->isBlueToothSwiper:" + isBlueToothSwiper);
                            if (deviceType != 8214 && deviceType != 8200) {
                                updateUI.sendMessage(updateUI.obtainMessage(
                                        114, null));
                            } else {
                                updateUI.sendMessage(updateUI.obtainMessage(
                                        404, null));
                                adapter.resetCSwiper();
                            }
                        } else {
                            LogUtil.printInfo("继续查询余额->isBlueToothSwiper:" + isBlueToothSwiper);
                            connectSwiper(swiperType);
                        }
                    }
                });
            } else if (v.getId() == R.id.btn_repay) {
                unregisterHeadsetPlugReceiver();
                adapter.stopCSwiper();
                finish();
            } else if (v.getId() == R.id.btn_wx_get_validate_code) {
                // This code path runs only when wx_user_code is "0"; otherwise the linking dialog
                // appears. Its appType differs from the SMS button for pay tools 02 and 03.
                String wxUserCode = mSettings.getString("wx_user_code", "");
                if (wxUserCode.equals("0")) {
                    payInfo.setDoAction("GetMobileMac");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    if ("01".equals(payInfo.getPayTool())) {
                        payInfo.setSysType("JFPalCardPay");
                        AddHashMap("appType", "JFPalCardPay");
                    } else if ("02".equals(payInfo.getPayTool())) {
                        payInfo.setSysType("wxAcctPay");
                        AddHashMap("appType", "wxAcctPay");
                    } else if ("03".equals(payInfo.getPayTool())) {
                        payInfo.setSysType("wxAcctPay");
                        AddHashMap("appType", "wxAcctPay");
                    } else if ("04".equals(payInfo.getPayTool())) {
                        payInfo.setSysType("PrepaidPay");
                        AddHashMap("appType", "PrepaidPay");
                    }
                    AddHashMap("orderId", payInfo.getOrderId());
                    startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
                }else{
                    showMyDialog(context);
                }
            } else if (v.getId() == R.id.btn_get_validate_code) {
                // registerSMSBroadcastReceiver lets onAuthCodeResult fill in the code; appType
                // follows the pay tool, with 02 and 03 both JFPalAcctPay.
                payInfo.setDoAction("GetMobileMac");
                registerSMSBroadcastReceiver();
                AddHashMap("mobileNo", payInfo.getPhoneNum());
                if ("01".equals(payInfo.getPayTool())) {
                    payInfo.setSysType("JFPalCardPay");
                    AddHashMap("appType", "JFPalCardPay");
                }
                else if ("02".equals(payInfo.getPayTool())) {
                    payInfo.setSysType("JFPalAcctPay");
                    AddHashMap("appType", "JFPalAcctPay");
                }
                else if ("03".equals(payInfo.getPayTool())) {
                    payInfo.setSysType("JFPalAcctPay");
                    AddHashMap("appType", "JFPalAcctPay");
                }
                else if ("04".equals(payInfo.getPayTool())){
                    payInfo.setSysType("PrepaidPay");
                    AddHashMap("appType", "PrepaidPay");
                }
                AddHashMap("orderId", payInfo.getOrderId());
                startAction(getResources().getString(R.string.msg_wait_to_get_code), false);
            } else if (v.getId() == R.id.btn_account_pay) {
                // 点击快捷支付按钮支付
                if (ll_account_pay.isShown()) {
                    // While the account form is visible, paying needs a password, a code and a
                    // successful GetMobileMac first (haveGetValidate); each check that fails shows
                    // a toast and stops.
                    int len = et_acc_pay_pwd.getText().toString().length();
                    if (len == 0) {
                        Toast.makeText(CommonPayConfirmActivity.this, getResources().getString(R.string.msg_error_password_is_null), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int l = et_validate_code.getText().toString().length();
                    if (l == 0) {
                        Toast.makeText(CommonPayConfirmActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
                                getResources().getString(R.string.hint_validate_code)), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!haveGetValidate) {
                        Toast.makeText(CommonPayConfirmActivity.this, getResources().getString(R.string.hint_get_validate_code_first), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Each pay tool sets its own action and fields; sentRequest then adds the password
                // and sends. For 02, branchType 2 or 3 adds the third-party fields with the raw
                // amount.
                if ("02".equals(payInfo.getPayTool())) {
                    payInfo.setDoAction("JFPalAcctPay");
                    payInfo.setCardId(payInfo.getOrderId());

                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("mobileMac", et_validate_code.getText().toString());
                    AddHashMap("acctType", "00");
                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderId", payInfo.getOrderId());

                    if (payInfo.getBranchType() == 2 || payInfo.getBranchType() == 3) {
                        LogUtil.printInfo(TAG,"第三方进来的支付参数：支付分支-->2");
                        AddHashMap("branchType", "2");
                        LogUtil.printInfo(TAG,"第三方进来的支付参数：sdkSing-->"+payInfo.getsParams().getSign());
                        AddHashMap("sdksign", payInfo.getsParams().getSign());
                        LogUtil.printInfo(TAG,"第三方进来的支付参数：returnUrl-->"+payInfo.getsParams().getNotifyServer());
                        AddHashMap("returnUrl",payInfo.getsParams().getNotifyServer());
                        LogUtil.printInfo(TAG,"第三方进来的支付参数：partnerId-->"+payInfo.getsParams().getPartnerId());
                        AddHashMap("partnerId", payInfo.getsParams().getPartnerId());
                        LogUtil.printInfo(TAG,"第三方进来的支付参数：orderAmt-->"+payInfo.getTransactAmount());
                        AddHashMap("orderAmt", payInfo.getTransactAmount());
                        AddHashMap("orgOrderNo", payInfo.getsParams().getOrderId());
                        AddHashMap("subPartnerId",payInfo.getsParams().getSubPartnerId());
                    }else{
                        AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
                    }
                } else if ("03".equals(payInfo.getPayTool())) {
                    payInfo.setDoAction("JFPalCarPayment");

                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("mobileMac", et_validate_code.getText().toString());
                    AddHashMap("acctType", "00");

                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
                    AddHashMap("orderId", payInfo.getOrderId());
                    AddHashMap("cardNo", payInfo.getCardNo());
                } else if ("04".equals(payInfo.getPayTool())) {
                    payInfo.setDoAction("PrepaidPay");

                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("mobileMac", et_validate_code.getText().toString());
                    AddHashMap("cardIdx", payInfo.getCardIdx());
                    // cardTag is the last four characters of cardId: "ABCD1234" gives "1234", so
                    // cardId needs at least four characters.
                    AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4, payInfo.getCardId().length()));

                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
                    AddHashMap("orderId", payInfo.getOrderId());
                }

                sentRequest();
            } else if (v.getId() == R.id.btn_number) {
                // Switching pages resets the other two tab buttons and highlights this one only
                // when the page really changes.
                btn_character.setBackgroundResource(R.drawable.key_btn_normal);
                btn_character.setTextColor(Color.BLACK);
                btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
                btn_symbol.setTextColor(Color.BLACK);
                if(keyboardIndex!=0){
                    keyboardIndex = 0;
                    switchView(keyboardIndex);
                    v.setBackgroundResource(R.drawable.keyboard_number);
                    ((Button)v).setTextColor(Color.WHITE);
                }
            } else if (v.getId() == R.id.btn_keyboard_ok) {
                // 点击键盘完成按钮，关闭键盘
                isShowing = false;
                clearViews();
                scrollTo(0);
            } else if (v.getId() == R.id.btn_character) {
                // Letter and symbol pages do nothing for card payments (pay tool 01), so the card
                // PIN keyboard stays on digits.
                if (!"01".equals(payInfo.getPayTool())) {
                    btn_number.setBackgroundResource(R.drawable.key_btn_normal);
                    btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
                    btn_number.setTextColor(Color.BLACK);
                    btn_symbol.setTextColor(Color.BLACK);
                    if(keyboardIndex!=1){
                        keyboardIndex = 1;
                        switchView(keyboardIndex);
                        v.setBackgroundResource(R.drawable.keyboard_character);
                        ((Button)v).setTextColor(Color.WHITE);
                    }
                }
            } else if (v.getId() == R.id.btn_symbol) {
                if (!"01".equals(payInfo.getPayTool())) {
                    btn_number.setBackgroundResource(R.drawable.key_btn_normal);
                    btn_character.setBackgroundResource(R.drawable.key_btn_normal);
                    btn_number.setTextColor(Color.BLACK);
                    btn_character.setTextColor(Color.BLACK);
                    if (keyboardIndex!=2) {
                        keyboardIndex = 2;
                        switchView(keyboardIndex);
                        v.setBackgroundResource(R.drawable.keyboard_symbol);
                        ((Button)v).setTextColor(Color.WHITE);
                    }
                }
            } else if (v.getId() == R.id.btn_clear) {
                // On audio readers clear empties the field of the current pay tool; on Bluetooth
                // both fields are emptied.
                if(!isBlueToothSwiper){
                    if (payInfo.getPayTool().equals("01")) {
                        et_pay_pwd.setText("");
                    }else{
                        et_acc_pay_pwd.setText("");
                    }
                }else{
                    et_pay_pwd.setText("");
                    et_acc_pay_pwd.setText("");
                }
            } else if (v.getId() == R.id.btn_shift) {
                // Shift toggles case and redraws the letter page without changing keyboardIndex.
                if(isCapital){
                    isCapital = false;
                }else{
                    isCapital = true;
                }
                switchView(1);
            } else if (v.getId() == R.id.btn_confirm) {
                LogUtil.printInfo("press btn_confirm");
                // Confirm stores the PIN text and order id in payInfo. A balance query applies the
                // empty-or-six check and sends BankCardBalance with the reader name; everything
                // else goes through sentRequest.
                payInfo.setCardPwd(et_pay_pwd.getText().toString());

                payInfo.setCardId(payInfo.getOrderId());

                if (payInfo.getDoAction().equals("BankCardBalance")) {
                    int len = et_pay_pwd.getText().toString().length();
                    if (len != 0 && len != 6) {
                        Toast.makeText(CommonPayConfirmActivity.this, getResources().getString(R.string.msg_error_bank_pwd_not_match), Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.printInfo("BankCardBalance");
                        payInfo.setDoAction("BankCardBalance");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("cardInfo", payInfo.getCardNum());
                        AddHashMap("cardPassword", payInfo.getCardPwd());
                        AddHashMap("orderId", payInfo.getOrderId());
                        AddHashMap("parameter", SwipeController.getSwipeShortNameForType(CommonPayConfirmActivity.this, adapter.getDeviceType()));
                        startAction(getResources().getString(R.string.msg_wait_to_query_balance), false);
                    }
                } else {
                    sentRequest();
                }
            } else {
                // 虚拟密码键盘点击事件
                if (deviceType != 8193
                        && deviceType != 8197
                        && deviceType != 8198
                        && deviceType != 8200
                        && deviceType != 8199
                        && deviceType != 8201
                        && deviceType != 8208
                        && deviceType != 8209
                        && deviceType != 8210
                        && deviceType != 8216
                        && deviceType != 8226
                        && deviceType != 8228
                        && deviceType != 8212
                        && deviceType != 8213
                        && deviceType != 8214
                        && deviceType != 8215
                        && deviceType != 8217
                        && deviceType != 8224
                        && deviceType != 8229
                        && deviceType != 8225
                        && deviceType != 8227) {
                    //微信或即付宝支付
                    if("02".equals(payInfo.getPayTool())||"03".equals(payInfo.getPayTool())||"04".equals(payInfo.getPayTool())){
                        // With deviceType outside the reader list, including 0 before detection
                        // and 8196, keys only build the account password, for pay tools 02, 03 and
                        // 04. Digit and symbol keys add their text without spaces; letter keys add
                        // their label, upper-cased when isCapital.
                        String pwd = et_acc_pay_pwd.getText().toString();
                        if(keyboardIndex==0||keyboardIndex==2){
                            pwd += ((TextView) v).getText().toString().replaceAll(" ", "");
                        }else{
                            if(isCapital){
                                pwd += ((Button) v).getText().toString().toUpperCase();
                            }else{
                                pwd += ((Button) v).getText().toString();
                            }
                        }
                        et_acc_pay_pwd.setText(pwd);
                        et_acc_pay_pwd.setSelection(pwd.length());
                    }
                } else {
                    String pwd = et_pay_pwd.getText().toString();
                    // For listed readers, keys go to the card PIN field until it holds six
                    // characters; after that, pay tools 02 to 04 keep appending to the same field
                    // and pay tool 01 ignores the key.
                    if (et_pay_pwd.getText().toString().length() < 6) {
                        et_pay_pwd.setText("");
                        if(keyboardIndex==0||keyboardIndex==2){
                            pwd += ((TextView) v).getText().toString().replaceAll(" ", "");
                        }else{
                            if(isCapital){
                                pwd += ((Button) v).getText().toString().toUpperCase();
                            }else{
                                pwd += ((Button) v).getText().toString();
                            }
                        }
                        et_pay_pwd.setText(pwd);
                        et_pay_pwd.setSelection(pwd.length());
                    } else if("02".equals(payInfo.getPayTool())||"03".equals(payInfo.getPayTool())||"04".equals(payInfo.getPayTool())){
                        //微信或即付宝支付
                        if(keyboardIndex==0||keyboardIndex==2){
                            pwd += ((TextView) v).getText().toString().replaceAll(" ", "");
                        }else{
                            if(isCapital){
                                pwd += ((Button) v).getText().toString().toUpperCase();
                            }else{
                                pwd += ((Button) v).getText().toString();
                            }
                        }
                        et_pay_pwd.setText("");
                        et_pay_pwd.setText(pwd);
                        et_pay_pwd.setSelection(pwd.length());
                    }
                }
            }
        }
    }

	/**
	 * 刷卡器监听类
	 *
	 */
	class CSwiperStateListener implements com.vallanor.impay.cswiper.CSwiperStateListener {

		/**
		 * 检测到刷卡
		 */
		@Override
		public void onCardSwipeDetected() {
		}

		/**
		 * 解码错误
		 */
		@Override
		public void onDecodeError() {
			// Posts 117 for the failure view, then stops the reader.
			LogUtil.printInfo("onDecodeError++++++++++++++");

			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误")); // 最终是失败的
			adapter.stopCSwiper();
		}

		@Override
		public void onInterrupted() {
			updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误")); // 最终是失败的
		}

		/**
		 * 没有检测到设备
		 */
		@Override
		public void onNoDeviceDetected() {
		}

		/**
		 * 连接刷卡设备超时
		 */
		@Override
		public void onTimeout() {
			LogUtil.printInfo("onTimeout");
			// 113 shows the timeout view.
			updateUI.sendMessage(updateUI.obtainMessage(113, "操作超时"));
		}

		/**
		 * 解码开始
		 */
		@Override
		public void onDecodingStart() {
			LogUtil.printInfo("onDecodingStart");
		}

		/**
		 * 等待交互（刷卡）
		 */
		@Override
		public void onWaitingForCardSwipe() {
			LogUtil.printInfo("onWaitingForCardSwipe");

			// 404 shows the prompt and, for some Bluetooth types, starts swiperCardPin.
			updateUI.sendMessage(updateUI.obtainMessage(404, ""));
		}

		/**
		 * 等待检测到刷卡设备
		 */
		@Override
		public void onWaitingForDevice() {
			LogUtil.printInfo("onWaitingForDevice");
		}

		/**
		 * 插入刷卡设备
		 */
		@Override
		public void onDevicePlugged() {
			LogUtil.printInfo("onDevicePlugged");
		}

		/**
		 * 拔出刷卡设备
		 */
		@Override
		public void onDeviceUnplugged() {
			LogUtil.printError("设备拔出");
			LogUtil.printInfo("onDeviceUnplugged");
			// Clears IC state and turns IC write-back off. swiperType 0x2011 and 0x2019 equal 8209
			// and 8217, the FSK Bluetooth adapters in initDevice; for those the reader keeps
			// running and no unplugged view is shown.
			detectedIcc = false;
			if (adapter != null) {
				adapter.setNeedWriteBackIC(false);
			}
			if (swiperType != 0x2011 && swiperType != 0x2019){
				disconnectSwiper();
				showUnplungin();
			}
		}

		/**
		 * 解码完成
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String randomNumber, String maskedPAN,
				String expiryDate, String cardHolderName, int cardType,
				String cardMAC, String icData, boolean isIc, String handBrushWay) {

			// Runs when the reader finishes decoding: it checks the expiry date, records whether
			// IC data came, keeps the masked PAN, packs the fields into a binary record for the
			// listed types, stores it with a prefix as payInfo's card number and posts 121.
			LogUtil.printError("expiryDate-->", "***");
			LogUtil.printError("maskedPAN-->", maskedPAN);
			LogUtil.printInfo("cardType=" + cardType);

				 // An expiry date with any non-digit counts as a bad swipe and posts 117: "12A4"
				 // fails, while an empty or all-digit value passes.
				 if (!(expiryDate.matches("^[0-9]*$")) && !(expiryDate.equals(""))) {
				// 如果有效期非数字，则说明刷卡错误
				
				updateUI.sendMessage(updateUI.obtainMessage(117, null));

			} else {

				LogUtil.printError("刷卡成功111");

				// 打印log日志
				LogUtil.printInfo("printInfo");
				LogUtil.printInfo("adapter ksn=" + ksn);
				LogUtil.printInfo("adapter encTracks=***");
				LogUtil.printInfo("adapter track1Length=" + Integer.toString(track1Length));
				LogUtil.printInfo("adapter track2Length=" + Integer.toString(track2Length));
				LogUtil.printInfo("track3Length=" + Integer.toString(track3Length));
				LogUtil.printInfo("randomNumber=" + randomNumber);
				LogUtil.printInfo("maskedPAN=" + maskedPAN);
				LogUtil.printInfo("expiryDate=***");
				LogUtil.printInfo("cardHolderName=***");
				LogUtil.printInfo("cardType=" + cardType);
				LogUtil.printInfo("cardMAC=***");
				LogUtil.printInfo("Card_terserilNo=" + ksn);
				LogUtil.printInfo("formatID=***");
				LogUtil.printInfo("icData=***");

				// Blank icData means a stripe read, so IC state is cleared and write-back turned
				// off; non-blank icData selects the IC record below without calling
				// setNeedWriteBackIC here.
				if (org.apache.commons.lang.StringUtils.isBlank(icData)) {
					detectedIcc = false ;
					adapter.setNeedWriteBackIC(detectedIcc);
				}else{
					detectedIcc = true;
				}

				LogUtil.printError("Comm->onDecodeCompleted:pinblock");

				cardIdStr = maskedPAN;

				// Only these types and 0 are packed into the binary record; any other type sends
				// "FF" plus formatID. The values are hex: 0x2001 is 8193, 0x2011 is 8209, 0x2016
				// is 8214.
				if (deviceType == 0 || deviceType == 0x2001 || deviceType == 0x2009
						|| deviceType == 0x2008 || deviceType == 0x2006
						|| deviceType == 0x2011 || deviceType == 0x2007
						|| deviceType == 0x2010 || deviceType == 0x2012
						|| deviceType == 0x2018 || deviceType == 0x2022
						|| deviceType == 0x2024 || deviceType == 0x2014
						|| deviceType == 0x2015 || deviceType == 0x2016
						|| deviceType == 0x2017 || deviceType == 0x2019
						|| deviceType == 0x2020 || deviceType == 0x2025
						|| deviceType == 0x2021 || deviceType == 0x2023
						) {
					// Stripe record: a 2-byte big-endian length of the rest, six length bytes,
					// then tracks, random and KSN (each hex-decoded), the PAN as text, 4 expiry
					// bytes and the MAC. With 32 hex chars of tracks, 16 of random, 20 of KSN, a
					// 19-character PAN and 16 of MAC: 8+16+8+10+19+4+8 = 73 bytes, header 0 and
					// 71.
					if (!detectedIcc) {
						LogUtil.printError("track");

						// total length
						int offset = 2 + 1 + 1 + 1 + 1 + 1 + 1
								+ encTracks.length() / 2 + randomNumber.length()
								/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
								+ cardMAC.length() / 2;
						byte[] data = new byte[offset];

						// 2 bytes: length of the data
						data[0] = (byte) ((offset - 2) / 256);
						data[1] = (byte) ((offset - 2) & 0xFF);
						// 1 byte: track 1 length
						data[2] = (byte) track1Length;
						// 1 byte: track 2 length
						data[3] = (byte) track2Length;
						// 1 byte: track 3 length
						data[4] = (byte) track3Length;
						// 1 byte: random number part 1 length
						data[5] = (byte) (randomNumber.length() / 2);
						// 1 byte: KSN part 1 length
						data[6] = (byte) (ksn.length() / 2);
						// 1 byte: masked PAN length
						data[7] = (byte) (maskedPAN.length());

						// track data
						try {
							// data: encTracks
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							// data: random number
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									randomNumber.getBytes()), 0, data, 8
									+ encTracks.length() / 2,
									randomNumber.length() / 2);
							// data: KSN
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									ksn.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2,
									ksn.length() / 2);
							// data: MaskedPAN --> cardIdStr

							System.arraycopy(maskedPAN.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2, maskedPAN.length());


							// data: expiryDate (4 bytes, left zero past a shorter date)
							System.arraycopy(expiryDate.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length(), Math.min(expiryDate.length(), 4));

							// data: cardMAC -->MAC
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									cardMAC.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4,
									cardMAC.length() / 2);
						} catch (Exception e) {
							// A failed copy posts 117 and returns before a card number is stored,
							// so 121 is not sent.
							e.printStackTrace();
							updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
							return;
						}

						LogUtil.printInfo("maskedPAN=" + maskedPAN);

						cardIdStr = maskedPAN;

						LogUtil.printInfo("track data=***");
						// Bluetooth 0x2008 (8200) gets MZ00; Bluetooth types outside the eight
						// listed here get MF00; audio readers and those eight get FF00. The record
						// follows as hex from Util.BinToHex.
						if(isBlueToothSwiper && deviceType == 0x2008){
							payInfo.setCardNum("MZ00" + Util.BinToHex(data, 0, data.length));
						}else if(isBlueToothSwiper && (deviceType != 0x2017 && deviceType != 0x2018 && deviceType != 0x2019
								&& deviceType != 0x2016 && deviceType != 0x2020 && deviceType != 0x2021
								&& deviceType != 0x2023 &&  deviceType != 0x2025)){
							payInfo.setCardNum("MF00" + Util.BinToHex(data, 0, data.length));
						}else{
							payInfo.setCardNum("FF00" + Util.BinToHex(data, 0, data.length));
						}
					} else {
						// IC record: the stripe record, then a 2-byte IC length and the IC bytes.
						// Extending the stripe example with 200 hex chars of icData gives 73+2+100
						// = 175 bytes with header 0 and 173; bytes 73 and 74 hold 0 and 100, and
						// the IC data fills bytes 75 to 174.
						LogUtil.printError("icc");

						String iccdata = icData;
						int offset = 2;

						int len = 2
								+ 1
								+ 1
								+ 1
								+ 1
								+ 1
								+ 1
								+ encTracks.length() / 2
								+ randomNumber.length() / 2
								+ ksn.length()
								/ 2
								+ maskedPAN.length()
								+ 4
								+ 2 // IC卡数据长度
								+ cardMAC.length() / 2 + iccdata.length() / 2; // IC卡数据
						// total length
						byte[] data = new byte[len];

						// 2 bytes: length of the data
						data[0] = (byte) ((len - 2) / 256);
						data[1] = (byte) ((len - 2) & 0xFF);
						// 1 byte: track 1 length
						data[2] = (byte) track1Length;
						// 1 byte: track 2 length
						data[3] = (byte) track2Length;
						// 1 byte: track 3 length
						data[4] = (byte) track3Length;
						// 1 byte: random number part 1 length
						data[5] = (byte) (randomNumber.length() / 2);
						// 1 byte: KSN part 1 length
						data[6] = (byte) (ksn.length() / 2);
						// 1 byte: masked PAN length
						data[7] = (byte) (maskedPAN.length());

						// track data
						try {
							// data: encTracks
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									encTracks.getBytes()), 0, data, 8,
									encTracks.length() / 2);
							// data: random number
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									randomNumber.getBytes()), 0, data, 8
									+ encTracks.length() / 2,
									randomNumber.length() / 2);
							// data: KSN
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									ksn.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2,
									ksn.length() / 2);
							// data: MaskedPAN --> cardIdStr
							System.arraycopy(maskedPAN.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2, maskedPAN.length());


							// data: expiryDate (4 bytes, left zero past a shorter date)
							System.arraycopy(expiryDate.getBytes(), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length(), Math.min(expiryDate.length(), 4));

							// data: cardMAC -->MAC
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									cardMAC.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4,
									cardMAC.length() / 2);

							// 2 bytes: IC data length
							data[8 + encTracks.length() / 2 + randomNumber.length()
									/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
									+ cardMAC.length() / 2] = (byte) ((iccdata
									.length() / 2) / 256);
							data[8 + encTracks.length() / 2 + randomNumber.length()
									/ 2 + ksn.length() / 2 + maskedPAN.length() + 4
									+ cardMAC.length() / 2 + 1] = (byte) ((iccdata
									.length() / 2) & 0xFF);
							LogUtil.printInfo("offset" + offset);
							LogUtil.printInfo("encTracks.length() / 2" + encTracks.length()
									/ 2);
							LogUtil.printInfo("randomNumber.length() / 2"
									+ randomNumber.length() / 2);
							LogUtil.printInfo("ksn.length() / 2" + ksn.length() / 2);
							LogUtil.printInfo("maskedPAN.length()" + maskedPAN.length());
							LogUtil.printInfo("cardMAC.length() / 2" + cardMAC.length()
									/ 2);

							// data: IC data
							System.arraycopy(CryptoUtils.getInstance().hexToBytes(
									iccdata.getBytes()), 0, data, 8
									+ encTracks.length() / 2
									+ randomNumber.length() / 2 + ksn.length()
									/ 2 + maskedPAN.length() + 4 + 2
									+ cardMAC.length() / 2, iccdata.length() / 2);
						} catch (Exception e) {
							e.printStackTrace();
							updateUI.sendMessage(updateUI.obtainMessage(117, "解码错误"));
							return;
						}
						LogUtil.printInfo("maskedPAN=" + maskedPAN);

						cardIdStr = maskedPAN;
						// Bluetooth 0x2008 gets MY00; other Bluetooth types outside the eight
						// listed get MI00, or MN00 when handBrushWay is "100103"; those eight get
						// IC00, or NF00 for "100103"; audio readers get IC00.
						if(isBlueToothSwiper && deviceType == 0x2008){
							payInfo.setCardNum("MY00" +byteArray2Hex(data));
						}else if(isBlueToothSwiper && (deviceType != 0x2017 && deviceType != 0x2018 && deviceType != 0x2019
								&& deviceType != 0x2016 && deviceType != 0x2020 && deviceType != 0x2021
								&& deviceType != 0x2023 &&  deviceType != 0x2025)){
							payInfo.setCardNum("MI00" + byteArray2Hex(data));
							// 刷卡方式 100103 使用单独的前缀
							if(handBrushWay.equals("100103")){
								payInfo.setCardNum("MN00" + byteArray2Hex(data));
							}
						}else if(isBlueToothSwiper && (deviceType == 0x2017 || deviceType == 0x2018 || deviceType == 0x2019
								|| deviceType == 0x2016 || deviceType == 0x2020 || deviceType == 0x2021
								|| deviceType == 0x2023 || deviceType == 0x2025)){
							payInfo.setCardNum("IC00" +  Util.BinToHex(data, 0, data.length));
							if(handBrushWay.equals("100103")){
								payInfo.setCardNum("NF00" + byteArray2Hex(data));
							}
						}else{
							payInfo.setCardNum("IC00" + byteArray2Hex(data));
						}
						LogUtil.printInfo("icc data=***");
					}
				} else {
					LogUtil.printInfo("FF***");
					payInfo.setCardNum("FF" + formatID);
				}
				// Sent after either record is stored, so the handler can ask for the cardholder
				// lookup or the PIN.
				updateUI.sendMessage(updateUI.obtainMessage(121, null));
			}
		}

		/**
		 * 检测IC卡插入
		 */
		@Override
		public void onDetectIcc() {
			// Turns IC write-back on in the adapter and shows the IC animation through 125.
			detectedIcc = true;
			adapter.setNeedWriteBackIC(detectedIcc);
			updateUI.sendMessage(updateUI.obtainMessage(125, null));
		}

		/**
		 * 设备未连接蓝牙
		 */
		@Override
		public void onDetectNoBlueTooth() {
			// updateUI accepts 122 without acting on it.
			updateUI.sendMessage(updateUI.obtainMessage(122, null));
		}

		/**
		 * 刷卡器已连接
		 */
		@Override
		public void onDetected() {
			// A detected reader and a finished KSN read both post 114, so either one starts
			// swiperCard.
			LogUtil.printInfo(TAG, "==onDetected-蓝牙刷卡器已连接====");
			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		@Override
		public void onError(int errorCode, String msg) {

		}

		@Override
		public void onDetecteError() {
			// 118 makes updateUI retry the next audio type or show the error view.
			updateUI.sendMessage(updateUI.obtainMessage(118, null));
		}

		/**
		 * 获取ksn成功
		 */
		@Override
		public void onGetKsnCompleted(String ksn) {

			LogUtil.printInfo("onGetKsnCompleted------ksn is---->" + ksn);

			updateUI.sendMessage(updateUI.obtainMessage(114, null));
		}

		/**
		 * 刷卡器检测开始
		 */
		@Override
		public void onDetectStart() {
			// 120 shows the detecting view, which also reads deviceType.
			updateUI.sendMessage(updateUI.obtainMessage(120, null));
		}

		/**
		 * 蓝牙连接成功
		 */
		@Override
		public void onBluetoothBounded() {
			LogUtil.printInfo("蓝牙连接成功，当前的刷卡器为-->" + adapter.getClass().getSimpleName());
			updateUI.sendMessage(updateUI.obtainMessage(123, null));
		}

		/**
		 * 开始连接蓝牙
		 */
		@Override
		public void onBluetoothBounding() {
			updateUI.sendMessage(updateUI.obtainMessage(124, null));
		}

		@Override
		public void onICResponse(int result, byte[] arg1, byte[] arg2) {
			// Pairs the reader's IC result with the reply and payInfo cloned in onError or
			// handleResult for the same transaction.
			Log.i(TAG, "onICResponse  result:" + result + " arg1:" + ByteUtils.byteArray2HexString(arg1) + " arg2:" + ByteUtils.byteArray2HexString(arg2));
			sendICDataToService(saved_mEXMLData, result, arg1, arg2, saved_payInfo);
		}

		@Override
		public void onTradeCancel() {
			// 126 shows a cancel toast and closes the activity.
			updateUI.sendMessage(updateUI.obtainMessage(126, "成功"));
		}
	}

}
