/*
 * Test case file formats; getValue matches XML case-insensitively and returns EXCEL for any other
 * text, including null.
 */
package com.fpt.ivs.akaAT.common.enums;

public enum TestCaseFileType {
	EXCEL("EXCEL"),XML("XML");
	
	private TestCaseFileType(String text) {
		
	}

	public static TestCaseFileType getValue(String text) {
		if("XML".equalsIgnoreCase(text)){
			return XML;
		}
		if ("EXCEL".equalsIgnoreCase(text)) {
			return EXCEL;
		}
		return EXCEL;
	}
}
