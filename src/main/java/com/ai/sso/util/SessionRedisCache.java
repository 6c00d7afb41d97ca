/*
 * Adapts RedisClientManager to a boolean-and-string API: set and setex succeed only on Redis's OK
 * reply, del reports true whatever was removed, and getTime gives server milliseconds as text.
 */
package com.ai.sso.util;

//默认的会话缓存类(COOKIE_CACHE_CLASS),由LoginUserInfoUtil按类名加载
public class SessionRedisCache {

	public boolean set(String key, String value){
		return "OK".equals(RedisClientManager.getInstance().set(key, value));
	}

	public boolean setex(String key, String value, int second){
		return "OK".equals(RedisClientManager.getInstance().setex(key, value, second));
	}

	public String get(String key){
		return RedisClientManager.getInstance().get(key);
	}

	public boolean del(String key){
		RedisClientManager.getInstance().del(key);
		return true;
	}

	public String getTime(){
		return String.valueOf(RedisClientManager.getInstance().getTime());
	}
}
