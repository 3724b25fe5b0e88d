package com.google.data;

/**
 * 短网址服务返回的错误：{"error":{"code":400,"message":"..."}}。
 */
public class Error {
	public int code;
	public String message;

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}
}
