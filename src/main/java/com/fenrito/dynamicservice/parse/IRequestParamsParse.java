package com.fenrito.dynamicservice.parse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * http请求解析工具
 */
public interface IRequestParamsParse {
	/**
	 * 获取请求参数
	 * 
	 * @param request
	 *            http请求实体
	 * @return 请求参数集合
	 */
	Map<String, Object> getParams(HttpServletRequest request);

	/**
	 * 获取请求参数
	 * 
	 * @param request
	 *            http请求实体
	 * @param lstKeys
	 *            请求参数key集合
	 * @return 请求参数集合
	 */
	Map<String, Object> getParamsByKeys(HttpServletRequest request, List<String> lstKeys);

}
