package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.SwipeController;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import java.text.MessageFormat;

@SuppressLint("NewApi")
public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver  {

    /**
     * Static, so it is shared by every instance. It must be set before the swiper branches here
     * call it.
     */
    public static CSwiperAdapter adapter;
    private boolean haveGetValidate = false;
    private Button btn_repay, btn_get_validate_code,btn_wx_get_validate_code,btn_confirm,btn_reswipe,btn_account_pay;

    private Button btn_number,btn_symbol,btn_character;
    private int keyboardIndex = 0; //虚拟键盘 0：数字；1：字母；2：符号
    private boolean isCapital = false; //是否大写

    private LinearLayout ll_account_pay;
    int swiperType;

    private EditText et_pay_pwd;
    private EditText et_acc_pay_pwd;
    private EditText et_validate_code;

    private boolean isShowing = false;
    private int deviceType = 0;
    private boolean isBlueToothSwiper = true; //刷卡器类型，默认为蓝牙刷卡器
    public Context context;


    /**
     * One listener serves every button and key on this screen and dispatches on the view id. Any
     * id not matched explicitly falls through to the final branch, which treats it as a
     * virtual-keyboard key.
     */
    class ButtonOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Hides the system soft keyboard before any click is handled, so only the virtual
            // password keyboard stays usable. The decor view can be null before the window is set
            // up, and its token is null while it is detached, so both are checked.
            View view = CommonPayConfirmActivity.this
                    .getWindow().peekDecorView();
            if (null != view && view.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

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

                clear();
                // Posted so the retry runs after this click handler and clear() have returned,
                // rather than inside them.
                new Handler().post(new Runnable() {
                    public void run() {
                        if (isBlueToothSwiper) {
                            LogUtil.printInfo("继续查询余额->isBlueToothSwiper:" + isBlueToothSwiper);
                            // Device types 8214 and 8200 send message 404 and then reset the
                            // swiper, in that order. Every other Bluetooth type only sends message
                            // 114.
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
                            // Non-Bluetooth readers are reconnected with the stored swiperType
                            // instead of being reset.
                            connectSwiper(swiperType);
                        }
                    }
                });
            } else if (v.getId() == R.id.btn_repay) {
                // The headset receiver is unregistered and the swiper stopped before finish(), so
                // neither outlives the screen.
                unregisterHeadsetPlugReceiver();
                adapter.stopCSwiper();
                finish();
            } else if (v.getId() == R.id.btn_wx_get_validate_code) {
                String wxUserCode = mSettings.getString("wx_user_code", "");
                // Only the stored value "0" requests a code. Any other value, including the ""
                // default for a missing key, shows the dialog instead.
                if (wxUserCode.equals("0")) {
                    payInfo.setDoAction("GetMobileMac");
                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    // Here tools 02 and 03 map to wxAcctPay, while the plain code button maps them
                    // to JFPalAcctPay. For any other tool, sysType is left unchanged and no
                    // appType is sent.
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
                payInfo.setDoAction("GetMobileMac");
                // The SMS receiver is registered only on this path, not on the WeChat code path.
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

                // For tool 02 the card id is overwritten with the order id before the request is
                // built.
                if ("02".equals(payInfo.getPayTool())) {
                    payInfo.setDoAction("JFPalAcctPay");
                    payInfo.setCardId(payInfo.getOrderId());

                    AddHashMap("mobileNo", payInfo.getPhoneNum());
                    AddHashMap("mobileMac", et_validate_code.getText().toString());
                    AddHashMap("acctType", "00");
                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderId", payInfo.getOrderId());

                    // Branch types 2 and 3 both send "2". In that branch orderAmt is the raw
                    // transact amount, not passed through MoneyEncoder as in every other branch.
                    // orgOrderNo comes from the SDK params, while orderId comes from payInfo.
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
                    // Sends the last four characters of the card id, for example "ABCD1234"
                    // becomes "1234". The card id must be non-null and at least 4 characters long,
                    // or substring throws.
                    AddHashMap("cardTag", payInfo.getCardId().substring(payInfo.getCardId().length() - 4, payInfo.getCardId().length()));

                    AddHashMap("merchantId", payInfo.getMerchantId());
                    AddHashMap("productId", payInfo.getProductId());
                    AddHashMap("orderAmt", MoneyEncoder.encodeToPost(payInfo.getTransactAmount()));
                    AddHashMap("orderId", payInfo.getOrderId());
                }

                // Sent for every pay tool. For any tool other than 02, 03 or 04, nothing above
                // changes doAction or adds parameters.
                sentRequest();
            } else if (v.getId() == R.id.btn_number) {
                btn_character.setBackgroundResource(R.drawable.key_btn_normal);
                btn_character.setTextColor(Color.BLACK);
                btn_symbol.setBackgroundResource(R.drawable.key_btn_normal);
                btn_symbol.setTextColor(Color.BLACK);
                // keyboardIndex is 0 for numbers, 1 for letters and 2 for symbols. The other tab
                // buttons are always reset, but the view is only switched when the index actually
                // changes.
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
                // Pay tool 01 keeps the numeric keyboard only, so the letter and symbol tabs do
                // nothing.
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
                // Non-Bluetooth readers clear only the field for the current tool, and
                // getPayTool() must be non-null here. Bluetooth readers clear both fields.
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
                if(isCapital){
                    isCapital = false;
                }else{
                    isCapital = true;
                }
                // Always redraws view 1, the letter keyboard, without changing keyboardIndex.
                switchView(1);
            } else if (v.getId() == R.id.btn_confirm) {
                LogUtil.printInfo("press btn_confirm");
                // The card password and card id are set before the branch, so sentRequest() sees
                // them too.
                payInfo.setCardPwd(et_pay_pwd.getText().toString());

                payInfo.setCardId(payInfo.getOrderId());

                if (payInfo.getDoAction().equals("BankCardBalance")) {
                    int len = et_pay_pwd.getText().toString().length();
                    // An empty password or exactly 6 characters passes. Lengths 1 to 5 and 7 or
                    // more are rejected, for example 4 digits shows the mismatch toast.
                    if (len != 0 && len != 6) {
                        Toast.makeText(CommonPayConfirmActivity.this, getResources().getString(R.string.msg_error_bank_pwd_not_match), Toast.LENGTH_SHORT).show();
                    } else {
                        LogUtil.printInfo("BankCardBalance");
                        payInfo.setDoAction("BankCardBalance");
                        AddHashMap("mobileNo", payInfo.getPhoneNum());
                        AddHashMap("cardInfo", payInfo.getCardNum());
                        AddHashMap("cardPassword", payInfo.getCardPwd());
                        AddHashMap("orderId", payInfo.getOrderId());
                        // Uses the device type reported by the static adapter, not this activity's
                        // deviceType field.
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
                        // Device types outside the list above append only for tools 02, 03 and 04,
                        // into the account password with no length cap. Keys pressed for other
                        // tools are ignored.
                        String pwd = et_acc_pay_pwd.getText().toString();
                        if(keyboardIndex==0||keyboardIndex==2){
                            // Number and symbol key labels have spaces stripped. On the letter
                            // keyboard the label is upper-cased while caps is on.
                            pwd += ((TextView) v).getText().toString().replaceAll(" ", "");
                        }else{
                            if(isCapital){
                                pwd += ((Button) v).getText().toString().toUpperCase();
                            }else{
                                pwd += ((Button) v).getText().toString();
                            }
                        }
                        et_acc_pay_pwd.setText(pwd);
                        // Moves the cursor to the end, since setText leaves it at the start.
                        et_acc_pay_pwd.setSelection(pwd.length());
                    }
                } else {
                    String pwd = et_pay_pwd.getText().toString();
                    // For listed device types the card password accepts keys only while it is
                    // shorter than 6, so pay tool 01 stops at 6 characters. Tools 02, 03 and 04
                    // keep appending past 6 in the branch below.
                    if (et_pay_pwd.getText().toString().length() < 6) {
                        // pwd was read before this clear, so the following setText restores it
                        // with the new key appended.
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
}
