/*
 * Lets a request through only when it carries a valid login. The user_id header must match the ID
 * of the user bound to the request's login, the session sign must verify, and Redis must hold a
 * non-empty entry under "sy_login_user_" plus that id. Paths matching an ALLOWPATH prefix and
 * WebSocket requests go through without the check. For each request that continues, setSessionUser
 * copies that Redis entry into the HTTP session as SYSTEM_PARAMS when the login is valid.
 */
package com.ai.sso.filter;

import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;
import com.ai.sso.util.RedisClientManager;
import com.ai.sso.util.SSOSessionManager;
import com.alibaba.fastjson.JSONObject;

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

public class SessionUser4SyFilter implements Filter {
    /**
     * Logger for this class
     */
    private static final Log log = LogFactory.getLog(SessionUser4SyFilter.class);

    /**
     * Set in init and null until then, so doFilter depends on init having run before it reads
     * ALLOWPATH.
     */
    private FilterConfig config = null;

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.Filter#destroy()
     */
    public void destroy() {

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest,
     * javax.servlet.ServletResponse, javax.servlet.FilterChain)
     */
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain filterChain) throws IOException, ServletException {
        response.setContentType("text/html; charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");

        HttpServletRequest req = (HttpServletRequest) request;

        // WebSocket requests proceed whether or not setSessionUser succeeds; its result is
        // ignored.
        if (ParamsUtil.isWebSocketReq(req)) {
            setSessionUser(req, (HttpServletResponse) response);
            filterChain.doFilter(request, response);
            return;
        }

        // ALLOWPATH is a semicolon-separated list of path prefixes; with "/public;/open", servlet
        // path "/public" and path info "/a.js" give "/public/a.js", which passes without login.
        // Empty entries, such as one between two semicolons, are skipped.
        String allowPath = config.getInitParameter("ALLOWPATH");
        log.info("request url:" + req.getRequestURI() + " allowPath=" + allowPath);
        if (allowPath != null) {
            String[] strArray = allowPath.split(";");
            // 按应用内的路径(不含参数)前缀匹配
            String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
            for (int i = 0; i < strArray.length; i++) {
                if (strArray[i] == null || "".equals(strArray[i]))
                    continue;
                log.info("url=" + req.getRequestURI() + " allowPath=" + strArray[i]);
                if (path.startsWith(strArray[i])) {
                    setSessionUser(req, (HttpServletResponse) response);
                    filterChain.doFilter(request, response);
                    return;
                }
            }
        }

        // 用户已经登陆
        if (isLogin(req, (HttpServletResponse) response)) {
            // Logged-in requests get the session attribute and continue; any other request stops
            // at the else branch, where a fixed JSON body with CODE 999999 and FLAG FAIL is
            // written and the status is left unchanged.
            setSessionUser(req, (HttpServletResponse) response);
            filterChain.doFilter(request, response);
        } else {
            response.getWriter().println("{\"MESSAGE\":\"NOLOGIN\",\"CODE\":999999,\"FLAG\":\"FAIL\",\"RESULT\":{\"URL\":\"\"}}");
        }
    }

    /**
     * 判断当前用户是否已经登陆
     *
     * @param request
     * @param response
     * @return
     */
    public boolean isLogin(HttpServletRequest request,
                           HttpServletResponse response) {

        // The header names the user the caller claims to be; it is accepted only after the match
        // with the login user and the sign check below.
        String user_id = request.getHeader("user_id");

        try {
            if (user_id == null || "".equals(user_id))
                return false;
            // 请求须带该用户本人的登陆(session id与sign)
            JSONObject userinfo = LoginUserInfoManager.getUserInfo(request);
            // The claimed id must equal the ID of the user from the request's own login, and the
            // sign must verify with that user's sign key.
            if (userinfo == null || !user_id.equals(userinfo.getString("ID"))
                    || !LoginUserInfoManager.checkUserSign(LoginUserInfoManager.getSessionId(request),
                    LoginUserInfoManager.getSign(request), SSOSessionManager.getInstance().getSignKey(userinfo)))
                return false;
            // A non-empty Redis entry for the user is the last requirement; a missing key or an
            // empty string fails the login.
            String res = RedisClientManager.getInstance().get("sy_login_user_" + user_id);
            if (res == null || "".equals(res))
                return false;

            return true;
        } catch (Exception e) {
            // Any exception, for example from the Redis call, counts as not logged in.
            log.error(e.getMessage(), e);

            return false;
        }
    }

    /**
     * 根据返回的User 设置SessionUser
     *
     * @param request
     * @param response
     * @return
     */
    public boolean setSessionUser(HttpServletRequest request,
                                  HttpServletResponse response) {

        // isLogin runs again here, so on the login branch of doFilter the checks run twice and
        // Redis is read three times per request.
        if (!isLogin(request, response))
            return false;
        String user_id = request.getHeader("user_id");
        if (user_id == null || "".equals(user_id))
            return false;
        String res = RedisClientManager.getInstance().get("sy_login_user_" + user_id);
        if (res == null || "".equals(res))
            return false;

        // The raw Redis string, not a parsed object, is stored as SYSTEM_PARAMS.
        try {
            // 将用户信息放入session中
            request.getSession().setAttribute("SYSTEM_PARAMS", res);
            return true;
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return false;
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig cfg) throws ServletException {
        config = cfg;

    }
}
