/*
 * Static helpers that read routing and paging information from the request URI and parameters.
 * They also derive a service's parameter list from its data items and create configured classes by
 * reflection. The path parsing expects the dispatcher's URI shapes: a service code as the last
 * segment, or a route after managerservice.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.common.Constants;
import com.fenrito.dynamicservice.exceptions.DataSourceException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class ServletHelper {

	public static String getServiceCode(HttpServletRequest request) {
		String serviceUrl = request.getRequestURI();
		// E.g. /ctx/dynamicquery/abc gives abc, and a URI ending in "/" gives an empty code;
		// anything from a '?' onward is dropped below.
		String serviceCode = serviceUrl.substring(serviceUrl.lastIndexOf('/') + 1);
		if (serviceCode.indexOf('?') != -1) {
			serviceCode = serviceCode.substring(0, serviceCode.indexOf('?'));
		}
		return serviceCode;
	}

	public static Pager getPage(HttpServletRequest request) {
		// The defaults apply when the parameter is missing or blank.
		int pageSize = Constants.PAGE_SIZE_TEN, pageNumber = Constants.PAGE_NUMBER_ONE;
		if (StringUtils.isNotBlank(request.getParameter("pageSize"))) {
			// A non-numeric value throws NumberFormatException, which is not caught here.
			pageSize = Integer.parseInt(request.getParameter("pageSize")); //每页行数
		}
		if (StringUtils.isNotBlank(request.getParameter("pageNumber"))) {
			pageNumber = Integer.parseInt(request.getParameter("pageNumber")); //页码
		}
		return new Pager(pageNumber, pageSize);
	}

	/**
	 * Builds a duplicate-free list in first-seen order from enabled items. sql items add
	 * getLstParams() and java items add the comma-separated getCs(); other types add nothing. E.g.
	 * sql params [id, name] plus java "name,date" give [id, name, date]. getDataList() must not be
	 * null.
	 */
	public static void calculateParams(ServiceBean serviceBean) {
		List<String> params = new ArrayList<String>();
		List<DataBean> lstData = serviceBean.getDataList();
		for (DataBean dataBean : lstData) {
			if ("N".equals(dataBean.getSfyx())) {
				continue;
			}
			if ("sql".equals(dataBean.getSjlx())) {
				if (CollectionUtils.isNotEmpty(dataBean.getLstParams())) {
					for (String string : dataBean.getLstParams()) {
						if (!params.contains(string)) {
							params.add(string);
						}
					}
				}
			} else if ("java".equals(dataBean.getSjlx())) {
				if (StringUtils.isNotBlank(dataBean.getCs())) {
					// Split values are not trimmed, so "a, b" yields "a" and " b".
					String[] javaParams = dataBean.getCs().split(",");
					for (String string : javaParams) {
						if (!params.contains(string)) {
							params.add(string);
						}
					}
				}
			}
		}
		serviceBean.setParams(params);

	}

	public static String getManagerServiceRoute(HttpServletRequest request) {
		String serviceUrl = request.getRequestURI();
		// Skips "managerservice" and the one character after it, e.g. /ctx/managerservice/savedata
		// gives savedata.
		int startIndex = serviceUrl.indexOf("managerservice") + "managerservice".length() + 1;
		String route = serviceUrl.substring(startIndex);
		if (route.indexOf('?') != -1) {
			route = route.substring(0, route.indexOf('?'));
		}
		return route;
	}


	/**
	 * 利用反射机制实例化
	 */
	public static class Reflect<E> {
		@SuppressWarnings("unchecked")
		public E getInstanct(String className) {
			// A blank class name is rejected before any loading is attempted.
			if (StringUtils.isBlank(className))
				throw new DataSourceException("实现类className=" + className);
			try {
				Class<E> classObj = (Class<E>) Class.forName(className);
				// Needs an accessible no-argument constructor. Because of the unchecked cast, a
				// class of the wrong type fails only where the caller assigns the result.
				return classObj.newInstance();
			} catch (ClassNotFoundException e) {
				String msg = "找不到实现类:" + className;
				SysLog.error(this.getClass(), msg, e);
				throw new DataSourceException("找不到实现类:" + className, e);
			} catch (Exception e) {
				String msg = "实现:" + className + "实例化异常";
				SysLog.error(this.getClass(), msg, e);
				throw new DataSourceException("实现类:" + className + "实例化异常：", e);
			}
		}
	}


	public static String getRootPath(HttpServletRequest request){
		String serviceUrl =request.getRequestURI();
		// Returns everything before managerservice, e.g. /ctx/managerservice/x gives /ctx/.
		int endIndex = serviceUrl.indexOf("managerservice");
		return serviceUrl.substring(0, endIndex);
	}


}
