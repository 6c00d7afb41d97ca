/*
 * Builds and reads HS256-signed JWTs that carry a user's id and name, a session id, a sign value
 * and an optional sign_key. createJWT writes these claims, and the other static methods parse a
 * token with the same key string. They then return all the claims, pull out one claim, or check
 * expiry. Tokens made with a negative ttlMillis carry no expiration, and isVerify treats them as
 * never expiring.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * JWT Token 工具类
 *
 */
public class JwtUtil {
	/**
	 * Used only by isVerify, to log parse failures; the other parsers either swallow failures or
	 * let them propagate.
	 */
	private static final Log logger = LogFactory.getLog(JwtUtil.class.getName());
	
	/**
	 * @desc 创建jwt token
	 * @param user，用户信息
	 * @param session_id ，会话标识
	 * @param sign ，签名
	 * @param sign_key ，签名关键字,可为空
	 * @param key ，签名密钥
	 * @param ttlMillis ，签名失效时间,小于0时不设置
	 * @return token
	 */
    public static String createJWT(JSONObject user,String session_id,String sign,String sign_key,String key, long ttlMillis) {

        //1.记录负载数据claims
        //使用HS256签名
        SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;

        // The current time is read once so issued-at and expiration share one base: a ttlMillis of
        // 3600000 puts exp exactly one hour after iat.
        long nowMillis = System.currentTimeMillis();
        Date now = new Date(nowMillis);

        //声明集合 存储负载数据
        Map<String, Object> claims = new HashMap<>();
        // Source fields are read from the user object by the upper-case names ID and NAME and
        // stored under lower-case claim names; NAME also becomes the subject.
        claims.put("id", user.getLong("ID"));
        claims.put("username", user.getString("NAME"));

        claims.put("session_id", session_id);
        claims.put("sign", sign);
        // A null or empty sign_key adds no claim, so getSignKeyFromToken later returns null for
        // such a token rather than an empty string.
        if(sign_key != null && !"".equals(sign_key)){
        	claims.put("sign_key", sign_key);
        }
        //创建jwt字符串对象
        JwtBuilder builder = Jwts.builder()
                .setClaims(claims)
                .setId(UUID.randomUUID().toString())//设置唯一标识
                .setIssuedAt(now)
                .setSubject(user.getString("NAME"))//主题
                .signWith(signatureAlgorithm, key);

        //如果有效时间存在，设置有效时间
        if (ttlMillis >= 0) {
            // A ttlMillis of 0 still sets an expiration equal to the issue time, since only
            // negative values skip this block.
            long expMillis = nowMillis + ttlMillis;
            Date exp = new Date(expMillis);
            builder.setExpiration(exp);
        }

        return builder.compact();
    }
    
    /**
     * 解密token，返回用于身份证验证的Claims对象
     *
     * @param token
     * @return
     */
    public static Claims parseJWT(String token,JSONObject user,String key) {
            // Nothing is caught here: a bad signature, a malformed token or an expired token
            // throws to the caller, unlike the single-claim getters below.
            Claims claims = Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token)
                    .getBody();
            return claims;
    }
    
    /**
     * 根据token获取session_id,解析失败时返回token本身
     *
     * @param token
     * @return
     */
    public static String getSessionIdFromToken(String token,String key) {
        try {
            Claims claims = Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token)
                    .getBody();
            // A token without this claim yields null, so toString throws and the catch falls
            // through to returning the token.
            return claims.get("session_id").toString();
        } catch (Exception e) {
        }
        return token;
    }
    
    /**
     * 根据token获取sign,解析失败时返回token本身
     *
     * @param token
     * @return
     */
    public static String getSignFromToken(String token,String key) {
        try {
            Claims claims = Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token)
                    .getBody();
            return claims.get("sign").toString();
        } catch (Exception e) {
        }
        return token;
    }
    
    /**
     * 根据token获取sign_key,解析失败时返回token本身
     *
     * @param token
     * @return
     */
    public static String getSignKeyFromToken(String token,String key) {
        try {
            Claims claims = Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token)
                    .getBody();
            // An absent claim returns null, which lets callers tell a token without sign_key apart
            // from a parse failure, where the token itself comes back.
            if(!claims.containsKey("sign_key")){
            	return null;
            }
            return claims.get("sign_key").toString();
        } catch (Exception e) {
        }
        return token;
    }


    /**
     * 验证token是否为空或过期
     *
     * @param token
     * @return 有效时返回true,否则返回false
     */
    public static Boolean isVerify(String token,String key) {
        try
		{
            Claims claims = Jwts.parser()
                    .setSigningKey(key)
                    .parseClaimsJws(token)
                    .getBody();
            Date dt = claims.getExpiration();
            //没有设置有效时间的token不过期
            if(dt == null){
            	return true;
            }
            Date date = new Date();
            long t1 = date.getTime();
            long t2 = dt.getTime();
            // The compare is inclusive: an expiration equal to the current millisecond still
            // counts as valid.
            if(t2 >= t1){
            	return true;
            }
		}
	    catch (Exception e)
	    {
	    	// Any parse failure is logged and ends in false.
	    	logger.error(e.getMessage(), e);
	    }
		return false;
    }
    
   
}
