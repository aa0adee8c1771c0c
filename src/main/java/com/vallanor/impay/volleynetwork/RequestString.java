/*
 * Builds the form body for gateway requests: XML whose root JFPay element carries header
 * attributes, followed by parameter elements, transDate, transTime, transLogNo and sign, all
 * prefixed with requestXml=. Both getRequestString overloads follow the same order. initHead fills
 * a HeadStringInfo from SharedPreferences, getHeadString writes its fields as root attributes by
 * reflection, the body and trailer elements are written, and setExtraData puts in the real
 * application name and token and signs the text. The serializer, writer, settings and application
 * name are fields shared by these steps, so one instance must not build two requests at once.
 */
package com.vallanor.impay.volleynetwork;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Xml;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.StringUtils;
import com.jfpal.network.JFLog;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class RequestString {
    private CryptoUtils cryptoUtils;
    private StringWriter xmlWriter;
    private XmlSerializer xmlSerializer;

    private long transLog;
    private Context mContext;

    /**
     * Marker written into the header, then replaced in setExtraData; TEMPTOKEN works the same way
     * for the token.
     */
    private final String TEMPSTR = "TEMPAPPLICATION";
    private final String TEMPTOKEN = "TEMPTOKEN";
    /**
     * Application name; while empty, initHead writes TEMPSTR instead.
     */
    private String tempStr = "";
    private String resultData = "";

    private SharedPreferences mSettings;

    private String token;
    private String sign;
    public RequestString() {
        super();
    }

    /**
     * XML 头数据的封装
     *
     * @return
     */
    private HeadStringInfo initHead() {

        mSettings = mContext.getSharedPreferences("SETTINGINFOS",
                Context.MODE_PRIVATE);

        final HeadStringInfo head = new HeadStringInfo();
        // In the list overload tempStr is still empty here, because the application is read from
        // the list later, so the attribute becomes TEMPAPPLICATION.Req; setExtraData then rewrites
        // it, e.g. UserRegister gives UserRegister.Req.
        head.setApplication(((tempStr.equals("") ? TEMPSTR : tempStr))
                + ".Req");
        head.setAppUser("kaidianbao_pay");
        head.setClientType("02");
        head.setMobileSerialNum(mSettings.getString("imei", ""));
        head.setOsType("android" + Build.VERSION.RELEASE);
        head.setPhone(mSettings.getString("BINDPHONENUM", ""));
        // The real token is only known after TokenApprove answers in setExtraData, which replaces
        // this marker.
        head.setToken(TEMPTOKEN);
        head.setUserIP(mSettings.getString("ip_address", ""));
        head.setVersion("1.2.1");
        head.setChannelId("0004");
        return head;

    }


    /**
     * 通过反射拼写Xml头部
     *
     * @param obj
     * @param clazz
     */

    String getHeadString(Object obj, Class<?> clazz) {
        // Callers compare this string with "false" instead of a boolean; "true" means the root tag
        // is open and attributes are written.
        String ret = "false";
        xmlSerializer = Xml.newSerializer();
        xmlWriter = new StringWriter();
        try {
            // 获取将要序列化的xml的头部信息，以java的反射为基础
            xmlSerializer.setOutput(xmlWriter);
            // 设置开始的标签数据
            xmlSerializer.startTag(null, "JFPay");
            // getDeclaredFields returns only HeadStringInfo's own fields, not inherited ones, and
            // Java does not fix their order, so attribute order is not guaranteed.
            java.lang.reflect.Field[] f = clazz.getDeclaredFields();
            // When the superclass name contains "entity", no attributes are written, yet ret still
            // becomes "true".
            if (clazz.getSuperclass().getName().indexOf("entity") < 0) {
                // 将每个字段写为JFPay标签的属性
                for (java.lang.reflect.Field field : f) {
                    field.setAccessible(true);
                    // A field holding null throws here; the catch turns that into "false", and the
                    // caller then returns no request.
                    xmlSerializer.attribute(null, field.getName(), field.get(
                            obj).toString());
                }
            }
            ret = "true";
        } catch (Exception e) {

        }
        return ret;
    }

    private void setExtraData() throws UnsupportedEncodingException {

        // 用来区别getCheckForToken返回的是不是一个失败标识，来判断是不是使用本地保存的token
        token = TokenApprove.getCheckForToken(tempStr);

        // "-1" means TokenApprove had no token, so the token saved in settings is used, or "0000"
        // if none was saved.
        if (token.equals("-1")) {
            token = mSettings.getString("token", "0000");
        }
        resultData = xmlWriter.toString();
        // 将xml请求中的TEMPAPPLICATION数据换为需要的application的真实类型数据
        resultData = resultData.replaceAll(TEMPSTR, tempStr);
        // 将xml请求中的TEMPTOKEN数据换成真实的token数据
        resultData = resultData.replaceAll(TEMPTOKEN, token);


        // 计算签名
        sign = URLDecoder.decode(resultData, "UTF-8");
        sign = URLEncoder.encode(sign, "UTF-8");
        sign = cryptoUtils.EncodeDigest(sign.getBytes());

        // The literal that getEndXmlSerializer wrote into sign is swapped for the digest; the XML
        // itself is not URL-encoded again before the prefix is added.
        resultData = "requestXml=" + resultData.replaceAll("a9baef79650c46e37ef4d8d7a331ca5c", sign);



        // mContext is cast to Activity before the check, so a non-Activity context throws and the
        // caller's catch returns an empty body; for a BaseActivity the expected reply name, e.g.
        // UserRegister.Rsp, is added to listReq.
        if (((Activity) mContext) instanceof BaseActivity) {
            (((BaseActivity) mContext).listReq)
                    .add(tempStr + ".Rsp");
        }
    }

    /**
     * 只用application一个请求参数
     *
     * @param context
     * @param appliction
     * @return
     */
    public String getRequestString(Context context, String appliction) {
        this.mContext = context;

        tempStr = appliction;
        String tString = "false";
        HeadStringInfo info = initHead();
        // If the header step fails, the method returns resultData untouched, which is "" for a new
        // instance as JFRequest creates.
        tString = getHeadString(info, info.getClass());
        if (tString.equals("false")) {

        } else {
            try {

                // The trailer must be written before JFPay is closed; it also sets cryptoUtils,
                // which setExtraData needs.
                getEndXmlSerializer();
                xmlSerializer.endTag(null, "JFPay");
                xmlSerializer.flush();
                setExtraData();

            } catch (Exception e) {
                e.printStackTrace();
                resultData = "";
            }
        }
        return resultData;
    }

    /**
     * 较为复杂的请求拼装： 该请求会根据传入的参数和请求头部的数据进行xml拼写，application数据从传入的参数中获得
     *
     * @param context
     * @param loop
     * @return
     */
    public String getRequestString(Context context, List<Map<String, Object>> loop) {
        mContext = context;
        // Cleared so initHead writes the TEMPSTR marker until the list supplies the application.
        tempStr = "";
        String tString = "false";
        HeadStringInfo info = initHead();
        tString = getHeadString(info, info.getClass());
        if (tString.equals("false")) {

        } else {
            try {
                // 遍历传入的参数
                for (int i = 0; i < loop.size(); i++) {
                    // Only the first key of each map is read, so extra entries in a map are
                    // ignored; a non-String value fails the cast, and the catch returns "".
                    String key = loop.get(i).keySet().iterator().next();
                    String value = (String) loop.get(i).get(key);
                    // The application entry becomes no element; it only sets tempStr, and if
                    // several appear the last wins.
                    if (key.equals("application")) {
                        tempStr = value;
                    } else {
                        xmlSerializer.startTag(null, key);
                        // Blank values give an empty element; others are URL-encoded as UTF-8,
                        // e.g. "a b" is written as "a+b".
                        if (StringUtils.isBlank(value)) {
                            xmlSerializer.text("");
                        } else {
                            xmlSerializer.text(URLEncoder.encode(value,
                                    "utf-8"));
                        }
                        xmlSerializer.endTag(null, key);
                    }
                }
                getEndXmlSerializer();
                xmlSerializer.endTag(null, "JFPay");
                xmlSerializer.flush();
                // A missing application is only logged: the build goes on, and replacing
                // TEMPAPPLICATION with "" leaves the header as ".Req".
                if (tempStr.equals("")) {
                    JFLog.e("请求有错误，application值为空.", "");
                }
                setExtraData();
            } catch (Exception e) {
                e.printStackTrace();
                resultData = "";
            }
        }
        return resultData;
    }

    /**
     * 公用尾部拼写: 包括transDate，transTime，sign，transLogNo
     *
     * @throws IllegalArgumentException
     * @throws IllegalStateException
     * @throws IOException
     */
    private void getEndXmlSerializer() throws IllegalArgumentException,
            IllegalStateException, IOException {
        cryptoUtils = CryptoUtils.getInstance();
        String tTransDate = cryptoUtils.getTransDate();
        xmlSerializer.startTag(null, "transDate");
        xmlSerializer.text(tTransDate);
        xmlSerializer.endTag(null, "transDate");
        String tTransTime = cryptoUtils.getTransTime();
        xmlSerializer.startTag(null, "transTime");
        xmlSerializer.text(tTransTime);
        xmlSerializer.endTag(null, "transTime");
        xmlSerializer.startTag(null, "transLogNo");
        xmlSerializer.text(getTransLogNo());
        xmlSerializer.endTag(null, "transLogNo");
        xmlSerializer.startTag(null, "sign");
        xmlSerializer.text("a9baef79650c46e37ef4d8d7a331ca5c");
        xmlSerializer.endTag(null, "sign");
    }

    /**
     * 获取交易日志号
     *
     * @return
     */
    private String getTransLogNo() {
        // Which flag CryptoUtils receives depends on whether the application is one of these
        // listed names.
        if (tempStr.equals("UserRegister")
                || tempStr.equals("UserUpdatePwd")
                || tempStr.equals("PrepaidPay")
                || tempStr.equals("JFPalCash")
                || tempStr.equals("QueryHoldCardPerson")
                || tempStr.equals("SearchContactsPerson")
                || tempStr.equals("JFPalCardPay")
                || tempStr.equals("JFPalCardPay3")
                || tempStr.equals("BankCardBalance")) {
            cryptoUtils.setTransLogUpdate(false);
        } else {
            cryptoUtils.setTransLogUpdate(true);
        }
        // commit writes the settings synchronously; a transaction log number that is not numeric
        // throws in parseLong, and the caller then returns "". The stored value and the returned
        // one come from separate calls.
        mSettings.edit()
                .putLong("TRANS_LOG_NO",
                        Long.parseLong(cryptoUtils.getTransLogNo())).commit();
        return cryptoUtils.getTransLogNo();
    }
}
