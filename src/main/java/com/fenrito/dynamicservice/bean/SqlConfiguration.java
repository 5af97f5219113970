/*
 * Pairs a main SQL string with its list of BranchBean branches; a branch body is again a
 * SqlConfiguration, so the two classes form a tree.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;

/**
 * SQL 配置信息,包括主sql与判断条件分支.
 */
public class SqlConfiguration {
	private String mainSql;
	private List<BranchBean> lstBranch;
	
	public String getMainSql() {
		return mainSql;
	}
	public void setMainSql(String mainSql) {
		this.mainSql = mainSql;
	}
	public List<BranchBean> getLstBranch() {
		return lstBranch;
	}
	public void setLstBranch(List<BranchBean> lstBranch) {
		this.lstBranch = lstBranch;
	}
	
}
