/*
 * Base for servlets: each subclass gets a log4j logger named after its runtime class, plus one
 * helper that serialises an object with json-lib and writes it to the response.
 */
package com.fenrito.dynamicservice.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 动态服务Servlet基类
 */
public abstract class BaseServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected Logger logger = Logger.getLogger(getClass());

	/**
	 * 以UTF-8 JSON输出对象
	 * 
	 * @return 输出的JSON文本
	 */
	protected String outPutJson(HttpServletResponse response, Object obj) throws IOException {
		String json = JSONObject.fromObject(obj).toString();
		// The content type is set before getWriter is called, so the writer encodes in UTF-8.
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(json);
		return json;
	}
}
