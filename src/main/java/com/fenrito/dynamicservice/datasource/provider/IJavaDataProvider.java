package com.fenrito.dynamicservice.datasource.provider;

import com.fenrito.dynamicservice.exceptions.ProviderException;

import java.util.Map;

/**
 * java数据源提供者接口
 *
 */
public interface IJavaDataProvider {
	/**
	 * 返回java数据源数据内容
	 * 
	 * @param params
	 *            获取数据的参数
	 * @param serviceCode
	 *            服务代码
	 * @return java数据源数据内容
	 * @throws ProviderException
	 * 
	 */
	public Object getData(Map<String, Object> params, String serviceCode) throws ProviderException;
}
