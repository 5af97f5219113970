/*
 * Sample Java data provider that returns the request's orgid in a fixed text, so a missing key
 * gives "orgid = null".
 */
package com.fenrito.dynamicservice.datasource.provider.impl;

import com.fenrito.dynamicservice.datasource.provider.IJavaDataProvider;
import com.fenrito.dynamicservice.exceptions.ProviderException;

import java.util.Map;

/**
 * java数据源提供者实现类
 *
 */
public class JavaDataProviderDemo implements IJavaDataProvider {

	public Object getData(Map<String, Object> params,String serviceCode)
			throws ProviderException {
		Object orgid = params.get("orgid");
		return "JavaDataProviderDemo " + " orgid = " + orgid;
	}

}
