/*
 * Reads incoming SMS PDUs from the SMS_RECEIVED broadcast, pulls a four-character code that
 * follows the "验证码:" label out of each message body, and hands it to the activity that is the
 * receiver's Context. getInstances hands out one shared instance, and onReceive decodes each PDU
 * and calls getVaildCode. Only when a code is found and the body also contains "即刷即付" does it
 * dispatch the code, through an instanceof chain, to that activity's onAuthCodeResult.
 */
package com.vallanor.impay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.vallanor.impay.activity.CommonPayConfirmActivity;
import com.vallanor.impay.activity.CommonPayOrderActivity;
import com.vallanor.impay.activity.CreditCardCertActivity;
import com.vallanor.impay.activity.FindPasswordActivity;
import com.vallanor.impay.activity.ModifyPwdActivity;
import com.vallanor.impay.activity.QueryPwdActivity;
import com.vallanor.impay.activity.RegisterMainActivity;
import com.vallanor.impay.sdk.CommonPayConfirmSDKActivity;
import com.vallanor.impay.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取短信内容并解析
 *
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Lazily created shared instance returned by getInstances; it holds no per-message state.
     */
    private static SMSBroadcastReceiver smsReceiver = null;

    /**
     * Creates the instance on the first call and returns the same object on every later call.
     */
    public static SMSBroadcastReceiver getInstances() {
        if (null == smsReceiver) {
            smsReceiver = new SMSBroadcastReceiver();
        }
        return smsReceiver;
    }

    public void onReceive(Context context, Intent intent) {
        LogUtil.printInfo("SMSBroadcastReceiver:已启动");
        try {
            if (intent.getAction()
                    .equals("android.provider.Telephony.SMS_RECEIVED")) {
                // The platform delivers a long or multipart message as several PDUs; each one is
                // decoded and searched for the label on its own.
                Object[] pdus = (Object[]) intent.getExtras().get("pdus");
                if (pdus != null) {
                    for (Object pdu : pdus) {
                        byte[] pdusmessage = (byte[]) pdu;
                        SmsMessage sms = SmsMessage.createFromPdu(pdusmessage);
                        sms.getOriginatingAddress();
                        String content = sms.getMessageBody();
                        Date date = new Date(sms.getTimestampMillis());
                        SimpleDateFormat format = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        format.format(date);
                        //获取验证码
                        final String resultCode = getVaildCode(content);
                        if (resultCode != null && content.contains("即刷即付")) {
                            try {
                                // Dispatch depends on the runtime class of the Context passed to
                                // onReceive; a context that is none of these activities silently
                                // drops the code.
                                if (context instanceof ModifyPwdActivity) {
                                    ((ModifyPwdActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof CommonPayConfirmActivity) {
                                    ((CommonPayConfirmActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof CommonPayOrderActivity) {
                                    ((CommonPayOrderActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof FindPasswordActivity) {
                                    ((FindPasswordActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof RegisterMainActivity) {
                                    ((RegisterMainActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof CommonPayConfirmSDKActivity) {
                                    ((CommonPayConfirmSDKActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof QueryPwdActivity) {
                                    ((QueryPwdActivity) context).onAuthCodeResult(resultCode);
                                } else if (context instanceof CreditCardCertActivity) {
                                    ((CreditCardCertActivity) context).onAuthCodeResult(resultCode);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 截取验证码, or null when the text has no "验证码:" label
     */
    private String getVaildCode(String content) {
        if (!content.contains("验证码:")) {
            return null;
        }
        // The label is four characters long, so adding 4 moves past it; if indexOf finds the label
        // at position i, the code starts at i+4.
        int startIndex = content.indexOf("验证码:") + 4;
        LogUtil.printInfo("startIndex=================>" + startIndex);
        // Returns exactly four characters: for "验证码:5821" this yields "5821"; with fewer than four
        // characters after the label, substring throws StringIndexOutOfBoundsException.
        return content.substring(startIndex, startIndex + 4);
    }
}
