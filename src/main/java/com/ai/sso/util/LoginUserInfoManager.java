/*
 * Static facade over SSOSessionManager: each method calls SSOSessionManager.getInstance() anew and
 * forwards its arguments unchanged, returning that call's result where the method has one. The
 * class holds no state, so all session, cookie and cache behaviour, and any thread safety, come
 * from the returned instance. It covers the operations declared in LoginUserInfoIntf and adds
 * getSign, a two-argument checkUserSign, auth_class overloads of loginIn and logout, checkMenuAuth
 * and the submit-token pair.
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

public class LoginUserInfoManager  {
	
	/**
	 * Key-value calls pass straight through; no prefixing or session scoping is added here.
	 */
	public static boolean set(String key, String value){
		return SSOSessionManager.getInstance().set(key, value);
	}
	
	public static boolean setex(String key, String value, int second){
		return SSOSessionManager.getInstance().setex(key, value, second);
	}
	
	public static String get(String key){
		return SSOSessionManager.getInstance().get(key);
	}
	
	public static boolean del(String key){
		return SSOSessionManager.getInstance().del(key);
	}
	
	public static String getSessionId(HttpServletRequest request){
		return SSOSessionManager.getInstance().getSessionId(request);
	}
	
	public static String getSign(HttpServletRequest request){
		return SSOSessionManager.getInstance().getSign(request);
	}
	
	public static boolean addUserInfo(String sessId,JSONObject userInfo,long active_time,String random){
		return SSOSessionManager.getInstance().addUserInfo(sessId, userInfo, active_time, random);
	}
	
	public static JSONObject removeUserInfo(String sessId){
		return SSOSessionManager.getInstance().removeUserInfo(sessId);
	}
	
    public static boolean checkUser(String sessId){
    	return SSOSessionManager.getInstance().checkUser(sessId);
    }
	
	public static JSONObject getSessionUserInfo(HttpServletRequest request){
		return SSOSessionManager.getInstance().getSessionUserInfo(request);
	}
	
	public static JSONObject getUserInfo(HttpServletRequest request){
		return SSOSessionManager.getInstance().getUserInfo(request);
	}
	
	public static boolean checkAuth(ServletRequest request,ServletResponse response, FilterChain filterChain){
		return SSOSessionManager.getInstance().checkAuth(request, response, filterChain);
	}
	
	public static JSONObject getUserInfo(String sessId){
		return SSOSessionManager.getInstance().getUserInfo(sessId);
	}
	
	/**
	 * The two-argument form always sends null as sign_key to the three-argument check.
	 */
	public static boolean checkUserSign(String sessionId,String sign){
		return SSOSessionManager.getInstance().checkUserSign(sessionId,sign,null);
	}
	
	public static boolean checkUserSign(String sessionId,String sign, String sign_key){
		return SSOSessionManager.getInstance().checkUserSign(sessionId,sign,sign_key);
	}
	
	public static boolean setSessionInfo(String sessionId, String value, String prefix){
		return SSOSessionManager.getInstance().setSessionInfo(sessionId, value, prefix);
	}
	
	public static String getSessionInfo(String sessionId,String prefix){
		return SSOSessionManager.getInstance().getSessionInfo(sessionId,prefix);
	}
	
	public static boolean delSessionInfo(String sessionId,String prefix){
		return SSOSessionManager.getInstance().delSessionInfo(sessionId,prefix);
	}
	
	public static String getCookie(HttpServletRequest httprequest, String key){
		return 	SSOSessionManager.getInstance().getCookie(httprequest, key);
	}
	
	public static void redirectPortalHome(HttpServletRequest request,HttpServletResponse response){
		SSOSessionManager.getInstance().redirectPortalHome(request, response);
	}
	
	public static void setCookie(HttpServletRequest request, HttpServletResponse response,String key,String value){
		SSOSessionManager.getInstance().setCookie(request, response, key, value);
	}
	
	public static void delCookie(HttpServletRequest request, HttpServletResponse response,String key,String value){
		SSOSessionManager.getInstance().delCookie(request, response, key, value);
	}
	
	/**
	 * IOException from the redirect propagates to the caller; nothing is caught here.
	 */
	public static void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response,String servletUrl) throws IOException,UnsupportedEncodingException{
		SSOSessionManager.getInstance().sendRedirectUrl(request, response, servletUrl);
	}
	
    public static String getRandomString(int len){
    	return SSOSessionManager.getInstance().getRandomString(len);
    }
    
	public static Cookie newCookie(HttpServletRequest request,String name, String value){
		return SSOSessionManager.getInstance().newCookie(request, name, value);
	}
	
	public static Cookie newCookie(HttpServletRequest request,String name, String value,boolean isEncode,String domain){
		return SSOSessionManager.getInstance().newCookie(request, name, value, isEncode, domain);
	}
	
	/**
	 * Both request-based checkLogin overloads may throw IOException; the auth_class variant hands
	 * the caller's class name through, while this one passes none.
	 */
	public static void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException{
		SSOSessionManager.getInstance().checkLogin(request, response);
	}
	
	public static void checkLogin(HttpServletRequest request, HttpServletResponse response,String auth_class) throws IOException{
		SSOSessionManager.getInstance().checkLogin(request, response,auth_class);
	}
	
	/**
	 * This method is void although LoginUserInfoIntf declares the same parameters with a String
	 * result, so callers of this facade receive no outcome from the check.
	 */
	public static void checkLogin(String sessionId, String sign,String sign_key,JSONObject userinfo){
		SSOSessionManager.getInstance().checkLogin(sessionId, sign, sign_key, userinfo);
	}
	
	public static boolean checkVerCode(HttpServletRequest request, HttpServletResponse response,JSONObject params,String userSessionCode) throws IOException{
		return SSOSessionManager.getInstance().checkVerCode(request, response, params,userSessionCode);
	}
	
	public static void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params){
		SSOSessionManager.getInstance().checkLoginIn(request, response,params);
	}
	
	/**
	 * login_class is passed through untouched; the three-argument overload above passes no class
	 * name.
	 */
	public static void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params,String login_class){
		SSOSessionManager.getInstance().checkLoginIn(request, response,params,login_class);
	}
	
	public static void loginIn(HttpServletRequest request, HttpServletResponse response){
		SSOSessionManager.getInstance().loginIn(request, response);
	}
	
	/**
	 * These auth_class overloads of loginIn and logout follow the same pattern as checkLogin;
	 * LoginUserInfoIntf declares only the forms without a class name.
	 */
	public static void loginIn(HttpServletRequest request, HttpServletResponse response,String auth_class){
		SSOSessionManager.getInstance().loginIn(request, response,auth_class);
	}
	
	public static void logout(HttpServletRequest request, HttpServletResponse response){
		SSOSessionManager.getInstance().logout(request, response);
	}
	
	public static void logout(HttpServletRequest request, HttpServletResponse response,String auth_class){
		SSOSessionManager.getInstance().logout(request, response,auth_class);
	}
	
	/**
	 * Returns the String from the forwarded call; the two-argument overload below returns only a
	 * boolean.
	 */
	public static String setSessionUser(HttpServletRequest request, HttpServletResponse response,JSONObject user_info,String sessionKey){
		return SSOSessionManager.getInstance().setSessionUser(request, response, user_info, sessionKey);
	}
	
	public static boolean isLogin(HttpServletRequest request, HttpServletResponse response){
		return SSOSessionManager.getInstance().isLogin(request, response);
	}
	
	public static boolean checkInterface(HttpServletRequest request, HttpServletResponse response){
		return SSOSessionManager.getInstance().checkInterface(request, response);
	}
	
	public static boolean setSessionUser(HttpServletRequest request, HttpServletResponse response){
		return SSOSessionManager.getInstance().setSessionUser(request, response);
	}
	
	public static boolean checkInterfaceAuth(String sessionId,String url){
		return SSOSessionManager.getInstance().checkInterfaceAuth(sessionId, url);
	}
	
	public static JSONObject checkEntityAuth(String sessionId, String entity_code_list){
		return SSOSessionManager.getInstance().checkEntityAuth(sessionId, entity_code_list);
	}
	
	/**
	 * This overload works from the request; the string form above takes a session id and the
	 * entity codes together in one String.
	 */
	public static JSONObject checkEntityAuth(HttpServletRequest request, HttpServletResponse response){
		return SSOSessionManager.getInstance().checkEntityAuth(request, response);
	}
	
	/**
	 * Not declared in LoginUserInfoIntf; it forwards the request and url together.
	 */
	public static boolean checkMenuAuth(HttpServletRequest request,String url){
		return SSOSessionManager.getInstance().checkMenuAuth(request,url);
	}
	
	/**
	 * Takes a plain ServletResponse rather than an HttpServletResponse; getSubmitToken below may
	 * throw IOException to the caller.
	 */
	public static boolean checkSubmitToken(HttpServletRequest request, ServletResponse response){
		return SSOSessionManager.getInstance().checkSubmitToken(request, response);
	}
	
	public static void getSubmitToken(HttpServletRequest request, ServletResponse response) throws IOException{
		SSOSessionManager.getInstance().getSubmitToken(request,response);
	}

}
