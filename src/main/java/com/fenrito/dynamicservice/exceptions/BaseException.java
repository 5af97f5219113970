/*
 * Root of the project's exceptions; its three constructors hand message and cause unchanged to
 * RuntimeException, and subclasses reuse them.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * 动态服务异常基类,不需要声明抛出
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public BaseException(String message) {
		super(message);
	}

	public BaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public BaseException(Throwable cause) {
		super(cause);
	}
}
