/*
 * Copies request parameters into a new map, either for a given list of keys or for every name the
 * request carries, keeping only the first value of each.
 */
package com.fenrito.dynamicservice.parse.impl;

import com.fenrito.dynamicservice.parse.IRequestParamsParse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 普通请求参数获取
 */
public class DefaultRequestParamParseImpl implements IRequestParamsParse {

	public Map<String, Object> getParamsByKeys(HttpServletRequest request, List<String> lstKeys) {
		Map<String, Object> params = new HashMap<String, Object>();
		// A null key list gives an empty map; a listed key the request lacks is still put, with a
		// null value.
		if (null == lstKeys) {
			return params;
		}
		for (String key : lstKeys) {
			params.put(key, request.getParameter(key));
		}
		return params;
	}

	public Map<String, Object> getParams(HttpServletRequest request) {
		return getParamsByKeys(request, Collections.list(request.getParameterNames()));
	}

}
