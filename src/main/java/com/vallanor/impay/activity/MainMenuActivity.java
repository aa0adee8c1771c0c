/*
 * Hosts the app's four bottom-bar tabs as fragments swapped inside R.id.tabcontent, and keeps the
 * header notice icon, the welcome text and the real-name check in step with the login state held
 * in mSettings preferences. Bottom-bar clicks record the wanted tab in the static tab field. The
 * tab is then shown at once, or, when the user is logged out, LoginActivity is started for result
 * and onActivityResult opens the tab afterwards. The portrait request runs on an actionThread1
 * worker, which leaves its response in the shared mEXMLData and strException fields and then posts
 * to myMessageHandler, so the UI work happens on the main thread. Successful protocol results
 * reach handleResult, which passes them to the fragment picked by index, so the order of the
 * fragments list must stay fixed.
 */
package com.vallanor.impay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.data.UpdateInfo;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.protocol.NoticeResponse;
import com.vallanor.impay.scan.ScanActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.utils.ACache;
import com.vallanor.impay.utils.IMutil;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.ToolsUtil;
import com.vallanor.impay.utils.UpdateHelper;
import com.vallanor.impay.xml.IpayXMLData;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public class MainMenuActivity extends BaseActivity {

    /**
     * Set to this in onCreate, so other code can reach the running instance through the class.
     */
    public static MainMenuActivity mainAct;
    public GestureDetector detector;

    /**
     * Cached copy of the "isLogin" preference, re-read in onActivityResult, onRestart and onResume
     * before it is used.
     */
    private boolean isLogin = false;
    private HttpsUtils mHttpsUtil = null;
    /**
     * Last response written by the worker thread; the handler reads it for messages 1 and 263.
     */
    public IpayXMLData mEXMLData = null;
    /**
     * Reset to "" at the start of each request and filled from HttpsUtils.getExceptionMsg when the
     * post throws; message 263 toasts it when it is not empty.
     */
    public String strException = "";
    /**
     * Parsed from the "intro" preference in onCreate; it stays null when that preference is blank
     * or fails to parse.
     */
    public ArrayList<NoticeInfo> introList = null;
    /**
     * Index order is fixed by onCreate: 0 HomeActivity, 1 AccountManageActivity, 2
     * WXLicaiActivity, 3 AccountManageMoreActivity2; showTab and handleResult cast by these
     * positions.
     */
    public List<Fragment> fragments = new ArrayList<Fragment>();

    private int noticeNum = 0;
    /**
     * Static tab the user last asked for from the bottom bar; onActivityResult reopens it after
     * login and resets it to 0 when login did not happen.
     */
    private static int tab = 0;
    /**
     * Static index of the fragment now shown; showTab hides fragments.get(currTab) before showing
     * the next one.
     */
    public static int currTab = 0;
    private int fragmentTab = 0;
    private ImageView imgMessageNumber;
    private RelativeLayout mMainBottom;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime = 0;

    /**
     * Set by onResume before it re-shows tab 2, so that showTab dismisses the dialog once and then
     * clears the flag.
     */
    private boolean isOnResume = false;
    /**
     * True while a portrait request is outstanding; the worker posts its result only while this
     * holds, and onDestroy clears it so late responses are dropped.
     */
    public boolean isRunning = false;

    private TextView tv_info;

    private ImageButton ibt_scan;

    /**
     * The body is empty and does not call super, so nothing is written to outState; a recreated
     * activity rebuilds its fragment list and shows tab 0 in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing needFlush means the showTab(1) call below reuses the existing account fragment
        // instead of rebuilding it.
        mSettings.edit().putBoolean("needFlush", false).commit();
        isLogin = mSettings.getBoolean("isLogin", false);
        if (!isLogin) {
            // A logged-out return falls back to home, so a protected tab is never shown without
            // login.
            tab = 0;
        }
        // Request code 0 is the login launch from onClickListener. For example, a user taps the
        // account tab while logged out, so tab becomes 1; after a successful login, showTab(1)
        // opens the account tab and the notice display is refreshed.
        if (data != null && requestCode == 0) {
            if (isLogin) {
                showTab(tab);
            } else {
                showTab(0);
            }
            updateMessage();
        } else {
            showTab(tab);
        }

        // A result code of 3 for request 1 switches to tab 3 after the tab chosen above has been
        // shown.
        if (requestCode == 1 && resultCode == 3) {
            showTab(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Counts notices whose tag equals 1 as new, using the notice JSON cached under "notice" plus
     * the bound phone number. It then sets the alert icon and fills the welcome text's two format
     * arguments with the phone's last four digits and the new-notice count.
     */
    private void updateMessage() {
        if (isLogin) {
            String phone = mSettings.getString("BINDPHONENUM", "");
            int noticeNew = 0;
            String noticeStr = mSettings.getString("notice" + phone, "");
            if (!StringUtils.isBlank(noticeStr)) {
                NoticeResponse noticeResponse = new NoticeResponse();
                try {
                    noticeResponse.parseResponse(noticeStr);
                    // noticeNum keeps the total number of notices, while noticeNew counts only the
                    // entries tagged 1.
                    noticeNum = noticeResponse.getList().size();
                    for (int i = 0; i < noticeNum; i++) {
                        if (noticeResponse.getList().get(i).getTag() == 1) {
                            noticeNew = noticeNew + 1;
                        }
                    }
                } catch (org.json.simple.parser.ParseException e) {
                    // If parsing fails, noticeNew stays 0, so the no-alert icon is shown.
                    e.printStackTrace();
                }
            }
            LogUtil.printInfo(Integer.toString(noticeNew));
            if (noticeNew > 0) {
                imgMessageNumber.setImageResource(R.drawable.notice_alert1);
                imgMessageNumber.setClickable(true);
            } else {
                imgMessageNumber.setImageResource(R.drawable.notice_alert0);
            }
            // A blank phone passes "" as the first argument; otherwise, for example, "13800001234"
            // gives substring(7, 11) = "1234".
            if (StringUtils.isBlank(phone)) {
                tv_info.setText(java.text.MessageFormat.format(getResources().getString(R.string.text_welcome_back), "", Integer.toString(noticeNew)));
            } else {
                tv_info.setText(java.text.MessageFormat.format(getResources().getString(R.string.text_welcome_back), phone.substring(phone.length() - 4, phone.length()), Integer.toString(noticeNew)));
            }
        } else {
            // When logged out, the icon is made unclickable, so the notice screen cannot be
            // opened.
            imgMessageNumber.setImageResource(R.drawable.notice_alert0);
            imgMessageNumber.setClickable(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        ((JfpalApplication) getApplication()).addClass(MainMenuActivity.class);
        mainAct = this;
        DisplayMetrics metric = this.getResources().getDisplayMetrics();
        Log.i(getLocalClassName(), "dip:" + metric.density);

        initNetwork();
        mHttpsUtil = HttpsUtils.getInstance();
        upDateClient();

        // The fragments must be added before showTab(0) because showTab indexes into this list.
        fragments.add(new HomeActivity());
        fragments.add(new AccountManageActivity());
        fragments.add(new WXLicaiActivity());
        fragments.add(new AccountManageMoreActivity2());

        mMainBottom = (RelativeLayout) findViewById(R.id.main_bottom);
        findViewById(R.id.ll_home).setOnClickListener(onClickListener);
        findViewById(R.id.ll_account).setOnClickListener(onClickListener);
        findViewById(R.id.ll_licai).setOnClickListener(onClickListener);
        findViewById(R.id.ll_more).setOnClickListener(onClickListener);

        tv_info = (TextView) findViewById(R.id.tv_info);

        imgMessageNumber = (ImageView) findViewById(R.id.img_message_num);
        imgMessageNumber.setOnClickListener(onClickListener);
        ibt_scan = (ImageButton) findViewById(R.id.ibt_scan);
        // The button starts hidden; the ibt_scan case in onClickListener runs only after it has
        // been made visible.
        ibt_scan.setVisibility(View.GONE);
        ibt_scan.setOnClickListener(onClickListener);

        showTab(0);
        queryPortrait();

        // Reads the "intro" preference into introList only when that preference is not blank.
        if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
            IntroduceResponse introResponse = new IntroduceResponse();
            try {
                introResponse.parseResponse(mSettings.getString("intro", ""));
                introList = introResponse.getList();
            } catch (org.json.simple.parser.ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void upDateClient() {
        // Passes the UpdateInfo sent as the Serializable extra "updateInfo" to UpdateHelper
        // together with this activity; it is null when the launching intent did not include it.
        UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        new UpdateHelper().upDateClient(this, info);
    }

    /*****
     * 下载用户头像
     ***/
    public void queryPortrait() {
        // Builds the request from the IMEI, IP address and bound phone stored in preferences, and
        // sends it only when the user is logged in.
        PayInfo payInfo = new PayInfo();
        // Both lookups read the same "SETTINGINFOS" file.
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        payInfo.setIMEI(mSettings.getString("imei", ""));
        payInfo.setIPAddress(mSettings.getString("ip_address", ""));
        payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
        mSettings = getSharedPreferences("SETTINGINFOS", MODE_PRIVATE);
        boolean isLogin = mSettings.getBoolean("isLogin", false);
        if (isLogin) {
            Bitmap bitmap = ToolsUtil.getBitmapByPath(mSettings.getString("BINDPHONENUM", ""));
            // The request goes out only when the per-phone "USERMUGSHOT" flag is true (its
            // default). A missing bitmap on its own does not trigger it.
            if (bitmap == null || mSettings.getBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true)) {
                if (mSettings.getBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true)) {
                    LogUtil.printInfo("main  queryPortrait");
                    LogUtil.printInfo("=============================main  queryPortrait" + mSettings.getBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true));
                    payInfo.setDoAction("GetUserMugshot");
                    // isRunning is set before the thread starts, so the worker's check after the
                    // post lets its message through.
                    isRunning = true;
                    ArrayList<HashMap<String, Object>> params = new ArrayList<HashMap<String, Object>>();
                    // The only parameter is mobileNo, which carries the bound phone number.
                    AddHashMap(params, "mobileNo", mSettings.getString("BINDPHONENUM", ""));
                    payInfo.setParam(params);
                    // The response comes back through myMessageHandler as message 1.
                    Thread actionThread = new Thread(new actionThread1(payInfo));
                    actionThread.start();
                }
            }
        }
    }

    /******
     * 底部导航栏显示隐藏
     **********/
    public void isShowmMainBottom(boolean isshow) {
        // Posting message 2457 lets the bottom bar be shown or hidden from any thread. The Boolean
        // also becomes isShow, which controls whether the back key can exit the app.
        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2457, isshow));
    }

    /************
     * 关闭微信理财加载进度
     ********************/
    public void closeWXLicaiLoadDialog() {
        // Message 2456 makes the handler call cancleDialog on the main thread; the obj passed is
        // not read.
        myMessageHandler.sendMessage(myMessageHandler.obtainMessage(2456, isShow));
    }

    /**
     * 显示index定义的页面
     */
    public void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = fragments.get(index);

        // The old tab is hidden first, so only one fragment is visible in tabcontent at a time.
        ft.hide(fragments.get(currTab));
        // Any tab other than 1 sets needFlush. For example, after showTab(0) a later showTab(1)
        // finds needFlush true and builds a new account fragment; it reuses the old one only after
        // onActivityResult has cleared the flag.
        mSettings.edit().putInt("fragment_tab", index).commit();
        if (index != 1) {
            mSettings.edit().putBoolean("needFlush", true).commit();
        }
        if (mSettings.getBoolean("needFlush", true) && index == 1) {
            AccountManageActivity accountFragment = new AccountManageActivity();
            // Replacing at position 1 keeps the list index pointing at the new fragment for later
            // showTab and handleResult calls.
            fragments.remove(index);
            fragments.add(1, accountFragment);
            ft.remove(fragment);
            ft.add(R.id.tabcontent, accountFragment);
            ft.show(fragment);
        } else {
            // A fragment is added on its first visit only; later visits just show it, so its state
            // is kept.
            if (fragment.isAdded()) {
                ft.show(fragment);
            } else {
                ft.add(R.id.tabcontent, fragment);
                ft.show(fragment);
            }
        }

        ft.addToBackStack(null);
        // commitAllowingStateLoss lets the switch commit even after state has been saved, for
        // example when it is called from onActivityResult before onResume.
        ft.commitAllowingStateLoss();
        // Updated last, so the next call hides this tab.
        currTab = index;

        // Each branch colors the chosen tab's label with bottom_text and the others FONT_GRAY, and
        // enables only that tab's icon; the notice icon and the header title are visible only on
        // tab 0.
        if (index == 0) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_account_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            findViewById(R.id.img_message_num).setVisibility(View.VISIBLE);
            findViewById(R.id.header_title).setVisibility(View.VISIBLE);
            findViewById(R.id.img_home).setEnabled(true);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
        } else if (index == 1) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage)).setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(true);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
        } else if (index == 2) {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_licai_manage)).setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(true);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(false);
            // Opening tab 2 always rechecks real-name status, and the dialog is dismissed only
            // when the call came from onResume.
            checkRealName();
            if (isOnResume) {
                cancleDialog();
                isOnResume = false;
            }
        } else {
            ((TextView) findViewById(R.id.tv_home)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_account_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            ((TextView) findViewById(R.id.tv_mine)).setTextColor(getResources().getColor(R.color.bottom_text));
            ((TextView) findViewById(R.id.tv_licai_manage)).setTextColor(getResources().getColor(R.color.FONT_GRAY));
            findViewById(R.id.img_message_num).setVisibility(View.GONE);
            findViewById(R.id.header_title).setVisibility(View.GONE);
            findViewById(R.id.img_home).setEnabled(false);
            findViewById(R.id.img_account).setEnabled(false);
            findViewById(R.id.img_licai).setEnabled(false);
            findViewById(R.id.img_card).setEnabled(false);
            findViewById(R.id.img_more).setEnabled(true);
        }
    }

    /******
     * 检查是否实名认证
     *********/
    public void checkRealName() {
        // authFlag defaults to "0". "2" and "3" pass silently, "B" shows a network-error toast,
        // and every other value closes the dialog and asks the user to verify.
        String authFlag = mSettings.getString("authFlag", "0");
        if ("2".equals(authFlag) || "3".equals(authFlag)) {
        } else if ("B".equals(authFlag)) {
            toast(getResources().getString(R.string.msg_network_error));
        } else {
            cancleDialog();
            showRealNameAuthDialog(getResources().getString(R.string.text_fill_user_info_first2));
        }
    }

    /**** 需要去实名认证 ******/
    public void showRealNameAuthDialog(String result) {
        // The dialog cannot be cancelled, so the user must pick verification or cancel, and cancel
        // returns to tab 0.
        Dialog alertDialog = new AlertDialog.Builder(this).setMessage(result).setCancelable(false).setPositiveButton(R.string.button_lijirenzheng, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                String authFlag = mSettings.getString("authFlag", "0");

                intent.setClass(MainMenuActivity.this, FillUserInfoActivity.class);

                // "0" opens an editable form, while "1" and "4" open it read-only. Any other flag
                // goes to RealNameAuthStatusActivity instead, because setClass replaces the
                // target.
                if ("0".equals(authFlag)) {
                    intent.putExtra("readOnlyFlag", false);
                } else if ("1".equals(authFlag) || "4".equals(authFlag)) {
                    intent.putExtra("readOnlyFlag", true);
                } else {
                    intent.setClass(MainMenuActivity.this, RealNameAuthStatusActivity.class);
                }

                startActivity(intent);
            }

        }).setNegativeButton(R.string.button_cancel, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTab(0);
            }
        }).create();
        alertDialog.show();

    }

    @Override
    protected void onRestart() {
        // Coming back from another activity while logged out forces the home tab, and the notice
        // display is then refreshed.
        isLogin = mSettings.getBoolean("isLogin", false);
        if (!isLogin) {
            showTab(0);
        }
        updateMessage();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        String mWXLiCaiTAG = ACache.get(MainMenuActivity.this).getAsString("showLiCai");
        if (TextUtils.isEmpty(mWXLiCaiTAG) || !mWXLiCaiTAG.equals("show")) {
            isLogin = mSettings.getBoolean("isLogin", false);
            if (isLogin) {
                imgMessageNumber.setClickable(true);
            } else {
                imgMessageNumber.setClickable(false);
            }
            updateMessage();
            // Re-showing tab 2 with isOnResume set reruns the real-name check and dismisses the
            // loading dialog once.
            if (currTab == 2) {
                isOnResume = true;
                showTab(2);
            }

        } else {
            showTab(2);
        }
        ACache.get(MainMenuActivity.this).put("showLiCai", "notshow");
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected void onPause() {
        System.gc();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Setting both flags means the next launch rebuilds the account fragment and fetches the
        // portrait again; clearing isRunning stops a late worker from posting.
        mSettings.edit().putBoolean("needFlush", true).commit();
        mSettings.edit().putBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true).commit();
        isRunning = false;
        System.gc();
        super.onDestroy();
        IMutil.logout();
    }

    /**
     * Created during construction on the main thread, so its cases touch views safely on that
     * thread.
     */
    @SuppressLint("HandlerLeak")
    Handler myMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2457:
                    isShow = true;
                    isShow = (Boolean) msg.obj;
                    if (isShow) {
                        mMainBottom.setVisibility(View.VISIBLE);
                    } else {
                        mMainBottom.setVisibility(View.GONE);
                    }
                    break;
                case 2456:// 微信理财
                    cancleDialog();
                    break;

                // With no exception and a response whose result value is null, a no-response toast
                // is shown; otherwise strException is shown.
                case 263:
                    Thread.currentThread().interrupt();
                    if (!isRunning) {
                        return;
                    }
                    isRunning = false;
                    if (mEXMLData != null && strException.equals("")) {
                        if (mEXMLData.getResultValue() == null) {
                            Toast.makeText(MainMenuActivity.this, getResources().getString(R.string.msg_error_net_no_response), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(MainMenuActivity.this, strException, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // On result "0000" with non-empty JSON, isRunning is cleared. A null mEXMLData
                // throws inside the try and is caught there.
                case 1:
                    try {
                        if (mEXMLData.getResultValue().equals("0000")) {
                            if ("".equals(mEXMLData.getJSONData())) {
                            } else {
                                isRunning = false;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void handleResult(IpayXMLData xmlData) {
        // Any result other than "0000" goes to onError; a success is routed by the fragment index.
        if (!xmlData.getResultValue().equals("0000")) {
            onError(xmlData, xmlData.getResultValue(), xmlData.getResultMessage());
        } else {
            // An account enquiry targets tab 1, which takes no action here; other actions target
            // the current tab, and only tabs 0 and 3 receive the data.
            if (payInfo.getDoAction().equals("JFPalAcctEnquiry")) {
                fragmentTab = 1;
            } else {
                fragmentTab = currTab;
            }
            if (fragmentTab == 0) {
                ((HomeActivity) fragments.get(fragmentTab)).getData(xmlData);
            } else if (fragmentTab == 1) {

            } else if (fragmentTab == 3) {
                ((AccountManageMoreActivity2) fragments.get(fragmentTab)).getData(xmlData);
            }
        }
    }

    @Override
    public void onError(IpayXMLData xmlData, String errorCode, String errorMsg) {
        super.onError(xmlData, errorCode, errorMsg);
        // After a failed account enquiry, needFlush is set so the next visit to tab 1 rebuilds the
        // account fragment.
        if (payInfo.getDoAction().equals("JFPalAcctEnquiry")) {
            mSettings.edit().putBoolean("needFlush", true).commit();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        Intent intent = null;

        @Override
        public void onClick(View v) {
            // The login intent is built on every click, but it is used only for tabs 1 to 3 when
            // logged out, launched with request code 0 so onActivityResult can open the remembered
            // tab.
            intent = new Intent(getApplicationContext(), LoginActivity.class);
            switch (v.getId()) {
                case R.id.img_message_num:

                    Intent it = new Intent(MainMenuActivity.this, NoticeManageActivity.class);
                    MainMenuActivity.this.startActivity(it);

                    break;
                case R.id.ll_home:
                    tab = 0;
                    showTab(tab);
                    break;

                case R.id.ll_account:
                    tab = 1;
                    if (!mSettings.getBoolean("isLogin", false)) {
                        MainMenuActivity.this.startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;

                case R.id.ll_licai:

                    tab = 2;
                    if (!mSettings.getBoolean("isLogin", false)) {
                        MainMenuActivity.this.startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                case R.id.ll_more:
                    tab = 3;
                    if (!mSettings.getBoolean("isLogin", false)) {
                        MainMenuActivity.this.startActivityForResult(intent, 0);
                    } else {
                        showTab(tab);
                    }
                    break;
                case R.id.ibt_scan:
                    Intent moreintent = new Intent(MainMenuActivity.this, ScanActivity.class);
                    moreintent.putExtra("type", "MainMenuActivity");
                    startActivity(moreintent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so it never pops the fragment back stack. When isShow is false
        // it does nothing. With a first press at 10000 ms, a second press at 11500 ms (gap 1500 ≤
        // 2000) exits, while one at 12500 ms only shows the toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isShow) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), R.string.text_confirm_exit, Toast.LENGTH_LONG).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    // These flags are written here, as onDestroy writes them, because System.exit
                    // ends the process right after.
                    mSettings.edit().putBoolean("needFlush", true).commit();
                    mSettings.edit().putBoolean("USERMUGSHOT" + mSettings.getString("BINDPHONENUM", ""), true).commit();
                    IMutil.logout();
                    this.finish();
                    ((JfpalApplication) getApplication()).closeApp();
                    System.exit(0);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /************************************** 网络请求 ************************************************/
    class actionThread1 implements Runnable {
        /**
         * Each worker carries its own PayInfo, separate from the activity's payInfo.
         */
        PayInfo payInfo;

        public actionThread1(PayInfo payInfo) {
            this.payInfo = payInfo;
        }

        @Override
        public void run() {
            // The result is published through the shared mEXMLData and strException fields, which
            // the handler reads later on the main thread.
            strException = "";
            try {
                mHttpsUtil = HttpsUtils.getInstance();
                mEXMLData = mHttpsUtil.HttpsPost(MainMenuActivity.this, true, payInfo.getDoAction(), payInfo);
            } catch (Exception e) {
                strException = mHttpsUtil.getExceptionMsg();
                e.printStackTrace();
            }

            // Only a GetUserMugshot action maps to message 1. Any other action leaves what at 0,
            // which matches no handler case.
            if (isRunning) {
                Message message = new Message();

                if (payInfo.getDoAction().equals("GetUserMugshot")) {
                    message.what = 1;
                }

                myMessageHandler.sendMessage(message);
            }
        }
    }

}
