/*
 * Turns a data-source name into a JDBC connection, using settings read once, in the constructor,
 * from a properties resource on the class path. A missing resource or a read failure there
 * surfaces as an unchecked DataSourceException. Each getConnection call opens a new connection
 * through DriverManager.
 */
package com.fenrito.dynamicservice.datasource.provider.impl;

import com.fenrito.dynamicservice.datasource.provider.AbstractConnectionProvider;
import com.fenrito.dynamicservice.exceptions.DataSourceException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 按数据源名称从类路径下datasource.properties读取JDBC配置并获取连接
 */
public class PropertiesConnectionProvider extends AbstractConnectionProvider {

	private static final String CONFIG_FILE = "datasource.properties";

	private final Properties config = new Properties();

	public PropertiesConnectionProvider() {
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(CONFIG_FILE)) {
			if (null == in) {
				throw new DataSourceException("缺少数据源配置文件 " + CONFIG_FILE);
			}
			config.load(in);
		} catch (IOException e) {
			throw new DataSourceException("读取数据源配置文件出错 " + CONFIG_FILE, e);
		}
	}

	@Override
	public Connection getConnection(String dataSourceName) {
		// Only the url key is required. For the name "jdbc/default" the keys read are
		// "jdbc/default.url", "jdbc/default.user" and "jdbc/default.password", and an absent user
		// or password is passed on as null.
		String url = config.getProperty(dataSourceName + ".url");
		if (null == url) {
			throw new DataSourceException("未配置数据源:" + dataSourceName);
		}
		try {
			return DriverManager.getConnection(url, config.getProperty(dataSourceName + ".user"),
					config.getProperty(dataSourceName + ".password"));
		} catch (SQLException e) {
			throw new DataSourceException("获取数据源连接出错:" + dataSourceName, e);
		}
	}
}
