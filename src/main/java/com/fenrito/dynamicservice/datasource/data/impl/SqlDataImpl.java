/*
 * Builds SQL from the bean's sqlConf through SqlParseUtil, turns each ${name} marker into a ?
 * bound to the matching request parameter, optionally wraps it for paging when sffy is "Y", and
 * returns the rows as column-label maps from the data source named by sjymc.
 */
package com.fenrito.dynamicservice.datasource.data.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.common.Constants;
import com.fenrito.dynamicservice.datasource.ConnectionDB;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.exceptions.SqlParameterException;
import com.fenrito.dynamicservice.utils.SqlParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class SqlDataImpl implements IData {

	/**
	 * Group 1 is the name of word characters between the braces; an empty ${} also matches and is
	 * rejected in getBindSql.
	 */
	private static final String PARAM_REGEX = "\\$\\{(\\w*)\\}";
	
	@SuppressWarnings("unchecked")
	@Override
	public Object getData(Map<String, Object> objParams, DataBean dataBean) throws SqlParameterException {
		
		// Non-String values are dropped here, so they can neither fill a marker nor set paging.
		Map<String,String> params = new HashMap<>();
		for(Map.Entry<String, Object> entry : objParams.entrySet()){
			Object value = entry.getValue();
			if(value instanceof String){
				params.put(entry.getKey(), value.toString());
			}
		}
		ConnectionDB db = new ConnectionDB(dataBean.getSjymc());
		
		SqlParseUtil sqlParse = new SqlParseUtil();
		String markSql = sqlParse.getSql(params, dataBean.getSqlConf());
		
		List<Object> dbParams = new ArrayList<Object>(5);
		// dbParams is filled in marker order, which matches the order of the ? placeholders.
		String bindSql = getBindSql(params, markSql, dbParams);
		// 判断是否分页
		if ("Y".equals(dataBean.getSffy())) {
			// 分页操作
			bindSql = db.getPageSql(bindSql, getIntValue(params, "pageNumber", Constants.PAGE_NUMBER_ONE), getIntValue(params, "pageSize", Constants.PAGE_SIZE_TEN));
		}
		return db.excuteQuery(bindSql, dbParams.toArray());
	}

	/**
	 * A present but non-numeric value makes parseInt throw NumberFormatException.
	 */
	private int getIntValue(Map<String, String> params, String key, int defaultValue) {
		if (null == params.get(key)) {
            return defaultValue;
        }
        return Integer.parseInt(params.get(key));
	}

	private String getBindSql(Map<String, String> params ,String markSql, List<Object> dbParams) throws SqlParameterException {
		String bindSql = markSql;
        Pattern pattern = Pattern.compile(PARAM_REGEX);
        Matcher matcher = pattern.matcher(markSql);
        String paramMark;
        String paramField;
        while (matcher.find()) {
            paramMark = matcher.group(0);
            paramField = matcher.group(1);
            if (StringUtils.isBlank(paramField)) {
                throw new SqlParameterException("语法解析出错，请查看" + paramMark);
            }
            if (null == params.get(paramField)) {
                throw new SqlParameterException("缺少必要的参数:" + paramField);
            }
            dbParams.add(params.get(paramField));
            // replace swaps every copy of this marker, but the matcher keeps scanning the
            // unchanged markSql, so "a=${id} or b=${id}" becomes "a=? or b=?" with id added twice.
            bindSql = bindSql.replace(paramMark, "?");
        }
        return bindSql;
	}

}
