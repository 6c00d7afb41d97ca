/*
 * Declares the single sign-on operations a session manager offers: session and user data kept by
 * session id, cookies, redirects, login and logout flows, sign and authority checks, and plain
 * key-value storage. Several operations come both as a request-based overload and as one taking a
 * session id string. LoginUserInfoManager exposes a similar set of methods statically, but it does
 * not declare that it implements this interface.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LoginUserInfoIntf {
	
	public String getSessionId(HttpServletRequest request);
	
	public boolean addUserInfo(String sessId,JSONObject userInfo,long active_time,String random);
	
	public JSONObject removeUserInfo(String sessId);
	
	public boolean checkUser(String sessId);
	
	public JSONObject getSessionUserInfo(HttpServletRequest request);
	
	public JSONObject getUserInfo(HttpServletRequest request);
	
	/**
	 * Shaped for servlet-filter use: it receives the FilterChain along with the request and
	 * response, and reports its outcome as a boolean.
	 */
	public boolean checkAuth(ServletRequest request,ServletResponse response, FilterChain filterChain);
	
	public JSONObject getUserInfo(String sessId);
	
	/**
	 * sign_key may be null; LoginUserInfoManager's two-argument checkUserSign passes null for it.
	 */
	public boolean checkUserSign(String sessionId,String sign,String sign_key);
	
	/**
	 * These three methods address a single value by the pair of sessionId and prefix.
	 */
	public boolean setSessionInfo(String sessionId, String value, String prefix);
	
	public String getSessionInfo(String sessionId,String prefix);
	
	public boolean delSessionInfo(String sessionId,String prefix);
	
	public void checkUserInfo();
	
	public String getCookie(HttpServletRequest httprequest, String key);
	
	public void redirectPortalHome(HttpServletRequest request,HttpServletResponse response);
	
	public void setCookie(HttpServletRequest request, HttpServletResponse response,String key,String value);
	
	public void delCookie(HttpServletRequest request, HttpServletResponse response,String key,String value);
	
	public void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response,String servletUrl) throws IOException,UnsupportedEncodingException;
	
    public String getRandomString(int len);
    
	public Cookie newCookie(HttpServletRequest request,String name, String value);
	
	public Cookie newCookie(HttpServletRequest request,String name, String value,boolean isEncode,String domain);
	
	public void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException;

	public void checkLogin(HttpServletRequest request, HttpServletResponse response,String auth_class) throws IOException;
	
	/**
	 * Unlike the two checkLogin overloads that take a request and response, this form works from
	 * plain values and returns a String; LoginUserInfoManager's matching static method is void.
	 */
	public String checkLogin(String sessionId, String sign,String sign_key, JSONObject userinfo);
	
	public boolean checkVerCode(HttpServletRequest request, HttpServletResponse response,JSONObject params,String userSessionCode) throws IOException;
	
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params);
	
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params,String login_class);
	
	public void loginIn(HttpServletRequest request, HttpServletResponse response);
	
	public void logout(HttpServletRequest request, HttpServletResponse response);
	
	public String setSessionUser(HttpServletRequest request, HttpServletResponse response,JSONObject user_info,String sessionKey);
	
	public boolean setSessionUser(HttpServletRequest request, HttpServletResponse response);
	
	public boolean isLogin(HttpServletRequest request, HttpServletResponse response);
	
	public boolean checkInterface(HttpServletRequest request, HttpServletResponse response);
	
	/**
	 * Key-value operations that take no session id; setex adds an int lifetime argument.
	 */
	public boolean set(String key, String value);
	
	public boolean setex(String key, String value, int second);
	
	public String get(String key);
	
	public boolean del(String key);
	
	public boolean checkInterfaceAuth(String sessionId,String url);
	
	public JSONObject checkEntityAuth(String sessionId, String entity_code_list);
	
	public JSONObject checkEntityAuth(HttpServletRequest request, HttpServletResponse response);

}
