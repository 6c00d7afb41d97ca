/*
 * Reads the whole request body into memory once, in the constructor, and hands out a fresh stream
 * over that copy on every getInputStream or getReader call, so a filter and the servlet can each
 * read it from the start.
 */
package com.ai.sso.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

//缓存请求体,使请求体可以重复读取
public class BodyReaderHttpServletRequestWrapper extends HttpServletRequestWrapper {

	private final byte[] body;

	public BodyReaderHttpServletRequestWrapper(HttpServletRequest request) throws IOException{
		super(request);
		//先由容器解析表单参数,表单请求体由容器读取
		request.getParameterMap();
		// For a form post the container may already have consumed the body, so the copy can be
		// empty while getParameter still works.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = request.getInputStream();
		byte[] buf = new byte[4096];
		int len;
		while((len = in.read(buf)) != -1)
			out.write(buf, 0, len);
		body = out.toByteArray();
	}

	@Override
	public ServletInputStream getInputStream(){
		final ByteArrayInputStream in = new ByteArrayInputStream(body);
		return new ServletInputStream(){
			@Override
			public int read(){
				return in.read();
			}

			@Override
			public boolean isFinished(){
				// True once every cached byte has been read.
				return in.available() == 0;
			}

			@Override
			public boolean isReady(){
				return true;
			}

			@Override
			public void setReadListener(ReadListener listener){
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException{
		String encoding = getCharacterEncoding();
		// Decodes with the request's charset, or UTF-8 when none is set.
		return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "UTF-8" : encoding));
	}
}
