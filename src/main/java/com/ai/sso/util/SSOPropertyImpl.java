/*
 * Builds one map of configuration strings at construction. It merges three property files read
 * through PropertyReaderUtil, fills defaults for absent keys, optionally merges entries from a
 * class named by LOG_INTF, and then decrypts keys ending in .enpassword. getConfig answers
 * lookups, asking that class first when it loaded and caching its answers in the same map. An
 * exception anywhere in the constructor ends loading silently, keeping whatever was merged so far.
 */
package com.ai.sso.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SSOPropertyImpl {
	
	/**
	 * Live map that is shared with getConfigMap callers and updated by getConfig.
	 */
	private Map<String,String> config_map = new HashMap<String,String>();
	/**
	 * Set only when LOG_INTF names a loadable class with public getConfig(String) and getAllConfig
	 * methods; otherwise null, and getConfig reads the map alone.
	 */
	private Class<?> log_class = null;
	
	public SSOPropertyImpl(){
		// 读取配置文件并设置默认属性
		try{
			Properties pro = PropertyReaderUtil.readProperties("sso.properties");
			if(pro != null && !pro.isEmpty())
			{
				Set<Object> setVector = pro.keySet();
				for(Object o : setVector)
				{
					String nm  = o.toString();
					// Values are trimmed; keys from this file are overwritten by the same keys in
					// cluster.properties and then application.properties, since later puts win.
					String value = pro.getProperty(nm).trim();
					config_map.put(nm, value);
				}
			}
			
			pro = PropertyReaderUtil.readProperties("cluster.properties");
			if(pro != null && !pro.isEmpty())
			{
				Set<Object> setVector = pro.keySet();
				for(Object o : setVector)
				{
					String nm  = o.toString();
					String value = pro.getProperty(nm).trim();
					config_map.put(nm, value);
				}
			}

			pro = PropertyReaderUtil.readProperties("application.properties");
			if(pro != null && !pro.isEmpty())
			{
				Set<Object> setVector = pro.keySet();
				for(Object o : setVector)
				{
					String nm  = o.toString();
					String value = pro.getProperty(nm).trim();
					config_map.put(nm, value);
				}
			}
			
			// The defaults below are guarded by containsKey, so any value from the files, even an
			// empty one, is kept over the default.
			if(!config_map.containsKey("LOGIN_CACHE_ROUTE")){
				config_map.put("LOGIN_CACHE_ROUTE", "SYSTEM_DOMAIN");
			}
			
			// 设置COOKIE的路径
			if(!config_map.containsKey("COOKIE_PATH")){
				config_map.put("COOKIE_PATH", "/");
			}
			
			if(!config_map.containsKey("")){
				config_map.put("", "");
			}
			
			// 设置缓存超时时间,默认为1小时 3600
			if(!config_map.containsKey("SESSION_TIMEOUT")){
				config_map.put("SESSION_TIMEOUT", "3600");
			}
			
			// 设置cookie超时时间,默认为当前会话
			if(!config_map.containsKey("COOKIE_MAXAGE")){
				config_map.put("COOKIE_MAXAGE", "-1");
			}
			
			if(!config_map.containsKey("USER_LOGIN_AUTH_CLASS")){
				config_map.put("USER_LOGIN_AUTH_CLASS", "com.wframe.usermanager.services.impl.UserLoginAuthImpl");
			}
			
			if(!config_map.containsKey("TENANT_REGISTER_CLASS")){
				config_map.put("TENANT_REGISTER_CLASS", "com.ai.customermanager.services.impl.CustRegisterVercodeImpl");
			}
			
			if(!config_map.containsKey("COOKIE_CACHE_CLASS")){
				config_map.put("COOKIE_CACHE_CLASS", "com.ai.sso.util.SessionRedisCache");
			}
			
			if(!config_map.containsKey("LOGGING_INTERFACE_CLASS")){
				config_map.put("LOGGING_INTERFACE_CLASS", "com.wframe.baseinfo.util.BaseInfoUtil");
			}

			if(!config_map.containsKey("COOKIE_IS_CACHE")){
				config_map.put("COOKIE_IS_CACHE", "1");
			}
			
			if(!config_map.containsKey("IS_CHECK_LOGIN")){
				config_map.put("IS_CHECK_LOGIN", "1");
			}			
			
			if(!config_map.containsKey("SESSION_CHECK_SIGN")){
				config_map.put("SESSION_CHECK_SIGN", "com.ai.sso.util.SessionCheckSign");
			}
			
			if(!config_map.containsKey("SESSION_CHECK_LOGIN")){
				config_map.put("SESSION_CHECK_LOGIN", "com.ai.sso.util.SessionCheckLogin");
			}
			
			if(!config_map.containsKey("RETURN_TAG")){
				config_map.put("RETURN_TAG", "{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"/\"}}");
			}
			
			//redis 最大连接数
			if(!config_map.containsKey("redis.pool.maxTotal")){
				config_map.put("redis.pool.maxTotal", "1000");
			}
			//redis 最小空闲连接数
			if(!config_map.containsKey("redis.pool.minIdle")){
				config_map.put("redis.pool.minIdle", "5");
			}
			//redis最大空闲连接数
			if(!config_map.containsKey("redis.pool.maxIdle")){
				config_map.put("redis.pool.maxIdle", "100");
			}
			//当调用borrow Object方法时，是否进行有效性检查
			if(!config_map.containsKey("redis.pool.testOnBorrow")){
				config_map.put("redis.pool.testOnBorrow", "false");
			}
			//获取连接的最大等待时间
			if(!config_map.containsKey("redis.pool.maxWait")){
				config_map.put("redis.pool.maxWait", "5000");
			}
			//当调用return Object方法时，是否进行有效性检查
			if(!config_map.containsKey("redis.pool.testOnReturn")){
				config_map.put("redis.pool.testOnReturn", "true");
			}
			//空闲时是否进行有效性检查
			if(!config_map.containsKey("redis.pool.testWhileIdle")){
				config_map.put("redis.pool.testWhileIdle", "true");
			}
			//间隔多久才进行一次检测，检测过期的链接
			if(!config_map.containsKey("redis.pool.timeBetweenEvictionRunsMillis")){
				config_map.put("redis.pool.timeBetweenEvictionRunsMillis", "1000");
			}
			//redis密码
			if(!config_map.containsKey("redis.password")){
				config_map.put("redis.password", "");
			}
			
			if(!config_map.containsKey("SIGN_KEY_CODE")){
				config_map.put("SIGN_KEY_CODE", "TENANT_CODE");
			}

			
			// This step runs after the defaults, so entries returned by getAllConfig overwrite
			// both file values and defaults.
			if(config_map.containsKey("LOG_INTF")){
				String log_intf = config_map.get("LOG_INTF");
				if(log_intf != null && !"".equals(log_intf)){
					try{
						log_class = Class.forName(log_intf);
						// getMethod throws NoSuchMethodException rather than returning null, so a
						// class lacking getConfig or getAllConfig lands in the catch and log_class
						// is cleared.
						Method method = log_class.getMethod("getConfig",String.class);
						if(method == null){
							log_class = null;
						}
						else{
							method = log_class.getMethod("getAllConfig");
							if(method != null){
								// A fresh instance is created through newInstance, so the class
								// needs an accessible no-argument constructor.
								Object obj = method.invoke(log_class.newInstance());
								if(obj != null && obj instanceof Map){
									Map<String,String> map = (Map<String,String>)obj;
									for(Object o : map.keySet()){
										String n = o.toString();
										String v = map.get(n);
										config_map.put(n, v);
									}
								}
							}
						}
					}
					catch(Exception e){
						log_class = null;
					}
				}
			}
			
			// 遍历副本,循环中会修改config_map
			for(Object o : new HashSet<String>(config_map.keySet())){
				String n = o.toString();
				String v = config_map.get(n);
				// For example, a key redis.enpassword is decrypted and stored as redis.password,
				// replacing the default set above, and the encrypted key is removed. If decryption
				// returns null or throws, the encrypted key stays and the .password entry is left
				// as it was. Because this runs after the LOG_INTF merge, encrypted keys from there
				// are handled too.
				if(n.endsWith(".enpassword")){
					try{
						AesEncryptImpl impl = new AesEncryptImpl();
						String pw = impl.decryptDefault(v);
						if(pw != null){
							int idx = n.lastIndexOf(".enpassword");
							String nn = n.substring(0,idx)+".password";
							
							config_map.put(nn, pw);
							
							config_map.remove(n);
						}
					}
					catch(Exception e){
					}	
				}
			}

		}
		catch(Exception e){
		}
		
	}
	
	/**
	 * When log_class is set, each call invokes getConfig on a new instance of it. A String answer
	 * is cached in config_map and returned, while null, non-String results and exceptions fall
	 * back to the map.
	 */
	public String getConfig(String name){
		try{
			if(log_class != null){
				Method method = log_class.getMethod("getConfig",String.class);
				if(method != null){
					Object o = method.invoke(log_class.newInstance(), name);
					if(o != null && o instanceof String){
						String ret = (String)o;
						config_map.put(name, ret);
						return ret;
					}
				}
			}
		}
		catch(Exception e){
		}
		
		if(!config_map.containsKey(name)){
			return null;
		}
			
		return config_map.get(name);
	}
	
	/**
	 * Returns the field itself, not a copy, so changes made by callers are seen by getConfig.
	 */
	public Map<String,String> getConfigMap(){
		return 	config_map;	
	}
	
}
