/*
 * Static entry point that hands a redirect to LoginUserInfoManager.sendRedirectUrl with the same
 * request, response and URL.
 */
package com.ai.sso.external;

import com.ai.sso.util.LoginUserInfoManager;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpPost {
    public static void sendRedirectUrl(HttpServletRequest request, HttpServletResponse response, String url) throws IOException {
        LoginUserInfoManager.sendRedirectUrl(request, response, url);
    }
}
