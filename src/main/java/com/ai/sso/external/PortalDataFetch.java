/*
 * Static helpers for portal code: session values by key come from LoginUserInfoManager.getCookie,
 * and request parameters from ParamsUtil.getParams.
 */
package com.ai.sso.external;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

public class PortalDataFetch {
    /**
     * 从头、cookie或参数中取得会话信息
     */
    public static String getSessionInfo(HttpServletRequest request, String key) {
        return LoginUserInfoManager.getCookie(request, key);
    }

    /**
     * For JSON bodies this consumes the request reader.
     */
    public static JSONObject getRequestParams(HttpServletRequest request) throws IOException {
        return ParamsUtil.getParams(request);
    }
}
