/*
 * Contract for the pluggable login backend: each method gets the current request and response and
 * returns JSON, a JSON array, a URL string or a flag.
 */
package com.ai.sso.external;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//登陆认证接口,由USER_LOGIN_AUTH_CLASS配置的实现类提供
public interface UserLoginIntf {

    /**
     * login, logout and checkLogin receive request parameters as JSON; the methods below take a
     * user object instead, and isSuperUser takes nothing else.
     */
    public JSONObject login(HttpServletRequest request, HttpServletResponse response, JSONObject params);

    public JSONObject logout(HttpServletRequest request, HttpServletResponse response, JSONObject params);

    public JSONObject checkLogin(HttpServletRequest request, HttpServletResponse response, JSONObject params);

    public JSONObject getUserDataAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

    public JSONArray getUserInterfaceAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

    public JSONArray getUserEntryAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user);

    public String getRequestURL(HttpServletRequest request, HttpServletResponse response, JSONObject user);

    public boolean isSuperUser(JSONObject user);
}
