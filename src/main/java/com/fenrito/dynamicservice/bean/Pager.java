/*
 * Holds one page of query results: the constructor fixes the page number and size, while rows and
 * total stay null and zero until a caller fills them through the two setters.
 */
package com.fenrito.dynamicservice.bean;

import java.util.List;
import java.util.Map;

/**
 * 分页信息:页码、页长、当前页数据与总记录数
 */
public class Pager {
	private int pageNumber;
	private int pageSize;
	private List<Map<String, Object>> rows;
	private int total;

	public Pager(int pageNumber, int pageSize) {
		this.pageNumber = pageNumber;
		this.pageSize = pageSize;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getPageSize() {
		return pageSize;
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	public void setRows(List<Map<String, Object>> rows) {
		this.rows = rows;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
