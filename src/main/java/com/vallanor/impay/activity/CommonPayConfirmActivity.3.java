package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.customkeyboard.KeyboardUtil;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;

import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 * Payment confirmation screen. Every swiper state view is inflated into llSwiperInfo after
 * removeAllViews(), so only the latest state is ever shown there.
 */
@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver{

	//*********************************刷卡器相关****************************************************************
	private LinearLayout llSwiperInfo;
	private LinearLayout llPassword;
	private LinearLayout llBankCard;
	
	private LinearLayout llError;
	private LinearLayout llTransDetails;
	
	private TextView tv_error;
	
	
	
	private LinearLayout ll_wait_layout;
	private TextView tv_wait_notice_time;
	private TextView tv_wait_notice_info;
	
	/**
	 * Static, so it outlives any single activity instance. onDestroy releases it and resets it to
	 * null.
	 */
	public static CSwiperAdapter adapter;// 刷卡器通信适配
	//*********************************刷卡器相关****************************************************************
	
	private EditText et_pay_pwd ;
	private TextView tv_cardId;
	private TextView tv_cardBalance;
	
	private TextView tv_notice1;
	
	private LinearLayout ll_account_pay;
	private TextView tv_account_balance;
	private EditText et_validate_code;
	private EditText et_acc_pay_pwd;
	private Button btn_get_validate_code;
	private Button btn_wx_get_validate_code;
	private Button btn_account_pay;
	
	ListView mBlueToothListView;
	
	// for CSwiperAdapter
	// 是否需要操作刷卡器，如果已经调用了 openChannel，或者实例化了刷卡器,则无需做操作。
	private boolean needInput = true;

	private boolean isBlueToothSwiper = true;
	
	private int DEVICE_TYPE_TRY_COUNT = 0;
	
	private ButtonOnClickListener btn_clickListener;
	private LinearLayout container;
	
	private PopupWindow popup;
	
	private int keyboardIndex = 0;

	/**
	 * 0 means the type is not known yet. sendDetectErrorToGA reports the last value read in
	 * showDetecting.
	 */
	private int deviceType = 0;
	
	public BluetoothAdapter mBtAdapter;

	private LayoutInflater layoutInflater;
	
	private LinearLayout ll_card_name;
	private EditText et_card_iden;
	private Button btn_number;
	private Button btn_character;
	private Button btn_symbol;
	private ViewFlipper viewFilpper;
	private int tryCount = 0;
	
	private View popView;
	
	/**
	 * When autoDetect is on, tryCount resets to 0 in showUnplungin and GA dimension 10 is reported
	 * as "0".
	 */
	private boolean autoDetect = false;

	/**
	 * Listeners are attached when this runs, so btn_clickListener must already be set or these
	 * buttons get none.
	 */
	private void accountPayInfo() {
		// The id is looked up inside the included layout so it resolves within that include.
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
		tv_wait_notice_time.setVisibility(View.GONE);
		
		
		
		btn_wx_get_validate_code = (Button) findViewById(R.id.btn_wx_get_validate_code);
		btn_wx_get_validate_code.setOnClickListener(btn_clickListener);
		
		tv_notice1 = (TextView) findViewById(R.id.tv_notice1);
		
		
		// Built from app_name so the notice follows the app's name.
		tv_notice1.setText("在短信无法获取验证码的情况下，可以关注“"+getResources().getString(R.string.app_name)+"服务号”来获取验证码");
		
		
		btn_get_validate_code.setOnClickListener(btn_clickListener);
		btn_account_pay.setOnClickListener(btn_clickListener);

	}
	
	/**
	 * Acts only for pay tool "01"; for any other pay tool, nothing on screen changes. The password
	 * field is cleared with the swiper view.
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

	public void showUnplungin() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		if(!autoDetect)
			tryCount = DEVICE_TYPE_TRY_COUNT;
		else
			tryCount = 0;
		// Only sets the transaction details visible; for "BankCardBalance" their visibility is
		// left as it was.
		if(!payInfo.getDoAction().equals("BankCardBalance"))
			llTransDetails.setVisibility(View.VISIBLE);
		et_pay_pwd.setText("");
		llPassword.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_not_plungin, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * If adapter is null or getDeviceType() throws, deviceType keeps its previous value. A value
	 * of 0 shows the fixed hint, and the formatted hint is only logged.
	 */
	public void showDetecting() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detecting, null);

		ImageView iv_swipe_hint = (ImageView) unpluginView.findViewById(R.id.iv_swipe_hint);
		iv_swipe_hint.setImageResource(R.drawable.swiperanim);
		AnimationDrawable animationDrawable = (AnimationDrawable) iv_swipe_hint.getDrawable();
		// A null check only covers a missing image; the cast above still throws if the drawable is
		// not an animation list.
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
	 * The field is replaced on each call, so showWaitingForSwipe hides only the most recent list.
	 */
	public void showBluetoothListView(){
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View view = getLayoutInflater().inflate(R.layout.bluetooth_listview, null);
		mBlueToothListView = (ListView) view.findViewById(R.id.listView);
		llSwiperInfo.addView(view);
	}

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
	 * Volumes go into dimensions 1–5 as "current/max", for example "5/7". Dimension 10 is "0" when
	 * autoDetect is on and "1" when it is off.
	 */
	private void sendDetectErrorToGA() {
		// This sets the log level on the shared GoogleAnalytics instance, so every later tracker
		// call uses it.
		GoogleAnalytics.getInstance(this).getLogger().setLogLevel(com.google.analytics.tracking.android.Logger.LogLevel.INFO);
		AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.customDimension(1), new StringBuilder(String.valueOf(mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL))).append("/").append(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)).toString());
		easyTracker.set(Fields.customDimension(2), new StringBuilder(String.valueOf(mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM))).append("/").append(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM)).toString());
		easyTracker.set(Fields.customDimension(3), new StringBuilder(String.valueOf(mAudioManager.getStreamVolume(AudioManager.STREAM_RING))).append("/").append(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)).toString());
		easyTracker.set(Fields.customDimension(4), new StringBuilder(String.valueOf(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))).append("/").append(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toString());
		easyTracker.set(Fields.customDimension(5), new StringBuilder(String.valueOf(mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM))).append("/").append(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)).toString());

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

		// The non-Bluetooth layout gets no card animation.
		if (!isBlueToothSwiper) {
			swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering_ic, null);
		} else {
			swipeView = layoutInflater.inflate(R.layout.swiper_wait_for_swipering, null);
			ImageView img_card = (ImageView) swipeView.findViewById(R.id.img_card);
			img_card.setImageResource(R.drawable.card);
			Animation an = new TranslateAnimation(0, 280, 0, 0);
			an.setDuration(2500);
			// -1 is Animation.INFINITE, so the slide repeats until the view is removed.
			an.setRepeatCount(-1);
			an.initialize(10, 10, 10, 10);
			img_card.setAnimation(an);
			an.startNow();
		}

		TextView tv_light = (TextView) swipeView.findViewById(R.id.tv_swipe_hint_light);
		llSwiperInfo.addView(swipeView);
		// CBbposSwiper adapters hide the light hint.
		if(adapter instanceof CBbposSwiper){
			tv_light.setVisibility(View.GONE);
		}
		llSwiperInfo.invalidate();

	}

	public void showTimeout() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_timeout, null);
		llSwiperInfo.addView(unpluginView);
	}

	public void showDetectErrorFail() {
		llSwiperInfo.setVisibility(View.VISIBLE);
		llBankCard.setVisibility(View.GONE);
		llSwiperInfo.removeAllViews();
		View unpluginView = getLayoutInflater().inflate(R.layout.swiper_detect_error_fail, null);
		llSwiperInfo.addView(unpluginView);
	}

	/**
	 * Branch choice depends on needInput, the swiper type, doAction and the merchant/product pair.
	 * If no branch matches, only llPassword is made visible. Only the third branch makes
	 * et_password visible again after the second hides it.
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
			// A new KeyboardUtil is attached to et_password each time this branch runs.
			new KeyboardUtil(this, (EditText)findViewById(R.id.et_password), true);
			findViewById(R.id.tv_password_hint).setVisibility(View.VISIBLE);
		} 
	}
	public void showBankcardPasswordWithPersonInfo(){
		llSwiperInfo.removeAllViews();
		llPassword.setVisibility(View.VISIBLE);
	}

	/**
	 * Clears the password field so no entered password stays behind the balance view.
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
	private void scrollTo(final int destination){
		LogUtil.printInfo("scroll");
	}
	


	/**
	 * Dismisses the popup only when it is showing, then drops the view references. System.gc() is
	 * only a request.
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
	 * keyboardIndex 0 selects the letter keyboard. container must be assigned before
	 * switchView(0), which fills it.
	 */
	private void showKeyboard111() {

		scrollTo(100);
		LogUtil.printError("show");
		keyboardIndex = 0;//字母键盘
		
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_keyboard, null);
		
		// The focusable popup lets the key views take input. The width and height set later
		// override the constructor sizes, so the height ends up WRAP_CONTENT.
		popup = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,true);
		
		viewFilpper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		
		Animation animationIn = AnimationUtils.loadAnimation(this, R.drawable.animation_in_from_bottom);
		viewFilpper.setInAnimation(animationIn);
		// 600000 ms is ten minutes, so startFlipping() rarely advances the flipper by itself.
		viewFilpper.setFlipInterval(600000);
		
		
		popup.setFocusable(true);
	
		popup.setWidth(LayoutParams.FILL_PARENT);
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		
	
		
		// Older Android versions need a non-null background before a PopupWindow closes on an
		// outside touch or the back key.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(findViewById(R.id.linearLayout1), Gravity.BOTTOM, 0, 0);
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
	 * The three cleanup calls share one try, so an exception in clear() skips both receiver
	 * unregistrations. The adapter release is posted to the main handler, so it runs after
	 * onDestroy returns. Because adapter is static, it is checked for null again when the runnable
	 * runs.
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
	 * For pay tool "01", doAction is overwritten before routing, so any earlier value is lost. The
	 * listed merchants reach setPersonPay only when the result is "JFPalCardPay". Any other action
	 * falls through to account payment, which sends the password from et_acc_pay_pwd.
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
				// Extra parameters for payments entering from a third party. The returnUrl is
				// URL-encoded with the platform default charset before it is added.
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
	 * checkDuoDuoData runs before the card pay parameters are set, and only for this
	 * merchant/product pair.
	 */
	private void setJfpalCardPay() {
		if ( payInfo.getMerchantId().equals("0004000009")
				&& payInfo.getProductId().equals("0000000000")) {
			checkDuoDuoData();
		}
		setJfpalCardPayParams();
	}
}
