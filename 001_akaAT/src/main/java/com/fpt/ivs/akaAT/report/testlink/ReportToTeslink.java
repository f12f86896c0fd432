/*
 * Passes a test case's ID, numeric result and title to the shared TestLink client, and does
 * nothing until that static client is assigned.
 */
package com.fpt.ivs.akaAT.report.testlink;

import com.fpt.ivs.akaAT.object.TestCase;

public class ReportToTeslink {
    public static TestLink testLink = null;

    public static void toTestLink(TestCase testcase) {
        if(testLink == null) {
            return;
        }

        testLink.setTestCaseExecutionResult(testcase.getTestID(), testcase.getTestResult().toInt(), testcase.getTestTitle());

    }

}
