/*
 * Reads, counts and writes rows of T_PLATFORM_DTCXFW through a shared ConnectionDB, with rows
 * passed as maps keyed by column name. As in DataDAO, putInsert and putUpdate only append SQL text
 * and a parameter array to two parallel lists. The single-row methods run index 0 of those lists,
 * and the batch methods pass both lists whole to ConnectionDB.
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

import org.apache.commons.lang.StringUtils;

public class ServiceManagerDAO {
	private static final Set<String> COLUMNS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("XH", "FWDM",
			"FWMC", "SFYX", "QXKZ", "CJR", "CJSJ", "XGR", "XGSJ")));

	private final ConnectionDB db;

	private static boolean isColumn(String key) {
		return key != null && COLUMNS.contains(key.toUpperCase(Locale.ROOT));
	}

	public ServiceManagerDAO(ConnectionDB db) {
		this.db = db;
	}

	/**
	 * The fwxh argument is compared with XH here, and a blank value lists every row. Any failure,
	 * whether from paging or from the query, is rethrown as ServiceManagerException with the cause
	 * attached.
	 */
	public List<Map<String, Object>> queryService(String fwxh, int page, int pageSize)
			throws ServiceManagerException {
		Object[] params = null;
		String sql = "SELECT XH,FWDM,FWMC,SFYX,QXKZ FROM T_PLATFORM_DTCXFW";
		if (StringUtils.isNotBlank(fwxh)) {
			params = new Object[] { fwxh };
			sql += " WHERE XH = ?";
		}
		sql += " ORDER BY XH";
		try {
			String pageSql = db.getPageSql(sql, page, pageSize);
			return db.excuteQuery(pageSql, params);
		} catch (Exception e) {
			throw new ServiceManagerException("查询服务出错", e);
		}
	}

	/**
	 * Counts with the same filter as queryService but without paging, and returns the result of
	 * db.executeQuerySingle unchanged.
	 */
	public Object queryServiceCount(String fwxh) throws ServiceManagerException {
		Object[] params = null;
		String sql = "SELECT COUNT(1) COU FROM T_PLATFORM_DTCXFW";
		if (StringUtils.isNotBlank(fwxh)) {
			params = new Object[] { fwxh };
			sql += " WHERE XH = ?";
		}
		return db.executeQuerySingle(sql, params);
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
	 * Nine values in column order. Unlike DataDAO, SFYX is passed as given, without trimming, and
	 * CJSJ and XGSJ both get the same db.getCurDate() value.
	 */
	public void putInsert(Map<String, Object> service, List<String> sqlLst, List<Object[]> paramsLst) {
		Object[] params = new Object[9];
		params[0] = service.get("XH");
		params[1] = service.get("FWDM");
		params[2] = service.get("FWMC");
		params[3] = service.get("SFYX");
		params[4] = service.get("QXKZ");
		params[5] = service.get("CJR");
		Date sqlTime = db.getCurDate();
		params[6] = sqlTime;
		params[7] = service.get("XGR");
		params[8] = sqlTime;

		String sql = "insert into T_PLATFORM_DTCXFW (XH, FWDM, FWMC,SFYX , QXKZ, CJR, CJSJ, XGR, XGSJ)values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		sqlLst.add(sql);
		paramsLst.add(params);
	}

	public int update(Map<String, Object> service) throws ServiceManagerException {
		List<String> sqlLst = new ArrayList<>();
		List<Object[]> paramsLst = new ArrayList<>();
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
	 * Sets XGSJ, then each other whitelisted column with a non-blank value, in map iteration
	 * order. For {XH=3, FWMC=b, OTHER=x} this gives "UPDATE T_PLATFORM_DTCXFW SET  XGSJ = ? ,FWMC
	 * = ?  WHERE XH = ?" with params [db.getCurDate(), b, 3].
	 */
	public void putUpdate(Map<String, Object> service, List<String> sqlLst, List<Object[]> paramsLst) {

		List<Object> lstParam = new ArrayList<>();
		Date sqlTime = db.getCurDate();
		StringBuilder sb = new StringBuilder(128);
		sb.append("UPDATE T_PLATFORM_DTCXFW SET  XGSJ = ? ");
		lstParam.add(sqlTime);
		for (String key : service.keySet()) {
			// XH is skipped in the SET list because it is bound last, for the WHERE clause.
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
	 * A null or empty id array returns 0. Otherwise there is one placeholder per id with the
	 * leading comma removed, so two ids give "IN( ?, ?)".
	 */
	public int delete(String[] xhs) throws ServiceManagerException {
		if (null == xhs || xhs.length == 0)
			return 0;
		Object[] params = xhs;
		StringBuilder sb = new StringBuilder(248);
		sb.append("DELETE FROM T_PLATFORM_DTCXFW WHERE XH IN(");
		for (int i = 0; i < xhs.length; i++) {
			sb.append(", ?");
		}
		return db.executeUpdate(sb.toString().replace("IN(,", "IN(") + ")", params);
	}
}
