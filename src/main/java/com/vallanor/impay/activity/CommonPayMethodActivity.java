/*
 * Offers the payment-method step of a checkout: it reads a PayInfo from the launching intent,
 * fills the order summary, lets the user choose bank card, account balance or prepaid card, and
 * queues the order parameters for the chosen method. onCreate reads payInfo, builds views, then
 * calls one of two branch views chosen by payInfo's branch type; that type also picks which
 * parameter set sumbitOrder builds. Taps on the radio buttons set index, which doPay reads to pick
 * the flow. An order response arrives in handleResult, which opens the confirm screen; its result
 * code comes back to onActivityResult and decides whether this screen resubmits, forwards a result
 * or closes.
 */
package com.vallanor.impay.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.data.CardInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.db.DBService;
import com.vallanor.impay.db.MyDatabase;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.AuthFlagUtil;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.utils.ValidateUtil;
import com.vallanor.impay.volleynetwork.JFRequest;
import com.vallanor.impay.volleynetwork.JMap;
import com.vallanor.impay.volleynetwork.ResListener;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class CommonPayMethodActivity extends BaseActivity {
	private static String TAG =CommonPayMethodActivity.class.getSimpleName();
	private TextView tv_transName;//收款方
	private TextView tv_transDesc;//产品描述
	private TextView tv_transAccount;
	private TextView tv_account_title;
	private RadioButton rd_pay_bankcard;
	private RadioButton rd_pay_account;
	private RadioButton rd_pay_prepaycard;
	private RelativeLayout rl_choise_swiper;//选择刷卡器类别
	private TextView tv_swiper_name;//当前选择刷卡器 的名称
	private TextView tv_transAmount;
	private Button btn_pay;
	/**
	 * Selected payment method: 1 bank card, 2 account balance, 3 prepaid card, as set in
	 * onHandleClick and read by doPay and setEnabledBtnPay; starts at 1 so the bank-card path is
	 * active before any tap.
	 */
	private int index = 1;
	
	private static final int JFPAL_PAY_BRANCH_INSIDE_PAY = 1;//内部支付
	private static final int JFPAL_PAY_BRANCH_SCHEME_PAY = 2;//第三方支付
	
	private CardInfo cardInfo = null;
	
	
	String swipeName;
	private boolean autoDetect = false;
	
	private String orderDesc = null;
	
	/**
	 * Scheme-payment parameters copied from payInfo in initSchemePayView; only the scheme branch
	 * reads it, so it stays null on the inside-payment branch.
	 */
	private SchemePayParams sParams = null;
	
	/**
	 * Copied from payInfo in onCreate; values 2 and 3 both route to the scheme view and the scheme
	 * order, and any other value except 1 leaves the screen without branch setup.
	 */
	private int branchType = JFPAL_PAY_BRANCH_INSIDE_PAY;
	
	private String vipCardMoney = "";//会员卡金额
	
	/**
	 * JSON cancel payload that onKeyDown passes to sendSDKResult; filled by setSDKCancelData.
	 */
	private String sdk_cancel_result = "";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs on every back press, not only for the merchants below. The payload stays an
			// empty string unless a branch view ran setSDKCancelData, so a screen opened without
			// payInfo or with an unknown branch type sends it empty.
			sendSDKResult(sdk_cancel_result);
			// Only these two merchant ids return result code 130 and close here; every other back
			// press falls through to the default handling below.
			boolean isLottery = (payInfo != null)&&(payInfo.getMerchantId().equals("0004000002") || payInfo.getMerchantId().equals("0004000021"));
			if(isLottery){
				LogUtil.printInfo("Constants.RESULT_BACK_LOTTERY");
				setResult(130);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		if( resultCode == RESULT_OK){
			if(data != null){
				// A card picked on the confirm screen comes back here; matching its alias against
				// the union-account string selects tool "03" with a fixed card id, any other card
				// sends tool "04" with that card's index and id.
				cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
				if(cardInfo != null){
					if(cardInfo.getCardAliasName().equals(getResources().getString(R.string.text_union_account))){
						payInfo.setDoAction("RequestOrder");
						payInfo.setCardType("01");
						payInfo.setPayTool("03");
						payInfo.setCardId("合并账户");
						sumbitOrder("03");
					}else{
						payInfo.setDoAction("RequestOrder");
						payInfo.setCardIdx(cardInfo.getCardIdx());
						payInfo.setCardId(cardInfo.getCardId());
						payInfo.setPayTool("04");
						sumbitOrder("04");
					}
				}
			}
		}else if(resultCode == 128){
			setResult(128);
			finish();
		}else if(resultCode == 129){
			LogUtil.printInfo("RESULT_SUCCESS");
			Intent it = getIntent();
			it.putExtra("result","success");
			setResult(129,it);
			finish();
		}else if(resultCode == 131){
			finish();
		}else if(resultCode == 133){
			// Code 133 reads "url" from the returned data and broadcasts it as action "PAY_RESULT"
			// with code 1 before closing.
			String url = data.getStringExtra("url");
			LogUtil.printInfo("支付成功--》"+url);
			Intent intent = new Intent("PAY_RESULT");
			intent.putExtra("data", url);
			intent.putExtra("code",1);
			sendBroadcast(intent);
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pay_method);
		(( JfpalApplication) getApplication()).addClass( CommonPayMethodActivity.class);
		initTitle(R.string.title_order);
		
		// payInfo must be read before initView and the branch views, since they fill text from it;
		// when it is missing no branch view runs and the summary stays at layout defaults.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		orderDesc = getIntent().getStringExtra("orderDesc");
		
		initNetwork();
		initView();
		
		//广告图片的跳转模块
		setAdvertisingImg();
		
		if(payInfo != null){
			branchType = payInfo.getBranchType();
			switch (branchType) {
			case 1:
				initInsidePayView();
				break;
			case 2:
				initSchemePayView();//第三方支付
				break;
			case 3:
				initSchemePayView();//第三方支付
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 描述：  初始化第三方支付的View
	 */
	private void initSchemePayView() {
		LogUtil.printError(TAG, "初始化第三方支付的View");
		sParams = payInfo.getsParams();
		tv_transDesc.setText(payInfo.getProductType());
		tv_transAccount.setText(payInfo.getsParams().getPartnerId());
		// Amounts that already start with the yuan sign are shown as is; any other value goes
		// through MoneyEncoder.decodeFormat first.
		if( !payInfo.getTransactAmount().startsWith("￥")){
			tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getTransactAmount()));
		}else{
			tv_transAmount.setText(payInfo.getTransactAmount());
		}
		setSDKCancelData();
	}
		
	/**
	 * 描述：  初始化内部支付的View
	 */
	private void initInsidePayView() {
		LogUtil.printError(TAG, "初始化内部支付的View");
		// The first chain picks what the account line shows: the URL-decoded order description for
		// three merchants, a bank account formatted by StringUtils for one, the decoded intent
		// orderDesc for another, and otherwise the saved real name with the bound phone in
		// brackets.
		if(payInfo.getMerchantId().equals("0001000006")||payInfo.getMerchantId().equals("0002000002")
				||payInfo.getMerchantId().equals("0017000001")){
			try {
				tv_transAccount.setText(URLDecoder.decode(payInfo.getOrderDesc(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			if(!payInfo.getTransactAmount().startsWith("￥")){
				tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getTransactAmount()));
			}else{
				tv_transAmount.setText(payInfo.getTransactAmount());
			}
		}else if(payInfo.getMerchantId().equals("0002000001")){
			tv_transAccount.setText(StringUtils.disposeBankAccount(payInfo.getOrderDesc()));
		}else if(payInfo.getMerchantId().equals("0009000004")){
			rd_pay_account.setVisibility(View.INVISIBLE);
			rd_pay_prepaycard.setVisibility(View.INVISIBLE);
			tv_account_title.setText(getString(R.string.facepay_gathering_account));
			try {
				tv_transAccount.setText(URLDecoder.decode(orderDesc, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			tv_transAccount.setText(mSettings.getString("realName", "")+"("+mSettings.getString("BINDPHONENUM", "")+")");
		}
		
		
		// Second chain sets the description line; for this merchant the description is URL-decoded
		// and only the bank-card option stays visible.
		if(payInfo.getMerchantId().equals("0004000019")){//该商户只保留银行卡支付，默认选中银行卡
			rd_pay_account.setVisibility(View.INVISIBLE);
			rd_pay_prepaycard.setVisibility(View.INVISIBLE);
			index = 1;
			try {
				tv_transDesc.setText(URLDecoder.decode(payInfo.getOrderDesc(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else if(payInfo.getMerchantId().equals("0001000001")){
			tv_transDesc.setText(payInfo.getOrderDesc()+payInfo.getProductType());
		}else {
			tv_transDesc.setText(payInfo.getProductType());
		}
		

		
		// Amount is set here for every merchant, so the earlier amount setting in the first chain
		// is overwritten with the same value.
		if(!payInfo.getTransactAmount().startsWith("￥")){
			tv_transAmount.setText(MoneyEncoder.decodeFormat(payInfo.getTransactAmount()));
		}else{
			tv_transAmount.setText(payInfo.getTransactAmount());
		}
		// For these merchant and product or card-type combinations only bank card remains; index
		// is forced back to 1 so doPay cannot take a hidden method.
		if( (payInfo.getMerchantId().equals("0002000003"))
				|| (payInfo.getMerchantId().equals("0004000009"))
				|| (payInfo.getMerchantId().equals("0004000001"))
				|| (payInfo.getMerchantId().equals("0002000002") && payInfo.getProductId().equals("0000000001"))
				|| (payInfo.getMerchantId().equals("0002000001") && (payInfo.getCardType().equals("online") || payInfo
						.getCardType().equals("offline")))) {

			LogUtil.printInfo("======MERCHANT_TYPE_TRANSFER====");
			this.rd_pay_account.setVisibility(View.INVISIBLE);
			this.rd_pay_prepaycard.setVisibility(View.INVISIBLE);
			index = 1;
			
		}
		
		// getCardType is read only after the merchant id matches; this block shows the order
		// description as the account line.
		if( (payInfo.getMerchantId().equals("0010000001")) && payInfo.getCardType().equals("0000000000")){//默认使用银行卡
			this.rd_pay_bankcard.setVisibility(View.VISIBLE);
			this.rd_pay_prepaycard.setVisibility(View.INVISIBLE);
			tv_transAccount.setText(payInfo.getOrderDesc());
		}
		
		//信用卡还款
		if( (payInfo.getProductType() != null)&& payInfo.getProductType().equals("信用卡还款") && payInfo.getCardType().equals("online")){
			this.rd_pay_bankcard.setVisibility(View.VISIBLE);
			this.rd_pay_prepaycard.setVisibility(View.INVISIBLE);
			this.rd_pay_account.setVisibility(View.INVISIBLE);
			index = 1;
			
		}
		
		//产品名称为福店时显示福卡支付
		if( (payInfo.getProductType() != null) && payInfo.getProductType().equals("福店")){
			this.rd_pay_prepaycard.setVisibility(View.VISIBLE);
		}
		// Both branch views build the cancel payload used on back press.
		setSDKCancelData();
	}

	/**
	 * Binds every view and routes all clicks to listener_v; the prepaid option starts hidden and
	 * only initInsidePayView can show it.
	 */
	private void initView(){
		tv_transAmount = (TextView) findViewById(R.id.tv_amount);
		
		rd_pay_bankcard = (RadioButton) findViewById(R.id.rd_bank_card);
		rd_pay_bankcard.setOnClickListener(listener_v);
		
		rd_pay_account = (RadioButton) findViewById(R.id.rd_account);
		rd_pay_account.setOnClickListener(listener_v);
		
		rd_pay_prepaycard = (RadioButton) findViewById(R.id.rd_prepay_card);
		rd_pay_prepaycard.setOnClickListener(listener_v);
		rd_pay_prepaycard.setVisibility(View.INVISIBLE);
		
		tv_account_title = (TextView) findViewById(R.id.tv_account_title);
		
		tv_transName = (TextView) findViewById( R.id.tv_transName);//收款方
		tv_transDesc = (TextView) findViewById( R.id.tv_transDesc);//产品描述
		tv_transAccount = (TextView) findViewById(R.id.tv_account);
		
		rl_choise_swiper = (RelativeLayout) findViewById(R.id.rl_choise_swiper);
		rl_choise_swiper.setOnClickListener(listener_v);
		tv_swiper_name = (TextView) findViewById(R.id.tv_swiper_name);
		
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(listener_v);
		
	}
	
	/**
	 * Acts only while bank card is selected. With auto-detect off the button is enabled and the
	 * saved reader name is shown; with auto-detect on and the "other" setting true it is enabled
	 * with a different label; with auto-detect on and that setting false it is disabled and greyed
	 * to half alpha.
	 */
	private void setEnabledBtnPay(boolean autoDetect,String swipeName){
		boolean showb = mSettings.getBoolean("is_setting_other_show", true);
		if(index == 1){
			if(autoDetect == false){
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1.0f);
				tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name.setText(swipeName + getResources().getString(R.string.text_swipe_name));
			}else if(autoDetect && showb){
				btn_pay.setEnabled(true);
				btn_pay.setAlpha(1.0f);
				tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_ACCCOUNT_ITEM));
				tv_swiper_name.setText(getString(R.string.text_swipe_name_to_other));
			}else if(showb == false){
				btn_pay.setEnabled(false);
				btn_pay.setAlpha(0.5f);
				tv_swiper_name.setTextColor(getResources().getColor(R.color.FONT_GRAY));
				tv_swiper_name.setText(getString(R.string.text_auto_detect));
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		// Settings are reread on every resume, so a reader chosen in SwiperSettingActivity shows
		// up when the user comes back; device type falls back to 8193 if none is saved.
		autoDetect = mSettings.getBoolean("SP_SWIPER_AUTO_DETECT", true);
		swipeName = SwipeController.getSwipeShortNameForType(this, mSettings.getInt("device_type", 8193));
		setEnabledBtnPay(autoDetect, swipeName);
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		// clear() comes from the base class and runs before the held card info is cleared and
		// dropped.
		clear();
		if(cardInfo != null){
			cardInfo.clear();
		}
		cardInfo = null;
		super.onDestroy();
	}


	/**
	 * 描述： 隐藏刷卡器选择控件
	 */
	private void setInVisableChoiseSwiper(){
		// Used when a non-card method is picked: the reader row is hidden and the button is
		// re-enabled, undoing any disabled state left by setEnabledBtnPay.
		btn_pay.setEnabled(true);
		btn_pay.setAlpha(1.0f);
		rl_choise_swiper.setVisibility(View.GONE);
	}
	
	
	@Override
	protected void onHandleClick( View v) {
		if ( v.getId() == R.id.rd_bank_card) {
			index = 1;
			// Choosing bank card shows the reader row again and reapplies the stored reader state,
			// which may disable the pay button.
			rl_choise_swiper.setVisibility(View.VISIBLE);
			setEnabledBtnPay(autoDetect,swipeName);
		}else if ( v.getId() == R.id.rd_account) {
			setInVisableChoiseSwiper();
			index = 2;
		}else if ( v.getId() == R.id.rd_prepay_card) {
			setInVisableChoiseSwiper();
			index = 3;
		}else if ( v.getId() == R.id.btn_pay) {
			doPay();
		}else if (v.getId() == R.id.rl_choise_swiper) {
			Intent intent = new Intent();
			intent.setClass(this, SwiperSettingActivity.class);
			startActivity(intent);
		}
		super.onHandleClick( v);
	}

	/**
	 * Bank card queues the order at once with tool "01"; balance and prepaid first run a query
	 * whose success callback queues the order with "02" or "03" and then calls startAction.
	 */
	private void doPay(){
		if ( index == 1 ){
			payInfo.setDoAction("RequestOrder");
			sumbitOrder("01");
			startAction( getResources().getString(R.string.msg_wait_to_load),false);
		}else if ( index == 2 ){
			getJFPalAcctEnquiry();
		}else if( index == 3 ){
			getQueryVIPCardAmount();
		}
	}
	
	/**
	 * 描述：  提交订单
	 * @param payTool
	 */
	private void sumbitOrder(String payTool) {
		// Parameters are added with AddHashMap and are expected to be on the request before
		// startAction runs, as in doPay and both query callbacks.
		switch (branchType) {
		case JFPAL_PAY_BRANCH_INSIDE_PAY:
			sumbitInSideOrder(payTool);
			break;
		case JFPAL_PAY_BRANCH_SCHEME_PAY:
			sumbitSchemeOrder(payTool);
			break;
		case 3:
			sumbitSchemeOrder(payTool);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 描述：  设置第三方支付的参数
	 * @param payTool
	 */
	private void sumbitSchemeOrder(String payTool) {
		LogUtil.printInfo(TAG+"-->sumbitSchemeOrder", "设置第三方支付的参数");
		payInfo.setPayTool(payTool);
		//请求order开始
		AddHashMap("branchType", "2");
		AddHashMap("orgOrderNo", sParams.getOrderId());//"商户融合方式，第三方的订单号"
		AddHashMap("partnerId", sParams.getPartnerId());// "协议商户号"
		AddHashMap("subPartnerId", sParams.getSubPartnerId());// "分公司编号"
		AddHashMap("productId", payInfo.getProductId());
		
		AddHashMap("returnUrl", payInfo.getsParams().getNotifyServer());
		AddHashMap("merchantId", payInfo.getMerchantId());
		AddHashMap("sdksign", sParams.getSign());
		AddHashMap("payTool", payTool);
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("orderAmt", payInfo.getTransactAmount());
		
		// Blank descriptions and remarks are sent as empty strings so the keys are always present.
		if (StringUtil.isBlank(payInfo.getOrderDesc())) {
			AddHashMap("orderDesc", "");
		} else {
			AddHashMap("orderDesc", payInfo.getOrderDesc());
		}
		if (StringUtil.isBlank(payInfo.getOrderRemark())) {
			AddHashMap("orderRemark", "");
		} else {
			AddHashMap("orderRemark", payInfo.getOrderRemark());
		}
		//请求order end
	}
	
	/**
	 * 描述：  设置内部支付的参数
	 * @param payTool
	 */
	private void sumbitInSideOrder(String payTool) {
		LogUtil.printInfo(TAG+"-->sumbitInSideOrder", "设置内部支付的参数");
		// payTool is stored on payInfo as well as sent, so the confirm screen receives the same
		// tool value.
		payInfo.setPayTool(payTool);
		//请求order开始
		AddHashMap("mobileNo", payInfo.getPhoneNum());
		AddHashMap("merchantId", payInfo.getMerchantId());
		AddHashMap("productId", payInfo.getProductId());
		AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
		if (StringUtil.isBlank(payInfo.getOrderDesc())) {
			AddHashMap("orderDesc", "");
		} else {
			AddHashMap("orderDesc", payInfo.getOrderDesc());
		}
		AddHashMap("payTool", payTool);
		if (StringUtil.isBlank(payInfo.getOrderRemark())) {
			AddHashMap("orderRemark", "");
		} else {
			AddHashMap("orderRemark", payInfo.getOrderRemark());
		}
		//请求order end
	}
	
	
	/**
	 * 描述： 获取会员卡余额
	 */
	private void getQueryVIPCardAmount(){
		// Prepaid-card flow: the balance query uses the bound phone; on success the card number
		// and balance go onto payInfo with card type "00" before the order is queued with tool
		// "03".
		showProgressDialog(getResources().getString(R.string.msg_wait_to_load), false);
		
		JMap j = new JMap();
		j.putValues("application","MemberCardBalance");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		JFRequest.post(this, j.list, new ResListener(){
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				cancleDialog();
				vipCardMoney = xmlData.getBalance();//显示的用
				
				payInfo.setBalanceValue(xmlData.getBalanceValue());//参数用
				payInfo.setDoAction("RequestOrder");
				payInfo.setCardType("00");
				payInfo.setCardNo(xmlData.getCardNo());//会员卡卡号
				sumbitOrder("03");
				
				startAction( getResources().getString(R.string.msg_wait_to_load),false);
			}

			@Override
			public void onError(String code, String message) {
				cancleDialog();
				// An empty error message falls back to the generic network-failure text.
				if ( !StringUtil.isBlank( message)) {
					toast(message);
				}else{
					toast(R.string.msg_error_net_failed);
				}
			}
		});
	}
	
	/**
	 * 描述：如果是余额支付，需要先查询余额
	 */
	public void getJFPalAcctEnquiry(){
		// Balance flow: on success the balance goes onto payInfo with card type "00" and the order
		// is queued with tool "02"; errors show the server message and close the loading dialog.
		JMap j = new JMap();
		j.putValues("application","JFPalAcctEnquiry");
		j.putValues("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		j.putValues("acctType", "00");
		showLoadDialog(R.string.msg_wait_to_query_balance,true);
		JFRequest.post(this, j.list, new ResListener(){
			@Override
			public void onSucceed(IpayXMLData xmlData) {
				payInfo.setBalanceValue(xmlData.getBalanceValue());
				payInfo.setDoAction("RequestOrder");
				payInfo.setCardType("00");
				sumbitOrder("02");
				startAction( getResources().getString(R.string.msg_wait_to_load),false);
			}

			@Override
			public void onError(String code, String message) {
				toast(message);
				cancleLoadDialog();
			}
		});
	}
	
	@Override
	protected void handleResult(IpayXMLData xmlData) {
		// Only a RequestOrder response moves forward: order id, real amount, merchant name and
		// remark hash are copied onto payInfo, which is then passed to the confirm screen with
		// request code 0 whose outcome comes back to onActivityResult.
		if( "RequestOrder".equals( payInfo.getDoAction())){
			payInfo.setOrderId(xmlData.getOrderId());
			payInfo.setRealAmt(xmlData.getRealAmt());//实际交易金额
			payInfo.setMerchantName(xmlData.getRealName());//商户名称
			payInfo.setOrderRemarkHash(xmlData.getOrderRemarkHash());
			
			// For this product type the order id also replaces the order description.
			if("即付宝刷卡器".equals(payInfo.getProductType())){
				payInfo.setOrderDesc(xmlData.getOrderId());
			}			
			isRunning = false;
			LogUtil.printError(payInfo.getOrderDesc());
			LogUtil.printError("订单金额为："+payInfo.getTransactAmount());
			LogUtil.printError("实际交易金额："+payInfo.getRealAmt());
			Intent it = new Intent(CommonPayMethodActivity.this,CommonPayConfirmActivity.class);
			it.putExtra("payInfo", payInfo);
			startActivityForResult(it, 0);
		} else if ( "JFPalAcctEnquiry".equals( payInfo.getDoAction())) {
			
		}
	}
	
	private void setSDKCancelData() {
		// Fixed payload with response code "0001" and a cancel description; it does not depend on
		// the order.
		JsonObject json=new JsonObject();
			json.addProperty("respCode", "0001");
			json.addProperty("respDesc", "订单取消");
		sdk_cancel_result = json.toString();
	}

	/**
	 * 描述： 判断能否发送请求
	 * @param payInfo
	 * @return
	 */
	private boolean checkCanSendRequest(PayInfo payInfo) {
		// Only these three merchants are checked against the local database, keyed by bound phone
		// and encoded amount; all others may always send.
		if(payInfo.getMerchantId().equals("0002000002")||payInfo.getMerchantId().equals("0004000011") || payInfo.getMerchantId().equals("0017000001")){
			DBService dbService = new DBService(MyDatabase.getInstance(getApplicationContext()));
			return dbService.checkCanSendRequest(mSettings.getString("BINDPHONENUM", ""), MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
		}
		return true;
	}
	
	
	/**
	 * Scales the banner to full screen width keeping its aspect ratio with integer math; for
	 * example a 750 by 150 bitmap on a 1080-pixel-wide screen gets height (1080*150)/750 = 216.
	 */
	public void setAdvertisingImg() {
		ImageView imageView = (ImageView) findViewById(R.id.go_to_renzheng);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bottom_banner);
		int bh = bitmap.getHeight();//图片高
		int bw = bitmap.getWidth();//图片宽
		int h = getDisplayMetrics(this).heightPixels;//屏幕高
		int w = getDisplayMetrics(this).widthPixels;//屏幕宽
		
		imageView.getLayoutParams().width = w;
		imageView.getLayoutParams().height = (w*bh)/bw;
		imageView.setImageBitmap(bitmap);
		
	}

	public void goToRenzheng(View view) {
		//跳到征信页面
		if(ValidateUtil.isAuthRealName(this)){
			Intent it = new Intent(this, CreditCardCertListActivity.class);
			startActivity(it);
		}else{
			AuthFlagUtil.showRealNameAuthDialog(this, getResources().getString(R.string.msg_error_fill_userinfo_and_auth_first));
		}
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {  
		  
	       Resources mResources;  
	  
	       // A null context falls back to the system resources, whose metrics are not tied to this
	       // app's configuration.
	       if (context == null) {  
	  
	           mResources = Resources.getSystem();  
	  
	      } else {  
	  
	           mResources = context.getResources();  
	       }  
	  
	       DisplayMetrics mDisplayMetrics = mResources.getDisplayMetrics();  
	  
	       return mDisplayMetrics;  
	   } 

}
