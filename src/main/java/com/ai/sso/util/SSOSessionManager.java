/*
 * Shares one LoginUserInfoUtil, created when the class loads.
 */
package com.ai.sso.util;

public class SSOSessionManager {

	private static final LoginUserInfoUtil instance = new LoginUserInfoUtil();

	public static LoginUserInfoUtil getInstance(){
		return instance;
	}
}
