package com.vallanor.impay.utils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import android.util.Base64;

/**
 * 登录密码加密：用网关公钥（RSA 2048，X.509 DER的Base64）做 RSA/ECB/PKCS1Padding 加密。
 * 明文为 "手机号:密码" 的UTF-8字节，密文以不换行的Base64返回。
 */
public class RSAHelper {
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmnkVEMogluctHJQgVKKIgXra9VwCgpnjzdMdvS4VNxXUyXe+KR3hDSv4CZo6mb2zzeg9uSUHkldKeAbXh27ittKXyJCGwVKnRRbF8D7U/gRyZ6Sr24FCr1yPq+L2WAloNBI0yyHXSyW80DrYpIlSW0wnXXo6NhyR4+4sCgzBXJXY1g5ku1+qf8ew9D+EPINfykpHjVsUk5XHEm17ROZioAtEFjZj1Ym/sGavmRbDG4DindS+c8lk6f+37Eaea5EKsbjHKZXpNnQvNvNyuitH8uieRcw5G2BGXyhLUjCalorGUiFi6ElffWx571oJvXshWHvtL0WHI/erlNOB7nu3nwIDAQAB";

	/**
	 * 加密失败时返回""
	 */
	public String getPwdEncipher(String pwd, String mobileNo) {
		try {
			byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(der));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] enc = cipher.doFinal((mobileNo + ":" + pwd).getBytes("UTF-8"));
			return Base64.encodeToString(enc, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
