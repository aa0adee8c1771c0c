package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.utils.OrderEncoder;
import com.vallanor.impay.utils.StringUtils;
import java.text.MessageFormat;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {

	private Button btn_character;
	private Button btn_symbol;
	private EditText et_card_name;
	private EditText et_card_iden;
	private EditText et_pay_pwd;
	private LinearLayout container;
	private boolean isCapital = false;
	private ButtonOnClickListener btn_clickListener;
	private int deviceType = 0;
	private boolean isBlueToothSwiper = true;

	public static CSwiperAdapter adapter;


	private void setJfpalCardPayParams() {

			int passwordLen=et_pay_pwd.getText().toString().length();
			// An empty password is accepted and only exactly six characters pass otherwise. Any
			// other length shows a toast and returns before any request parameter is added.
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
			// Branch types 2 and 3 both send branchType "2" and pass orderAmt through as given.
			// Every other branch sends the amount through MoneyEncoder.encodeToPost instead.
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
			// The static adapter is dereferenced here on every path, including non-Bluetooth
			// swipers, so it must be set before this method runs.
			AddHashMap("parameter", SwipeController.getSwipeShortNameForType(
					CommonPayConfirmActivity.this, adapter.getDeviceType()));
			
			if(payInfo.getMerchantId().equals("0004000009")
					&& payInfo.getProductId().equals("0000000000") ){
				// Both dot forms are sent as "·", the same replacement the name check applies
				// before validating.
				AddHashMap("userName", et_card_name.getText().toString().replace("•", "·"));
				AddHashMap("cardId", et_card_iden.getText().toString());
			}
			// This call goes last so the request starts only after every parameter above has been
			// added.
			startAction(getResources().getString(R.string.msg_wait_to_pay), false);
			return;
		} 

	private void checkDuoDuoData() {
		if(et_card_name.getText().toString().length()==0){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if(!StringUtils.checkChineseName(et_card_name.getText().toString().replace("•", "·"))){
			Toast.makeText(this,getResources().
					getString(R.string.check_chinese_not_match),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The 2 to 15 length bound applies only to names that contain "·". It reuses the
		// empty-field message.
		if(et_card_name.getText().toString().contains("·")
				&&(et_card_name.getText().toString().length()<2||et_card_name.getText().toString().length()>15)){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_real_name)),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(et_card_iden.getText().toString().trim().length()==0){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_identity)),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The identity number must be exactly 18 characters after trimming. Checks stop at the
		// first failure with one toast.
		if(et_card_iden.getText().toString().trim().length()!=18){
			Toast.makeText(CommonPayConfirmActivity.this,
					MessageFormat.format(getResources().
							getString(R.string.hint_sth_is_null),
							getResources().getString(R.string.hint_identity_right)),
					Toast.LENGTH_SHORT).show();
			return;
		}
	}
	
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
			// Unlike the card-pay path, no cardPassword extra is added when the swiper is not
			// Bluetooth.
			if (isBlueToothSwiper) {
				if(deviceType==8214||deviceType==8215||
						deviceType==8216||deviceType==8224||deviceType==8229
						||deviceType==8227||deviceType==8217
						||deviceType==8225){
					it.putExtra("cardPassword", payInfo.getPwd());						
				}else{
					it.putExtra("cardPassword", adapter.getPin());
				}
			}
		it.putExtra("deviceType", deviceType);
		it.putExtra("payInfo", payInfo);
		startActivityForResult(it, 0);
		return;
	}
	
	void switchView(int position) {
		// Only one keyboard is shown at a time, so the previous layout is dropped first.
		container.removeAllViews();
		if (position == 0) {
			View view = getLayoutInflater()
					.inflate(R.layout.keyboard_digitals, null);
			OrderEncoder re = new OrderEncoder();
			// Key labels and tags both come from this array, so a key's position need not match
			// its digit. The array needs at least 10 entries.
			int digital[] = re.reOrder();
			Button btn_clear = (Button) view.findViewById(R.id.btn_clear);
			btn_clear.setOnClickListener(btn_clickListener);
			for (int i = 0; i < 10; i++) {
				// Buttons are looked up by name, btn_digital1 to btn_digital10. An id missing from
				// the layout gives a null button and fails at setText.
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
			// isCapital only picks the layout. The tags set below are the same either way.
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
				// The tag is the character code of an uppercase letter: i=0 gives 65 ('A'), i=25
				// gives 90 ('Z').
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
				// Symbol keys carry their index 0 to 9 as the tag, not a character code.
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

}
