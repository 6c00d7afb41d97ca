/*
 * Stand-in for the host web application's service session, which LocalQueryUserAllMenu creates:
 * it only keeps the logged-in user.
 */
package com.wframe.base.servicedef;

import com.alibaba.fastjson.JSONObject;

public class ServiceSession {

    private JSONObject systemParam;

    public void setSystemParam(JSONObject user) {
        this.systemParam = user;
    }

    public JSONObject getSystemParam() {
        return systemParam;
    }
}
