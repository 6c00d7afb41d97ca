/*
 * Guards a request by requiring a logged-in SSO user. setFirstPopedom first defers to the parent
 * class, and only when that check does not pass does it check the session. A user cached in the
 * HTTP session under "userinfo" is accepted at once; otherwise the session id and sign are read,
 * the sign is verified with the user's sign key, and the user record is copied into the session.
 * Each failed step redirects to the portal or writes returnInfo, and returns false.
 */
package com.ai.sso.external;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.SSOConfigManager;
import com.ai.sso.util.SSOSessionManager;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultPopedomImpl extends BasePopedomImpl {
    @Override
    public boolean setFirstPopedom(HttpServletRequest request, HttpServletResponse response,
                                   ArrayList arrPathList, String strPortalServerName, String returnInfo) throws Exception {
        // A true result from the parent ends the check without looking at the session.
        if (super.setFirstPopedom(request, response, arrPathList, strPortalServerName, returnInfo)) return true;
        return checkSessionPriv(request, response, strPortalServerName, returnInfo);
    }

    private boolean checkSessionPriv(HttpServletRequest request, HttpServletResponse response, String strPortalServerName,
                                     String returnInfo) throws IOException {
        JSONObject userinfo = (JSONObject) request.getSession().getAttribute("userinfo");

        // Only a session without cached user info goes through the sign check; once cached, later
        // requests in that session skip it.
        if (userinfo == null) { // 未登录
            String session_id = PortalDataFetch.getSessionInfo(request, SSOConfigManager.getInstance().getSessionIdKey());
            if (session_id == null || "".equals(session_id)) {
                redirectPortalHome(request, response, strPortalServerName, returnInfo);
                return false;
            }

            String sign = PortalDataFetch.getSessionInfo(request, SSOConfigManager.getInstance().getSignKey());

            // The sign key comes from the user info found by the session id, so a session id and
            // sign that do not belong together fail here.
            if (!LoginUserInfoManager.checkUserSign(session_id, sign,
                    SSOSessionManager.getInstance().getSignKey(LoginUserInfoManager.getUserInfo(session_id)))) {
                redirectPortalHome(request, response, strPortalServerName, returnInfo);
                return false;
            }

            JSONObject us = LoginUserInfoManager.getUserInfo(request);
            if (us == null || us.isEmpty()) {
                redirectPortalHome(request, response, strPortalServerName, returnInfo);
                return false;
            }

            // Round-tripping through a JSON string gives the session its own JSONObject instead of
            // the instance returned by getUserInfo.
            userinfo = JSONObject.parseObject(us.toString());


            if (userinfo != null && !userinfo.isEmpty()) {
                request.getSession().setAttribute("userinfo", userinfo);
                return true;
            }
        }
        return true;
    }

    /**
     * Redirects to the portal when a server name is given, otherwise writes returnInfo as the
     * response body; an IOException from either is swallowed, so callers still just return false.
     */
    protected void redirectPortalHome(HttpServletRequest request, HttpServletResponse response,
                                      String strPortalServerName, String returnInfo) {
        try {
            if (strPortalServerName != null && !"".equals(strPortalServerName)) {
                HttpPost.sendRedirectUrl(request, response, strPortalServerName);
            } else {
                response.getWriter().println(returnInfo);
            }
        } catch (IOException ee) {

        }
    }
}
