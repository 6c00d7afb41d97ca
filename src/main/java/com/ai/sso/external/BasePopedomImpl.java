package com.ai.sso.external;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BasePopedomImpl {
    /**
     * 请求路径是否在免登陆路径中
     */
    public boolean setFirstPopedom(HttpServletRequest request, HttpServletResponse response,
                                   ArrayList arrPathList, String strPortalServerName, String returnInfo) throws Exception {
        String uri = request.getRequestURI();
        for (Object path : arrPathList) {
            if (path != null && !"".equals(path) && uri.indexOf(path.toString()) != -1)
                return true;
        }
        return false;
    }
}
