package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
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
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.itron.android.data.CommandType;
import com.itron.android.lib.Logger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 核心交易确认activity
@SuppressLint("NewApi") public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {
	private BroadcastReceiver headsetPlugReceiver;
	private boolean isClickedable = false;
	/**
	 * Static, so the adapter is shared with other instances of this activity and outlives any one
	 * of them.
	 */
	public static CSwiperAdapter adapter;
	
	BluetoothDevice mbluetoothDevice;
	public BluetoothAdapter mBtAdapter;
	private List<BluetoothDevice> mScannedDevices;
	BlueToothListAdapter mBlueToothListAdapter;
	ListView mBlueToothListView;
	
	private boolean isFirst = true;
	private boolean isBlueToothSwiper = true;
	
	private int DEVICE_TYPE_TRY_COUNT = 0;
	
	private boolean autoDetect = false;
	
	private LinearLayout ll_card_name;
	
	private POS_TYPE posType = POS_TYPE.BLUETOOTH;
	private enum POS_TYPE{
		BLUETOOTH,AUDIO,UART;
	};
	
	private int tryCount = 0; // used to try when detecting the swiper
	// 提交按钮
	private Button btn_confirm;
	// 重新刷卡按钮
	private Button btn_reswipe;
	// 重新支付按钮
	private Button btn_repay;
	// 交易流水号
	private TextView tv_transNo;
	// 交易金额
	private TextView tv_transAmount;
	// 持卡人姓名
	private EditText et_card_name;
	// 持卡人身份证号
	private EditText et_card_iden;
	// 支付密码
	private EditText et_pay_pwd;
	
	// 支付账户时用,支付账户支付密码
	private EditText et_acc_pay_pwd;
	
	// 银行卡号
	private TextView tv_cardId;
	// 卡余额
	private TextView tv_cardBalance;
	// 交易错误信息
	private TextView tv_error;
	// 交易详情ViewGroup
	private LinearLayout llTransDetails;
	// 刷卡器显示信息ViewGroup
	private LinearLayout llSwiperInfo;
	// 密码输入框ViewGroup
	private LinearLayout llPassword;
	// 卡信息显示ViewGroup
	private LinearLayout llBankCard;
	// 错误信息显示ViewGroup
	private LinearLayout llError;
	private ButtonOnClickListener btn_clickListener;
	
	// 动态显示交易金额
	TextView tv_RealAmount;
	
	private TextView tv_btc_balance_order;
	CSwiperStateListener listener;
	int swiperType;
	public Context context;
	
	public int[] swiperTypeOrders = null;
	
	String terminalTime = "";
	
	/**
	 * Resets the current swiper and empties the device list before rebuilding it, so stale devices
	 * from an earlier scan are not offered.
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
			// Pauses the calling thread for 500 ms after the reset, before the list is rebuilt.
			Thread.sleep(500L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		refreshAdapter();
	}
	
	private void refreshAdapter() {
		if (mBlueToothListAdapter != null) {
			mBlueToothListAdapter = null;
		}
		final List<Map<String, ?>> data = generateAdapterData();
		// With null or empty data, the list view keeps whatever adapter it had before.
		if (data != null && data.size() > 0) {
			mBlueToothListAdapter = new BlueToothListAdapter(this, data);
			mBlueToothListView.setAdapter(mBlueToothListAdapter);
			mBlueToothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// The first tap sets the flag, so further taps do nothing while it stays true.
					// This keeps a second connection from starting while one is in progress.
					if (!isClickedable) {
						isClickedable = true;
						try {
							// Any previous reader's Bluetooth link is dropped before the chosen
							// row's type builds a new adapter. Errors here are swallowed, so the
							// connect below still runs.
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
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 128 is passed on to this activity's caller; 132 closes without setting a result.
		// Both stop the swiper first.
		if (resultCode == 128) {
			
			if (adapter != null) adapter.stopCSwiper();
			setResult(128);
			this.finish();
		} else if (resultCode == RESULT_OK) {
			// A picked contact fills in the card holder's name and ID number.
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
	
	Logger logger = Logger.getInstance(CommonPayConfirmActivity.class);
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_confirm);
		JfpalApplication app = (JfpalApplication) this.getApplication();
		app.addClass(CommonPayConfirmActivity.class);
		context = CommonPayConfirmActivity.this;
		LogUtil.printError("onCreate");
		
		logger.setDebug(true);
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		isBlueToothSwiper = mSettings.getBoolean("isBlueToothSwiper", false);
		// The try limit is the number of configured audio types. Without auto-detect, tryCount
		// starts at that limit, so no other type is tried.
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
		
		payInfo = (PayInfo) this.getIntent().getSerializableExtra("payInfo");
		
		listener = new CSwiperStateListener();
		
		// 8193 is used when no device type has been stored.
		swiperType = mSettings.getInt("device_type", 8193);
		LogUtil.printError("swipe type--->" + swiperType);
		doScanBTPos();
		if (!autoDetect) {
			if (isBlueToothSwiper) {
				LogUtil.printError("进入isBlueToothSwiper蓝牙扫描了=====", "");
				
			}
		} else {
			// Auto-detect starts from the first entry of the ordered type array; an empty array
			// throws here.
			swiperType = swiperTypeOrders[0];
			LogUtil.printError("判断是否蓝牙刷卡器，类型是---》" + swiperType);
		}
		
		if (payInfo != null) {
			if (payInfo.getDoAction().equals("BankCardBalance")) {
				registerHeadsetPlugReceiver();
				initTitle(R.string.title_query_bankcard_balance);
				llTransDetails.setVisibility(View.GONE);
				payInfo.setPayTool("01");
				initDevice(swiperType);
				// Only non-Bluetooth readers are checked for presence now. A Bluetooth reader
				// waits for the user to pick a device from the scan list.
				if (posType != POS_TYPE.BLUETOOTH) {
					if (!adapter.isDevicePresent()) {
						showUnplungin();
					} else {
						LogUtil.printInfo("connectSwiper BankCardBalance");
						adapter.setDetectDeviceChange(true);
					}
				}
			} else {
				tv_transNo.setText(payInfo.getOrderId());
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getRealAmt()));
				// Pay tools "02" and "03" show the account balance; "01" is a card payment that
				// needs the swiper.
				if (payInfo.getPayTool().equals("03")
						|| payInfo.getPayTool().equals("02")) {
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
						if (!adapter.isDevicePresent()) {
							showUnplungin();
						} else {
							LogUtil.printInfo("connectSwiper BankCardBalance");
						}
					}
				} else if (payInfo.getPayTool().equals("02")) {
					initTitle(R.string.title_pay_by_jfpal_account);
					accountPayInfo();
				} else if (payInfo.getPayTool().equals("03")) {
					initTitle(R.string.title_pay_by_vip_card);
						
					accountPayInfo();
				}
				
			}
		}
		
	}
	
	protected List<Map<String, ?>> generateAdapterData() {
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		// Returns null rather than an empty list when there is no scan list or no adapter;
		// refreshAdapter treats both cases alike.
		if (mScannedDevices == null || adapter == null) return null;
		
		if (mScannedDevices.size() > 0) {
			Iterator<BluetoothDevice> iterator = mScannedDevices.iterator();
			while (iterator.hasNext()) {
				BluetoothDevice dev = iterator.next();
				Log.e("xxxxxxxxxxxxxx", adapter.getDeviceType() + "=");
				// Devices whose name does not match the current adapter's type are skipped. For a
				// match, only the first entry's SwipeType and first icon are used.
				ArrayList<HashMap<String, Object>> list = SwipeController.getSwipeBeginBuleToothNameForType(this, adapter.getDeviceType(), dev.getName());
				if (list == null) continue;
				
				Map<String, Object> itm = new HashMap<String, Object>();
				LogUtil.printInfo(TAG, dev.getName() + "(" + dev.getAddress() + ")");
				// A row is built only when the device has both a name and an address.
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
	

	private void unregisterHeadsetPlugReceiver() {
		// 取消注册插拔耳机监听
		try {
			// Nulling the field makes a repeated call do nothing; exceptions from
			// unregisterReceiver are only logged.
			if (headsetPlugReceiver != null) {
				unregisterReceiver(headsetPlugReceiver);
				headsetPlugReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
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
	
	private void registerHeadsetPlugReceiver() {
		// The receiver object is created once and reused on later registrations.
		if (headsetPlugReceiver == null) {
			headsetPlugReceiver = new BroadcastReceiver() {
				@Override public void onReceive(Context context, Intent intent) {
					// ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the
					// current jack state at once; isFirst makes the first unplugged report (state
					// 0) be ignored, and every later one stops the swiper and shows the unplugged
					// notice.
					if (intent.hasExtra("state")) {
						if (intent.getIntExtra("state", 0) == 0) {// 拔出
							if (isFirst) {
								isFirst = false;
							} else {
								// A CDspreadSwiper is left running when the jack is pulled; every
								// other adapter is stopped. The instanceof test already rules out
								// null in the CBbposSwiper branch.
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
							// A plug-in event reconnects only for audio or UART readers; a
							// Bluetooth reader does not depend on the jack.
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
	
	private void initDevice(int type) {
		// AUDIO is the default; only the Bluetooth branches below switch it, and callers read
		// posType right after this call.
		posType = POS_TYPE.AUDIO;
		LogUtil.printInfo("swiper:" + type);
		// Outside Bluetooth mode, type 8200 returns at once. The adapter is left as it was and
		// posType stays AUDIO.
		if (!isBlueToothSwiper) {// 判断声音类型
			if (type == 8200) {
				return;
			}
		}
		if (type == 8225) {
			adapter = new HXSwiper(this, listener);
			posType = POS_TYPE.BLUETOOTH;
		} else if (type == 8214) {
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
	 * Empties the swiper info area and hides and blanks the error text.
	 */
	@Override public void clear() {
		llSwiperInfo.removeAllViews();
		llError.setVisibility(View.GONE);
		tv_error.setText("");
	}
	
}
