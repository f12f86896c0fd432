/*
 * Carries one test case's name, status and message, set once by the constructor and read through
 * getters; none of the three is checked, so any may be null.
 */
package com.fpt.ivs.at.core.object;

/**
 * The outcome of a test case, handed to AfterTestCaseExecution.execute.
 */
public class Result {
	private String testCaseName;
	private String status;
	private String message;

	public Result(String testCaseName, String status, String message) {
		this.testCaseName = testCaseName;
		this.status = status;
		this.message = message;
	}

	public String getTestCaseName() {
		return testCaseName;
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
