/*
 * Stand-in for the maker's logging component, which cannot be had here: only the calls this
 * project makes, each handed on to log4j.
 */
package com.fenrito.component.log.syslog;

import org.apache.log4j.Logger;

public class SysLog {

	public static void info(Class<?> clazz, String msg) {
		Logger.getLogger(clazz).info(msg);
	}

	public static void error(Class<?> clazz, String msg, Throwable e) {
		Logger.getLogger(clazz).error(msg, e);
	}
}
