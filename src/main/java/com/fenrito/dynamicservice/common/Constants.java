/*
 * Collects the string keys, flag values, data type names, paging defaults and database names
 * shared across the service code.
 */
package com.fenrito.dynamicservice.common;

/**
 * Every member is a static final constant set from a literal, so the compiler copies its value
 * into calling classes, and editing one means recompiling those callers.
 */
public class Constants {
	public static final String QUERY_SERVICE = "dynamicquery";// 动态查询接口name
	public static final String MANAGER_SERVICE = "managerservice";// 服务管理接口name
	public static final String RELOAD_SERVICE = "reloadservice"; // 刷新服务缓存接口name

	public static final String LOGIN_FLAG = "loginFlag"; // 是否需要登录标识
	public static final String SERVICE_CACHE = "serviceCache"; // 服务缓存map

	public static final String STATE_Y = "Y";
	public static final String STATE_N = "N";

	public static final String RES_KEY = "data"; // 默认返回数据的key
	public static final String RES_ERR = "errorMsg"; // 默认返回错误信息的key；

	public static final String DEFAULT_DATA_SOURCE = "jdbc/default";

	public static final String DATA_TYPE_SQL = "sql";
	public static final String DATA_TYPE_JAVA = "java";
	public static final String DATA_TYPE_CONSTANT = "constant";

	public static final String PAGE_NUMBER = "pageNumber"; // 页码
	public static final String PAGE_SIZE = "pageSize"; // 页长

	public static final int PAGE_NUMBER_ONE = 1; // 默认页码
	public static final int PAGE_SIZE_TEN = 10; // 默认页长

	// DatabaseName
	public static final class DatabaseName {
		/**
		 * The names keep their exact case and spaces, such as "Microsoft SQL Server", so the
		 * spelling matters wherever they are compared.
		 */
		public static final String ORACLE = "Oracle";
		public static final String MYSQL = "MySQL";
		public static final String SQLSERVER = "Microsoft SQL Server";
	}
}
