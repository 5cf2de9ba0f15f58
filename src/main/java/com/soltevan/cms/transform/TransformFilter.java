/*
 * Converts HTML responses from Simplified to Traditional Chinese with HanLP when the session's
 * "transform" attribute equals "Traditional", and otherwise passes the request straight down the
 * chain. A "transform" request parameter stores its value in the session, so the choice carries
 * over to later requests without the parameter being sent again. When converting, the downstream
 * output is captured in a ResponseWrapper, read back as UTF-8 bytes, converted, and written to the
 * real response.
 */
package com.soltevan.cms.transform;

import com.hankcs.hanlp.HanLP;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TransformFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
            FilterChain chain) throws IOException, ServletException {

        response.setContentType("text/html;charset=utf-8");
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse res = (HttpServletResponse) response;
        // Any non-null value replaces the stored choice, so a value other than "Traditional" turns
        // conversion off for this and later requests.
        if (req.getParameter("transform") != null) {
            req.getSession().setAttribute("transform", req.getParameter("transform"));
        }
        String transform = (String) req.getSession().getAttribute("transform");

        if (transform != null && transform.equals("Traditional")) {
            ResponseWrapper respWrapper = new ResponseWrapper(res);
            chain.doFilter(req, respWrapper);

            // The captured bytes are decoded as UTF-8, which matches the content type set before
            // the chain ran.
            String content = new String(respWrapper.getResponseData(), "utf-8"); //获取内容
            String result = this.replaceText(content);
            res.setContentType("text/html;charset=utf-8");
            // Written to the unwrapped response, because the wrapper only holds what the chain
            // produced.
            PrintWriter out = res.getWriter(); //输出
            out.println(result);
            out.close();
        } else {
            chain.doFilter(req, res);
        }
    }

    private String replaceText(String content) {
        content = HanLP.convertToTraditionalChinese(content);
        return content;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    @Override
    public void destroy() {

    }

}
