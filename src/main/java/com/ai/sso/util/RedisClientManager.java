/*
 * Holds one Jedis pool, built when the class loads from pool and server settings read through
 * Resource; each operation borrows a connection and returns it to the pool through
 * try-with-resources.
 */
package com.ai.sso.util;

import java.time.Duration;
import java.util.List;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

public class RedisClientManager {

	private static final RedisClientManager instance = new RedisClientManager();

	private final JedisPool pool;

	private RedisClientManager(){
		JedisPoolConfig config = new JedisPoolConfig();
		// Missing or non-numeric numbers read as 0 through getIntValue.
		config.setMaxTotal(Resource.getIntValue("redis.pool.maxTotal"));
		config.setMinIdle(Resource.getIntValue("redis.pool.minIdle"));
		config.setMaxIdle(Resource.getIntValue("redis.pool.maxIdle"));
		config.setMaxWait(Duration.ofMillis(Resource.getIntValue("redis.pool.maxWait")));
		// parseBoolean gives false for a missing setting.
		config.setTestOnBorrow(Boolean.parseBoolean(Resource.getStrValue("redis.pool.testOnBorrow")));
		config.setTestOnReturn(Boolean.parseBoolean(Resource.getStrValue("redis.pool.testOnReturn")));
		config.setTestWhileIdle(Boolean.parseBoolean(Resource.getStrValue("redis.pool.testWhileIdle")));
		config.setTimeBetweenEvictionRuns(Duration.ofMillis(Resource.getIntValue("redis.pool.timeBetweenEvictionRunsMillis")));

		String host = Resource.getStrValue("redis.host");
		// An unset host or port falls back to localhost and 6379.
		if(host == null || "".equals(host))
			host = "localhost";
		int port = Resource.getIntValue("redis.port");
		if(port == 0)
			port = 6379;
		String password = Resource.getStrValue("redis.password");
		// An empty password becomes null, so the pool connects without one.
		if("".equals(password))
			password = null;
		pool = new JedisPool(config, host, port, Protocol.DEFAULT_TIMEOUT, password);
	}

	public static RedisClientManager getInstance(){
		return instance;
	}

	public String get(String key){
		try(Jedis jedis = pool.getResource()){
			return jedis.get(key);
		}
	}

	public String set(String key, String value){
		try(Jedis jedis = pool.getResource()){
			return jedis.set(key, value);
		}
	}

	/**
	 * Takes value before seconds, unlike Jedis, which takes seconds second.
	 */
	public String setex(String key, String value, int seconds){
		try(Jedis jedis = pool.getResource()){
			return jedis.setex(key, seconds, value);
		}
	}

	/**
	 * Returns how many keys were removed.
	 */
	public long del(String key){
		try(Jedis jedis = pool.getResource()){
			return jedis.del(key);
		}
	}

	//服务器时间(毫秒)
	public long getTime(){
		try(Jedis jedis = pool.getResource()){
			List<String> time = jedis.time();
			// TIME replies with seconds and microseconds; ["12", "345678"] gives 12000 + 345 =
			// 12345 ms.
			return Long.parseLong(time.get(0)) * 1000 + Long.parseLong(time.get(1)) / 1000;
		}
	}
}
