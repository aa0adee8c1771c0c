package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import com.vallanor.impay.adapter.BlueToothListAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.itron.android.lib.Logger;
import java.util.List;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity
	 implements ISmsReceiver {

	static final String HEXES = "0123456789ABCDEF";

	private LinearLayout container;
	
	/**
	 * Static, so one adapter is shared by every instance of this activity; the handlers call it
	 * directly.
	 */
	public static CSwiperAdapter adapter;
	private LinearLayout llTransDetails, llPassword, llError, llBankCard, llSwiperInfo;
	
	private Boolean wxBandFlag = false;
	
	private ViewFlipper viewFilpper;

	private Button btn_get_validate_code;
    private Button btn_wx_get_validate_code;

	private LinearLayout ll_wait_layout;

	private TextView tv_wait_notice_time;

	private TextView tv_wait_notice_info;

	private boolean isClickedable = false;

	private LinearLayout ll_account_pay;
	
	private Thread waitThread = null;

	private int mCount = 0;

	private boolean isRunningWait = false;

	private boolean haveGetValidate = false;

	private ButtonOnClickListener btn_clickListener;

	private Button btn_confirm, btn_repay, btn_account_pay, btn_reswipe;

	private EditText et_card_name, et_card_iden, et_pay_pwd,
                     et_acc_pay_pwd, et_validate_code;

	private LinearLayout ll_card_name;

	private TextView tv_account_balance,tv_btc_balance_order;
	
	private LayoutInflater layoutInflater;
	
	BlueToothListAdapter mBlueToothListAdapter;
	
	ListView mBlueToothListView;
	
	private int keyboardIndex = 0;
	
	private boolean isCapital = false;
	
	
	private Button btn_number, btn_character, btn_symbol;
	
	private PopupWindow popup;
	
	private View popView;
	
	public BluetoothAdapter mBtAdapter;
	
	private List<BluetoothDevice> mScannedDevices;

	BluetoothDevice mbluetoothDevice;

	CSwiperStateListener listener;
	
	private boolean isShowing = false;
	
	private TextView tv_cardId;
	
	private TextView tv_transNo, tv_cardBalance, tv_notice1, tv_transAmount;

    /**
     * 使用设备的型号等信息
     */
	private int deviceType = 0;

    /**
     * 重试调用的次数
     */
	private int tryCount = 0;
	
	private String cardIdStr = "";

	/**
	 * Set to true before the password screen is shown for the device types that need a PIN typed
	 * in.
	 */
	private boolean needInput = true;
	
	private boolean detectedIcc = false;

	private boolean isFirst = true;

	private AlertDialog paySuccessDialog = null;
	
	private String pinP = "";

    /**
     * Starts as Bluetooth; the 118 branch retries connections only when this is false.
     */
    private boolean isBlueToothSwiper = true;
    private int DEVICE_TYPE_TRY_COUNT = 0;
    private boolean autoDetect = false;
	
	private enum POS_TYPE {
		BLUETOOTH, AUDIO, UART
	};
	
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
	
	private TextView tv_swipe_hint_light;
	
	TextView tv_RealAmount;
	
	public Context context;
	
	private BroadcastReceiver headsetPlugReceiver;
	
	public int[] swiperTypeOrders = null;

	int swiperType;

	Logger logger = Logger.getInstance(CommonPayConfirmActivity.class);

	BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, android.content.Intent intent) {
		
			String action = intent.getAction();
			
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device != null) {
					Log.i(TAG, "device:" + device.getAddress() + " " + device.getName());
					boolean isFound = false;
					// An address already listed, or any device with a null or empty name, counts
					// as found; the test runs per listed entry, so it only applies once the list
					// has an entry.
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
				// Discovery restarts each time it ends, so scanning keeps going until
				// isClickedable is set.
				if (!isClickedable)
					mBtAdapter.startDiscovery();

			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// When the adapter comes back on and nothing has been clicked yet, scanning starts
				// again.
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
		 * Each run sleeps one second, then posts 262; the handler starts the next thread, so the
		 * countdown is a chain of one-shot threads.
		 */
		@Override
		public void run() {
			try {
                //每次执行该方法间隔时长1000毫秒
				Thread.sleep(1000);

			} catch (InterruptedException e) {
				e.printStackTrace();

			}
			// Set before posting, since the handler only counts down while this is true.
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

			switch (msg.what) {
			// Each tick increases mCount; the hint shows 40 - mCount, so after 40 ticks the code
			// buttons come back.
			case 262:
				ll_wait_layout.setVisibility(View.VISIBLE);
                tv_wait_notice_time.setVisibility(View.VISIBLE);
                tv_wait_notice_info.setVisibility(View.VISIBLE);
                btn_wx_get_validate_code.setVisibility(View.GONE);
                btn_wx_get_validate_code.setEnabled(false);
				btn_get_validate_code.setVisibility(View.GONE);
				btn_get_validate_code.setEnabled(false);
				Thread.currentThread().interrupt();
				mCount++;
				
				if (isRunningWait) {

					// While counting down, both code buttons stay hidden and disabled so no second
					// request can start.
					if (mCount < 40) {
						String time = Integer.toString(40 - mCount);
						// Pads single digits to two characters, for example mCount 35 shows "05".
						if (time.length() == 1) {
							time = "0";
							time += Integer.toString(40 - mCount);
						}
						tv_wait_notice_time.setText(time);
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

			if (msg.what == 121) {

				// This merchant and product pair, outside a balance query, goes to
				// QueryHoldCardPerson with a fixed all-F cardPassword in place of a PIN.
				if (!payInfo.getDoAction().equals("BankCardBalance")
						&& payInfo.getMerchantId().equals("0004000009")
						&& payInfo.getProductId().equals("0000000000")) {
					payInfo.setDoAction("QueryHoldCardPerson");
					AddHashMap("mobileNo", payInfo.getPhoneNum());
					AddHashMap("cardInfo", payInfo.getCardNum());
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
					if (CommonPayConfirmActivity.this.isBlueToothSwiper) {
						// These device types skip resetCSwiper and go to the password screen, with
						// needInput set so the PIN is typed in.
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

							// The order id is also used as the card id for this request.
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
				LogUtil.printInfo("MSG_SWIPER_CONNECTED ok");
				try {
					// If reading the type fails, deviceType keeps its earlier value.
					deviceType = adapter.getDeviceType();
				} catch (Exception e) {
					e.printStackTrace();
				}

				LogUtil.printInfo("MSG_SWIPER_CONNECTED ok:" + deviceType);

                // Exceptions and Errors from swiperCard are caught so they do not escape
                // handleMessage on the main thread.
                try {
                    swiperCard();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            } else if (msg.what == 115) {
                LogUtil.printInfo("Constants.MSG_SWIPER_FSK_SUCCESS");
                clear();
                // Only types 8209 and 8217 keep the PIN already stored in payInfo; every other
                // type sends the fixed "000000".
                if (swiperType != 8209 && swiperType != 8217) {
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
                    // These device types post the payment straight away; every other type first
                    // goes to HandSignActivity with request code 0 and the payInfo.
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

				LogUtil.printInfo("device not match error");
                if (isBlueToothSwiper) {
                    showDetectError();
                } else {
                    // swiperTypeOrders must hold at least DEVICE_TYPE_TRY_COUNT entries, since
                    // tryCount indexes it before being increased.
                    if (tryCount < DEVICE_TYPE_TRY_COUNT) {
                        if (autoDetect) {
                            // With autoDetect each mismatch moves on to the next type in
                            // swiperTypeOrders.
                            connectSwiper(swiperTypeOrders[tryCount]);
                            tryCount++;
                        } else {
                            // Without autoDetect the same type is reconnected and tryCount stays
                            // the same.
                            connectSwiper(swiperType);
                        }
                    } else {
                        showDetectError();
                    }
                }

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
                // For these Bluetooth types PIN entry is started on the device before the swipe
                // hint; other types only update the screen.
                if (isBlueToothSwiper && (deviceType == 8200
                        || deviceType == 8214
                        || deviceType == 8215
                        || deviceType == 8216)) {
                    swiperCardPin();
                    showWaitingForSwipe();
                } else {
                    // updateUI runs on the main looper, so runOnUiThread here runs the Runnable at
                    // once.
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
                // 126 ends the flow with a cancel toast and closes the activity.
                Toast.makeText(getApplicationContext(), "交易取消",
                        Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    };

}
