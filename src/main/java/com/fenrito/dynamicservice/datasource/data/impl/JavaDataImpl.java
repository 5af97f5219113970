/*
 * Passes the bean's sjzy value to ServletHelper.Reflect to obtain an IJavaDataProvider, then
 * returns that provider's data for the request parameters and the bean's dm value.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.datasource.provider.IJavaDataProvider;
import com.fenrito.dynamicservice.servlet.ServletHelper;

import java.util.Map;

public class JavaDataImpl implements IData {
	@Override
	public Object getData(Map<String, Object> params, DataBean data) {
		IJavaDataProvider javaProvider = new ServletHelper.Reflect<IJavaDataProvider>().getInstanct(data.getSjzy());
		return javaProvider.getData(params,data.getDm());
	}
}
