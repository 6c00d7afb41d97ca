/*
 * Manages single sign-on sessions for servlet requests. At login a login class loaded by
 * reflection checks the user. The user JSON, its active time and a random salt are then stored in
 * a cache class, also loaded by reflection, under keys derived from the session id. The client
 * receives either a session-id and sign cookie pair or a JWT cookie. Later requests give the
 * session id and sign through a header, cookie, parameter or the JWT; the sign is rebuilt by
 * hashing the session id, the random and the tenant value, and a valid check extends the idle
 * timeout. Interface, entity, menu and submit-token checks read auth data that was written to the
 * same cache at login.
 */
package com.ai.sso.util;

import com.ai.sso.constant.ControlConstant;
import com.ai.sso.external.PortalDataFetch;
import com.ai.sso.external.UserLoginIntf;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginUserInfoUtil implements LoginUserInfoIntf{
	private Logger log = LoggerFactory.getLogger(LoginUserInfoUtil.class);
	/**
	 * In-process copy of the session id to user JSON mapping. addUserInfo and each successful
	 * getUserInfo write it; checkUser and the sweep in checkUserInfo read it. getUserInfo itself
	 * always reads the cache, so this map only holds sessions handled by this instance.
	 */
	private Map userInfoMap = new ConcurrentHashMap(100);
	//认证模块Cookie域名
	public final String COOKIE_DOMAIN = Resource.getStrValue("COOKIE_DOMAIN");
	/**
	 * When 0, set, setex and del report success and get and getTime return null without touching
	 * any cache. getUserInfo then finds no user, and setSessionUser leaves the random out of the
	 * sign.
	 */
	public final int is_cache = Resource.getIntValue("COOKIE_IS_CACHE");
	/**
	 * Idle limit in milliseconds: SESSION_TIMEOUT is given in seconds, so a setting of 1800
	 * becomes 1,800,000 ms with no activity before getUserInfo or checkUserInfo drops the session.
	 */
	private int timeoutMilSecs = Resource.getIntValue("SESSION_TIMEOUT")*1000; 
	/**
	 * Max-age, in seconds, given to every cookie built by newCookie.
	 */
	private int IMAXAGE = Resource.getIntValue("COOKIE_MAXAGE");
	private String route_prefix = Resource.getStrValue("route_prefix");
	/**
	 * When 1, the session id and sign travel inside one JWT cookie named by jwt_token_key instead
	 * of two separate cookies, and readers fall back to decoding that token.
	 */
	private int is_use_jwt = Resource.getIntValue("is_use_jwt");
	/**
	 * If blank, the first method that needs it replaces it with a 32-character random string, and
	 * the field keeps that value for later calls on this instance.
	 */
	private String jwt_secret_key = Resource.getStrValue("jwt_secret_key");
	/**
	 * Token lifetime in hours; 0 is turned into 24 when a token is created.
	 */
	private int jwt_ttl = Resource.getIntValue("jwt_ttl");
	private String jwt_token_key = Resource.getStrValue("jwt_token_key");
	/**
	 * Fully qualified name of the UserLoginIntf implementation. A new instance is created by
	 * reflection on each login, logout and check.
	 */
	private String user_login_auth_class = Resource.getStrValue("USER_LOGIN_AUTH_CLASS");
	//缓存类
	private String cache_session_cls_name = Resource.getStrValue("COOKIE_CACHE_CLASS");
	/**
	 * Redirect target for redirectPortalHome; when blank, return_info is written as the response
	 * body instead.
	 */
	private String main_page = Resource.getStrValue("MAIN_PAGE");
	/**
	 * Name of the user-info field whose value is appended to the sign input; getSignKey defaults
	 * it to TENANT_CODE when blank.
	 */
	private String sign_key_code = Resource.getStrValue("SIGN_KEY_CODE");
	private String return_info = Resource.getStrValue("RETURN_TAG"); 
	/**
	 * Only the exact string "true" turns on storing menu auth at login.
	 */
	private String check_user_menu = Resource.getStrValue("check_user_menu"); 
	private String query_user_menu_class = Resource.getStrValue("query_user_menu_class"); 
	/**
	 * A request header named sessionKey that equals this value skips interface checks, and it lets
	 * isLogin pass requests that carry no session.
	 */
	private String global_session_key = Resource.getStrValue("GLOBAL_SESSION_KEY"); 
	//Cookie 存放路径
	private String strPath = Resource.getStrValue("COOKIE_PATH");
	/**
	 * Only the value 1 makes checkInterface look at stored interface auth; any other value lets
	 * every request through.
	 */
	public final int is_check_interface = Resource.getIntValue("is_check_interface");
	//系统默认验证码
	public final String SESSION_DEFAULT_VERCODE = Resource.getStrValue("SESSION_DEFAULT_VERCODE");
	/**
	 * Comma-separated request URIs that need a one-time submit token. It is static, so it is read
	 * once when the class loads.
	 */
	private static final String SUBMIT_TOKEN_URL_LIST = Resource.getStrValue("SUBMIT_TOKEN_URL_LIST");
	/**
	 * Stores a value with no expiry through the configured cache class. The result is true only
	 * when that class's set returns Boolean true; a missing class, a missing method or a thrown
	 * exception is logged and gives false.
	 */
	public boolean set(String key,String value )
	{
		if(is_cache == 0)
			return true;
		Class<?> pclass = null;

		if(cache_session_cls_name != null && !"".equals(cache_session_cls_name)) {
			try {
				pclass = Class.forName(cache_session_cls_name);
			} catch (ClassNotFoundException e) {
				log.error(e.getMessage(),e);
			}
		}
		if(pclass == null) {
			log.error("class is null");
			return false;
		}
		Method method = null;
		try {
			method = pclass.getDeclaredMethod("set", String.class,String.class);
			Object o = method.invoke(pclass.newInstance(), key,value);
			// A non-Boolean return value, such as a status string, counts as failure rather than
			// being cast.
			if(o == null || o.getClass().getName().indexOf("Boolean") < 0) return false;
			return ((Boolean)o).booleanValue();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}

		return false;
	}
	/**
	 * Same reflective path as set but with a TTL in seconds. Most callers pass 432000, which is
	 * 432000 / 86400 = 5 days.
	 */
	public boolean setex(String key,String value,int second )
	{
		if(is_cache == 0)
			return true;
		Class<?> pclass = null;

		if(cache_session_cls_name != null && !"".equals(cache_session_cls_name)) {
			try {
				pclass = Class.forName(cache_session_cls_name);
			} catch (ClassNotFoundException e) {
				log.error(e.getMessage(),e);
			}
		}
		if(pclass == null) {
			log.error("class is null");
			return false;
		}
		Method method = null;
		try {
			method = pclass.getDeclaredMethod("setex", String.class,String.class,int.class);
			Object o = method.invoke(pclass.newInstance(), key,value,second);
			if(o == null || o.getClass().getName().indexOf("Boolean") < 0) return false;
			return ((Boolean)o).booleanValue();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}

		return false;
	}
	/**
	 * Returns the cached string, or null when caching is off, the class cannot be loaded, the key
	 * is absent or the call fails. Callers treat null and empty alike as "not stored".
	 */
	public String  get(String key)
	{
		if(is_cache == 0)
			return null;
		Class<?> pclass = null;
		if(cache_session_cls_name != null && !"".equals(cache_session_cls_name)) {
			try {
				pclass = Class.forName(cache_session_cls_name);
			} catch (Exception e) {
				log.error(e.getMessage(),e);
			}
		}
		if(pclass == null) {
			log.error("class is null");
			return null;
		}
		Method method = null;
		try {
			method = pclass.getDeclaredMethod("get", String.class);
			Object o = method.invoke(pclass.newInstance(), key);
			if(o == null ) return null;
			return (String)o;

		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;

	}
	/**
	 * Deletes a key through the cache class. A null result cannot be unboxed, so it throws inside
	 * the try and is reported as false.
	 */
	public boolean del(String key)
	{
		if(is_cache == 0)
			return true;
		Class<?> pclass = null;

		if(cache_session_cls_name != null && !"".equals(cache_session_cls_name)) {
			try {
				pclass = Class.forName(cache_session_cls_name);
			} catch (ClassNotFoundException e) {
				log.error(e.getMessage(),e);
			}
		}
		if(pclass == null) {
			log.error("class is null");
			return false;
		}
		Method method = null;
		try {
			method = pclass.getDeclaredMethod("del", String.class);
			Object o = method.invoke(pclass.newInstance(), key);
			return ((Boolean)o).booleanValue();
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}

		return false;
	}

	/**
	 * Unlike the other cache calls, a class that cannot be loaded here is not logged; null is
	 * returned quietly.
	 */
	public String getTime()
	{
		if(is_cache == 0)
			return null;
		Class<?> pclass = null;

		if(cache_session_cls_name != null && !"".equals(cache_session_cls_name)) {
			try {
				pclass = Class.forName(cache_session_cls_name);
			} catch (ClassNotFoundException e) {
			}
		}
		if(pclass == null) return null;
		Method method = null;
		try {
			method = pclass.getDeclaredMethod("getTime");
			Object o = method.invoke(pclass.newInstance());
			return (String)o;

		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return null;
	}
	/**
	 * Records a new session in the local map and writes three cache keys. For session "abc" these
	 * are "abc" holding the user JSON, "abc_active_time" and "abc_random". The result is false if
	 * any write failed, but the map entry and any earlier successful writes remain.
	 */
	public boolean addUserInfo(String sessId,JSONObject userInfo,long active_time,String random)
	{
		userInfoMap.put(sessId, userInfo);
		boolean is_saved = true;
		try {
			// The 5-day cache TTL only bounds how long the keys exist; the shorter idle timeout is
			// enforced separately by comparing active_time in getUserInfo and checkUserInfo.
			if(!setex(sessId,userInfo.toString(),432000)) is_saved = false;
			log.debug("set active time="+sessId+" active_time="+active_time);
			if(!setex(sessId+"_active_time",String.valueOf(active_time),432000)) is_saved = false;
			if(!setex(sessId+"_"+"random",random,432000)) is_saved = false;
		}catch(Exception e){
		}
		return is_saved;
	}
	/**
	 * Deletes the user key, the active time, the random and the data, interface and entity auth
	 * keys for the session. Each delete is attempted regardless of earlier results. It returns
	 * whatever the local map held, which is null if this instance never saw the session.
	 */
	public JSONObject removeUserInfo(String sessId)
	{
		try {
			del(sessId);
			del(sessId+"_active_time");
			del(sessId+"_random");
			del(sessId+"_"+"data_auth");
			del(sessId+"_"+"interface_auth");
			del(sessId+"_"+"entity_auth");
		}catch(Exception e){
		}
		return (JSONObject)userInfoMap.remove(sessId);
	}
	/**
	 * Looks only at the local map, so it is true only for sessions added or refreshed through this
	 * instance and not yet swept.
	 */
	public boolean checkUser(String sessId)
	{
		return userInfoMap.containsKey(sessId);
	}
	/**
	 * Resolves the session id from header, cookie, parameter or JWT and then loads the user, which
	 * also refreshes or expires the session.
	 */
	public JSONObject getSessionUserInfo(HttpServletRequest request)
	{
		String sessionId = getSessionId(request);
		if(sessionId == null || "".equals(sessionId)) return null;
		return getUserInfo(sessionId);
	}
	public JSONObject getUserInfo(HttpServletRequest request)
	{
		String sessionId = getSessionId(request);
		if(sessionId == null || "".equals(sessionId)) return null;
		return getUserInfo(sessionId);
	}
	public boolean checkAuth(ServletRequest request,ServletResponse response,FilterChain filterChain)
	{
		return false;
	}
	/**
	 * Loads the user JSON from the cache and applies the sliding idle timeout. If the stored
	 * active time is still within range, it is rewritten with the current time and the user is
	 * returned. Otherwise every session key is removed and null is returned. A missing user key,
	 * unparsable JSON or any failure also gives null.
	 */
	public JSONObject getUserInfo(String sessId)
	{
		String us = get(sessId);
		if(us == null)
		{
			// No cached user for this id: never logged in, removed, past the 5-day TTL, or caching
			// is off.
			log.error("session_id=" + sessId+"\u95bb\u20ac\u528d\u9369\u6d99\u5bfc\u59d8\u5d07\u6a08\u5a11\u64b3\u79f4\u9421\u3129\u5d37\u986d\u6394\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\u6397\u654d\u6e1a\u5a44\u78fc\u95bf\u6d97\u7de4\u7ef1\ufffd");
			return null;
		}
		try {
			log.error("userInfo2=" + us);
			JSONObject userInfo =  JSONObject.parseObject(us);
			if(userInfo == null)
				return null;
			String tmp = get(sessId+"_active_time");
			// A missing or unparsable active time stays 0, so the range check below fails and the
			// session is removed.
			long last_active_time = 0;
			if(tmp != null)
			{
				try {
					last_active_time = Long.parseLong(tmp);
				}catch(Exception e)
				{
					last_active_time = 0;
				}
			}
			long active_time = System.currentTimeMillis();
			try {
				// The 180 added here is in milliseconds. With a 1,800,000 ms timeout and a last
				// activity of 1,000,000, the session survives until the clock reaches 2,800,180.
				if(active_time <= last_active_time + timeoutMilSecs + 180) {
					log.debug("set active time="+sessId+" active_time="+active_time);
					setex(sessId+"_active_time",String.valueOf(active_time),432000);
					// Putting the user back into the map lets the checkUserInfo sweep see sessions
					// that this instance has only read.
					userInfoMap.put(sessId, userInfo);
				}else {
					log.debug("remove user info key=" + sessId + " active_time=" + active_time+" last_active_time="+last_active_time);
					removeUserInfo(sessId);
					userInfo = null;
				}
			}catch(Exception e)
			{
				log.error(e.getMessage(),e);
			}


			return userInfo;
		}catch(Exception e)
		{
			log.debug(e.getMessage(), e);
			return null;
		}
	}
	/**
	 * Rebuilds the expected sign as the hash of session id plus the stored random, plus "_" and
	 * sign_key when present, and compares it with the given sign. For session "s1", random "r9"
	 * and tenant "T1" the hashed input is "s1r9_T1". With no stored random the result is false,
	 * which is always the case when caching is off because get returns null.
	 */
	public boolean checkUserSign(String sessionId,String sign,String sign_key)
	{
		//没有签名不能通过验证
		if(sign == null)
		{
			return false;
		}
		log.error("sessionId="+sessionId+" sign_key="+sign_key);

		String p_str = sessionId;
		String random =  get(sessionId+"_random");
		if(random != null && !"".equals(random))
		{
			p_str += random;
			if(sign_key != null && !"".equals(sign_key))
				p_str += "_" + sign_key;
			String csign = CipherUtils.MD5Encode(p_str);

			log.error("sessionId="+sessionId+" sign_key="+sign_key);

			boolean ret = sign.equals(csign);
			if(ret)
			{
				//修改动态生效时间
				long c_time = System.currentTimeMillis();
				{
					log.debug("set active time="+sessionId+" c_time="+c_time);
					// A valid sign counts as activity, so it pushes the idle deadline forward just
					// as getUserInfo does.
					setex(sessionId+"_active_time",String.valueOf(c_time),432000);
				}
			}
			return ret;
		}

		return false;
	}
	/**
	 * Stores extra per-session data under "<sessionId>_<prefix>" for 5 days. It returns true even
	 * if the cache write failed.
	 */
	public boolean setSessionInfo(String sessionId,String value,String prefix)
	{
		setex(sessionId+"_"+prefix, value,432000);
		return true;
	}
	public String getSessionInfo(String sessionId,String prefix)
	{
		return get(sessionId+"_"+prefix);
	}
	public boolean delSessionInfo(String sessionId,String prefix)
	{
		del(sessionId+"_"+prefix);
		return true;
	}
	/**
	 * Sweeps sessions known to this instance and removes those idle longer than timeoutMilSecs,
	 * without the 180 ms slack used in getUserInfo. The keys are copied to a list first so that
	 * entries removed during the loop do not affect which keys are visited.
	 */
	public void checkUserInfo()
	{
		Iterator keyIter = userInfoMap.keySet().iterator();
		List<String> list = new ArrayList<String>();
		while(keyIter.hasNext())
		{
			String key = (String)keyIter.next();
			list.add(key);
		}
		for(int i=0;i<list.size();i++)
		{
			String key = list.get(i);
			String at = get(key+"_active_time");
			if(at != null)
			{
				try {
					long atime = Long.parseLong(at);
					long c_time = System.currentTimeMillis();
					if(c_time > atime + timeoutMilSecs)
					{
						log.debug("remove user info key=" + key + " c_time=" + c_time + " atime=" + atime + " timeoutMilSecs="+ timeoutMilSecs);
						removeUserInfo(key);
					}
				}catch(Exception e)
				{
					log.error(e.getMessage(),e);
				}
			}
			else {
				// No active time in the cache means the cache entry is already gone, so only the
				// local copy is dropped.
				userInfoMap.remove(key);
				/*  自动删除如果值为空*/
			}
		}
	}

	/**
	 * Looks up a value in three places in order: a request header whose name has underscores
	 * turned into hyphens (so session_id is read from header session-id), then a cookie with the
	 * exact name, then a request parameter. Blank header values and empty parameters are skipped,
	 * and null is returned when nothing is found.
	 */
	public String getCookie(HttpServletRequest request,String key)
	{
		String hkey = key.replace('_', '-');
		//避免部分软件不支持自定义cookie携带，允许Head方式发送
		String value = request.getHeader(hkey);
		if(value != null && !"".equals(value) && !"".equals(value.trim()))
			return value;
		Cookie[] cookies = request.getCookies();
		if(cookies != null && cookies.length > 0)
		{
			for(int i=0;i<cookies.length;i++)
			{
				if(cookies[i].getName().equals(key))
					return cookies[i].getValue();
			}
		}
		String ret =  request.getParameter(key);
		if(ret != null && !"".equals(ret)) return ret;
		return null;
	}


	/**
	 * Sends the browser to MAIN_PAGE, or writes the configured return text when no page is set. An
	 * IOException while writing is ignored.
	 */
	public void redirectPortalHome(HttpServletRequest request, HttpServletResponse response) {
		try {
			if (main_page == null || "".equals(main_page)) {
				response.getWriter().println(return_info);
			} else {
				sendRedirectUrl(request, response, main_page);
			}
		}catch(IOException e)
		{

		}
	}

	/**
	 * Sets a cookie on COOKIE_DOMAIN. When that is blank, it uses the host parsed from this
	 * request's scheme, server name and port, keeping COOKIE_DOMAIN if parsing fails or yields no
	 * host.
	 */
	public void setCookie(HttpServletRequest request,
			HttpServletResponse response, String key, String value) {
		String origin = request.getScheme() + "://"
				+ request.getServerName() + ":"
				+ request.getServerPort() + "/";
		String domain = COOKIE_DOMAIN;
		if(domain == null || "".equals(domain))
		{
			try {
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain == null || "".equals(domain))
					domain = COOKIE_DOMAIN;
			}catch(Exception e)
			{
				domain = COOKIE_DOMAIN;
			}
		}
		Cookie cookies = newCookie(request,key, value,false,domain);
		response.addCookie(cookies);
	}
	/**
	 * Expires a cookie by sending one with the same name, path and domain rules as newCookie and a
	 * max-age of 0. The browser matches on name, path and domain, so the value sent is irrelevant
	 * and null is allowed.
	 */
	public void delCookie(HttpServletRequest request,
			HttpServletResponse response, String key,String value) {
		String origin = request.getScheme() + "://"
				+ request.getServerName() + ":"
				+ request.getServerPort() + "/";
		String domain = COOKIE_DOMAIN;
		if(domain == null || "".equals(domain))
		{
			try {
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain == null || "".equals(domain))
					domain = COOKIE_DOMAIN;
			}catch(Exception e)
			{
				domain = COOKIE_DOMAIN;
			}
		}
		if(value == null) value = "";
		try {
			value = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		Cookie tempCookie = new Cookie(key,value);
		tempCookie.setPath(strPath);
		if(domain != null && !"".equals(domain))
			tempCookie.setDomain(domain);
		tempCookie.setMaxAge(0);
		response.addCookie(tempCookie);
	}

	/**
	 * Plain redirect; the request is not used.
	 */
	public void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response, String servletUrl)
			throws IOException, UnsupportedEncodingException {
		response.sendRedirect(servletUrl);
	}

	/**
	 * Builds a string from the 36 lowercase letters and digits using SecureRandom. A length of 32
	 * gives 36^32 possible values, and it is used for session randoms, default JWT secrets and
	 * submit tokens.
	 */
	public String getRandomString(int length) {
		String base = "abcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(base.length());
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}
	/**
	 * Uses COOKIE_DOMAIN as it is, without the host fallback that the other cookie setters apply.
	 */
	public Cookie newCookie(HttpServletRequest request,String name, String value) {
		return newCookie(request,name,value,true,COOKIE_DOMAIN);
	}
	/**
	 * The value is URL-encoded as UTF-8 in every case. The domain is set only when non-blank, so a
	 * blank domain leaves the cookie bound to the exact host.
	 */
	public Cookie newCookie(HttpServletRequest request,String name, String value,boolean isEncode,String domain)
	{
		if(value == null) value = "";
		try {
			value = URLEncoder.encode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		//设置cookie路径和封装对象信息
		Cookie tempCookie = new Cookie(name, value);
		tempCookie.setPath(strPath);
		if(domain != null && !"".equals(domain))
			tempCookie.setDomain(domain);
		tempCookie.setMaxAge(IMAXAGE);
		return tempCookie;
	}
	/**
	 * Copies only the ID, CODE and NAME fields, as strings, into a new object that is used as the
	 * JWT payload. A null or empty input gives an empty object.
	 */
	public JSONObject getUserKey(JSONObject user_info) {
		JSONObject ret = new JSONObject();
		if(user_info == null || user_info.isEmpty()) return ret;
		for(Object o : user_info.keySet())
		{
			String n = o.toString();
			if("ID".equals(n) || "CODE".equals(n) || "NAME".equals(n))
			{
				ret.put(n, user_info.getString(n));
			}
		}
		return ret;
	}

	public void checkLogin(HttpServletRequest request, HttpServletResponse response) throws IOException {
		checkLogin(request,response,null);
	}

	/**
	 * Reads the sign from the header, cookie or parameter named by the configured sign key. In JWT
	 * mode, when that is missing, it decodes the sign from the token cookie instead.
	 */
	public String getSign(HttpServletRequest request) {
		String sign = getCookie(request,SSOConfigManager.getInstance().getSignKey());
		if((sign == null || "".equals(sign)) && is_use_jwt == 1) {
			if(jwt_secret_key == null || "".equals(jwt_secret_key))
				jwt_secret_key = getRandomString(32);
			if(jwt_token_key == null || "".equals(jwt_token_key))
				jwt_token_key = "token";
			String token = getCookie(request, jwt_token_key);
			if (token != null && !"".equals(token)) {
				sign = JwtUtil.getSignFromToken(token, jwt_secret_key);
			}
		}
		return sign;
	}

	/**
	 * Same lookup as getSign but for the session id. The JWT is only consulted when no plain
	 * session id was found.
	 */
	public String getSessionId(HttpServletRequest request) {
		String sessionId = getCookie(request,SSOConfigManager.getInstance().getSessionIdKey());
		if((sessionId == null || "".equals(sessionId)) && is_use_jwt == 1)
		{
			if(jwt_secret_key == null || "".equals(jwt_secret_key))
				jwt_secret_key = getRandomString(32);
			if(jwt_token_key == null || "".equals(jwt_token_key))
				jwt_token_key = "token";
			String token = getCookie(request, jwt_token_key);
			if(token != null && !"".equals(token))
				sessionId = JwtUtil.getSessionIdFromToken(token, jwt_secret_key);
		}
		return sessionId;
	}
	/**
	 * Answers a "who am I" request. It reads the session id and sign, loads the user (which
	 * refreshes or expires the session), runs the login class's checkLogin hook, and verifies the
	 * sign. On success it reissues the cookies or a fresh JWT so their max-age starts again. Every
	 * path writes a JSON result to the response.
	 */
	public void checkLogin(HttpServletRequest request, HttpServletResponse response,String auth_class) throws IOException {
		response.setContentType("text/html; charset=UTF-8");
		response.setCharacterEncoding("UTF-8");
		request.setCharacterEncoding("UTF-8");
		try {
			String sessionId = getSessionId(request);
			String sign = getSign(request);
			// Stops before any cache access when either value is missing.
			if ((sessionId == null||sign == null||"".equals(sign)||"".equals(sessionId))) {
				JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, "没有登陆！");
				response.getWriter().println(res.toString());
				return;
			}
			JSONObject userinfo = getUserInfo(sessionId);

			//必须成功验证才可以
			if(userinfo == null)
			{
				JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, "没有登陆！");
				response.getWriter().println(res.toString());
				return;
			}
			String sign_key =  getSignKey(userinfo);

			//登陆类
			String auth_login_class = this.user_login_auth_class;
			if(auth_class != null && !"".equals(auth_class))
			{
				auth_login_class = auth_class;
			}

			if(auth_login_class != null)
			{
				UserLoginIntf intf = null;
				try {
					Class<?> pclass = Class.forName(auth_login_class);
					intf = (UserLoginIntf)pclass.newInstance();
					if(intf != null)
					{
						// Errors from the hook, including a class that cannot be loaded, are
						// swallowed so that sign checking still runs.
						intf.checkLogin(request,response,userinfo);
					}
				}catch(Exception ex)
				{
				}
			}

			String res = checkLogin(sessionId,sign,sign_key,userinfo);

			if(res != null)
			{
				try {
					JSONObject json = JSONObject.parseObject(res);
					//只有当验证通过时才会返回0
					if(json.containsKey("CODE")) {
						if(json.getLongValue("CODE") == 0)
						{

							// Reissuing cookies on each successful check restarts their max-age,
							// so an active user's browser keeps them.
							Cookie[] cookies = new Cookie[2];
							String origin = request.getScheme() + "://"
									+ request.getServerName() + ":"
									+ request.getServerPort() + "/";
							String domain = COOKIE_DOMAIN;
							if(domain == null || "".equals(domain))
							{
								try {
									URI u = new URI(origin);
									domain = u.getHost();
									if(domain == null || "".equals(domain))
										domain = COOKIE_DOMAIN;

								}catch(Exception e)
								{
									domain = COOKIE_DOMAIN;
								}
							}
							log.debug("domain="+domain);
							if(is_use_jwt != 1)
							{
								cookies[0] = newCookie(request,SSOConfigManager.getInstance().getSessionIdKey(), sessionId,false,domain);
								cookies[1] = newCookie(request,SSOConfigManager.getInstance().getSignKey(), sign,false,domain);

								for (int i = 0; i < cookies.length; i++) {
									response.addCookie(cookies[i]);
								}
							}else {
								if(jwt_secret_key == null || "".equals(jwt_secret_key))
									jwt_secret_key = getRandomString(32);
								if(jwt_ttl == 0)
									jwt_ttl = 24;
								// The long literal keeps the product from overflowing an int; 24
								// hours gives 24 * 3600 * 1000 = 86,400,000 ms.
								long ttlMillis = jwt_ttl * 3600L * 1000;
								String jwt_token = JwtUtil.createJWT(getUserKey(userinfo),sessionId,sign,sign_key,jwt_secret_key,ttlMillis);
								if(jwt_token != null)
								{
									userinfo.put("token",jwt_token);
									Cookie ck = newCookie(request,jwt_token_key, jwt_token,false,domain);
									response.addCookie(ck);
								}

							}
						}
					}
				}catch(Exception e)
				{

				}


			}


			response.getWriter().println(res.toString());

		}
		catch(Exception e){
			log.error(e.getMessage(),e);
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, "没有登陆！");
			response.getWriter().println(res.toString());
		}
	}
	/**
	 * Returns the JSON text of a success result wrapping the user when all inputs are present and
	 * checkUserSign passes, and a NOT_LOGIN error otherwise. A passing sign check also refreshes
	 * the active time.
	 */
	public String checkLogin(String sessionId,String sign,String sign_key,JSONObject userinfo)
	{
		if ((sessionId != null&&sign != null&&!"".equals(sign)&&!"".equals(sessionId))&&userinfo != null) {
			if(checkUserSign(sessionId,sign,sign_key)){
				JSONObject res = ResponseUtil.ResultInfo(userinfo.toString());
				return res.toString();
			}else{
				JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, "没有登陆！");
				return res.toString();
			}
		}
		else{
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.NOT_LOGIN_ERROR_CODE, "没有登陆！");
			return res.toString();
		}
	}
	/**
	 * Validates the captcha in params. A configured default code is accepted without further
	 * checks. Otherwise the cache key is read from the request value named userSessionCode, and
	 * the cached code is compared case-insensitively. Each failure writes its error to the
	 * response and returns false, so the caller must stop.
	 */
	public boolean checkVerCode(HttpServletRequest request, HttpServletResponse response,JSONObject params,String userSessionCode) throws IOException {
		if (!params.containsKey("vercode")){
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_NO_VERCODE_CODE, "无验证码！");
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		String vercode = params.getString("vercode");
		if (vercode == null|| "".equals(vercode)){
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_NO_VERCODE_CODE, "无验证码！");
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		//系统默认验证码
		if(vercode.equals(SESSION_DEFAULT_VERCODE))
		{
			return true;
		}
		String user_session_code = getCookie(request,userSessionCode);
		if (user_session_code == null|| "".equals(user_session_code)){
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.VERCODE_ERROR_CODE, "验证码校验错误！");
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		String code = get(user_session_code);
		if (code == null|| "".equals(code)){
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.VERCODE_ERROR_CODE, "验证码校验错误！");
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		//校验之后立即删除
		del(user_session_code);
		// The code was deleted just above, so a wrong guess also uses it up and the user needs a
		// new one.
		if(!vercode.toLowerCase().equals(code.toLowerCase())){
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.VERCODE_ERROR_CODE, "验证码校验错误！");
			log.debug("return="+res.toString());
			response.getWriter().println(res.toString());
			return false;
		}
		return true;

	}

	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params)
	{
		checkLoginIn(request,response,params,null);
	}
	/**
	 * Performs the login itself. When KEY_TYPE is "0", userCode, passWord and mobile arrive
	 * encrypted and are replaced by their decrypted values, keeping the original when decryption
	 * fails or yields nothing. The login class then checks the credentials. On CODE 0 a session is
	 * created and, for users who are not super users, their auth lists are written to the cache.
	 */
	public void checkLoginIn(HttpServletRequest request, HttpServletResponse response,JSONObject params,String login_class)
	{
		try {

			if(params.containsKey("KEY_TYPE")){
				String key_type = params.getString("KEY_TYPE");
				if("0".equals(key_type)){
					String user_code = params.getString("userCode");
					String pass_word = params.getString("passWord");
					AesEncryptImpl impl = new AesEncryptImpl();
					try {
						String u = impl.decryptDefault(user_code);
						if(u!=null && !"".equals(u)){
							params.put("userCode", u);
						}
					} catch (Exception e) {
					}
					try {

						String u = impl.decryptDefault(pass_word);
						if(u!=null && !"".equals(u)){
							params.put("passWord", u);
						}
					} catch (Exception e) {
					}
					if(params.containsKey("mobile")){
						try {
							String mobile = params.getString("mobile");
							String u = impl.decryptDefault(mobile);
							if(u!=null && !"".equals(u)){
								params.put("mobile", u);
							}
						} catch (Exception e) {
						}
					}
				}
				// KEY_TYPE is removed whatever its value, so the login class never sees it.
				params.remove("KEY_TYPE");
			}

			String auth_login_class = login_class;
			if(auth_login_class == null)
				auth_login_class = user_login_auth_class;
			if(auth_login_class == null)
			{
				JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_NO_CLASS_CODE, "没有配置登陆类USER_LOGIN_AUTH_CLASS！");
				response.getWriter().println(res.toString());
				return;
			}
			UserLoginIntf intf = null;
			try {
				Class<?> pclass = Class.forName(auth_login_class);
				intf = (UserLoginIntf)pclass.newInstance();
			}catch(Exception ex)
			{
			}
			if(intf == null) {
				JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_NO_CLASS_CODE, "没有配置登陆类USER_LOGIN_AUTH_CLASS！");
				response.getWriter().println(res.toString());
				return;
			}

			//取得用户信息
			JSONObject result = intf.login(request,response,params);
			// Any result other than CODE 0 is written back to the client unchanged.
			if(result.containsKey("CODE") && result.getInteger("CODE") == 0)
			{
				String user_info = result.getString("RESULT");
				if(user_info == null || "".equals(user_info))
				{
					JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_ERROR_CODE, "登陆错误！");
					response.getWriter().println(res.toString());
					return;
				}

				//删除原来的验证码cookie
				String user_session_code = getCookie(request,"user_session_code");
				if(user_session_code!=null){
					delCookie(request, response, "user_session_code", user_session_code);
				}
				JSONObject user = JSONObject.parseObject(user_info);

				// A null session key makes setSessionUser generate a new UUID, so every login gets
				// a fresh session id.
				String sessionId = setSessionUser(request,response,user,null);
				if(sessionId == null)
				{
					JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGIN_ERROR_CODE, "登陆错误！");
					response.getWriter().println(res.toString());
					return;
				}

				// Super users get no stored lists; checkInterface and checkEntityAuth let them
				// through by calling isSuperUser instead. The menu marker "1" written below makes
				// checkMenuAuth allow every URL.
				if(!intf.isSuperUser(user)) {
					JSONObject data_auth = intf.getUserDataAuth(request,response,user);
					// An empty data-auth object is not stored. Interface and entity arrays are
					// stored even when empty, and the checks treat an empty array as no
					// permission.
					if(data_auth !=null && !data_auth.isEmpty())
						setex(sessionId+"_data_auth",data_auth.toString(),432000);
					JSONArray intf_auth = intf.getUserInterfaceAuth(request,response,user);
					if(intf_auth != null)
					{
						setex(sessionId+"_interface_auth",intf_auth.toString(),432000);
					}
					JSONArray entity_auth = intf.getUserEntryAuth(request,response,user);
					if(entity_auth != null)
					{
						setex(sessionId+"_entity_auth",entity_auth.toString(),432000);
					}

					if("true".equals(check_user_menu) && query_user_menu_class != null && !"".equals(query_user_menu_class))
					{
						//获取页面鉴权(获取页面)
						try {
							Class<?> pclass = Class.forName(query_user_menu_class);
							Method method = null;
							// The menu class must declare queryAllMenu(JSONObject) returning a
							// JSONObject. Its RESULT object maps URLs to flags, and checkMenuAuth
							// denies only those flagged "false".
							method = pclass.getDeclaredMethod("queryAllMenu", JSONObject.class);
							JSONObject ret = (JSONObject)method.invoke(pclass.newInstance(), user);
							if(ret != null && ret.containsKey("RESULT"))
							{
								JSONObject res = ret.getJSONObject("RESULT");
								setex(sessionId+"_ext_interface_auth",res.toString(),432000);
							}
						} catch (Exception e) {
							log.error(e.getMessage(),e);
						}

					}
				}
				else{
					if("true".equals(check_user_menu))
						setex(sessionId+"_ext_interface_auth","1",432000);
				}
				// RESULT is replaced with the user object, which now holds GLOBAL_SESSION_ID,
				// GLOBAL_SIGN and possibly token, so the client receives them in the body.
				result.put("RESULT",user);
			}

			response.getWriter().println(result.toString());
		}catch(Exception e)
		{
			log.error(e.getMessage(),e);
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.CALL_METHOD_MESSAGE_CODE, "异常错误！");
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException ex) {
			}
		}

	}

	public void loginIn(HttpServletRequest request, HttpServletResponse response) {
		loginIn(request,response,null);
	}
	/**
	 * Login entry point. The HTTP session can switch off the captcha (no_check_vercode = "true")
	 * or rename its key (user_session_code_tag). The captcha must pass before the captcha cookie
	 * is cleared and checkLoginIn runs.
	 */
	public void loginIn(HttpServletRequest request, HttpServletResponse response,String auth_class)
	{
		try {
			String no_check_vercode = (String) request.getSession().getAttribute("no_check_vercode");
			String user_session_code_tag = (String) request.getSession().getAttribute("user_session_code_tag");
			if(user_session_code_tag == null || "".equals(user_session_code_tag))
				user_session_code_tag = "user_session_code";
			JSONObject params = PortalDataFetch.getRequestParams(request);
			if(!"true".equals(no_check_vercode)) {
				 if(!checkVerCode(request, response, params, user_session_code_tag))
					 return;
			}
			//删除原来的验证码cookie
			delCookie(request, response, user_session_code_tag,null);
			checkLoginIn(request, response, params, auth_class);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.CALL_METHOD_MESSAGE_CODE, "异常错误！");
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException ex) {
			}
		}
	}

	public void logout(HttpServletRequest request, HttpServletResponse response) {
		logout(request,response,null);
	}
	/**
	 * Calls the login class's logout hook, removes every cached key for the session, expires the
	 * cookies for the active mode and clears the HTTP session attributes set at login. An empty
	 * auth_class falls back to the configured class, and any failure writes a logout error.
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response,String auth_class) {
		try {
			String auth_login_class = auth_class;
			if(auth_login_class == null || "".equals(auth_login_class))
				auth_login_class = user_login_auth_class;
			JSONObject params = PortalDataFetch.getRequestParams(request);
			if(auth_login_class != null){
				UserLoginIntf intf = null;
				try {
					Class<?> pclass = Class.forName(auth_login_class);
					intf = (UserLoginIntf)pclass.newInstance();
				}catch(Exception ex)
				{
				}
				if(intf != null){
					intf.logout(request, response, params);
				}

			}

			String session_id = getSessionId(request);
			if(session_id != null)
				removeUserInfo(session_id);
			if(is_use_jwt != 1)
			{
				// The values passed do not matter; delCookie only needs the name and sends max-age
				// 0.
				delCookie(request,response,SSOConfigManager.getInstance().getSessionIdKey(),SSOConfigManager.getInstance().getSessionIdKey());
				delCookie(request,response,SSOConfigManager.getInstance().getSignKey(),SSOConfigManager.getInstance().getSignKey());
			}else {
				if(jwt_token_key == null || "".equals(jwt_token_key))
					jwt_token_key = "token";
				String v = getCookie(request,jwt_token_key);
				delCookie(request,response,jwt_token_key, v);
			}

			request.getSession().removeAttribute(SSOConfigManager.getInstance().getSessionIdKey());
			request.getSession().removeAttribute("USERINFO");
			//输出登出结果
			JSONObject res = ResponseUtil.ResultInfo("登出成功！");
			response.getWriter().println(res.toString());
		} catch (Exception e) {
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", ControlConstant.LOGIN.LOGOUT_ERROR_CODE, "登出错误！");
			log.debug("return="+res.toString());
			try {
				response.getWriter().println(res.toString());
			} catch (IOException ex) {
			}
		}

	}


	
	/**
	 * Creates a session for user_info and returns its id, or null if the cache writes failed, in
	 * which case no cookies are set. GLOBAL_SESSION_ID, GLOBAL_SIGN and the token are put into
	 * user_info before addUserInfo, so the cached JSON contains them.
	 */
	public String setSessionUser(HttpServletRequest request,HttpServletResponse response,JSONObject user_info,String sessionKey)
	{
		String sessionId = sessionKey;
		if(sessionId == null || "".equals(sessionId))
		 	sessionId = UUID.randomUUID().toString();
		String random_str = getRandomString(32);
		user_info.put("GLOBAL_SESSION_ID", sessionId);

		long active_time = System.currentTimeMillis();
		String p_str = sessionId;
		// The random is part of the sign only when caching is on, which matches checkUserSign
		// reading it back from the cache.
		if(is_cache == 1)
			p_str += random_str;
		String sign_key =  getSignKey(user_info);
		if(sign_key != null && !"".equals(sign_key))
			p_str += "_" + sign_key;
		String sign = CipherUtils.MD5Encode(p_str);
		user_info.put("GLOBAL_SIGN", sign);

		String jwt_token = null;
		if(is_use_jwt == 1 )
		{
			if(jwt_secret_key == null || "".equals(jwt_secret_key))
				jwt_secret_key = getRandomString(32);
			if(jwt_ttl == 0)
				jwt_ttl = 24;
			long ttlMillis = jwt_ttl * 3600L * 1000;
			jwt_token = JwtUtil.createJWT(getUserKey(user_info),sessionId,sign,sign_key,jwt_secret_key,ttlMillis);
			if(jwt_token != null)
			{
				user_info.put("token",jwt_token);
			}
		}
		if(!addUserInfo(sessionId,user_info,active_time,random_str)) return null;
		 Cookie[] cookies = new Cookie[2];
		 String origin = request.getScheme() + "://"
					+ request.getServerName() + ":"
					+ request.getServerPort() + "/";
		String domain = COOKIE_DOMAIN;
		if(domain == null || "".equals(domain))
		{
			try {
				URI u = new URI(origin);
				domain = u.getHost();
				if(domain == null || "".equals(domain))
					domain = COOKIE_DOMAIN;
			}catch(Exception e)
			{
				domain = COOKIE_DOMAIN;
			}
		}
		log.debug("domain="+domain);
		if(is_use_jwt != 1) {
			cookies[0] = newCookie(request,SSOConfigManager.getInstance().getSessionIdKey(),sessionId,false,domain);
			cookies[1] = newCookie(request,SSOConfigManager.getInstance().getSignKey(),sign,false,domain);

			//手动设置cookie
			for(int i=0;i<cookies.length;i++)
			{
				response.addCookie(cookies[i]);
			}
		}
		else {
			if(jwt_token != null) {
				if(jwt_token_key == null || "".equals(jwt_token_key))
					jwt_token_key = "token";
				Cookie ck = newCookie(request, jwt_token_key, jwt_token,false,domain);
				response.addCookie(ck);
			}
		}
		//请求的session保存一个cookie,供服务端缓存使用
		request.getSession().setAttribute(SSOConfigManager.getInstance().getSessionIdKey(), sessionId);
		request.getSession().setAttribute("USERINFO", user_info);

		//服务端跨域设置cookie
		response.addHeader("Access-Control-Allow-origin", origin);
		response.addHeader("Access-Control-Allow-Credentials", "true");
		response.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS");
		response.addHeader("Access-Control-Allow-Headers",
				"Origin, No-Cache, X-Requested-With, If-Modified-Since, Pragma, Last-Modified, Cache-Control, Expires, Content-Type, X-E4M-With");
		response.addHeader("Content-Type", "text/html; charset=utf-8");
		response.addHeader("P3P", "CP=CAO PSA OUR");

		return sessionId;
	}
	/**
	 * Copies the logged-in user's JSON text into the SYSTEM_PARAMS session attribute. It only
	 * reads a plain session id (not the JWT) and does no sign check; it is false when the id or
	 * the user is missing.
	 */
	public boolean setSessionUser(HttpServletRequest request,HttpServletResponse response)
	{
		String sessionId = getCookie(request,SSOConfigManager.getInstance().getSessionIdKey());
		if(sessionId == null || "".equals(sessionId)) return false;
		JSONObject login_userinfo = getUserInfo(sessionId);
		if(login_userinfo == null || login_userinfo.isEmpty()) return false;
		request.getSession().setAttribute("SYSTEM_PARAMS", login_userinfo.toString());
		return true;
	}
	/**
	 * Returns the user's value for sign_key_code, for example "T1" from TENANT_CODE, or null when
	 * the user or field is missing, in which case no suffix is added to the sign input. A blank
	 * sign_key_code is replaced by the default in the field itself.
	 */
	public String getSignKey(JSONObject userinfo)
	{
		String sign_key = null;
		if(sign_key_code == null || "".equals(sign_key_code)) sign_key_code = "TENANT_CODE";
		if(userinfo != null && userinfo.containsKey(sign_key_code))
		{
			sign_key = userinfo.getString(sign_key_code);
		}
		return sign_key;
	}
	/**
	 * Gate for page requests. A matching sessionKey header lets requests with no session, or with
	 * a failing sign or user, pass as true. Without that header a missing session id, a failing
	 * sign or a missing user redirects to the portal home and returns false. A valid session
	 * copies the user JSON into SYSTEM_PARAMS.
	 */
	public boolean isLogin(HttpServletRequest request, HttpServletResponse response)
	{
		boolean is_not_check_login = false; 
		String sess_key = request.getHeader("sessionKey");
		if(sess_key != null && !"".equals(sess_key) && sess_key.equals(global_session_key))
		{
			is_not_check_login = true;
		}
		String sessionId = getSessionId(request);
		String sign = getSign(request);
		log.error("sessionId="+sessionId);
		if((sessionId != null &&  !"".equals(sessionId)) || !is_not_check_login)
		{
			if(sessionId ==null || "".equals(sessionId))
			{
				redirectPortalHome(request, response);
				return false;
			}
			JSONObject login_userinfo = getUserInfo(sessionId);
			// If the session has expired the user is null, so the sign is checked without a
			// suffix; checkUserSign then fails anyway because removeUserInfo deleted the random.
			String sign_key =  getSignKey(login_userinfo);
			if(sessionId == null || "".equals(sessionId) || !checkUserSign(sessionId,sign,sign_key))
			{
				//用于发送无登陆的HTTP返回
				if(is_not_check_login) return true;
				redirectPortalHome(request, response);
				return false;
			}
			log.debug("sessionId="+sessionId+" sign_key="+sign_key+" login_userinfo="+login_userinfo);
			log.debug("userinfo1="+login_userinfo);
			//有登陆
			if(login_userinfo != null && !login_userinfo.isEmpty())
			{
				request.getSession().setAttribute("SYSTEM_PARAMS", login_userinfo.toString());
				return true;
			}else
			{
				//用于发送无登陆的HTTP返回
				if(is_not_check_login) return true;
				redirectPortalHome(request, response);
				return false;
			}
		}
		return true;
	}

	/**
	 * Decides whether the current request URL is allowed. It passes for the global session key
	 * header, when interface checking is off, or for super users. Otherwise the login class
	 * supplies the URL, which is matched against the session's stored interface list; no session,
	 * no user, no login class or no URL means false.
	 */
	public boolean checkInterface(HttpServletRequest request, HttpServletResponse response)
	{
		String sess_key = request.getHeader("sessionKey");
		if(sess_key != null && !"".equals(sess_key) && sess_key.equals(global_session_key))
		{
			return true;
		}
		if(is_check_interface != 1){
			log.debug("is_check_interface != 1");
			return true;
		}

		String sessionId =  getSessionId(request);
		if(sessionId != null && !"".equals(sessionId))
		{
			JSONObject user = getUserInfo(sessionId);
			if(user != null && !user.isEmpty())
			{
				UserLoginIntf intf = null;
				try {
					Class<?> pclass = Class.forName(user_login_auth_class);
					intf = (UserLoginIntf)pclass.newInstance();
				}catch(Exception ex)
				{
					log.error(ex.getMessage(),ex);
				}
				if(intf == null) 
				{
					log.debug("intf is null");
					return false;
				}
				if(intf.isSuperUser(user)) 
				{
					log.debug("isSuperUser");
					return true;
				}
				String url = intf.getRequestURL(request, response, user);
				if( url == null || "".equals(url))
				{
					log.debug("url is null!");
					return false;
				}
				log.debug("url="+url+" to checkInterfaceAuth!");
				return checkInterfaceAuth(sessionId,url);
			}
			log.debug("user is null");
			return false;
		}
		else
		{
			log.debug("sessionId is null");
			return false;
		}
	}

	/**
	 * Grants access when any stored entry equals the URL, is "*", or is a regex found anywhere in
	 * it. Because find searches inside the URL, "/api/user/.*" matches "/api/user/list", and
	 * "/api" also matches "/v2/api/x". Entries that are not valid regexes are logged and skipped.
	 */
	public boolean checkInterfaceAuth(String sessionId,String url)
	{
		log.debug("sesison_id="+sessionId+" url="+url);
		if(url == null || "".equals(url)) return false;
		JSONArray array = null;
		String tmp = get(sessionId+"_interface_auth");
		if(tmp == null || "".equals(tmp)) {
			log.debug("interface_auth is null");
			return false;
		}
		try {
			array = JSONArray.parseArray(tmp);
		}catch(Exception e)
		{
			log.error(e.getMessage(),e);
			return false;
		}
		if(array == null || array.isEmpty()) {
			log.debug("array is null");
			return false;
		}
		for(int i=0;i<array.size();i++)
		{
			String value = array.getString(i);
			try {
				if(value == null || "".equals(value))
					continue;
				Pattern p = null;
				Matcher m = null;
				log.debug("value="+value+" url="+url);
				//完全匹配
				if(value.equals(url))
				{
					return true;
				}else if("*".equals(value))
				{
					log.debug("checkInterfaceAuth = true");
					return true;
				}
				p = Pattern.compile(value);
				m = p.matcher(url);
				if (m.find()) {
					log.debug("checkInterfaceAuth = true");
					return true;
				}
			}catch(Exception e)
			{
				log.error(e.getMessage(),e);
			}
		}
		return false;
	}
	/**
	 * Reads the comma-separated entity_code parameter; returns null when there is no session id.
	 */
	public JSONObject checkEntityAuth(HttpServletRequest request, HttpServletResponse response)
	{
		String sessionId =  getSessionId(request);
		if(sessionId != null && !"".equals(sessionId))
		{
			String entity_code_list = request.getParameter("entity_code");
			return checkEntityAuth(sessionId,entity_code_list);
		}
		return null;
	}
	/**
	 * Splits entity codes into allowed and denied. For input "A,B,C" and stored ["A","C"] the
	 * result is PASS "A,C" and REJECT "B". A super user gets the whole input as PASS. Null means
	 * there is no session, input, user, login class or stored list. A code listed twice in the
	 * stored array is appended to PASS twice.
	 */
	public JSONObject checkEntityAuth(String sessionId,String entity_code_list)
	{
		JSONObject ret = new JSONObject();
		if(sessionId == null || "".equals(sessionId))
		{
			log.error("session is null");
			return null;
		}
		if(entity_code_list == null || "".equals(entity_code_list))
		{
			log.error("entity_code_list is null");
			return null;
		}
		JSONObject user = getUserInfo(sessionId);
		if(user != null && !user.isEmpty())
		{
			UserLoginIntf intf = null;
			try {
				Class<?> pclass = Class.forName(user_login_auth_class);
				intf = (UserLoginIntf)pclass.newInstance();
			}catch(Exception e)
			{
				log.error(user_login_auth_class +" is not set");
			}
			if(intf == null) 
			{
				log.error(user_login_auth_class + " intf is error!");
				return null;
			}
			if(intf.isSuperUser(user)) 
			{
				ret.put("PASS", entity_code_list);
				return ret;
			}
			if(entity_code_list == null || "".equals(entity_code_list))
			{
				return null;
			}

			JSONArray array = null;
			String tmp = get(sessionId+"_entity_auth");
			if(tmp == null || "".equals(tmp))
			{
				return null;
			}
			try {
				array = JSONArray.parseArray(tmp);
			}catch(Exception e)
			{
				return null;
			}
			if(array == null || array.isEmpty())
			{
				return null;
			}
			// Empty items, as in "A,,B", are skipped instead of being rejected.
			String list[] = entity_code_list.split(",");
			StringBuffer pass = new StringBuffer();
			String passtag = "";
			StringBuffer reject = new StringBuffer();
			String rejecttag = "";
			for(int j=0;j<list.length;j++)
			{
				if(list[j] == null || "".equals(list[j]))
					continue;
				boolean is_pass = false;
				for(int i=0;i<array.size();i++)
				{
					String value = array.getString(i);
					if(value == null || "".equals(value))
					   continue;
					if(value.equals(list[j]))
					{
						is_pass = true;
						pass.append(passtag).append(list[j]);
						passtag = ",";
					}
				}
				if(!is_pass)
				{
					reject.append(rejecttag).append(list[j]);
					rejecttag = ",";
				}
			}
			if(pass.length() > 0)
			{
				ret.put("PASS", pass.toString());
			}
			if(reject.length() > 0)
			{
				ret.put("REJECT", reject.toString());
			}
			return ret;
		}
		else {
			log.error("getUserInfo is null");
			return null;
		}
	}

	/**
	 * Denies a menu URL only when the session's stored map flags it "false"; every other case
	 * allows it. The session id comes from the JWT first, then from a value literally named
	 * session_id. For stored {"/a":"false"}, "/a" is denied and "/b" is allowed. The value "1"
	 * marks a super user.
	 */
	public boolean checkMenuAuth(HttpServletRequest request,String url) {

		if (url == null || "".equals(url))
			return true;
		String session_id = null;
		if (is_use_jwt == 1) {
			if (jwt_secret_key == null || "".equals(jwt_secret_key))
				jwt_secret_key = getRandomString(32);
			if (jwt_token_key == null || "".equals(jwt_token_key))
				jwt_token_key = "token";
			String token = getCookie(request, jwt_token_key);
			if (token != null && !"".equals(token))
				session_id = JwtUtil.getSessionIdFromToken(token, jwt_secret_key);
		}
		if(session_id == null || "".equals(session_id)) {
			session_id = getCookie(request,"session_id");
		}
		if(session_id == null || "".equals(session_id))
			return true;
		log.debug("url="+url+" sesison_id="+session_id);
		if(session_id == null || "".equals(session_id))
			return true;
		String res = get(session_id+"_ext_interface_auth");
		if(res == null || "".equals(res))
			return true;
		if("1".equals(res) )
			return true;
		JSONObject auth = JSONObject.parseObject(res);
		if(auth.containsKey(url)) 
		{
			String r = auth.getString(url);
			log.debug("url="+url+" sesison_id="+session_id+" r="+r);
		    if("false".equals(r))
		    	return false;
		}
		return true;
	}

	/**
	 * Strips the first configured prefix that the URL starts with but keeps the prefix's last
	 * character. With prefix "/app/" and URL "/app/user/list", the substring starts at index 4 and
	 * gives "/user/list". Prefixes are compared untrimmed, so spaces around the commas stop a
	 * match.
	 */
	public String getUrl(String url) {
		if(route_prefix == null || "".equals(route_prefix.trim()))
			return url;
		String p[] = route_prefix.trim().split(",");
        for(int i=0;i<p.length;i++)
		{
        	if("".equals(p[i].trim()))
        		continue;
			if(url.startsWith(p[i]))
			{
				return url.substring(p[i].length()-1, url.length());
			}
		}
		return url;
	}
	/**
	 * Prints the stored user JSON, active time and random of a session to standard output.
	 */
	public void testRedis(String sessionId,String sign,String sign_key)
	{
		String user = get(sessionId);
		String at =get(sessionId+"_active_time");
		String rt = get(sessionId+"_random");
		System.out.println("user="+user);
		System.out.println("active_time="+at);
		System.out.println("user="+rt);
	}
	/**
	 * Requests to URIs not in the list pass. A listed URI needs a SUBMIT_TOKEN header whose cached
	 * "st_<token>" entry equals that URI, and the entry is deleted on success so each token works
	 * once.
	 */
	public boolean checkSubmitToken(HttpServletRequest request, ServletResponse response) {
		String tmp = SUBMIT_TOKEN_URL_LIST;
		if(tmp == null)
			tmp = "";
		String url = request.getRequestURI();
		String token_url_list[] = tmp.split(",");
		boolean is_token_url = false;
		for(int i=0;i<token_url_list.length;i++)
		{
			String turl = token_url_list[i];
			if(url.equals(turl.trim()))
			{
				is_token_url = true;
				break;
			}
		}
		if(!is_token_url)
		{
			return true;
		}
		
		String token = request.getHeader("SUBMIT_TOKEN");
		if(token == null || "".equals(token.trim()))
		{
			return false;
		}
		String dst_url = get("st_"+token);
		// A token issued for another URL fails here and stays cached until its 20-second TTL ends.
		if(url.equals(dst_url)) {
			del("st_"+token);
			return true;
		}
		return false;
	}
	/**
	 * Issues a one-time submit token for a configured URL given in the url parameter. The token
	 * maps to that URL in the cache for 20 seconds, so the client must submit within that time.
	 */
	public void getSubmitToken(HttpServletRequest request, ServletResponse response) throws IOException {
		String url = request.getParameter("url");
		if(url == null || "".equals(url))
		{
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", 4, "没传入URL");
			response.getWriter().println(res.toString());
			return ;
		}
		String tmp = SUBMIT_TOKEN_URL_LIST;
		if(tmp == null)
			tmp = "";
		String token_url_list[] = tmp.split(",");
		boolean is_token_url = false;
		for(int i=0;i<token_url_list.length;i++)
		{
			String turl = token_url_list[i];
			if(url.equals(turl.trim()))
			{
				is_token_url = true;
				break;
			}
		}
		if(!is_token_url)
		{
			JSONObject res = ResponseUtil.ErrorInfo("FAIL", 4, url+"没有在sso.properties配置获取提交TOKEN信息！");
			response.getWriter().println(res.toString());
			return ;
		}
        String session_id = getRandomString(32);
		setex("st_"+session_id, url,20);
		JSONObject res = ResponseUtil.ResultInfo(session_id);
		response.getWriter().println(res.toString());
		
	}
}
