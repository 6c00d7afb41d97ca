/*
 * Records each HTTP call: it wraps the request and response, runs the rest of the chain into the
 * response wrapper, then copies the captured body to the real response. It then sends a log entry
 * with session id, URL, client IP, user info, request parameters and response text to LoggingUtil.
 * WebSocket requests pass straight through without wrapping or logging. Logging failures are
 * ignored so they cannot change a response already written, while other failures become
 * ServletExceptions.
 */
package com.ai.sso.filter;

import com.ai.sso.util.BodyReaderHttpServletRequestWrapper;
import com.ai.sso.util.HttpHelper;
import com.ai.sso.util.JSONPResponseWrapper;
import com.ai.sso.util.LoggingUtil;
import com.ai.sso.util.LoginUserInfoManager;
import com.ai.sso.util.ParamsUtil;
import com.ai.sso.util.Resource;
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
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;

public class RecordCallLoginFilter implements Filter {
    /**
     * Logger for this class
     */
    private static final Log log = LogFactory.getLog(RecordCallLoginFilter.class);
    /**
     * Class name read from the LOGGING_INTERFACE_CLASS resource when the filter is created and
     * passed to LoggingUtil.RecordLog on each call.
     */
    private String loggingInterfaceClass = Resource.getStrValue("LOGGING_INTERFACE_CLASS");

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
        // The request encoding must be set before anything reads parameters, or they are decoded
        // with the container default.
        request.setCharacterEncoding("UTF-8");

        if (ParamsUtil.isWebSocketReq((HttpServletRequest) request)) {
            filterChain.doFilter(request, response);
            return;
        }

        HttpServletRequest http_request = (HttpServletRequest) request;
        HttpServletResponse http_response = (HttpServletResponse) response;
        JSONPResponseWrapper responseWrapper = null;
        try {
            log.debug("content_type=" + request.getContentType());
            HttpServletRequest requestToUse = null;
            // Multipart uploads go on unwrapped; all other requests reach the chain through
            // BodyReaderHttpServletRequestWrapper.
            if (request instanceof HttpServletRequest && !ServletFileUpload.isMultipartContent(http_request)) {
                requestToUse = new BodyReaderHttpServletRequestWrapper(http_request);
            } else {
                requestToUse = http_request;
            }
            responseWrapper = new JSONPResponseWrapper(http_response);
            String res = "";
            // Downstream output goes into responseWrapper, and this filter writes it to the client
            // itself below.
            filterChain.doFilter(requestToUse, responseWrapper);
            response.setCharacterEncoding("UTF-8");
            response.setContentType("text/html;charset=UTF-8");
            byte[] responseBytes = null;
            String url = requestToUse.getRequestURI();

            // With status 200 the captured bytes are sent; for URLs containing "download" or
            // "genVerificationCode" the logged text is a placeholder instead of the decoded body.
            // Any other status replaces the body sent to the client with the fixed error text.
            if (responseWrapper.getStatus() == 200) {
                responseBytes = responseWrapper.getResponseData();
                if (url != null && !(url.indexOf("download") >= 0 || url.indexOf("genVerificationCode") >= 0)) {
                    res = new String(responseBytes, "UTF-8");
                }else{
                    res = "文件下载！";
                }
            } else {
                res = "调用错误！";
                responseBytes = res.getBytes("UTF-8");
            }
            // Content length is the byte count, so the five-character UTF-8 error text gives 15,
            // three bytes per character.
            response.setContentLength(responseBytes.length);
            response.getOutputStream().write(responseBytes);
            response.getOutputStream().flush();
            try {

                JSONObject req = ParamsUtil.getParams(requestToUse);
                JSONObject userinfo = LoginUserInfoManager.getUserInfo(http_request);

                String uinfo = "";
                if (userinfo != null)
                    uinfo = userinfo.toString();
                String req_info = "";
                if (req != null)
                    req_info = req.toString();
                String sessionId = LoginUserInfoManager.getSessionId(http_request);
                String ip = HttpHelper.getIpAddress(http_request);

                // 登录和修改密码请求不记录参数
                if (url.endsWith("login") || url.endsWith("UpdatePasswordImpl")) {
                    // The parameters are replaced by an empty object, so the log shows "{}" for
                    // these calls.
                    req = new JSONObject();
                    req_info = req.toString();
                }
                LoggingUtil.RecordLog(loggingInterfaceClass, sessionId, url, ip, uinfo, req_info, res);
            } catch (Exception e) {

            }
        } catch (Exception e) {
            // Failures in wrapping, the chain or writing the response are logged and rethrown as
            // ServletException.
            log.error(e.getMessage(), e);
            throw new ServletException(e);
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
     */
    public void init(FilterConfig cfg) throws ServletException {
    }

}
