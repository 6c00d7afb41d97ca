/*
 * Drives the example application through SsoClient and checks its three gates: the session-user
 * filter on /api/, the sy filter on /sy/, and the portal check on /portal/.
 */
package com.ai.sso;

import static com.ai.sso.SsoClient.call;
import static com.ai.sso.SsoClient.login;
import static com.ai.sso.SsoClient.sessionId;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.Resource;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class GateTest {

    @Test
    void sessionUserFilterLetsOnlyLoggedInCallsThrough() throws Exception {
        // Without a valid cookie the body is exactly the RETURN_TAG setting, also for
        // /api/login-history, which no ALLOWPATH prefix matches.
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", null, null).body);
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", "session_id=nobody; sign=x", null).body);
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/login-history", null, null).body);

        String cookie = login("zhangsan", "zs123");
        JSONObject ok = call("/api/orders", cookie, null).json();
        assertEquals(0, ok.getIntValue("CODE"));
        assertEquals("zhangsan", JSONObject.parseObject(ok.getString("RESULT")).getString("CODE"));
        // A session id without its sign is turned away.
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", "session_id=" + sessionId(cookie), null).body);

        // A sessionKey header equal to GLOBAL_SESSION_KEY admits a call with no cookie; any other
        // value does not.
        JSONObject global = call("/api/orders", null, null, "sessionKey", Resource.getStrValue("GLOBAL_SESSION_KEY")).json();
        assertEquals(0, global.getIntValue("CODE"));
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", null, null, "sessionKey", "other").body);
    }

    @Test
    void syGateNeedsTheLoggedInUsersOwnRecord() throws Exception {
        String cookie = login("zhangsan", "zs123");
        // Two records with a 60-second lifetime; only the one whose user_id header matches the
        // logged-in user is returned.
        LoginUserInfoManager.setex("sy_login_user_2", "{\"USER_ID\":\"2\"}", 60);
        LoginUserInfoManager.setex("sy_login_user_1", "{\"USER_ID\":\"1\"}", 60);
        assertEquals("{\"USER_ID\":\"2\"}", call("/sy/info", cookie, null, "user_id", "2").body);

        // Same body when user_id is missing, there is no cookie, the id belongs to another user,
        // or the record is gone.
        String noLogin = "{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"\"}}";
        assertEquals(noLogin, call("/sy/info", cookie, null).body);
        assertEquals(noLogin, call("/sy/info", null, null, "user_id", "2").body);
        assertEquals(noLogin, call("/sy/info", cookie, null, "user_id", "1").body);
        LoginUserInfoManager.del("sy_login_user_2");
        assertEquals(noLogin, call("/sy/info", cookie, null, "user_id", "2").body);
    }

    @Test
    void portalOpensItsPathsAndOtherwiseNeedsTheSign() throws Exception {
        // The open path reaches the servlet without login, and with no userinfo attribute it
        // prints "null".
        assertEquals("null", call("/portal/open", null, null).body);

        String cookie = login("zhangsan", "zs123");
        assertEquals("zhangsan", call("/portal/home", cookie, null).json().getString("CODE"));

        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/portal/home", null, null).body);
        // Matching starts at the path's beginning, so an embedded /portal/open does not open.
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/portal/home/portal/open", null, null).body);
        // Keeps session_id and swaps in a wrong sign.
        String wrongSign = cookie.substring(0, cookie.indexOf("sign=")) + "sign=0123";
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/portal/home", wrongSign, null).body);
    }
}
