package com.ai.sso;

import static com.ai.sso.SsoClient.call;
import static com.ai.sso.SsoClient.login;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.Resource;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class GateTest {

    @Test
    void sessionUserFilterLetsOnlyLoggedInCallsThrough() throws Exception {
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", null, null).body);
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", "session_id=nobody; sign=x", null).body);

        JSONObject ok = call("/api/orders", login("zhangsan", "zs123"), null).json();
        assertEquals(0, ok.getIntValue("CODE"));
        assertEquals("zhangsan", JSONObject.parseObject(ok.getString("RESULT")).getString("CODE"));

        JSONObject global = call("/api/orders", null, null, "sessionKey", Resource.getStrValue("GLOBAL_SESSION_KEY")).json();
        assertEquals(0, global.getIntValue("CODE"));
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/api/orders", null, null, "sessionKey", "other").body);
    }

    @Test
    void syGateNeedsTheUserKeptInRedis() throws Exception {
        LoginUserInfoManager.setex("sy_login_user_42", "{\"USER_ID\":\"42\"}", 60);
        assertEquals("{\"USER_ID\":\"42\"}", call("/sy/info", null, null, "user_id", "42").body);

        String noLogin = "{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"\"}}";
        assertEquals(noLogin, call("/sy/info", null, null).body);
        assertEquals(noLogin, call("/sy/info", null, null, "user_id", "43").body);
    }

    @Test
    void portalOpensItsPathsAndOtherwiseNeedsTheSign() throws Exception {
        assertEquals("null", call("/portal/open", null, null).body);

        String cookie = login("zhangsan", "zs123");
        assertEquals("zhangsan", call("/portal/home", cookie, null).json().getString("CODE"));

        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/portal/home", null, null).body);
        String wrongSign = cookie.substring(0, cookie.indexOf("sign=")) + "sign=0123";
        assertEquals(Resource.getStrValue("RETURN_TAG"), call("/portal/home", wrongSign, null).body);
    }
}
