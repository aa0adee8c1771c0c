/*
 * Checks connectivity and, when a check fails, shows an AlertDialog built on the Context given to
 * the constructor. checkNetwork first asks isNetWorkStatus, which shows a dialog offering wireless
 * settings or exit when there is no available active network. Otherwise, on a non-Wi-Fi
 * connection, isCMWAP inspects the mobile APN, and a match produces a warning dialog. Shown
 * dialogs replace dlg1 and dlg2 so that a CLOSEDIALOG message to mNetWorkHandler can dismiss them.
 * The dialog buttons cast the Context to Activity, so it must be one.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.vallanor.impay.ui.kaidianbao.R;

/**
 * 检测网络功能类
 */
public class NetWorkUtil {
    private Context mContext;
    /**
     * Both start as empty Dialogs so the handler's isShowing checks never meet null; dlg1 later
     * holds the APN warning and dlg2 the no-network prompt.
     */
    private Dialog dlg1 = null;
    private Dialog dlg2 = null;

    public NetWorkUtil(Context mContext) {
        this.mContext = mContext;
        this.dlg1 = new Dialog(mContext);
        this.dlg2 = new Dialog(mContext);
    }

    public static final int CLOSEDIALOG = 34353;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates this object, normally the UI thread.
     */
    public Handler mNetWorkHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSEDIALOG:
                    if (dlg1.isShowing()) {
                        dlg1.dismiss();
                    }
                    if (dlg2.isShowing()) {
                        dlg2.dismiss();
                    }
                    break;
            }
        }

    };

    /**
     * 网络检测：网络可用且不是wap网络时返回true，否则返回false
     *
     * @return
     */
    public boolean checkNetwork() {
        // Result: false when there is no available network or the mobile APN matches, true for
        // Wi-Fi or any other mobile connection.
        boolean flag = true;
        // 如果没有可用网络，弹出检测网络窗口
        if (!isNetWorkStatus()) {
            flag = false;
        } else {
            /* 检测是否为wap网络，若是wap网络弹提示 */
            if (isWIFI()) {
            } else {
                if (isCMWAP()) {
                    AlertDialog.Builder b1 = new AlertDialog.Builder(
                            mContext).setTitle(R.string.hint_info).setMessage(
                            R.string.msg_error_wap_used).setPositiveButton(
                            R.string.button_confirm_btc, new OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.cancel();

                                }
                            });
                    // Keeping the shown dialog lets a CLOSEDIALOG message dismiss this warning.
                    dlg1 = b1.show();
                    flag = false;
                }

            }
        }
        return flag;
    }

    /**
     * 检测网络是否可用，不可用时弹出设置网络的对话框
     *
     * @return
     */
    private boolean isNetWorkStatus() {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        cwjManager.getActiveNetworkInfo();

        // A null active network means no connection at all, so netSataus keeps its false default
        // and the prompt below is shown.
        if (cwjManager.getActiveNetworkInfo() != null) {
            netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
        }

        if (!netSataus) {
            AlertDialog.Builder b2 = new AlertDialog.Builder(mContext).setTitle(
                    "没有可用的网络").setMessage("是否对网络进行设置？");

            b2.setPositiveButton("是", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The settings screen is started with request code 0, so the Activity receives
                    // the result in onActivityResult.
                    dialog.cancel();
                    ((Activity) mContext).startActivityForResult(new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS), 0);
                }
            }).setNeutralButton("否", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // Choosing 否 finishes the Activity and then ends the whole process, not just
                    // this screen.
                    dialog.cancel();
                    ((Activity) mContext).finish();
                    System.exit(0);
                }
            });
            dlg2 = b2.show();

        }
        return netSataus;
    }

    private boolean isCMWAP() {
        boolean flag = false;
        ConnectivityManager conManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWrokInfo = conManager.getActiveNetworkInfo();
        if (netWrokInfo != null && netWrokInfo.isAvailable()) {
            // The mobile network's extra info is its APN name, read even when another network is
            // active; checkNetwork only calls this after isWIFI returned false.
            NetworkInfo info = conManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String currentAPN = info.getExtraInfo();
            if (currentAPN != null && currentAPN != "") {
                // Lowercasing makes the match case-insensitive, so an APN named CTWAP and one
                // named ctwap both set the flag.
                if (currentAPN.toLowerCase().indexOf("ctwap") != -1) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private boolean isWIFI() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            // 判断网络是否连接
            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                // Only the active network's type counts, so a device with Wi-Fi on but another
                // active network returns false.
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            }
        }
        return false;
    }

}
