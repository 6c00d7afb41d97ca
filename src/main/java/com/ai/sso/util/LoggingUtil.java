/*
 * Loads the class named by cls, creates it through its no-argument constructor and calls its
 * public RecordLog with six String arguments; an exception is logged, not thrown, so the caller
 * carries on.
 */
package com.ai.sso.util;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingUtil {

	private static Logger log = LoggerFactory.getLogger(LoggingUtil.class);

	//调用LOGGING_INTERFACE_CLASS配置的类记录调用日志
	public static void RecordLog(String cls, String sessionId, String url, String ip, String userinfo, String params, String result){
		// A null or empty class name disables recording.
		if(cls == null || "".equals(cls))
			return;
		try{
			Class<?> pclass = Class.forName(cls);
			Method method = pclass.getMethod("RecordLog", String.class, String.class, String.class, String.class, String.class, String.class);
			method.invoke(pclass.newInstance(), sessionId, url, ip, userinfo, params, result);
		}
		catch(Exception e){
			log.error(e.getMessage(), e);
		}
	}
}
