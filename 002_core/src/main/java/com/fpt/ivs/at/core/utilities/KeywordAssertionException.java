package com.fpt.ivs.at.core.utilities;

/**
 * Thrown by KeywordAssertion when a check fails, so a caller can tell a failed check from any
 * other error. checkType is one of the Constants *_CHECK values.
 */
public class KeywordAssertionException extends RuntimeException {
	private final String checkType;
	private final String expectedMessage;
	private final String actualMessage;

	public KeywordAssertionException(String checkType, String expectedMessage, String actualMessage) {
		super(checkType + " failed: " + actualMessage + " (expected: " + expectedMessage + ")");
		this.checkType = checkType;
		this.expectedMessage = expectedMessage;
		this.actualMessage = actualMessage;
	}

	public String getCheckType() {
		return checkType;
	}

	public String getExpectedMessage() {
		return expectedMessage;
	}

	public String getActualMessage() {
		return actualMessage;
	}
}
