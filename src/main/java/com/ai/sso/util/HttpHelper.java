/*
 * Picks a request's client IP: the trimmed first comma-separated X-Forwarded-For entry when that
 * header is non-blank, else getRemoteAddr().
 */
package com.ai.sso.util;

import javax.servlet.http.HttpServletRequest;

public class HttpHelper {

	//经过代理时取X-Forwarded-For中的第一个地址
	public static String getIpAddress(HttpServletRequest request){
		String ip = request.getHeader("X-Forwarded-For");
		if(ip != null && !"".equals(ip.trim()))
			return ip.split(",")[0].trim();
		return request.getRemoteAddr();
	}
}
