/*
 * Runs a camera barcode scanner screen and routes the decoded text according to the "type" extra
 * its caller supplies. onResume and the SurfaceHolder callbacks open the camera once a preview
 * surface exists and create a CaptureActivityHandler, which reports decodes through handleDecode;
 * onPause tears the handler and camera down again. A decoded text is returned to the caller as a
 * result, sent to AuthorizeActivity when ScanLoginUtil treats it as a login code, or used as an
 * order id for an OpenOrderInfo request. The reply to that request arrives in handleResult and is
 * turned into a PayInfo for CommonPayMethodActivity.
 */
package com.vallanor.impay.scan;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.vallanor.impay.activity.AuthorizeActivity;
import com.vallanor.impay.activity.CommonPayMethodActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.MVariable;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.scheme.data.SchemePayParams;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ScanLoginUtil;
import com.vallanor.impay.xml.IpayXMLData;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Modes for intentToActivity: BACK_TO_ACTIVITY when leaving through back, GO_TO_ACTIVITY after
     * a successful decode.
     */
    private static final int BACK_TO_ACTIVITY = 1;
    private static final int GO_TO_ACTIVITY = 2;
    private static String TAG = "ScanActivity";

    /**
     * Created by initCamera only after the camera driver opens, then quit and nulled in onPause;
     * null means no decoding is running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    private Button btn_scan_back;
    private Button btn_scan_light;
    private Button btn_scan_c;

    /**
     * True between surfaceCreated and surfaceDestroyed, so that onResume can open the camera at
     * once instead of waiting for the callback.
     */
    private boolean hasSurface;
    /**
     * Both are reset to null in every onResume and passed unchanged into CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Tracks only which torch icon is shown; the flash itself is switched through CameraManager.
     */
    private boolean lightOn = false;
    private MyClickListener click;

    // Scan_Activity name
    private String activityType = "";


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.capture);
        initNetwork();
        // Precondition: the starting intent must carry a "type" extra, otherwise this line throws
        // and the activity cannot start.
        activityType = getIntent().getExtras().get("type").toString();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // CameraManager must be initialised here before initCamera calls CameraManager.get() from
        // onResume or surfaceCreated.
        CameraManager.init(getApplication());
        initView();

        // Starts false so that the first onResume registers the surface callback rather than
        // opening the camera on a surface that is not ready.
        hasSurface = false;

    }

    private void initView() {
        // 获取分辨率
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Stores the screen height in the shared MVariable field for other code to read.
        MVariable.SCREEN_HEIGHT = mDisplayMetrics.heightPixels;
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        btn_scan_back = (Button) findViewById(R.id.btn_scan_back);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) btn_scan_back
                .getLayoutParams();
        // Both buttons become squares one sixth of the screen width; on a screen 1080 pixels wide,
        // each is 180 by 180 pixels.
        lp1.width = mDisplayMetrics.widthPixels / 6;
        lp1.height = mDisplayMetrics.widthPixels / 6;
        btn_scan_back.setLayoutParams(lp1);
        btn_scan_light = (Button) findViewById(R.id.btn_scan_light);
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) btn_scan_light
                .getLayoutParams();
        lp2.width = mDisplayMetrics.widthPixels / 6;
        lp2.height = mDisplayMetrics.widthPixels / 6;
        btn_scan_light.setLayoutParams(lp2);

        click = new MyClickListener();
        btn_scan_back.setOnClickListener(click);
        btn_scan_light.setOnClickListener(click);
    }

    /**
     * 进入订单页面
     *
     * @param type   返回到上级界面，进入订单界面
     * @param result
     */
    private void intentToActivity(int type, Result result) {
        // A null result or null text finishes the activity without setting any result; the back
        // key and the back button always pass null, so they always end here.
        if (result == null || result.getText() == null) {
            finish();
            return;
        }
        switch (type) {
            case BACK_TO_ACTIVITY:
                // PublicUtility callers get "-1" as the barcode, marking that no scan was taken.
                if (activityType.endsWith("PublicUtility")) {
                    String string = result.getText();
                    LogUtil.printError("==========barcode====1==========",
                            string);
                    Intent intent = getIntent();
                    intent.putExtra("barcode", "-1");
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (activityType.endsWith("MainMenuActivity")) {
                    String string = result.getText();
                    LogUtil.printError("==========barcode=====2=========",
                            string);
                    LogUtil.printInfo("MainMenuActivity");
                    // A login code just closes the scanner; any other text returns RESULT_OK with
                    // the unchanged starting intent.
                    if (null != result && ScanLoginUtil
                            .isScanLogin(result.getText().toString())) {
                        LogUtil.printError("==========barcode=====3=========",
                                string);
                        finish();
                    } else {
                        LogUtil.printError("==========barcode=====4=========",
                                string);
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case GO_TO_ACTIVITY:
                if (activityType.endsWith("PublicUtility")) {
                    Intent intent = getIntent();
                    // Hands the raw decoded text back to the caller as the "barcode" extra.
                    intent.putExtra("barcode", result.getText());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (activityType.endsWith("MainMenuActivity") || activityType.equals("scanLoginKey")) {
                    if (null != result && !TextUtils.isEmpty(result.getText())) {
                        // Login codes go to AuthorizeActivity with request code 100; any other
                        // text is treated as an order id and fetched from the server. Other type
                        // values do nothing here, and the screen stays open.
                        if (ScanLoginUtil.isScanLogin(result.getText()
                                .toString())) {
                            Intent intent = new Intent(this,
                                    AuthorizeActivity.class)
                                    .putExtra("scan_info",
                                            result.getText().toString());
                            startActivityForResult(intent, 100);
                        } else {
                            getOrderInfo(result.getText());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the scanner when the activity started for result hands back result code 100; the
        // request code is not examined.
        if (100 == resultCode) {
            finish();
        }
    }

    /**
     * 页面可见
     */
    @Override
    protected void onResume() {
        super.onResume();
        final SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();

        // If the surface already exists, as when returning from a pause, the camera opens now;
        // otherwise surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // The handler is stopped before the driver is closed, so decoding does not run against a
        // closed camera; nulling it lets the next initCamera build a fresh handler.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }

        CameraManager.get().closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If opening the camera throws an IOException or a RuntimeException, the method
            // returns with handler still null, so no decode callbacks arrive.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // This guard keeps a second call from starting another handler while one is still live.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        LogUtil.printError(TAG, "横竖屏改变了！" + "surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.printError(TAG, "屏幕创建！" + "surfaceCreated");
        // The flag keeps initCamera from running a second time when onResume has already opened
        // the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Called with each decoded result; every decode takes the GO_TO_ACTIVITY path.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        LogUtil.printError("==========barcode==============",
                result.getText());
        intentToActivity(GO_TO_ACTIVITY, result);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tmpIntercepted = true;
        switch (keyCode) {
            // The back key is consumed (returns true), and since null is passed, it always
            // finishes the activity without a result.
            case KeyEvent.KEYCODE_BACK:
                intentToActivity(BACK_TO_ACTIVITY, null);
                break;
            default:
                tmpIntercepted = super.onKeyDown(keyCode, event);
                break;
        }
        return tmpIntercepted;
    }

    @Override
    protected void handleResult(IpayXMLData payXmlData) {
        LogUtil.printInfo("OpenOrderInfo-->接口返回成功");
        // Only the reply to the OpenOrderInfo request started by getOrderInfo is handled, and
        // other actions are ignored; this.payInfo is the inherited request state, while the local
        // payInfo below is the new object sent onward.
        if (this.payInfo.getDoAction().equals("OpenOrderInfo")) {
            LogUtil.printInfo("OpenOrderInfo-->接口返回成功");

            SchemePayParams sParams = new SchemePayParams();
            // 保存scheme支付接口的所有参数数据
            sParams = getSchemeData(payXmlData);

            PayInfo payInfo = new PayInfo();
            payInfo.setsParams(sParams);
            payInfo.setProductType(sParams.getProductName()); // 直接将订单内容传递过去，产品描述
            payInfo.setTransactAmount(sParams.getAmount());// scheme传递过来的订单金额
            // 如果subPartnerId有值，则orderDesc赋值为subPartnerId
            if (sParams.getSubPartnerId() != null && !sParams.getSubPartnerId().equals("")) {
                payInfo.setOrderDesc(sParams.getSubPartnerId());// scheme传递过来的商户名字
            } else {
                payInfo.setOrderDesc(sParams.getPartnerId());
            }

            // Branch 3 matches the pay branch set in getSchemeData; the merchant id is a fixed
            // value.
            payInfo.setBranchType(3);// 以支付分支入口区分，在始生中为3
            payInfo.setMerchantId("0009000009");

            payInfo.setProductId(sParams.getProductId());// 填写订单 服务器返回的

            // The bound phone number comes from the saved settings and is empty if none was
            // stored.
            payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
            Intent intent = new Intent(this, CommonPayMethodActivity.class);
            intent.putExtra("payInfo", payInfo);
            startActivity(intent);
            // The scanner finishes, so going back from the payment screen does not return to it.
            finish();
        }
    }

    /**
     * Copies the server reply field by field into a new SchemePayParams marked as pay branch 3.
     */
    private SchemePayParams getSchemeData(IpayXMLData payXmlData) {

        SchemePayParams sParams = new SchemePayParams();
        sParams.setPayBranch(3);// 设置支付分支，二维码支付为3
        sParams.setPartnerId(payXmlData.getPartnerId());
        sParams.setPartnerName(payXmlData.getMerchantName());
        sParams.setOrderId(payXmlData.getOrderId());
        sParams.setProductName(payXmlData.getProductName());
        sParams.setPayMethods(payXmlData.getPayMethods());
        sParams.setAmount(payXmlData.getAmount());
        sParams.setPhone(payXmlData.getPhone());
        sParams.setSence(payXmlData.getScence());
        sParams.setNotifyUrl(payXmlData.getNotifyUrl());
        sParams.setNotifyServer(payXmlData.getNotifyServer());
        sParams.setSign(payXmlData.getSdksign());
        sParams.setSubPartnerId(payXmlData.getSubPartnerId());
        sParams.setParams(payXmlData.getParams());
        sParams.setProductId(payXmlData.getProductid());
        return sParams;
    }

    /**
     * 获取终端订单
     *
     * @param orderId
     */
    private void getOrderInfo(String orderId) {
        // doAction must be set before startAction so that handleResult recognises the reply; the
        // mobile number and the scanned text are sent as request parameters.
        payInfo.setDoAction("OpenOrderInfo");
        AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
        AddHashMap("orderId", orderId);
        // 开启dialog
        startAction(
                getResources().getString(
                        R.string.msg_wait_to_request_order), false);
    }

    class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewID = v.getId();
            switch (viewID) {
                case R.id.btn_scan_back:
                    // scanLoginKey callers are closed directly; other types go through
                    // intentToActivity, which also finishes because the result is null.
                    if (activityType.equals("scanLoginKey")) {
                        finish();
                    } else {
                        intentToActivity(BACK_TO_ACTIVITY, null);
                    }

                    break;
                case R.id.btn_scan_light:

                    // The flag only picks the next icon; CameraManager.flashHandler is called on
                    // every press, whatever the flag says.
                    if (lightOn) {
                        btn_scan_light.setBackgroundResource(R.drawable.btn_scan_lightoff);
                        lightOn = false;

                    } else {
                        btn_scan_light.setBackgroundResource(R.drawable.btn_scan_lighton);
                        lightOn = true;
                    }
                    CameraManager.get().flashHandler();
                    break;
                default:
                    break;
            }

        }

    }
}
