/*
 * Stand-in for the host web application's menu service, which LocalQueryUserAllMenu calls:
 * RESULT maps every menu URL of sso-users.json to "true" when the session's user has it enabled.
 */
package com.wframe.usermanager.services.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.wframe.base.servicedef.ServiceSession;

public class QueryUserEnableMenu {

    public JSONObject process(ServiceSession session, JSONObject params) {
        JSONArray enabled = UserLoginAuthImpl.find(session.getSystemParam().getString("CODE")).getJSONArray("MENUS");
        JSONObject menus = new JSONObject();
        for (int i = 0; i < UserLoginAuthImpl.USERS.size(); i++) {
            for (Object url : UserLoginAuthImpl.USERS.getJSONObject(i).getJSONArray("MENUS")) {
                menus.put(url.toString(), String.valueOf(enabled.contains(url)));
            }
        }
        JSONObject ret = new JSONObject();
        ret.put("RESULT", menus);
        return ret;
    }
}
