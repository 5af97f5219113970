package com.fenrito.dynamicservice.service;

import com.fenrito.dynamicservice.bean.ServiceBean;

import java.util.Map;

/**
 * 取数服务接口
 * 
 */

public interface IQueryService {

	/**
	 * 获取取数数据
	 * 
	 * @param params
	 *            请求参数
	 * @param serviceBean
	 *            服务定义
	 * @return 数据集合
	 */
	Map<String, Object> getServiceData(Map<String, Object> params, ServiceBean serviceBean);

	
}
