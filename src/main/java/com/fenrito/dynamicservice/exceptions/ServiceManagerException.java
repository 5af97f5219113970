/*
 * Subclass of BaseException whose only constructor needs both a message and a cause.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * 服务管理异常
 */
public class ServiceManagerException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ServiceManagerException(String message, Throwable cause) {
		super(message, cause);
	}
}
