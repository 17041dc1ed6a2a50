/*
 * Stand-in for the licensing library's obfuscator, which no registry serves under this obfuscated
 * name. a(original, key) encrypts with AES under a key derived from the salt, the package name and
 * the device id; b(obfuscated, key) decrypts and fails on a value that a did not make with that
 * key.
 */
package com.a.a.a.a;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 {
	private static final String HEADER = "com.a.a.a.a.a_2|";

	private final SecretKeySpec secret;
	private final IvParameterSpec iv;

	public a_2(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			PBEKeySpec spec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, 1024, 384);
			byte[] derived = factory.generateSecret(spec).getEncoded();
			secret = new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES");
			iv = new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String a(String original, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, secret, iv);
			byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String b(String obfuscated, String key) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secret, iv);
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(obfuscated);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException("Not an obfuscated value", e);
		}
		String plain = new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		String prefix = HEADER + key;
		if (!plain.startsWith(prefix)) {
			throw new GeneralSecurityException("Value was not made with this key");
		}
		return plain.substring(prefix.length());
	}
}
