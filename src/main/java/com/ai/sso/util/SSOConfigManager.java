/*
 * One shared instance owns the configuration; the cookie-name getters fall back to fixed names
 * when a setting is null or empty.
 */
package com.ai.sso.util;

public class SSOConfigManager {

	private static final SSOConfigManager instance = new SSOConfigManager();

	private final SSOPropertyImpl property = new SSOPropertyImpl();

	public static SSOConfigManager getInstance(){
		return instance;
	}

	public SSOPropertyImpl getProperty(){
		return property;
	}

	//会话标识的cookie名
	public String getSessionIdKey(){
		return getConfig("SESSION_ID_KEY", "session_id");
	}

	//签名的cookie名
	public String getSignKey(){
		return getConfig("SIGN_KEY", "sign");
	}

	/**
	 * e.g. an unset SIGN_KEY yields "sign".
	 */
	private String getConfig(String name, String defaultValue){
		String value = property.getConfig(name);
		if(value == null || "".equals(value))
			return defaultValue;
		return value;
	}
}
