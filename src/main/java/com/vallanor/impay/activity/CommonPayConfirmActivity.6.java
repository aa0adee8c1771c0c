package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.cswiper.CBbposSwiper;
import com.vallanor.impay.cswiper.CDspreadSwiper;
import com.vallanor.impay.cswiper.CItronBluetoothSwiper;
import com.vallanor.impay.cswiper.CItronSwiper;
import com.vallanor.impay.cswiper.CNewlandSwiper;
import com.vallanor.impay.cswiper.CSwiperAdapter;
import com.vallanor.impay.cswiper.CXiangyuanSwiper;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.receiver.ISmsReceiver;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.MoneyEncoder;
import com.vallanor.impay.view.BandWxNotice;
import com.vallanor.impay.xml.IpayXMLData;
import com.itron.android.data.CommandType;
import com.itron.android.ftf.Util;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("NewApi") public class CommonPayConfirmActivity extends BaseActivity implements ISmsReceiver {

    private Button btn_get_validate_code;
    private EditText et_card_name;
    private EditText et_card_iden;
    private EditText et_validate_code;
    private AlertDialog paySuccessDialog = null;

    public BluetoothAdapter mBtAdapter;

    BluetoothDevice mbluetoothDevice;

    static public CSwiperAdapter adapter;

    int swiperType;

    private boolean isBlueToothSwiper = true;

    String terminalTime = "";

    private static enum POS_TYPE {
        BLUETOOTH, AUDIO, UART
    }

    ;

    private POS_TYPE posType = POS_TYPE.BLUETOOTH;

    class waitThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            isRunningWait = true;
            myMessageHandler.sendEmptyMessage(262);
        }

    }

    private Thread waitThread = null;
    private int mCount = 0;
    private boolean isRunningWait = false;
    private boolean haveGetValidate = false;
    private int deviceType = 0;
    private String cardIdStr = "";
    private boolean needInput = true;

    CSwiperStateListener listener;

    /**
     * Creates the swiper adapter for the given device type and connects it.
     */
    public void connectSwiper(int deviceType) {
        swiperType = deviceType;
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
            case 8196:
                adapter = new CItronSwiper(CommonPayConfirmActivity.this, CommandType.F2FTYPE, listener,
                        8196);
                break;
            case 8200:// 蓝牙
                connectBlueTooth(mbluetoothDevice.getAddress());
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

            case 8209:
                adapter = new CItronBluetoothSwiper(this, CommandType.FSKTYPE, listener, 8209);
                posType = POS_TYPE.BLUETOOTH;
                connectBlueTooth(mbluetoothDevice.getAddress());
                return;

            default:
                adapter = new CDspreadSwiper(CommonPayConfirmActivity.this, listener, new Handler(Looper.myLooper()));
                break;
        }
        if (adapter != null) {
            adapter.connectCSwiper();
        }
    }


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

    private static String byteArray2Hex(byte[] raw) {
        if (raw != null) {
            final StringBuilder hex = new StringBuilder(2 * raw.length);
            for (final byte b : raw) {
                hex.append("0123456789ABCDEF".charAt((b & 0xF0) >> 4)).append("0123456789ABCDEF".charAt((b & 0x0F)));
            }
            return hex.toString();
        } else {
            return null;
        }
    }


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
                if (mEXMLData.getJSONData() != null) {
                    String[] s = mEXMLData.getPrintInfo().split("\\|");
                    et_card_name.setText(s[0]);
                    et_card_iden.setText(s[1]);
                }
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

    private void accountPaySuccess() {
        JfpalApplication jfpalApplication = (JfpalApplication) getApplication();
        if (jfpalApplication.getCallbackContext() != null) {
            sendSDKResult(mEXMLData);
        }
        showPaySuccessDialog();
    }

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

    private void getMobileMacSuccess() {
        btn_get_validate_code.setEnabled(false);
        et_validate_code.requestFocus();
        mCount = 0;
        isRunningWait = true;
        waitThread = new Thread(new waitThread());
        waitThread.start();
    }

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

    private void notifyPartner(IpayXMLData mapDataBack) {
        String url = payInfo.getsParams().getNotifyUrl() + "?partnerId=" + payInfo.getsParams().getPartnerId()
                + "&orderId=" + payInfo.getsParams().getOrderId() + "&subpartnerId=" + "测试"
                + "&transLogNo=" + mapDataBack.getTransLogNo() + "&amount=" + mapDataBack.getRealAmt()
                + "&status=success" + "&params=23132132" + "&sign=1111111111111111";
        Intent intent = getIntent();
        intent.putExtra("url", url);
        LogUtil.printInfo(TAG, "支付成功：" + url);
        CommonPayConfirmActivity.this.setResult(133, intent);
        CommonPayConfirmActivity.this.finish();
    }

    private void showMyDialog(final Context context) {
        final BandWxNotice bandWxNotice = new BandWxNotice(context, R.style.dialog);
        bandWxNotice.show();
        bandWxNotice.tv_band_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bandWxNotice.dismiss();
            }
        });
        bandWxNotice.tv_band_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (mSettings.getString("wx_agents_code", "").equals("0")) {
                    Intent intentbind = new Intent(CommonPayConfirmActivity.this, BundWxActivity.class);
                    intentbind.putExtra("bundFlag", "1");
                    startActivityForResult(intentbind, 0);
                    bandWxNotice.dismiss();
                } else {
                    bandWxNotice.dismiss();
                    Toast.makeText(context, "暂未开通公众微信号，请使用短信验证方式", 1).show();
                }
            }
        });
    }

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

    private boolean connectBlueTooth(String bluettoothAddress) {
        if (adapter == null) {
            return false;
        }
        LogUtil.printInfo(this.getClass().getSimpleName(), "connectBlueTooth: " + bluettoothAddress);
        boolean ret = adapter.connectBlueToothCSwiper(bluettoothAddress);
        LogUtil.printInfo("当前的刷卡器类型是-->" + this.adapter.getClass().getSimpleName());
        return ret;
    }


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
        String str = CryptoUtils.getInstance().getTransLogNo();
        String str1 = payInfo.getOrderId();
        LogUtil.printInfo(str);
        LogUtil.printInfo(str1);
        if (adapter != null) {
            adapter.startCSwiper(terminalTime, str.toString().trim(), str1.toString().trim(), 0, 30);
        }
        LogUtil.printInfo(CryptoUtils.getInstance().getTransLogNo() + "==random==" + payInfo.getOrderId());
        LogUtil.printInfo("terminalTime=" + terminalTime);
    }


    @Override
    public void onAuthCodeResult(String message) {
        et_validate_code.setText(message);
    }


    public void intentToWx() {
        Intent intent = new Intent();
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        startActivityForResult(intent, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.clear();
            this.finish();
            System.gc();
        }
        return super.onKeyDown(keyCode, event);
    }

}
