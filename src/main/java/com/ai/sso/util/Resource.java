/*
 * Reads configuration values through the SSOConfigManager singleton.
 */
package com.ai.sso.util;

public class Resource {

	public static String getStrValue(String name){
		return SSOConfigManager.getInstance().getProperty().getConfig(name);
	}

	//没有配置或不是数字时返回0
	public static int getIntValue(String name){
		// parseInt of null or "abc" throws, so both give 0.
		try{
			return Integer.parseInt(getStrValue(name));
		}
		catch(NumberFormatException e){
			return 0;
		}
	}
}
