/*
 * Exercises /login, /checkLogin and /logout through SsoClient and inspects the Redis entries each
 * leaves behind via LoginUserInfoManager.get and setex. SsoClient's login and captcha supply a
 * session cookie and a cookie naming a stored verification code.
 */
package com.ai.sso;

import static com.ai.sso.SsoClient.call;
import static com.ai.sso.SsoClient.captcha;
import static com.ai.sso.SsoClient.login;
import static com.ai.sso.SsoClient.sessionId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.sso.util.AesEncryptImpl;
import com.ai.sso.util.LoginUserInfoManager;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class LoginTest {

    /**
     * Reverses AesEncryptImpl.decryptDefault, then URL-encodes the Base64 text because its +, /
     * and = would otherwise be altered in the form body.
     */
    private static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AesEncryptImpl.DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))), "UTF-8");
    }

    @Test
    void logInChecksTheCaptchaCodeThenThePassword() throws Exception {
        // CODE 1 when vercode is missing, 6 when it is wrong or no code cookie is sent; matching
        // ignores case, as aB12 passes against Ab12.
        assertEquals(1, call("/login", captcha("Ab12"), "userCode=zhangsan&passWord=zs123").json().getIntValue("CODE"));
        assertEquals(6, call("/login", captcha("Ab12"), "vercode=zz99&userCode=zhangsan&passWord=zs123").json().getIntValue("CODE"));
        assertEquals(6, call("/login", null, "vercode=ab12&userCode=zhangsan&passWord=zs123").json().getIntValue("CODE"));

        String codeCookie = captcha("Ab12");
        SsoClient.Reply ok = call("/login", codeCookie, "vercode=aB12&userCode=zhangsan&passWord=zs123");
        JSONObject user = ok.json().getJSONObject("RESULT");
        assertEquals(0, ok.json().getIntValue("CODE"));
        assertEquals("zhangsan", user.getString("CODE"));
        String sid = user.getString("GLOBAL_SESSION_ID");
        // The session id in the body is also set as a cookie with Domain=localhost and Path=/.
        assertEquals(sid, ok.cookies.get("session_id"));
        assertTrue(ok.setCookies.contains("session_id=" + sid + "; Domain=localhost; Path=/"), ok.setCookies.toString());
        assertEquals(user.getString("GLOBAL_SIGN"), ok.cookies.get("sign"));
        // the sign is the MD5 of the session id, its random and the tenant code
        String random = LoginUserInfoManager.get(sid + "_random");
        // The random is stored under the session id plus "_random", and "_T01" is appended before
        // hashing.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((sid + random + "_T01").getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032x", new BigInteger(1, md5)), ok.cookies.get("sign"));
        // The code cookie's value names the stored code, which is deleted once used.
        assertNull(LoginUserInfoManager.get(codeCookie.substring(codeCookie.indexOf('=') + 1)), "a code serves once");

        // A wrong password gives CODE 3.
        JSONObject wrong = call("/login", captcha("Ab12"), "vercode=ab12&userCode=zhangsan&passWord=bad").json();
        assertEquals(3, wrong.getIntValue("CODE"));
        assertEquals("登陆错误！", wrong.getString("MESSAGE"));

        // KEY_TYPE=0 sends the user code and password AES-encrypted, and login still succeeds.
        JSONObject encrypted = call("/login", captcha("Ab12"),
                "vercode=ab12&KEY_TYPE=0&userCode=" + encrypt("lisi") + "&passWord=" + encrypt("ls123")).json();
        assertEquals(0, encrypted.getIntValue("CODE"));
        assertEquals("lisi", encrypted.getJSONObject("RESULT").getString("CODE"));
    }

    @Test
    void checkLoginNeedsTheSignAndAnActiveSession() throws Exception {
        String cookie = login("zhangsan", "zs123");
        JSONObject ok = call("/checkLogin", cookie, null).json();
        assertEquals(0, ok.getIntValue("CODE"));
        assertEquals("zhangsan", JSONObject.parseObject(ok.getString("RESULT")).getString("CODE"));

        String sid = sessionId(cookie);
        // A wrong or absent sign gives CODE 5.
        assertEquals(5, call("/checkLogin", "session_id=" + sid + "; sign=0123", null).json().getIntValue("CODE"));
        assertEquals(5, call("/checkLogin", "session_id=" + sid, null).json().getIntValue("CODE"));

        // Backdates the last activity by 3601 seconds, one past an hour; the check then fails and
        // the session and random entries are deleted.
        long stale = System.currentTimeMillis() - 3601 * 1000L;
        LoginUserInfoManager.setex(sid + "_active_time", String.valueOf(stale), 60);
        assertEquals(5, call("/checkLogin", cookie, null).json().getIntValue("CODE"));
        assertNull(LoginUserInfoManager.get(sid));
        assertNull(LoginUserInfoManager.get(sid + "_random"));
    }

    @Test
    void logOutEndsTheSession() throws Exception {
        String cookie = login("zhangsan", "zs123");
        String sid = sessionId(cookie);
        // Login stores the interface permissions under the session.
        assertNotNull(LoginUserInfoManager.get(sid + "_interface_auth"));

        SsoClient.Reply out = call("/logout", cookie, null);
        assertEquals("登出成功！", out.json().getString("RESULT"));
        // The sign cookie is cleared with Max-Age=0 and the same Domain it was set with.
        assertTrue(out.setCookies.stream().anyMatch(c -> c.startsWith("sign=") && c.contains("Max-Age=0") && c.contains("Domain=localhost")));
        // Every per-session entry is gone after logout.
        for (String key : new String[]{sid, sid + "_random", sid + "_active_time", sid + "_interface_auth", sid + "_entity_auth"})
            assertNull(LoginUserInfoManager.get(key), key);
        assertEquals(5, call("/checkLogin", cookie, null).json().getIntValue("CODE"));
    }
}
