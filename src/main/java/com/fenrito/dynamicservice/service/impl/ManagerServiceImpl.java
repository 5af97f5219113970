/*
 * Manages service definitions stored through ServiceManagerDAO and copied into ServiceCache.
 * queryService combines one page of rows and a total count into a Pager. read fetches one service
 * by XH. save checks the service code against the cache before writing, so each code maps to one
 * XH. delete removes the rows first and then the cache entries.
 */
package com.fenrito.dynamicservice.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.common.Constants;
import com.fenrito.dynamicservice.dao.ServiceManagerDAO;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.service.IManagerService;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 服务管理器接口实现类
 * 
 */
public class ManagerServiceImpl implements IManagerService {

	private final ConnectionDB db = new ConnectionDB(null);
	
	private ServiceManagerDAO managerDAO = new ServiceManagerDAO(db);

	/**
	 * 分页查询
	 * 
	 * @param pageNumber
	 * @param pageSize
	 * @return
	 * @throws ServiceManagerException
	 */
	public Pager queryService(int pageNumber, int pageSize)
			throws ServiceManagerException {
		List<Map<String, Object>> lst = managerDAO.queryService(null, pageNumber,
				pageSize);
		Object total = managerDAO.queryServiceCount(null);
		// The count arrives as Object: Long and Integer values are narrowed directly, and any
		// other type is parsed from its text.
		int intValue = 0;
		if (total instanceof Long) {
			intValue = ((Long) total).intValue();
		} else if (total instanceof Integer) {
			intValue = ((Integer) total).intValue();
		} else {
			intValue = Integer.parseInt(total.toString());
		}
		Pager page = new Pager(pageNumber, pageSize);
		page.setRows(lst);
		page.setTotal(intValue);
		return page;
	}

	/**
	 * 保存服务
	 */
	public int save(Map<String, Object> service) throws ServiceManagerException {
		// The modifier is written into the caller's map on every save, even one later rejected
		// with 2.
		service.put("XGR", "SuperAdmin");
		String xh = TransformUtil.toString(service.get("XH"));
		String serviceCode=TransformUtil.toString(service.get("FWDM"));
		ServiceBean serviceBean = ServiceCache.getServiceBean(serviceCode);
		List<String> sqlLst = new ArrayList<String>();
		List<Object[]> paramsLst = new ArrayList<Object[]>();
		// A return of 2 marks a service-code clash and runs no SQL. On update, it means the cached
		// service with this FWDM has a different XH. On insert, it means any cached service
		// already uses this FWDM.
		if (StringUtils.isNotBlank(xh)) // 更新
		{
			if(null!=serviceBean&&!xh.equals(serviceBean.getXh())){
				return 2;
			}
			managerDAO.putUpdate(service, sqlLst, paramsLst);
		} else {

			if(null!=serviceBean){
				return 2;
			}
			UUID uuid = UUID.randomUUID();
			service.put("XH", uuid.toString().replace("-", ""));
			service.put("CJR", "SuperAdmin");
			managerDAO.putInsert(service, sqlLst, paramsLst);
		}
		try {
			int count = db.executeUpdate(sqlLst, paramsLst);
			 // The cached bean is rebuilt from the saved map, which on insert now holds the
			 // generated XH.
			 serviceBean = TransformUtil.map2ServiceBean(service);
			ServiceCache.saveService(serviceBean);
			return count;
		} catch (Exception e) {
			String msg="保存服务信息失败："+ service.toString();
			SysLog.error(getClass(), msg, e);
			throw new ServiceManagerException("保存服务信息失败"
					+ service.toString(), e);
		}
	}

	public Map<String, Object> read(String fwxh) throws ServiceManagerException {
		// Reuses the paged query filtered by fwxh, with page Constants.PAGE_NUMBER_ONE and size 1.
		// If nothing matches, null is returned.
		List<Map<String, Object>> lst = managerDAO.queryService(fwxh, Constants.PAGE_NUMBER_ONE, 1);
		if (CollectionUtils.isNotEmpty(lst)) {
			return lst.get(0);
		}
		return null;
	}

	public int delete(String[] xhs) throws ServiceManagerException {
		int count= managerDAO.delete(xhs);
		for(String xh:xhs){
			ServiceCache.removeService(xh);
		}
		return count;
	}


}
