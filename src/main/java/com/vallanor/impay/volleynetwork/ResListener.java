/*
 * Base response handler for gateway requests: subclasses implement onSucceed and onError, and
 * onResponse parses the reply through Parser into IpayXMLData and picks which one to call from the
 * result code. setIReq, called by JFRequest before queuing, stores the Context and, when it is a
 * BaseActivity, keeps that activity as IReqListener. That listener is told the reply's application
 * on every non-empty response. Codes 0001 and 0002 also raise a dialog that leads to
 * LoginActivity.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.vallanor.impay.activity.LoginActivity;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.kaidianbao.R;
import com.vallanor.impay.xml.IpayXMLData;
import com.jfpal.network.JFLog;
import com.jfpal.network.ResponseListener;

/**
 * 用于解析返回数据
 */

public abstract class ResListener extends ResponseListener<String> {

    private IReqListener iReqListener;
    private Context context;

    /**
     * 请求出错 错误信息
     *
     * @param errorLog 错误信息
     * @param errorMsg 返回错误信息
     */
    public abstract void onError(String errorLog, String errorMsg);

    /**
     * 请求成功
     *
     * @param data 返回数据
     */
    public abstract void onSucceed(IpayXMLData data);

    @Override
    public void onErrorResponse(VolleyError error) {
        // Transport failures reach onError with Volley's message, which may be null, and an empty
        // errorMsg.
        onError(error.getMessage(), "");
    }

    public void setIReq(Context context){
        this.context = context;
        if(context instanceof BaseActivity){
            iReqListener = (BaseActivity) context;
        }
    }

    @Override
    public void onResponse(String strData) {
        JFLog.e("成功返回，数据如下：%s",strData);
        if (!TextUtils.isEmpty(strData)) {
            IpayXMLData data = Parser.getIpayXMLData(strData);
            // The activity is told the reply's application before the result code is examined,
            // whatever that code is.
            if(iReqListener != null){
                iReqListener.onDuang(data.getApplication());
            }
            // 0000 calls onSucceed; 0001 and 0002 call onError with empty strings and then show
            // the server message; any other code passes the server message as errorMsg.
            if (data.getResultValue().equals("0000") && data != null) {
                onSucceed(data);
            } else if (data.getResultValue().equals("0001") || data.getResultValue().equals("0002")) {
                onError("", "");
                show(data.getResultMessage());
            } else {
                onError("", data.getResultMessage());
            }
        } else {
            // An empty body is treated as an error with no message.
            onError("", "");
        }
    }

    /**
     * Uses the context stored by setIReq; it cannot be cancelled, and its button opens
     * LoginActivity and finishes the current screen, so that context must be an Activity.
     */
    private void show(String errorMsg) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.hint_info1)
                .setIcon(R.drawable.icon_failed)
                .setMessage(errorMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent it = new Intent(context, LoginActivity.class);
                        context.startActivity(it);
                        ((Activity) context).finish();
                    }
                }).show();
    }
}
