/*
 * Gates each request: it forces UTF-8, lets WebSocket upgrades and paths under an ALLOWPATH prefix
 * through after setting the session user, and passes anything else on only when isLogin reports a
 * logged-in user. init must have stored the filter config before doFilter runs.
 */
package com.ai.sso.filter;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionUserFilter implements Filter {
    /**
     * Logger for this class
     */
    private static final Log log = LogFactory.getLog(SessionUserFilter.class);

    /**
     * Set by init; doFilter reads ALLOWPATH from it on every request.
     */
    private FilterConfig config = null;

    public void destroy() {

    }

    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException, ServletException {
        response.setContentType("text/html; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        // Request encoding takes effect only before parameters are first read, so it is set before
        // any gate looks at them.
        request.setCharacterEncoding("UTF-8");

        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;

        // Upgrade requests skip both the prefix check and the login check.
        if (ParamsUtil.isWebSocketReq(req)) {
            LoginUserInfoManager.setSessionUser(req, res);
            filterChain.doFilter(request, response);
            return;
        }

        String allowPath = config.getInitParameter("ALLOWPATH");
        log.info("request url:" + req.getRequestURI() + " allowPath=" + allowPath);
        if (allowPath != null) {
            String[] strArray = allowPath.split(";");
            // 按应用内的路径(不含参数)前缀匹配
            String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
            for (int i = 0; i < strArray.length; i++) {
                // Empty segments, e.g. from ";;", would match every path through startsWith, so
                // they are skipped.
                if (strArray[i] == null || "".equals(strArray[i]))
                    continue;
                // Plain prefix test: "/login" also admits "/loginHistory".
                if (path.startsWith(strArray[i])) {
                    LoginUserInfoManager.setSessionUser(req, res);
                    filterChain.doFilter(request, response);
                    return;
                }
            }
        }

        // 用户已经登陆;未登陆时isLogin已返回RETURN_TAG或跳转MAIN_PAGE
        if (LoginUserInfoManager.isLogin(req, res)) {
            LoginUserInfoManager.setSessionUser(req, res);
            filterChain.doFilter(request, response);
        }
    }

    public void init(FilterConfig cfg) throws ServletException {
        config = cfg;
    }
}
