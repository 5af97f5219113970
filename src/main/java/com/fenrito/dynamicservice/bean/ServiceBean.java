/*
 * Holds one row of T_PLATFORM_DTCXFW with the five columns ServiceManagerDAO.queryService selects,
 * plus its list of DataBean rows, a URL string and a list of strings.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

public class ServiceBean {
	private String xh;
	private String fwdm;
	private String fwmc;
	private String sfyx;
	private String qxkz;

	/**
	 * Exposed through getDataList and setDataList, so bean tools see this list as the property
	 * dataList, not datas.
	 */
	private List<DataBean> datas;
	private String serviceUrl;
	private List<String> params;

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getFwdm() {
		return fwdm;
	}

	public void setFwdm(String fwdm) {
		this.fwdm = fwdm;
	}

	public String getFwmc() {
		return fwmc;
	}

	public void setFwmc(String fwmc) {
		this.fwmc = fwmc;
	}

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getQxkz() {
		return qxkz;
	}

	public void setQxkz(String qxkz) {
		this.qxkz = qxkz;
	}

	public List<DataBean> getDataList() {
		return datas;
	}

	public void setDataList(List<DataBean> datas) {
		this.datas = datas;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	public List<String> getParams() {
		return params;
	}

	public void setParams(List<String> params) {
		this.params = params;
	}
}
