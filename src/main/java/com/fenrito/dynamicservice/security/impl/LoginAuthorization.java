/*
 * Allows access only if the session holds a non-null attribute named by the loginFlag init
 * parameter.
 */
package com.fenrito.dynamicservice.security.impl;

import com.fenrito.dynamicservice.security.IAuthorization;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 登录验证
 * 
 */
public class LoginAuthorization implements IAuthorization {

	public boolean canAccess(HttpServletRequest request, Map<String, String> initParam, String serviceCode) {
		String loginFlag = initParam.get("loginFlag");
		// getSession() creates an empty session when none exists, and an empty session denies
		// access.
		Object userInfo = request.getSession().getAttribute(loginFlag);
		if (null != userInfo) {
			return true;
		}
		return false;
	}

}
