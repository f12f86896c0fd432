/*
 * Four HTTP methods, each printing its upper-case name through toString.
 */
package com.fpt.ivs.akaAT.common.enums;

public enum HTTPMethodEnum {
	GET("GET"), POST("POST"), PUT("PUT"), DELETE("DELETE");

	private String text;

	private HTTPMethodEnum(String text) {
		this.text = text;
	}

	/**
	 * Matches case-insensitively, so "post" gives POST; any other text, including null, gives
	 * null.
	 */
	public static HTTPMethodEnum getValue(String text) {

		if ("GET".equalsIgnoreCase(text)) {
			return GET;
		}
		if ("POST".equalsIgnoreCase(text)) {
			return POST;
		}
		if ("PUT".equalsIgnoreCase(text)) {
			return PUT;
		}
		if ("DELETE".equalsIgnoreCase(text)) {
			return DELETE;
		}
		return null;

	}

	@Override
	public String toString() {
		return this.text;
	}

}
