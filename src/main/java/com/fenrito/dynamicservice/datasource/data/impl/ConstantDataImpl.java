/*
 * Returns the bean's sjzy value unchanged as the data, without looking at the request parameters.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.datasource.data.IData;

import java.util.Map;

public class ConstantDataImpl implements IData{

	@Override
	public Object getData(Map<String, Object> params, DataBean data) {
		return data.getSjzy();
	}

}
