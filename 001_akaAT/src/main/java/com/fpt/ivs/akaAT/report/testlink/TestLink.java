/*
 * Wraps a TestLink API connection that records test case results. The constructor opens the
 * connection. setTestCaseExecutionInfo stores the plan, build and platform identifiers.
 * setTestCaseExecutionResult looks up a case by external ID and reports pass or fail against those
 * stored identifiers, so it needs the info call first.
 */
package com.fpt.ivs.akaAT.report.testlink;

import br.eti.kinoshita.testlinkjavaapi.TestLinkAPI;
import br.eti.kinoshita.testlinkjavaapi.constants.ExecutionStatus;
import br.eti.kinoshita.testlinkjavaapi.model.ReportTCResultResponse;
import br.eti.kinoshita.testlinkjavaapi.model.TestCase;
import br.eti.kinoshita.testlinkjavaapi.util.TestLinkAPIException;

import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.net.MalformedURLException;
import java.net.URL;

public class TestLink {
    private TestLinkAPI api = null;
    private Integer testPlanId;
    private Integer buildId;
    private String buildName;
    private Integer platformId;
    private String platformName;

    /**
     * On a malformed URL or an API error the stack trace is printed and api stays null, which
     * setTestCaseExecutionResult checks for before doing any work.
     */
    public TestLink(String url, String devKey) {
        try {
            api = new TestLinkAPI(new URL(url), devKey);
        } catch (TestLinkAPIException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void setTestCaseExecutionInfo(Integer testPlanId, Integer buildId, String buildName, Integer platformId, String platformName) {
        this.testPlanId = testPlanId;
        this.buildId = buildId;
        this.buildName = buildName;
        this.platformId = platformId;
        this.platformName = platformName;
    }

    public void setTestCaseExecutionResult(String testCaseExternalId, Integer result, String notes) {
        if(api == null) {
            Utils.printErrorMessage("TestLink connection could not be made!");
            return;
        }

        ReportTCResultResponse response = null;
        try {
            TestCase tc = api.getTestCaseByExternalId(testCaseExternalId, null);

            // Any result code other than the passed code is recorded as FAILED.
            if(result == TestResult.R_PASSED.toInt()) {
                response = api.setTestCaseExecutionResult(tc.getId(), null, testPlanId, ExecutionStatus.PASSED, buildId, buildName, notes, true, null, platformId, platformName, null, true);
            } else {
                response = api.setTestCaseExecutionResult(tc.getId(), null, testPlanId, ExecutionStatus.FAILED, buildId, buildName, notes, true, null, platformId, platformName, null, true);
            }

            // A null response is only logged, and a TestLinkAPIException from the lookup or the
            // report is caught below and printed rather than thrown to the caller.
            if(response == null) {
                Utils.printErrorMessage("Failed to update test result to Testlink");
            }

        } catch (TestLinkAPIException e) {
            e.printStackTrace();
        }

    }
}
