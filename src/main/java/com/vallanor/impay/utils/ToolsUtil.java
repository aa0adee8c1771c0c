package com.vallanor.impay.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

/**
 * 头像文件工具：每个登录过的手机号在 外部存储/impay/head/ 下有一个以号码命名的文件，内容为头像的Base64文本
 * （没有头像时为空白）。
 */
public class ToolsUtil {

	private static File getHeadDir() {
		File dir = new File(Environment.getExternalStorageDirectory(), "impay/head");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 保存头像。cover为false时已有的文件不覆盖。
	 */
	public static void saveImg(String phone, String base64, boolean cover) {
		if (phone == null || phone.trim().length() == 0) {
			return;
		}
		File file = new File(getHeadDir(), phone.trim());
		if (!cover && file.exists()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write((base64 == null ? "" : base64).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 读取手机号对应的头像，没有或无法解码时返回null
	 */
	public static Bitmap getBitmapByPath(String phone) {
		if (phone == null || phone.trim().length() == 0) {
			return null;
		}
		File file = new File(getHeadDir(), phone.trim());
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] buf = new byte[(int) file.length()];
			int len = 0;
			while (len < buf.length) {
				int n = in.read(buf, len, buf.length - len);
				if (n < 0) {
					break;
				}
				len += n;
			}
			String text = new String(buf, 0, len, "UTF-8").trim();
			if (text.length() == 0) {
				return null;
			}
			byte[] data = Base64Utils.decode(text);
			if (data.length == 0) {
				return null;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 已保存头像的手机号，按保存时间先后排列（最近的在最后）
	 */
	public static String[] getFileNumByPath() {
		File[] files = getHeadDir().listFiles();
		if (files == null) {
			return new String[0];
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				long d = f1.lastModified() - f2.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : f1.getName().compareTo(f2.getName()));
			}
		});
		String[] phones = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			phones[i] = files[i].getName();
		}
		return phones;
	}

	public static void deleteImg(String phone) {
		if (phone == null || phone.trim().length() == 0) {
			return;
		}
		new File(getHeadDir(), phone.trim()).delete();
	}

	/**
	 * 裁成圆形头像，null返回null
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (size <= 0) {
			return bitmap;
		}
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect src = new Rect((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
				(bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawOval(new RectF(dst), paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
