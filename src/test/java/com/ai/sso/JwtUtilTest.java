/*
 * Checks that createJWT packs session id, sign and sign key into a token that only its own secret
 * verifies, and how the lifetime in milliseconds affects verification.
 */
package com.ai.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.sso.util.JwtUtil;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class JwtUtilTest {

    @Test
    void tokenCarriesTheSessionAndVerifiesUnderItsKeyOnly() throws Exception {
        JSONObject user = JSONObject.parseObject("{\"ID\":\"2\",\"NAME\":\"zhangsan\"}");
        // Arguments: user, session id, sign, sign key, secret, lifetime in milliseconds.
        String token = JwtUtil.createJWT(user, "sid-1", "sign-1", "T01", "JWT_SECRET_PLACEHOLDER", 60000);
        assertEquals("sid-1", JwtUtil.getSessionIdFromToken(token, "JWT_SECRET_PLACEHOLDER"));
        assertEquals("sign-1", JwtUtil.getSignFromToken(token, "JWT_SECRET_PLACEHOLDER"));
        assertEquals("T01", JwtUtil.getSignKeyFromToken(token, "JWT_SECRET_PLACEHOLDER"));
        assertTrue(JwtUtil.isVerify(token, "JWT_SECRET_PLACEHOLDER"));

        assertFalse(JwtUtil.isVerify(token, "OTHERSECRETKEY"));
        // Under a wrong secret the session-id getter returns the token itself.
        assertEquals(token, JwtUtil.getSessionIdFromToken(token, "OTHERSECRETKEY"));

        // A zero lifetime is expired after a short sleep, while -1 still verifies.
        String expired = JwtUtil.createJWT(user, "sid-1", "sign-1", null, "JWT_SECRET_PLACEHOLDER", 0);
        Thread.sleep(20);
        assertFalse(JwtUtil.isVerify(expired, "JWT_SECRET_PLACEHOLDER"));
        assertTrue(JwtUtil.isVerify(JwtUtil.createJWT(user, "sid-1", "sign-1", null, "JWT_SECRET_PLACEHOLDER", -1), "JWT_SECRET_PLACEHOLDER"));
    }
}
