package com.fenrito.dynamicservice.service;

import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;

import java.util.Map;

/**
 * 服务接口定义
 * 
 */
public interface IManagerService {
	/**
	 * 查询服务
	 * 
	 * @param pageNumber
	 *            当前页码
	 * @param pageSize
	 *            页面显示记录条数
	 * @return 服务信息
	 */
	Pager queryService(int pageNumber, int pageSize) throws ServiceManagerException;

	/**
	 * 保存服务
	 * 
	 * @param service
	 *            服务数据信息
	 * @return 保存成功与否 1 成功 <=0 失败
	 */
	int save(Map<String, Object> service) throws ServiceManagerException;

	/**
	 * 读取服务定义
	 * 
	 * @param fwxh
	 *            服务XH
	 * @return 服务所有定义信息
	 * @throws ServiceManagerException
	 */
	Map<String, Object> read(String fwxh) throws ServiceManagerException;

	/**
	 * 取消应用服务
	 * 
	 * @param xhs
	 *            服务的XH
	 * @throws ServiceManagerException
	 */
	int delete(String[] xhs) throws ServiceManagerException;
}
