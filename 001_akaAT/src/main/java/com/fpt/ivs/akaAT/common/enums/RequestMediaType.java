/*
 * Three request body formats, each printing its upper-case name through toString.
 */
package com.fpt.ivs.akaAT.common.enums;

public enum RequestMediaType {
	JSON("JSON"), XML("XML"), FORM("FORM");
	
	private String text;

	RequestMediaType(String text) {
		this.text = text;
	}

	/**
	 * Case-insensitive lookup; unknown or null text returns null.
	 */
	public static RequestMediaType getValue(String text) {

		if ("JSON".equalsIgnoreCase(text)) {
			return JSON;
		}
		if ("XML".equalsIgnoreCase(text)) {
			return XML;
		}
		if ("FORM".equalsIgnoreCase(text)) {
			return FORM;
		}
		return null;

	}

	@Override
	public String toString() {
		return this.text;
	}
}
