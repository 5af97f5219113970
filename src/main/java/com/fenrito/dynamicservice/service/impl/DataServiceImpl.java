/*
 * Manages data-fetch definitions. Queries, reads and deletes go straight to DataDAO, which shares
 * this class's ConnectionDB. save has the DAO build the SQL statements, runs them in a single
 * executeUpdate call and then copies the result into ServiceCache. Each write touches the cache
 * only after the database call returns without throwing.
 */
package com.fenrito.dynamicservice.service.impl;

import com.fenrito.component.log.syslog.SysLog;
import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.dao.DataDAO;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.service.IDataService;
import com.fenrito.dynamicservice.servlet.ServiceCache;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class DataServiceImpl implements IDataService {

	private final ConnectionDB db = new ConnectionDB(null);
	
	private DataDAO dataDao = new DataDAO(db);
	
	public List<Map<String, Object>> queryData(String fwxh, int page,
			int pageSize) throws ServiceManagerException {
		return dataDao.queryData(fwxh, page, pageSize);
	}

	public Map<String, Object> readData(String xh)
			throws ServiceManagerException {
		
		return dataDao.readData(xh);
	}

	public int save(Map<String, Object> data) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<String>();
		List<Object[]> paramsLst = new ArrayList<Object[]>();
		String xh = TransformUtil.toString(data.get("XH"));
		// A non-empty XH means an update. Otherwise a new key is made from a random UUID with its
		// hyphens removed, giving 32 hex characters, and the creator is set. Both values are
		// written into the caller's map, so the cached bean carries them.
		if (StringUtils.isNotEmpty(xh)) {
			dataDao.putUpdate(data, sqlLst, paramsLst);
		} else {
			UUID uuid = UUID.randomUUID();
			data.put("XH", uuid.toString().replace("-", ""));
			data.put("CJR", "SuperAdmin");
			dataDao.putInsert(data, sqlLst, paramsLst);
		}
		try {
			int count = db.executeUpdate(sqlLst, paramsLst);
			DataBean dataBean =TransformUtil.map2DataBean(data);
			ServiceCache.saveData(dataBean);
			return count;
		} catch (Exception e) {
			String msg="保存数据信息失败："+data;
			SysLog.error(getClass(), msg, e);
			throw new ServiceManagerException("保存数据信息失败" + data.toString(), e);
		}
	}

	public int delete(String[] xhs) throws ServiceManagerException {
		int count= dataDao.delete(xhs);
		// The cache entry is removed for every XH given, whatever row count the DAO reports.
		for(String xh:xhs){
			ServiceCache.removeData(xh);
		}
		return count;
	}


}
