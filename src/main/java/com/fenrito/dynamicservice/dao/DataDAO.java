/*
 * Reads and writes rows of T_PLATFORM_DTCXFW_SJX through a shared ConnectionDB, with each row
 * passed as a map keyed by column name. The put methods only build SQL text and a matching
 * parameter array and append them to two parallel lists. The single-row insert and update run
 * entry 0 of those lists, while the batch versions hand both whole lists to ConnectionDB in one
 * call. Queries sort by XH and page through db.getPageSql.
 */
package com.fenrito.dynamicservice.dao;

import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.exceptions.ServiceManagerException;
import com.fenrito.dynamicservice.utils.TransformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

public class DataDAO {
	/**
	 * Column names putUpdate accepts as map keys; a key is matched after upper-casing with
	 * Locale.ROOT, so "mc" passes too, and any other key is left out of the SQL text.
	 */
	private static final Set<String> COLUMNS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("XH", "FWXH",
			"DM", "MC", "SFYX", "SJLX", "SJZY", "CS", "SJYMC", "SFFY", "CJR", "CJSJ", "XGR", "XGSJ")));

	private final ConnectionDB db;

	private static boolean isColumn(String key) {
		return key != null && COLUMNS.contains(key.toUpperCase(Locale.ROOT));
	}

	public DataDAO(ConnectionDB db) {
		this.db = db;
	}

	/**
	 * A blank fwxh leaves params null and drops the WHERE clause, so every row is listed; ORDER BY
	 * XH goes in before paging so each page is cut from the same order.
	 */
	public List<Map<String, Object>> queryData(String fwxh, int page, int pageSize) throws ServiceManagerException {
		Object[] params = null;
		String sql = "SELECT XH,FWXH,DM,MC,SFYX,SJLX,SJZY,CS,SJYMC,SFFY FROM T_PLATFORM_DTCXFW_SJX ";
		if (StringUtils.isNotBlank(fwxh)) {
			params = new Object[] { fwxh };
			sql += " WHERE FWXH = ?";
		}
		sql += " ORDER BY XH";
		return db.excuteQuery(db.getPageSql(sql, page, pageSize), params);
	}
	
	public Map<String, Object> readData(String xh) throws ServiceManagerException {
		Object[] params = new Object[1];
		String sql = "SELECT XH,FWXH,DM,MC,SFYX,SJLX,SJZY,CS,SJYMC,SFFY FROM T_PLATFORM_DTCXFW_SJX WHERE XH = ?";
		params[0] = xh;
		List<Map<String, Object>> lst = db.excuteQuery(sql, params);
		if (CollectionUtils.isNotEmpty(lst))
			return lst.get(0);
		return null;
	}

	public int insert(Map<String, Object> service) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<>();
		List<Object[]> paramsLst = new ArrayList<>();
		putInsert(service, sqlLst, paramsLst);
		return db.executeUpdate(sqlLst.get(0), paramsLst.get(0));
	}

	public int batchInsert(List<Map<String, Object>> serviceLst) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<>();
		List<Object[]> paramsLst = new ArrayList<>();
		for (Map<String, Object> service : serviceLst) {
			putInsert(service, sqlLst, paramsLst);
		}
		return db.executeUpdate(sqlLst, paramsLst);
	}

	/**
	 * Builds a 14-value insert whose parameter order follows the column list. SFYX must be present
	 * and non-null, since toString is called on it, and it is trimmed, so "Y " is stored as "Y".
	 */
	public void putInsert(Map<String, Object> service, List<String> sqlLst, List<Object[]> paramsLst) {
		Object[] params = new Object[14];
		params[0] = service.get("XH");
		params[1] = service.get("FWXH");
		params[2] = service.get("DM");
		params[3] = service.get("MC");
		params[4] = service.get("SFYX").toString().trim();
		params[5] = service.get("SJLX");
		params[6] = service.get("SJZY");
		params[7] = service.get("CS");
		params[8] = service.get("SJYMC");
		params[9] = service.get("SFFY");
		params[10] = service.get("CJR");
		// One timestamp fills both CJSJ and XGSJ, so the two columns start out equal.
		Date sqlTime = db.getCurDate();
		params[11] = sqlTime;
		params[12] = service.get("XGR");
		params[13] = sqlTime;

		String sql = "insert into T_PLATFORM_DTCXFW_SJX (XH,FWXH,DM,MC,SFYX,SJLX,SJZY,CS,SJYMC,SFFY,CJR,CJSJ,XGR,"
				+ "XGSJ)values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		sqlLst.add(sql);
		paramsLst.add(params);
	}

	public int update(Map<String, Object> service) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<>();
		List<Object[]> paramsLst = new ArrayList<>(10);
		putUpdate(service, sqlLst, paramsLst);
		return db.executeUpdate(sqlLst.get(0), paramsLst.get(0));
	}

	public int batchUpdate(List<Map<String, Object>> serviceLst) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<>();
		List<Object[]> paramsLst = new ArrayList<>();
		for (Map<String, Object> service : serviceLst) {
			putUpdate(service, sqlLst, paramsLst);
		}
		return db.executeUpdate(sqlLst, paramsLst);
	}

	/**
	 * Always sets XGSJ, then adds one "key = ?" for each other listed column whose TransformUtil
	 * text is not blank, in map iteration order, and appends its parameter in the same step so
	 * placeholders and values line up. For {XH=7, MC=a, FOO=x} the SQL is "UPDATE
	 * T_PLATFORM_DTCXFW_SJX SET  XGSJ = ? ,MC = ?  WHERE XH = ?" with params [db.getCurDate(), a,
	 * 7].
	 */
	public void putUpdate(Map<String, Object> service, List<String> sqlLst, List<Object[]> paramsLst) {

		List<Object> lstParam = new ArrayList<>();
		Date sqlTime = db.getCurDate();
		StringBuilder sb = new StringBuilder(128);
		sb.append("UPDATE T_PLATFORM_DTCXFW_SJX SET  XGSJ = ? ");
		lstParam.add(sqlTime);
		for (String key : service.keySet()) {
			if ("XH".equals(key))
				continue;
			if (!isColumn(key))
				continue;
			String value = TransformUtil.toString(service.get(key));
			if (StringUtils.isBlank(value))
				continue;
			sb.append(',').append(key).append(" = ? ");
			lstParam.add(service.get(key));
		}
		sb.append(" WHERE XH = ?");
		Object xh = service.get("XH");
		lstParam.add(xh);
		paramsLst.add(lstParam.toArray());
		sqlLst.add(sb.toString());
	}

	/**
	 * A null or empty array returns 0 without touching the database. Otherwise one "?" goes in per
	 * id, and replace strips the leading comma the loop leaves, so three ids give "IN( ?, ?, ?)".
	 */
	public int delete(String[] xhs) throws ServiceManagerException {
		if (null == xhs || xhs.length == 0)
			return 0;
		Object[] params = xhs;
		StringBuilder sb = new StringBuilder(248);
		sb.append("DELETE FROM T_PLATFORM_DTCXFW_SJX WHERE XH IN(");
		for (int i = 0; i < xhs.length; i++) {
			sb.append(", ?");
		}
		return db.executeUpdate(sb.toString().replace("IN(,", "IN(") + ")", params);
	}
}
