/*
 * Decrypts Base64 ciphertext with AES/ECB/PKCS5Padding under DEFAULT_KEY and returns UTF-8 text;
 * LoginTest encrypts login fields the same way.
 */
package com.ai.sso.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptImpl {

	//默认密钥(16字节),部署时替换
	public static final String DEFAULT_KEY = "AES_PLACEHOLDER_";

	//解密Base64格式的AES/ECB/PKCS5Padding密文
	public String decryptDefault(String content) throws Exception{
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		// Malformed Base64 or wrong padding throws, so callers get an exception rather than
		// garbled text.
		return new String(cipher.doFinal(Base64.getDecoder().decode(content)), StandardCharsets.UTF_8);
	}
}
