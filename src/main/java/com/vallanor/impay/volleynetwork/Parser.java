package com.vallanor.impay.volleynetwork;

import android.util.Xml;

import com.vallanor.impay.xml.IpayXMLData;
import com.jfpal.network.JFLog;

import java.io.StringReader;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a gateway reply. It has the request's form: root element JFPay, and each IpayXMLData field
 * comes either as an attribute of JFPay or as a child element of JFPay with the value as text,
 * named exactly like the field, e.g.
 * <pre>
 * &lt;JFPay application="UserLogin.Rsp"&gt;
 *   &lt;resultValue&gt;0000&lt;/resultValue&gt;&lt;resultMessage&gt;成功&lt;/resultMessage&gt;
 *   &lt;token&gt;…&lt;/token&gt;&lt;JSONData&gt;{…}&lt;/JSONData&gt;
 * &lt;/JFPay&gt;
 * </pre>
 * Values are plain XML text (not URL-encoded); unknown names are ignored; absent fields stay null.
 * "0000" in resultValue is success.
 */
public class Parser {

    public static IpayXMLData getIpayXMLData(String xml) {
        IpayXMLData data = new IpayXMLData();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if (parser.getDepth() == 1) {
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            setField(data, parser.getAttributeName(i), parser.getAttributeValue(i));
                        }
                    } else if (parser.getDepth() == 2 && getField(parser.getName()) != null) {
                        setField(data, parser.getName(), parser.nextText());
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            JFLog.e("返回数据解析失败:%s", e.toString());
        }
        // A reply that could not be read counts as a failure, not as a missing value.
        if (data.getResultValue() == null) {
            data.setResultValue("");
        }
        return data;
    }

    private static Field getField(String name) {
        try {
            Field field = IpayXMLData.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    private static void setField(IpayXMLData data, String name, String value) {
        Field field = getField(name);
        if (field != null) {
            try {
                field.set(data, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
