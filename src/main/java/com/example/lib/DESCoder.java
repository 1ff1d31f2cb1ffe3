/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 text without line breaks. Both directions build a fresh `Cipher` through `cipher`, so
 * text from `encode` decodes only with the same key string.
 */
package com.example.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 本地缓存文件的DES加解密（ECB/PKCS5Padding，密文为Base64）
 */
public class DESCoder {

	private static Cipher cipher(int mode, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// `DESKeySpec` uses the first 8 bytes of the key's UTF-8 encoding. A key shorter than 8
		// bytes throws, which `encode` passes on and `decode` turns into "".
		cipher.init(mode, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}

	public static String encode(String key, String data) throws Exception {
		// Any failure here propagates to the caller; only `decode` swallows errors.
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	/** 解密失败（如文件为空或已损坏）时返回"" */
	public static String decode(String key, String data) {
		try {
			byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(
					Base64.decode(data, Base64.NO_WRAP));
			return new String(plain, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
