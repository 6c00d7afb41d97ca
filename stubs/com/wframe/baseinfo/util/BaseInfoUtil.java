/*
 * Stand-in for the host web application's call log (the default LOGGING_INTERFACE_CLASS):
 * keeps each record in RECORDS and writes it as one log line.
 */
package com.wframe.baseinfo.util;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseInfoUtil {

    private static final Logger log = LoggerFactory.getLogger(BaseInfoUtil.class);

    public static final List<JSONObject> RECORDS = new CopyOnWriteArrayList<>();

    public void RecordLog(String sessionId, String url, String ip, String userinfo, String params, String result) {
        JSONObject record = new JSONObject();
        record.put("session_id", sessionId);
        record.put("url", url);
        record.put("ip", ip);
        record.put("userinfo", userinfo);
        record.put("params", params);
        record.put("result", result);
        RECORDS.add(record);
        log.info("call {}", record);
    }
}
