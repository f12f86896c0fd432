package com.fpt.ivs.at.core.interfaces;

import com.fpt.ivs.at.core.object.Result;

import java.util.Map;

/**
 * Provide interface for a class to be run after execution of a test case
 */
public interface AfterTestCaseExecution {

	/**
	 * Receives test data and result from the real test execution.
	 */
	public void execute(Map<String, String> testData, Result result);

}
