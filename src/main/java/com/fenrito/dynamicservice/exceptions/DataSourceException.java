/*
 * Thrown, for example by PropertiesConnectionProvider, when data-source settings are missing or a
 * connection fails; it only forwards to BaseException.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * 数据源异常
 */
public class DataSourceException extends BaseException {

	private static final long serialVersionUID = 1L;

	public DataSourceException(String message) {
		super(message);
	}

	public DataSourceException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataSourceException(Throwable cause) {
		super(cause);
	}
}
