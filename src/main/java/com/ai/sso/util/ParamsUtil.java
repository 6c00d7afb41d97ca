/*
 * Collects request parameters into one JSON object and, for JSON content types, merges the body's
 * top-level fields on top.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class ParamsUtil {

	public static boolean isWebSocketReq(HttpServletRequest request){
		return "websocket".equalsIgnoreCase(request.getHeader("Upgrade"));
	}

	//请求参数,JSON请求体中的字段一并加入
	public static JSONObject getParams(HttpServletRequest request) throws IOException{
		JSONObject params = new JSONObject();
		Enumeration<String> names = request.getParameterNames();
		while(names.hasMoreElements()){
			String name = names.nextElement();
			// Only the first value of a repeated parameter is kept.
			params.put(name, request.getParameter(name));
		}
		String contentType = request.getContentType();
		// Substring test, so "application/json;charset=UTF-8" qualifies.
		if(contentType != null && contentType.toLowerCase().contains("json")){
			StringBuilder body = new StringBuilder();
			BufferedReader reader = request.getReader();
			String line;
			// Lines are joined without separators, which leaves the JSON's meaning unchanged.
			while((line = reader.readLine()) != null)
				body.append(line);
			Object json = JSON.parse(body.toString());
			// Array and scalar bodies are ignored; object fields overwrite parameters of the same
			// name.
			if(json instanceof JSONObject)
				params.putAll((JSONObject)json);
		}
		return params;
	}
}
