/*
 * Captures a servlet response in memory. getOutputStream and getWriter both write into one byte
 * buffer, with the writer encoding text as UTF-8, and getResponseData returns everything written
 * so far. Nothing is passed on to the wrapped response, so the caller must write the result out
 * itself.
 */
package com.soltevan.cms.transform;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 缓存写入响应的全部内容(UTF-8)，供 TransformFilter 转换后再输出
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	/**
	 * OutputStreamWriter buffers characters, so text reaches buffer only after a flush. That is
	 * why getResponseData and flushBuffer flush the writer first.
	 */
	private final PrintWriter writer = new PrintWriter(new OutputStreamWriter(buffer, StandardCharsets.UTF_8));

	private final ServletOutputStream out = new ServletOutputStream() {
		@Override
		public void write(int b) {
			buffer.write(b);
		}

		@Override
		public boolean isReady() {
			// Writes go to memory and never block, so the stream always reports ready and the
			// write listener is ignored.
			return true;
		}

		@Override
		public void setWriteListener(WriteListener listener) {
		}
	};

	public ResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	@Override
	public ServletOutputStream getOutputStream() {
		return out;
	}

	@Override
	public PrintWriter getWriter() {
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		// This flushes only into the buffer and does not commit the real response.
		writer.flush();
	}

	public byte[] getResponseData() {
		writer.flush();
		return buffer.toByteArray();
	}
}
