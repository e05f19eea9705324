/*
 * Checked exception that ApiClient throws when a request fails, carrying a message and the
 * underlying cause.
 */
package com.vellatix.xsreader.app;

/**
 * ApiClient 请求失败：服务连不上、回答错误状态或回答读不懂
 */
public class AppException extends Exception {

	public AppException(String message, Throwable cause) {
		super(message, cause);
	}
}
