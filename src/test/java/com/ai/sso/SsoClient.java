/*
 * Starts the example server lazily, on the first call, and sends it HttpURLConnection requests
 * carrying a Cookie header, optional headers and an optional form body. After each response it
 * waits for the call log stub to gain a record, so that work the server does after answering has
 * finished. Replies keep the trimmed body and the cookies the server set, and login chains captcha
 * and call to turn credentials into a session Cookie header.
 */
package com.ai.sso;

import com.ai.sso.example.SsoExample;
import com.ai.sso.util.LoginUserInfoManager;
import com.alibaba.fastjson.JSONObject;
import com.wframe.baseinfo.util.BaseInfoUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Talks HTTP to the example, started once for all tests, as a browser would. */
final class SsoClient {

    /**
     * Stays zero until port() starts the example on port 0, which lets the system pick a free
     * port; the port actually bound is then kept here.
     */
    private static int port;

    static final class Reply {
        final String body;
        final Map<String, String> cookies = new HashMap<>();
        final List<String> setCookies = new ArrayList<>();

        Reply(String body) {
            this.body = body.trim();
        }

        JSONObject json() {
            return JSONObject.parseObject(body);
        }
    }

    /**
     * Synchronized so that concurrent first calls start only one server.
     */
    private static synchronized int port() throws Exception {
        if (port == 0)
            port = SsoExample.start(0).getConnector().getLocalPort();
        return port;
    }

    /** GET, or POST when body is not null; headers are name, value pairs. */
    static Reply call(String path, String cookie, String body, String... headers) throws Exception {
        // Taken before the request is sent, so the wait below can tell when this call's record
        // arrives.
        int recorded = BaseInfoUtil.RECORDS.size();
        HttpURLConnection conn = (HttpURLConnection) new URL("http://localhost:" + port() + path).openConnection();
        if (cookie != null)
            conn.setRequestProperty("Cookie", cookie);
        // The headers array must have an even length, because an odd one makes headers[i + 1]
        // throw.
        for (int i = 0; i < headers.length; i += 2)
            conn.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // HttpURLConnection throws here on an error status, so a failing request fails the test
        // instead of returning a Reply.
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; )
                data.write(buf, 0, n);
        }
        // RecordCallLoginFilter records the call (and touches the session) after it has answered: wait for it
        for (int i = 0; i < 200 && BaseInfoUtil.RECORDS.size() == recorded; i++)
            Thread.sleep(10);
        Reply reply = new Reply(new String(data.toByteArray(), StandardCharsets.UTF_8));
        List<String> setCookies = conn.getHeaderFields().get("Set-Cookie");
        if (setCookies != null) {
            reply.setCookies.addAll(setCookies);
            for (String c : setCookies) {
                String pair = c.split(";")[0];
                // A cookie with Max-Age=0 deletes that cookie, so it is kept in setCookies but
                // left out of cookies; splitting at the first '=' keeps values that contain '=',
                // so sign=a=b gives sign and a=b.
                if (!c.contains("Max-Age=0"))
                    reply.cookies.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return reply;
    }

    /** Keeps a captcha code in Redis as the host's captcha page would; answers the cookie that names it. */
    static String captcha(String code) {
        // A random key keeps tests from sharing a code, and the entry expires after 60 seconds.
        String key = "captcha-" + UUID.randomUUID();
        LoginUserInfoManager.setex(key, code, 60);
        return "user_session_code=" + key;
    }

    /** Logs in; answers the Cookie header of the session. */
    static String login(String userCode, String passWord) throws Exception {
        // The vercode xy12 differs from the stored Xy12 only in case, and the form body is not
        // URL-encoded, so user codes and passwords must not contain & or =.
        Reply reply = call("/login", captcha("Xy12"), "vercode=xy12&userCode=" + userCode + "&passWord=" + passWord);
        // A failed login sets no cookies, so this gives session_id=null; sign=null instead of
        // throwing.
        return "session_id=" + reply.cookies.get("session_id") + "; sign=" + reply.cookies.get("sign");
    }

    static String sessionId(String cookie) {
        // Relies on the format login builds: session_id comes first and its value ends at the
        // first ';'.
        return cookie.substring("session_id=".length(), cookie.indexOf(';'));
    }
}
