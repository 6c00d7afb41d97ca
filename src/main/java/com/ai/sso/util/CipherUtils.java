/*
 * Returns the MD5 of a string's UTF-8 bytes as lowercase hex.
 */
package com.ai.sso.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {

	//小写十六进制MD5
	public static String MD5Encode(String origin){
		try{
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive and %032x restores leading zeros, so a digest
			// starting 0x0a still gives 32 characters beginning "0a".
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch(NoSuchAlgorithmException e){
			throw new IllegalStateException(e);
		}
	}
}
