/*
 * Checks what the call recorder stores for each request, read back from BaseInfoUtil.RECORDS.
 */
package com.ai.sso;

import static com.ai.sso.SsoClient.call;
import static com.ai.sso.SsoClient.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.alibaba.fastjson.JSONObject;
import com.wframe.baseinfo.util.BaseInfoUtil;

import org.junit.jupiter.api.Test;

class RecordCallTest {

    /**
     * First record with the exact url, or null.
     */
    private static JSONObject record(String url) {
        for (JSONObject r : BaseInfoUtil.RECORDS)
            if (url.equals(r.getString("url")))
                return r;
        return null;
    }

    @Test
    void eachCallIsRecordedWithoutTheLoginParams() throws Exception {
        // The list is shared, so it is cleared before the calls under test.
        BaseInfoUtil.RECORDS.clear();
        String cookie = login("zhangsan", "zs123");
        String body = call("/api/orders/7?mark=on", cookie, null, "X-Forwarded-For", "10.1.2.3, 127.0.0.1").body;

        // The url is stored without the query string, the ip is the first X-Forwarded-For entry,
        // the params include the query parameter, and the result matches the body once trimmed.
        JSONObject r = record("/api/orders/7");
        assertNotNull(r);
        assertEquals("10.1.2.3", r.getString("ip"));
        assertEquals("zhangsan", JSONObject.parseObject(r.getString("userinfo")).getString("CODE"));
        assertEquals("on", JSONObject.parseObject(r.getString("params")).getString("mark"));
        assertEquals(body, r.getString("result").trim());
        assertEquals(SsoClient.sessionId(cookie), r.getString("session_id"));

        // Login parameters are recorded as an empty object.
        assertEquals("{}", record("/login").getString("params"));
    }
}
