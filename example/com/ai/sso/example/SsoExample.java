/*
 * Runs the library in an embedded Tomcat with one root context, three filters and one servlet that
 * sends each mapped URI to a LoginUserInfoManager call or to the portal gate. Filters run in
 * mapping order: the call recorder on every path, then the session-user gate except under its
 * ALLOWPATH prefixes, then the sy gate under /sy/. main blocks until shutdown, while start returns
 * the running server so tests can use it.
 */
package com.ai.sso.example;

import com.ai.sso.external.DefaultPopedomImpl;
import com.ai.sso.filter.RecordCallLoginFilter;
import com.ai.sso.filter.SessionUser4SyFilter;
import com.ai.sso.filter.SessionUserFilter;
import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.Resource;
import com.ai.sso.util.ResponseUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

/**
 * Runs the library in embedded Tomcat, wired as a web application's web.xml would wire it.
 */
public class SsoExample {

    /**
     * Sole no-login prefix handed to setFirstPopedom; GateTest expects /portal/open to answer
     * without a cookie but not /portal/home/portal/open, because matching starts at the path's
     * beginning.
     */
    private static final String OPEN_PORTAL_PATH = "/portal/open";

    public static void main(String[] args) throws Exception {
        // The optional first argument is the port, 8080 when absent.
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getServer().await();
    }

    /**
     * Starts Tomcat on localhost at port (0: a free one, see getConnector().getLocalPort()).
     */
    public static Tomcat start(int port) throws IOException, LifecycleException {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(Files.createTempDirectory("sso-example").toString());
        tomcat.setPort(port);
        tomcat.getConnector().setProperty("address", "localhost");
        // Root context without a document base; every filter and mapping is added in code.
        Context ctx = tomcat.addContext("", null);

        // Mapped first, so every call, /login included, is recorded before a gate can stop it.
        addFilter(ctx, "record", new RecordCallLoginFilter(), "/*", null);
        // Prefixes are matched against servlet path plus path info; /sy/ and /portal/ skip this
        // gate because the sy filter and setFirstPopedom check them instead.
        addFilter(ctx, "sessionUser", new SessionUserFilter(), "/*",
                "/login;/checkLogin;/logout;/sy/;/portal/");
        addFilter(ctx, "sessionUser4Sy", new SessionUser4SyFilter(), "/sy/*", null);

        Tomcat.addServlet(ctx, "sso", new SsoServlet());
        for (String path : new String[]{"/login", "/checkLogin", "/logout", "/getSubmitToken", "/checkEntityAuth",
                "/api/*", "/sy/*", "/portal/*"}) {
            ctx.addServletMappingDecoded(path, "sso");
        }
        tomcat.start();
        return tomcat;
    }

    /**
     * A null allowPath leaves ALLOWPATH unset, so SessionUserFilter skips its prefix check.
     */
    private static void addFilter(Context ctx, String name, Filter filter, String pattern, String allowPath) {
        FilterDef def = new FilterDef();
        def.setFilterName(name);
        def.setFilter(filter);
        if (allowPath != null)
            def.addInitParameter("ALLOWPATH", allowPath);
        ctx.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName(name);
        map.addURLPattern(pattern);
        ctx.addFilterMap(map);
    }

    static class SsoServlet extends HttpServlet {
        @Override
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String uri = request.getRequestURI();
            // getSession creates a session when none exists; only the /api/ and /sy/ branches use
            // this attribute.
            Object systemParams = request.getSession().getAttribute("SYSTEM_PARAMS");
            if ("/login".equals(uri)) {
                LoginUserInfoManager.loginIn(request, response);
            } else if ("/checkLogin".equals(uri)) {
                LoginUserInfoManager.checkLogin(request, response);
            } else if ("/logout".equals(uri)) {
                LoginUserInfoManager.logout(request, response);
            } else if ("/getSubmitToken".equals(uri)) {
                LoginUserInfoManager.getSubmitToken(request, response);
            } else if ("/checkEntityAuth".equals(uri)) {
                response.getWriter().println(LoginUserInfoManager.checkEntityAuth(request, response));
            } else if (uri.startsWith("/api/")) {
                // The checks run in order and the first to fail writes a 403-coded error; on
                // success the attribute must be a String for the cast, and GateTest expects it to
                // hold the user's JSON.
                if (!LoginUserInfoManager.checkInterface(request, response)) {
                    response.getWriter().println(ResponseUtil.ErrorInfo("FAIL", 403, "无接口权限！"));
                } else if (!LoginUserInfoManager.checkMenuAuth(request, uri)) {
                    response.getWriter().println(ResponseUtil.ErrorInfo("FAIL", 403, "无菜单权限！"));
                } else if (!LoginUserInfoManager.checkSubmitToken(request, response)) {
                    response.getWriter().println(ResponseUtil.ErrorInfo("FAIL", 403, "提交令牌错误！"));
                } else {
                    response.getWriter().println(ResponseUtil.ResultInfo((String) systemParams));
                }
            } else if (uri.startsWith("/sy/")) {
                response.getWriter().println(systemParams);
            } else {
                try {
                    if (new DefaultPopedomImpl().setFirstPopedom(request, response, new ArrayList<>(Arrays.asList(OPEN_PORTAL_PATH)),
                            Resource.getStrValue("MAIN_PAGE"), Resource.getStrValue("RETURN_TAG"))) {
                        response.getWriter().println(request.getSession().getAttribute("userinfo"));
                    }
                } catch (Exception e) {
                    // service may only throw IOException, so the gate's exception is wrapped.
                    throw new IOException(e);
                }
            }
        }
    }
}
