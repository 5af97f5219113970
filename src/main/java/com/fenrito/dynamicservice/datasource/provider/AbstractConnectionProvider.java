/*
 * Keeps one connection provider for the whole process, created on first use by reflection from the
 * class name passed to register. getInstance throws until a class name is registered, and once the
 * instance exists, later register calls have no effect on it.
 */
package com.fenrito.dynamicservice.datasource.provider;

import com.fenrito.dynamicservice.exceptions.DataSourceException;
import com.fenrito.dynamicservice.servlet.ServletHelper;

import java.sql.Connection;

public abstract class AbstractConnectionProvider {

	private static AbstractConnectionProvider connectionProvider = null;

	private static String className;

	/**
	 * 注册实现接口的类
	 * 
	 * @param className
	 */
	public static void register(String className) {
		AbstractConnectionProvider.className = className;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AbstractConnectionProvider getInstance()throws DataSourceException {
		if (null == connectionProvider) {
			if (null == className) {
				throw new DataSourceException("数据源实现类className=" + className);
			} else {
				connectionProvider = new ServletHelper.Reflect<AbstractConnectionProvider>().getInstanct(className);
			}
		}
		return connectionProvider;
	}

	public abstract Connection getConnection(String dataSourceName);

	public void close(Connection connection) {

	}

}
