/*
 * Declares how test cases are listed, loaded and saved by file name. Each storage format supplies
 * its own implementation and reports its file extension.
 */
package com.fpt.ivs.akaAT.dal.tc;

import com.fpt.ivs.akaAT.object.TestCase;

import java.util.List;

public interface TestCaseDAL {

    List<TestCase> getTestCaseList(String fileName);

    TestCase getTestCaseDetail(String fileName, String sheetName, String testID);

    void saveTestCase(TestCase testCase);

    TestCase saveTestCaseAsNew(TestCase testCase, String fileName);

    String getFileExtension();
}
