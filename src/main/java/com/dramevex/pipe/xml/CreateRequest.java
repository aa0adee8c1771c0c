/*
 * Builds the XML by plain string concatenation, so no XML library is involved. A Map contributes
 * its entries in its own iteration order, and any other object contributes its instance fields
 * through reflection. Values are escaped; element names come straight from keys or field names.
 */
package com.dramevex.pipe.xml;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Builds the request XML: a JFPay root naming the api, with one element per entry of a Map or per
 * field of any other object.
 */
public class CreateRequest {
	private static CreateRequest instance;

	private CreateRequest() {
	}

	public static synchronized CreateRequest getInstance(Context context) {
		if (instance == null) {
			instance = new CreateRequest();
		}
		return instance;
	}

	public String createSendData(String api, Object obj) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><JFPay application=\"");
		sb.append(escape(api)).append("\">");
		if (obj instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				append(sb, String.valueOf(entry.getKey()), entry.getValue());
			}
		} else if (obj != null) {
			// Only fields declared on the object's own class are read, not inherited ones, and
			// their order is whatever getDeclaredFields returns.
			for (Field field : obj.getClass().getDeclaredFields()) {
				// Static fields belong to the class rather than to this payload, so they are left
				// out.
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				try {
					append(sb, field.getName(), field.get(obj));
				} catch (IllegalAccessException e) {
					// setAccessible(true) above makes every field readable.
				}
			}
		}
		return sb.append("</JFPay>").toString();
	}

	private void append(StringBuilder sb, String name, Object value) {
		// A null value produces no element at all, not an empty one.
		if (value != null) {
			sb.append('<').append(name).append('>').append(escape(value.toString()))
					.append("</").append(name).append('>');
		}
	}

	/**
	 * The ampersand is replaced first so the entities added by the later replacements are not
	 * escaped twice; for example, a<b becomes a&lt;b.
	 */
	private String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
