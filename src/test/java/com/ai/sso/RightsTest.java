/*
 * Drives the running example over HTTP through SsoClient, logging in as an ordinary user and as
 * the admin, and checks the MESSAGE, PASS or REJECT field of each JSON reply. The rights behind
 * each outcome come from the users file that the login stub reads. Submit tokens are fetched first
 * and then sent back as a SUBMIT_TOKEN header on the guarded URL.
 */
package com.ai.sso;

import static com.ai.sso.SsoClient.call;
import static com.ai.sso.SsoClient.login;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class RightsTest {

    /**
     * Sends a GET, with extra headers given as name, value pairs, and keeps only the MESSAGE field
     * of the JSON reply.
     */
    private static String message(String path, String cookie, String... headers) throws Exception {
        return call(path, cookie, null, headers).json().getString("MESSAGE");
    }

    @Test
    void interfaceRightsFollowTheUsersPatterns() throws Exception {
        String user = login("zhangsan", "zs123");
        assertEquals("操作成功", message("/api/orders/list", user));
        assertEquals("无接口权限！", message("/api/reports", user));

        String admin = login("admin", "admin123");
        assertEquals("操作成功", message("/api/orders/list", admin));
        assertEquals("操作成功", message("/api/reports", admin));
    }

    @Test
    void menuRightsRefuseDisabledMenus() throws Exception {
        String user = login("zhangsan", "zs123");
        assertEquals("操作成功", message("/api/menu/orders", user));
        assertEquals("无菜单权限！", message("/api/menu/reports", user));
    }

    @Test
    void entityRightsSplitTheCodes() throws Exception {
        // The codes are sent out of order, and PASS is expected to keep their request order, so
        // E001,E003,E002 splits into E001,E002 passed and E003 rejected.
        JSONObject user = call("/checkEntityAuth?entity_code=E001,E003,E002", login("zhangsan", "zs123"), null).json();
        assertEquals("E001,E002", user.getString("PASS"));
        assertEquals("E003", user.getString("REJECT"));

        JSONObject admin = call("/checkEntityAuth?entity_code=E001,E003", login("admin", "admin123"), null).json();
        assertEquals("E001,E003", admin.getString("PASS"));
        // When every code passes, REJECT is expected to be absent from the reply, not an empty
        // string.
        assertNull(admin.get("REJECT"));
    }

    @Test
    void submitTokensGuardTheListedUrls() throws Exception {
        String user = login("zhangsan", "zs123");
        String token = call("/getSubmitToken?url=/api/submit", user, null).json().getString("RESULT");
        assertEquals("操作成功", message("/api/submit", user, "SUBMIT_TOKEN", token));
        // A missing header and an altered token both get the same refusal.
        assertEquals("提交令牌错误！", message("/api/submit", user));
        assertEquals("提交令牌错误！", message("/api/submit", user, "SUBMIT_TOKEN", token + "x"));

        // CODE 4 comes back both for a URL outside SUBMIT_TOKEN_URL_LIST and for a request with no
        // url parameter.
        assertEquals(4, call("/getSubmitToken?url=/api/orders", user, null).json().getIntValue("CODE"));
        assertEquals(4, call("/getSubmitToken", user, null).json().getIntValue("CODE"));
    }
}
