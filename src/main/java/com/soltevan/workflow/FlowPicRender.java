/*
 * A JFinal render that streams a PNG from a given InputStream to the response.
 */
package com.soltevan.workflow;

import com.jfinal.render.Render;
import com.jfinal.render.RenderException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 输出流程图(PNG)
 */
public class FlowPicRender extends Render {

	private final InputStream png;

	public FlowPicRender(InputStream png) {
		this.png = png;
	}

	@Override
	public void render() {
		response.setContentType("image/png");
		// Both streams are closed after copying, so the stream passed in is consumed and closed
		// and one instance serves one response.
		try (InputStream in = png; OutputStream out = response.getOutputStream()) {
			IOUtils.copy(in, out);
		} catch (IOException e) {
			throw new RenderException(e);
		}
	}
}
