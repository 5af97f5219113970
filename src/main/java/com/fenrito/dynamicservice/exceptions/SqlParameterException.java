/*
 * Message-only subclass of BaseException, with no constructor that takes a cause.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * sql参数异常
 */
public class SqlParameterException extends BaseException {

	private static final long serialVersionUID = 1L;

	public SqlParameterException(String message) {
		super(message);
	}
}
