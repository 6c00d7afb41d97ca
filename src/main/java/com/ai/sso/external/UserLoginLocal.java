/*
 * Implements UserLoginIntf with no local login logic: login, logout, checkLogin and the three
 * authorization lookups all return null, getRequestURL returns the request URI, and isSuperUser
 * reads an admin flag from the user JSON.
 */
package com.ai.sso.external;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLoginLocal implements UserLoginIntf {

    @Override
    public JSONObject login(HttpServletRequest request,
                            HttpServletResponse response, JSONObject params) {
        return null;
    }

    @Override
    public JSONObject logout(HttpServletRequest request,
                             HttpServletResponse response, JSONObject params) {
        return null;
    }

    @Override
    public JSONObject checkLogin(HttpServletRequest request,
                                 HttpServletResponse response, JSONObject params) {
        return null;
    }

    @Override
    public JSONObject getUserDataAuth(HttpServletRequest request,
                                      HttpServletResponse response, JSONObject user) {
        return null;
    }

    @Override
    public JSONArray getUserInterfaceAuth(HttpServletRequest request,
                                          HttpServletResponse response, JSONObject user) {
        return null;
    }

    @Override
    public JSONArray getUserEntryAuth(HttpServletRequest request,
                                      HttpServletResponse response, JSONObject user) {
        return null;
    }

    @Override
    public String getRequestURL(HttpServletRequest request,
                                HttpServletResponse response, JSONObject user) {
        // getRequestURI gives the path without the query string, so a request for "/app/x?a=1"
        // yields "/app/x".
        return request.getRequestURI();
    }

    /**
     * A user is a super user only when IS_ADMIN is present and equals "y" ignoring case; for
     * example "Y" lowercases to "y" and returns true, while "yes", an empty value or a null user
     * return false.
     */
    @Override
    public boolean isSuperUser(JSONObject user) {
        if (user == null)
            return false;
        if (user.containsKey("IS_ADMIN")) {
            String is_admin = user.getString("IS_ADMIN");
            if (is_admin == null || "".equals(is_admin))
                return false;
            is_admin = is_admin.toLowerCase();
            if ("y".equals(is_admin))
                return true;
        }
        return false;
    }

}
