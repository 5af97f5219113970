/*
 * Carries one row of T_PLATFORM_DTCXFW_SJX as string properties, together with a SqlConfiguration
 * and a list of strings; it has no behaviour beyond getters and setters.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

/**
 * 数据对应类
 * 
 */
public class DataBean {
	/**
	 * The ten string fields mirror, in lower case, the ten columns DataDAO selects (XH, FWXH, DM,
	 * MC, SFYX, SJLX, SJZY, CS, SJYMC, SFFY), so each column has a field of the same name.
	 */
	private String xh;
	private String fwxh;
	private String dm;
	private String mc;
	private String sfyx;
	private String sjlx;
	private String sjzy;
	private String cs;
	private String sjymc;
	private String sffy;

	/**
	 * Unlike the fields above, these two have no matching column in the table DataDAO reads and
	 * writes.
	 */
	private SqlConfiguration sqlConf;
	private List<String> lstParams;

	public String getFwxh() {
		return fwxh;
	}

	public void setFwxh(String fwxh) {
		this.fwxh = fwxh;
	}

	public String getCs() {
		return cs;
	}

	public void setCs(String cs) {
		this.cs = cs;
	}

	public String getSjymc() {
		return sjymc;
	}

	public void setSjymc(String sjymc) {
		this.sjymc = sjymc;
	}

	public String getSffy() {
		return sffy;
	}

	public void setSffy(String sffy) {
		this.sffy = sffy;
	}

	public String getXh() {
		return xh;
	}

	public void setXh(String xh) {
		this.xh = xh;
	}

	public String getDm() {
		return dm;
	}

	public void setDm(String dm) {
		this.dm = dm;
	}

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getSfyx() {
		return sfyx;
	}

	public void setSfyx(String sfyx) {
		this.sfyx = sfyx;
	}

	public String getSjlx() {
		return sjlx;
	}

	public void setSjlx(String sjlx) {
		this.sjlx = sjlx;
	}

	public String getSjzy() {
		return sjzy;
	}

	public void setSjzy(String sjzy) {
		this.sjzy = sjzy;
	}

	public SqlConfiguration getSqlConf() {
		return sqlConf;
	}

	public void setSqlConf(SqlConfiguration sqlConf) {
		this.sqlConf = sqlConf;
	}

	public List<String> getLstParams() {
		return lstParams;
	}

	public void setLstParams(List<String> lstParams) {
		this.lstParams = lstParams;
	}
}
