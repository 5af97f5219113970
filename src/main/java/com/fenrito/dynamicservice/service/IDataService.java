package com.fenrito.dynamicservice.service;

import com.fenrito.dynamicservice.exceptions.ServiceManagerException;

import java.util.List;
import java.util.Map;

/**
 * 静态定义的Service接口
 */
public interface IDataService {
	/**
	 * 查询静态定义的取数数据
	 * 
	 * @param fwxh
	 *            服务序号
	 * @param pageNumber
	 *            当前页码
	 * @param pageSize
	 *            页面显示记录条数
	 * @return 静态定义的取数定义信息列表
	 * @throws ServiceManagerException
	 */
	List<Map<String, Object>> queryData(String fwxh, int pageNumber, int pageSize) throws ServiceManagerException;

	/**
	 * 保存静态定义的取数
	 * 
	 * @param data
	 *            取数数据信息
	 * @return 保存成功与否 1 成功 <=0 失败
	 * @throws ServiceManagerException
	 */
	int save(Map<String, Object> data) throws ServiceManagerException;

	/**
	 * 取消应用取数
	 * 
	 * @param xhs
	 *            静态定义的取数的XH
	 * @throws ServiceManagerException
	 */
	int delete(String[] xhs) throws ServiceManagerException;

	/**
	 * 读取取数定义
	 * 
	 * @param xh
	 *            数据XH
	 * @return 取数定义数据
	 * @throws ServiceManagerException
	 */
	Map<String, Object> readData(String xh) throws ServiceManagerException;
}
