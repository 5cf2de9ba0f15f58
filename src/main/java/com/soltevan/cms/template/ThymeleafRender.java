/*
 * Renders a Thymeleaf view as the JFinal response, optionally rooted at one template group's
 * folder. Each call builds a fresh resolver with caching off and a fresh engine, so edited
 * template files show on the next request; the response is also marked no-cache. Every request
 * attribute is copied into the Thymeleaf context as a variable, and MyDialect is registered with
 * the current request.
 */
package com.soltevan.cms.template;

import com.jfinal.core.JFinal;
import com.jfinal.kit.StrKit;
import com.jfinal.render.Render;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletContext;

import org.thymeleaf.TemplateEngine;
import org.thymeleaf.context.WebContext;
import org.thymeleaf.templateresolver.ServletContextTemplateResolver;

public class ThymeleafRender extends Render {
	/**
	 * Folder name under /WEB-INF/templates. It stays null with the one-argument constructor, in
	 * which case no prefix is set and the view name is passed to the resolver as given.
	 */
	private String templateGroupKeyID;

	public ThymeleafRender(String view) {
		this.view = view;
	}
	
	public ThymeleafRender(String view, String templateGroupKeyID) {
		this.view = view;
		this.templateGroupKeyID = templateGroupKeyID;
	}

	public void render() {
		PrintWriter writer = null;
		try{
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Cache-Control", "no-cache");
			response.setDateHeader("Expires", 0);
			response.setContentType("text/html");
			response.setCharacterEncoding(getEncoding());
			
			ServletContext servletContext = JFinal.me().getServletContext();
			
			//解析模板实例
			ServletContextTemplateResolver templateResolver = new ServletContextTemplateResolver(servletContext);
			templateResolver.setCacheable(false);
			//设置模板的字符编码
			templateResolver.setCharacterEncoding(getEncoding());
			//设置模板的前缀路径
			if(StrKit.notBlank(templateGroupKeyID)) {
				templateResolver.setPrefix("/WEB-INF/templates/" + templateGroupKeyID + "/");
			}
			
			//解析模板所需的数据上下文
			WebContext ctx = new WebContext(request, response, servletContext, request.getLocale());
			//将request范围的属性复制到ThymeLeaf的上下文
			Enumeration<String> attrs = request.getAttributeNames();
			while(attrs.hasMoreElements()) {
				String key = attrs.nextElement();
				Object value = request.getAttribute(key);
				ctx.setVariable(key, value);
			}
			
			//创建模板引擎，添加自定义Dialect
			TemplateEngine templateEngine = new TemplateEngine();
			templateEngine.addDialect(new MyDialect(request));
			templateEngine.setTemplateResolver(templateResolver);
			
			writer = response.getWriter();
			//执行引擎，获取模板HTML内容
			templateEngine.process(view, ctx, writer);
		} catch (Exception e) {
			// Errors are only printed; the finally block still closes the writer, so a partly
			// written page ends there.
			e.printStackTrace();
		}
		finally {
			if(writer != null) {
				writer.close();
			}
		}
	}
}
