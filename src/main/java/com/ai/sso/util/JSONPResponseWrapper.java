/*
 * Captures everything written through getWriter or getOutputStream in a memory buffer instead of
 * the wrapped response; the caller reads it with getResponseData and must send it on itself.
 */
package com.ai.sso.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

//收集过滤链输出的内容
public class JSONPResponseWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	/**
	 * Encodes as UTF-8 whatever charset the response declares.
	 */
	private final PrintWriter writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8));

	public JSONPResponseWrapper(HttpServletResponse response){
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream(){
		return new ServletOutputStream(){
			@Override
			public void write(int b){
				buffer.write(b);
			}

			@Override
			public boolean isReady(){
				return true;
			}

			@Override
			public void setWriteListener(WriteListener listener){
				throw new UnsupportedOperationException();
			}
		};
	}

	@Override
	public PrintWriter getWriter(){
		return writer;
	}

	/**
	 * Flushes only into the buffer; the wrapped response is not committed here.
	 */
	@Override
	public void flushBuffer(){
		writer.flush();
	}

	public byte[] getResponseData(){
		// Characters still held by the writer are flushed first, or they would be missing from the
		// result.
		writer.flush();
		return buffer.toByteArray();
	}
}
