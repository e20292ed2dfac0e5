package com.nordenia.club.util;

import com.nordenia.club.base.BaseInfo;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES with the app's fixed key, for stored passwords, secrets and backups. The same text always
 * encodes to the same upper-case hex, so stored values can be compared as text. null stays null
 * and "" stays "".
 */
public class Des {

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public Des() {
	}

	/**
	 * 加密：UTF-8 明文 -> 十六进制密文
	 */
	public String encode(String plain) throws Exception {
		if (plain == null || plain.length() == 0) {
			return plain;
		}
		byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
			out[i * 2 + 1] = HEX[data[i] & 0x0F];
		}
		return new String(out);
	}

	/**
	 * 解密：十六进制密文 -> UTF-8 明文。Text that encode did not make throws.
	 */
	public String decode(String encoded) throws Exception {
		if (encoded == null || encoded.length() == 0) {
			return encoded;
		}
		int len = encoded.length();
		if (len % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] data = new byte[len / 2];
		for (int i = 0; i < data.length; i++) {
			int hi = Character.digit(encoded.charAt(i * 2), 16);
			int lo = Character.digit(encoded.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			data[i] = (byte) ((hi << 4) | lo);
		}
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
	}

	private Cipher cipher(int mode) throws Exception {
		DESKeySpec keySpec = new DESKeySpec(BaseInfo.PASSWORD_CRYPT_KEY.getBytes(StandardCharsets.UTF_8));
		SecretKey key = SecretKeyFactory.getInstance(BaseInfo.DES).generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, key);
		return cipher;
	}
}
