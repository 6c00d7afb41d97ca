/*
 * Fetches a user's enabled menu by reflection. It creates a session object, loads the user into it
 * through setSystemParam, then calls the menu service's process method with that session and a
 * root_module parameter, and returns the JSONObject result, or null if any step throws.
 */
package com.ai.sso.util;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalQueryUserAllMenu {
	
	private Logger log = LoggerFactory.getLogger(LocalQueryUserAllMenu.class);
	
	public JSONObject queryAllMenu(JSONObject user){
		
		try{
			
			String menu_class = "com.wframe.usermanager.services.impl.QueryUserEnableMenu";
			String cls = "com.wframe.base.servicedef.ServiceSession";
			
			Class<?> pclass = Class.forName(cls);
			Object session = pclass.newInstance();
			
			Method method = pclass.getDeclaredMethod("setSystemParam", JSONObject.class);
			method.invoke(session,user);

			Class<?> q_class = Class.forName(menu_class);
	    	// process is looked up by the session's runtime class, so its declared first parameter
	    	// type must match that class exactly.
	    	Method q_method = q_class.getDeclaredMethod("process", session.getClass(),JSONObject.class);
	    	
	    	JSONObject p = new JSONObject();
	    	p.put("root_module", "0000");

	    	return (JSONObject)q_method.invoke(q_class.newInstance(), session,p);
		}
		catch(Exception e){
			log.error(e.getMessage(),e);
		}
		
		return null;
	}
}
