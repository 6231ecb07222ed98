package com.ralvonix.common.base;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM with a 128-bit key made from the SHA-256 of the key string. The random IV is stored in
 * front of the cipher text, and the whole is Base64 text. A wrong key fails the GCM tag check.
 */
public class AES {

	/**
	 * GCM standard 12-byte IV; decode reads exactly this many bytes back from the front.
	 */
	private static final int IV_LENGTH = 12;

	public static String encode(String key, String plain) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A fresh random IV each call, so the same text encodes differently every time.
		new SecureRandom().nextBytes(iv);
		byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
		// IV, then cipher text with its 16-byte tag at the end: "abc" gives 12 + 3 + 16 = 31
		// bytes, 44 Base64 characters.
		byte[] out = ByteBuffer.allocate(IV_LENGTH + cipherText.length).put(iv).put(cipherText).array();
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decode(String key, String cipherText) throws Exception {
		byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
		// Input shorter than the IV plus the tag throws rather than returning text.
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LENGTH));
		return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		// Only the first 16 of the 32 hash bytes are used, giving AES-128.
		cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}
}
