/*
 * Decides whether a request's in-app path, query string excluded, starts with any non-empty entry
 * of the given list.
 */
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
        // 按应用内的路径(不含参数)前缀匹配
        String uri = request.getServletPath() + (request.getPathInfo() == null ? "" : request.getPathInfo());
        for (Object path : arrPathList) {
            // Empty entries are skipped because every path starts with the empty string; e.g.
            // "/portal/open/x" matches "/portal/open".
            if (path != null && !"".equals(path) && uri.startsWith(path.toString()))
                return true;
        }
        return false;
    }
}
