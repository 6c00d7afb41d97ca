/*
 * Builds an SSOPropertyImpl from the test resources and checks what getConfig gives for defaults,
 * file values and keys with no value, which come back as null. The last two checks cover a
 * password stored under an enpassword key, which is expected back in plain form under the matching
 * password key while the enpassword key itself gives null.
 */
package com.ai.sso;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ai.sso.util.SSOPropertyImpl;

import org.junit.jupiter.api.Test;

class SSOPropertyImplTest {

    @Test
    void defaultsFileValuesAndEncryptedPasswords() {
        SSOPropertyImpl property = new SSOPropertyImpl();
        assertEquals("3600", property.getConfig("SESSION_TIMEOUT"));
        assertEquals("com.ai.sso.util.SessionRedisCache", property.getConfig("COOKIE_CACHE_CLASS"));
        assertEquals("TENANT_CODE", property.getConfig("SIGN_KEY_CODE"));
        assertEquals("/api/submit", property.getConfig("SUBMIT_TOKEN_URL_LIST"));
        assertNull(property.getConfig("MAIN_PAGE"));
        assertEquals("example.com", property.getConfig("SYSTEM_DOMAIN"));
        assertEquals("SYSTEM_DOMAIN", property.getConfig("LOGIN_CACHE_ROUTE"));

        // cluster.properties among the test resources: demo.db.enpassword
        assertEquals("secret-pw", property.getConfig("demo.db.password"));
        assertNull(property.getConfig("demo.db.enpassword"));
    }
}
