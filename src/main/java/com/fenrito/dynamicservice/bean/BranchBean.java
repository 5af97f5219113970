/*
 * Holds one conditional branch of a SQL configuration as plain get/set properties: source strings,
 * two lists of field names, and a nested SqlConfiguration for the branch body.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

public class BranchBean {
	private String sqlSource;
	private String testSource;
	/**
	 * The getters hand back the stored lists themselves, so changes a caller makes to them show up
	 * in this bean.
	 */
	private List<String> notNullField;
	private List<String> nullField;
	private String bodySource;
	/**
	 * A SqlConfiguration holds a list of BranchBean in turn, so branches can nest inside branch
	 * bodies to any depth.
	 */
	private SqlConfiguration bodyConfiguration;

	public String getSqlSource() {
		return sqlSource;
	}

	public void setSqlSource(String sqlSource) {
		this.sqlSource = sqlSource;
	}

	public String getTestSource() {
		return testSource;
	}

	public void setTestSource(String testSource) {
		this.testSource = testSource;
	}

	public List<String> getNotNullField() {
		return notNullField;
	}

	public void setNotNullField(List<String> notNullField) {
		this.notNullField = notNullField;
	}

	public List<String> getNullField() {
		return nullField;
	}

	public void setNullField(List<String> nullField) {
		this.nullField = nullField;
	}

	public String getBodySource() {
		return bodySource;
	}

	public void setBodySource(String bodySource) {
		this.bodySource = bodySource;
	}

	public SqlConfiguration getBodyConfiguration() {
		return bodyConfiguration;
	}

	public void setBodyConfiguration(SqlConfiguration bodyConfiguration) {
		this.bodyConfiguration = bodyConfiguration;
	}
}
