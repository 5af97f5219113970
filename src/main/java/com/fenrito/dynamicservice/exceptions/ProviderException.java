/*
 * Message-only subclass of BaseException; it cannot carry a cause.
 */
package com.fenrito.dynamicservice.exceptions;

/**
 * java数据源提供者异常
 */
public class ProviderException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ProviderException(String message) {
		super(message);
	}
}
