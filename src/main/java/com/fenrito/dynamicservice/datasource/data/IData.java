package com.fenrito.dynamicservice.datasource.data;

import com.fenrito.dynamicservice.bean.DataBean;

import java.util.Map;

/**
 * Builds the response data for one data bean from the request parameters. Implementations differ
 * in how they use the bean's sjzy value.
 */
public interface IData {
	/***
	 * 
	 * @param params 请求参数
	 * @param data 数据对象
	 * @return 要返回的数据
	 */
	public Object getData(Map<String, Object> params, DataBean data);
	
}
