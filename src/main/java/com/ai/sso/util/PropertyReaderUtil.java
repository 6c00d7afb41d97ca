/*
 * Loads a classpath properties file as UTF-8, returning an empty set when the file does not exist.
 */
package com.ai.sso.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class PropertyReaderUtil {

	//读取classpath下的配置文件(UTF-8),文件不存在时返回空
	public static Properties readProperties(String name) throws IOException{
		Properties pro = new Properties();
		InputStream in = PropertyReaderUtil.class.getClassLoader().getResourceAsStream(name);
		if(in == null)
			return pro;
		// Reading through a UTF-8 reader keeps non-ASCII values intact; the reader is closed even
		// if load fails.
		try(Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)){
			pro.load(reader);
		}
		return pro;
	}
}
