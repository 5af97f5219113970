/*
 * Static in-memory cache of service definitions and their data items, loaded from the manager and
 * data services and read by the dispatcher. Every method is synchronized on the class, so reloads,
 * edits and lookups run one at a time. mapService is keyed by each ServiceBean's getXh() and
 * mapData by each DataBean's getXh(). Data items are attached to a service only at lookup, by
 * matching their getFwxh() to the service's getXh(). Each DataBean has its SQL parsed by
 * SqlParseUtil before it is stored.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.common.Constants;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.service.IDataService;
import com.fenrito.dynamicservice.service.IManagerService;
import com.fenrito.dynamicservice.service.impl.DataServiceImpl;
import com.fenrito.dynamicservice.service.impl.ManagerServiceImpl;
import com.fenrito.dynamicservice.utils.SqlParseUtil;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 数据服务缓存
 */
public class ServiceCache {

	// 动态服务缓存池
	private static Map<String, ServiceBean> mapService = new HashMap<String, ServiceBean>();
	// 动态服务数据缓存池
	private static Map<String, DataBean> mapData = new HashMap<String, DataBean>();

	public static synchronized void initServiceCache() {
		// Both maps are cleared first, so if loading fails the cache stays empty and the error is
		// rethrown as ServiceManagerException.
		mapService.clear();
		mapData.clear();
		int pageNumber = Constants.PAGE_NUMBER_ONE;
		try {
			IManagerService manager = new ManagerServiceImpl();
			// A page size of Integer.MAX_VALUE asks for all rows in one page.
			Pager page = manager.queryService(pageNumber, Integer.MAX_VALUE);
			List<ServiceBean> lstService = TransformUtil.map2ServiceBean(page.getRows());
			IDataService dataService = new DataServiceImpl();
			List<DataBean> lstData = TransformUtil.map2DataBean(dataService.queryData(null, pageNumber, Integer.MAX_VALUE));
			for (ServiceBean service : lstService) {
				// If two services share a getXh() value, the later one replaces the earlier; the
				// same holds for data items.
				mapService.put(service.getXh(), service);
			}

			SqlParseUtil parse = new SqlParseUtil();
			for (DataBean dataBean : lstData) {
				parse.parseSql(dataBean);
				mapData.put(dataBean.getXh(), dataBean);
			}
		} catch (Exception e) {
			String msg = "动态服务缓存初始化异常";
			SysLog.error(ServiceCache.class, msg, e);
			throw new ServiceManagerException("动态服务缓存初始化异常", e);
		}
	}

	/**
	 * Returns 1 if an entry was removed and 0 if the key was absent; removeData follows the same
	 * rule.
	 */
	public static synchronized int removeService(String xh) {
		ServiceBean service = mapService.remove(xh);
		if (null != service) {
			return 1;
		}
		return 0;
	}

	public static synchronized int removeData(String xh) {
		DataBean data = mapData.remove(xh);
		if (null != data) {
			return 1;
		}
		return 0;
	}

	public static synchronized int saveService(ServiceBean service) {
		// A blank key is rejected with 0 and the cache is left unchanged; otherwise an entry with
		// the same key is replaced.
		if (StringUtils.isNotBlank(service.getXh())) {
			mapService.put(service.getXh(), service);
			return 1;
		}
		return 0;
	}

	public static synchronized int saveData(DataBean dataBean) {
		if (StringUtils.isNotBlank(dataBean.getXh())) {
			// The SQL is parsed before the bean is stored, so every cached DataBean has been
			// through parseSql.
			SqlParseUtil parse = new SqlParseUtil();
			parse.parseSql(dataBean);
			mapData.put(dataBean.getXh(), dataBean);
			return 1;
		}
		return 0;
	}

	/**
	 * Scans every service for a getFwdm() equal to serviceCode; a null code yields null. On a
	 * match it rebuilds the data list from mapData and returns the cached instance itself, so
	 * fields later set on it change the cache.
	 */
	public static synchronized ServiceBean getServiceBean(String serviceCode) {
		ServiceBean curService = null;
		for (String fwxh : mapService.keySet()) {
			curService = mapService.get(fwxh);
			if (null != serviceCode && serviceCode.equals(curService.getFwdm())) {
				initDataList(curService);
				return curService;
			}
		}
		return null;
	}

	private static void initDataList(ServiceBean service) {
		List<DataBean> lstData = new ArrayList<DataBean>();
		DataBean curData = null;
		for (String xh : mapData.keySet()) {
			curData = mapData.get(xh);
			// Disabled items are included; calculateParams later skips those whose getSfyx() is
			// "N".
			if (service.getXh().equals(curData.getFwxh())) {
				lstData.add(curData);
			}
		}
		service.setDataList(lstData);
	}

}
