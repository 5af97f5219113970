/*
 * Builds a service's response from its data definitions. Each definition whose sfyx is "Y" is
 * sent, according to its sjlx, to the SQL, Java or constant IData implementation, and the results
 * are stored under the definition's dm.
 */
package com.fenrito.dynamicservice.service.impl;

import com.fenrito.dynamicservice.bean.DataBean;
import com.fenrito.dynamicservice.bean.ServiceBean;
import com.fenrito.dynamicservice.datasource.data.IData;
import com.fenrito.dynamicservice.datasource.data.impl.ConstantDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.JavaDataImpl;
import com.fenrito.dynamicservice.datasource.data.impl.SqlDataImpl;
import com.fenrito.dynamicservice.service.IQueryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 取数服务实现
 * 
 */
public class QueryServiceImpl implements IQueryService {

	public QueryServiceImpl() {
		super();
	}

	public Map<String, Object> getServiceData(Map<String, Object> params, ServiceBean serviceBean) {

		Map<String, Object> dataMap = new HashMap<String, Object>();

		List<DataBean> lst = serviceBean.getDataList();
		for (DataBean dataBean : lst) {
			// Definitions with any other sfyx, including null, are skipped. If two definitions
			// share a dm, only the later result is kept.
			if ("Y".equals(dataBean.getSfyx())) {
				dataMap.put(dataBean.getDm(), this.getData(params, dataBean));
			}
		}
		return dataMap;
	}

	/**
	 * 获取取数数据
	 * 
	 * @param params
	 *            客户端请求参数
	 * @param dataBean
	 *            取数定义
	 * @return 取数数据
	 */
	private Object getData(Map<String, Object> params, DataBean dataBean) {
		IData data = null;
		if ("sql".equals(dataBean.getSjlx())) {
			data = new SqlDataImpl();
		} else if ("java".equals(dataBean.getSjlx())) {
			data = new JavaDataImpl();
		} else if ("constant".equals(dataBean.getSjlx())) {
			data = new ConstantDataImpl();
		}else {
			// An unknown sjlx does not throw: this message string becomes the value of that entry.
			return "数据类型(sjlx) 无效";
		}

		return data.getData(params, dataBean);

	}

}
