/*
 * Handles the managerservice sub-routes. The segment after managerservice picks one of: save,
 * delete or query services or their data items, a test view of a cached service, or a cache
 * reload. Request parameters are copied into maps for ManagerServiceImpl and DataServiceImpl.
 * Results are a map with a data or errorMsg key, a Pager, or a ServiceBean, and the dispatcher
 * writes them as JSON. An unknown route returns null, and the dispatcher then shows the manager
 * page.
 */
package com.fenrito.dynamicservice.servlet;

import com.fenrito.dynamicservice.bean.Pager;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.service.IDataService;
import com.fenrito.dynamicservice.service.IManagerService;
import com.fenrito.dynamicservice.service.impl.DataServiceImpl;
import com.fenrito.dynamicservice.service.impl.ManagerServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务管理处理器
 */
public class ServiceManagerHelper {
	/**
	 * Status values from save: 1 is success and 2 is a duplicate code; any other value is reported
	 * as a generic failure.
	 */
	private static final int SECCESS = 1;
	private static final int CODE_REPEAT = 2;


	/**
	 * Route names are compared case-sensitively, e.g. /ctx/managerservice/queryservice selects
	 * queryService.
	 */
	protected Object doPost(HttpServletRequest request) {
		String actionType = ServletHelper.getManagerServiceRoute(request);
		if ("saveservice".equals(actionType)) {
			return saveService(request);
		} else if ("deleteservice".equals(actionType)) {
			return deleteService(request);
		} else if ("queryservice".equals(actionType)) {
			return queryService(request);
		} else if ("savedata".equals(actionType)) {
			return saveData(request);
		} else if ("deletedata".equals(actionType)) {
			return deleteData(request);
		} else if ("querydata".equals(actionType)) {
			return queryData(request);
		}else if("readTestService".equals(actionType)){
			return testService(request);
		}else if("reload".equals(actionType)){
			// Rebuilds ServiceCache and answers with data set to "ok".
			ServiceCache.initServiceCache();
			Map<String, String> resp = new HashMap<String, String>();
			resp.put("data", "ok");
			return resp;
		}
		return null;
	}



	//动态服务相关管理功能---------------------------------------------------------------------------------------------------


	private Map<String, Object> saveService(HttpServletRequest request) {
		IManagerService managerService = new ManagerServiceImpl();
		Map<String, Object> service = new HashMap<String, Object>();
		// A missing request parameter is stored as a null value, so the map always holds all five
		// keys.
		addParameter(service, request, "XH");
		addParameter(service, request, "FWDM");
		addParameter(service, request, "FWMC");
		addParameter(service, request, "SFYX");
		addParameter(service, request, "QXKZ");
		// On success the submitted map itself is returned under data.
		int stauts = managerService.save(service);
		if (stauts == SECCESS) {
			Map<String, Object> resp = new HashMap<String, Object>();
			resp.put("data", service);
			return resp;
		} else if (stauts == CODE_REPEAT) {
			return getPut("errorMsg", "服务代码重复");
		} else {
			return getPut("errorMsg", "操作失败");
		}

	}

	private void addParameter(Map<String, Object> service, HttpServletRequest request, String key) {
		String value = request.getParameter(key);
		service.put(key, value);
	}

	private Object deleteService(HttpServletRequest request) {
		IManagerService service = new ManagerServiceImpl();
		String xhs = request.getParameter("xhs");
		// xhs is a comma-separated list of keys, e.g. "a,b" passes two keys; the count in the
		// message is whatever delete reports.
		String[] xhArray = xhs.split(",");
		int count = service.delete(xhArray);
		return getPut("data", "成功删除" + count + "个服务信息");
	}

	private Pager queryService(HttpServletRequest request) {
		IManagerService service = new ManagerServiceImpl();
		Pager page = ServletHelper.getPage(request);
		// The page number and size come from the request, or from the Constants defaults when
		// absent.
		return service.queryService(page.getPageNumber(), page.getPageSize());
	}

	private Object testService(HttpServletRequest request){
		String serviceCode=request.getParameter("FWDM");
		ServiceBean serviceBean = ServiceCache.getServiceBean(serviceCode);
		if (null == serviceBean) {
			return getPut("errorMsg", "不存在此服务");
		}
		String rootPath=ServletHelper.getRootPath(request);
		// E.g. root /ctx/ and code abc give /ctx/dynamicquery/abc, a URI the dispatcher's query
		// branch accepts.
		serviceBean.setServiceUrl(rootPath+"dynamicquery"+"/"+serviceCode);
		ServletHelper.calculateParams(serviceBean);
		// The returned object is the cached bean itself, now carrying the serviceUrl and params
		// set above.
		return serviceBean;
	}

	//动态服务数据相关管理功能-------------------------------------------------------------------------------------------

	private Map<String, Object> saveData(HttpServletRequest request) {
		IDataService dataService = new DataServiceImpl();
		Map<String, Object> data = new HashMap<String, Object>();
		// Missing parameters become null entries, as in saveService.
		addParameter(data, request, "XH");
		addParameter(data, request, "FWXH");
		addParameter(data, request, "DM");
		addParameter(data, request, "MC");
		addParameter(data, request, "SFYX");
		addParameter(data, request, "SJLX");
		addParameter(data, request, "SJZY");
		addParameter(data, request, "CS");
		addParameter(data, request, "SJYMC");
		addParameter(data, request, "SFFY");
		int stauts = dataService.save(data);
		if (stauts == SECCESS) {
			Map<String, Object> resp = new HashMap<String, Object>();
			resp.put("data", data);
			return resp;
		} else if (stauts == CODE_REPEAT) {
			return getPut("errorMsg", "数据代码重复");
		} else {
			return getPut("errorMsg", "操作失败");
		}

	}

	private Object deleteData(HttpServletRequest request) {
		IDataService service = new DataServiceImpl();
		String xhs = request.getParameter("xhs");
		String[] xhArray = xhs.split(",");
		int count = service.delete(xhArray);
		// The count comes from the data service's delete of the comma-separated keys.
		return getPut("data", "成功删除" + count + "个服务信息");
	}

	private Pager queryData(HttpServletRequest request) {
		IDataService dataService = new DataServiceImpl();
		Pager page = ServletHelper.getPage(request);
		// FWXH limits the query to one service's data items; it is null when the parameter is
		// absent.
		String fwxh = request.getParameter("FWXH"); //服务序号
		List<Map<String, Object>> lst = dataService.queryData(fwxh, page.getPageNumber(), page.getPageSize());
		// Unlike queryService, this fills the request-built Pager with the returned rows.
		page.setRows(lst);
		return page;
	}


	/**
	 * Wraps a single message in a one-entry map so it is written as JSON like the other results.
	 */
	private Map<String, Object> getPut(String key, String result) {
		Map<String, Object> resp = new HashMap<String, Object>();
		resp.put(key, result);
		return resp;
	}




}
