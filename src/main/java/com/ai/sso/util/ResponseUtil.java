/*
 * Builds JSON reply objects with FLAG, CODE and MESSAGE keys. ErrorInfo takes all three values
 * from the caller, while ResultInfo builds a success reply with CODE 0 and puts the payload under
 * RESULT.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

public class ResponseUtil {
	
	public static JSONObject ErrorInfo(String flag,long code,String message){
		JSONObject ret = new JSONObject();
		ret.put("FLAG", flag);
		ret.put("CODE", code);
		ret.put("MESSAGE", message);
		
		return ret;
	}
	
	public static JSONObject ResultInfo(String message){
		JSONObject ret = new JSONObject();
		ret.put("FLAG", "SUCCESS");
		ret.put("CODE", 0);
		// MESSAGE is always the fixed success text; the caller's value goes only into RESULT.
		ret.put("MESSAGE", "操作成功");
		ret.put("RESULT", message);
		
		return ret;
	}

	public static JSONObject ResultInfo(JSONObject message){
		JSONObject ret = new JSONObject();
		ret.put("FLAG", "SUCCESS");
		ret.put("CODE", 0);
		ret.put("MESSAGE", "操作成功");
		ret.put("RESULT", message);
		
		return ret;
	}
}
