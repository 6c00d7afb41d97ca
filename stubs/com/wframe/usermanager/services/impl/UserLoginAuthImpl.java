/*
 * Stand-in for the host web application's login class (the default USER_LOGIN_AUTH_CLASS).
 * Users, their rights and menus come from sso-users.json in stubs/.
 */
package com.wframe.usermanager.services.impl;

import com.ai.sso.constant.ControlConstant;
import com.ai.sso.external.UserLoginLocal;
import com.ai.sso.util.ResponseUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserLoginAuthImpl extends UserLoginLocal {

    static final JSONArray USERS = load();

    private static JSONArray load() {
        try (InputStream in = UserLoginAuthImpl.class.getClassLoader().getResourceAsStream("sso-users.json")) {
            return JSON.parseObject(in, JSONArray.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // the file's entry of a user code, or null
    static JSONObject find(String code) {
        for (int i = 0; i < USERS.size(); i++) {
            JSONObject entry = USERS.getJSONObject(i);
            if (entry.getJSONObject("USER").getString("CODE").equals(code))
                return entry;
        }
        return null;
    }

    @Override
    public JSONObject login(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
        JSONObject entry = find(params.getString("userCode"));
        if (entry == null || !entry.getString("PASSWORD").equals(params.getString("passWord")))
            return ResponseUtil.ErrorInfo(ControlConstant.FAIL_FLAG, ControlConstant.LOGIN.LOGIN_ERROR_CODE, ControlConstant.LOGIN.LOGIN_ERROR);
        return ResponseUtil.ResultInfo(entry.getJSONObject("USER"));
    }

    @Override
    public JSONObject logout(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
        return ResponseUtil.ResultInfo(params);
    }

    @Override
    public JSONObject checkLogin(HttpServletRequest request, HttpServletResponse response, JSONObject params) {
        return ResponseUtil.ResultInfo(params);
    }

    @Override
    public JSONObject getUserDataAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
        return find(user.getString("CODE")).getJSONObject("DATA_AUTH");
    }

    @Override
    public JSONArray getUserInterfaceAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
        return find(user.getString("CODE")).getJSONArray("INTERFACE_AUTH");
    }

    @Override
    public JSONArray getUserEntryAuth(HttpServletRequest request, HttpServletResponse response, JSONObject user) {
        return find(user.getString("CODE")).getJSONArray("ENTITY_AUTH");
    }
}
