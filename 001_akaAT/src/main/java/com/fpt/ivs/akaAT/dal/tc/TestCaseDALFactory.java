/*
 * Picks the test-case storage by file type: EXCEL gives a new TestCaseExcelDAL, XML gives a new
 * TestCaseXmlDAL, and any other enum value returns null.
 */
package com.fpt.ivs.akaAT.dal.tc;

import com.fpt.ivs.akaAT.common.enums.TestCaseFileType;

public class TestCaseDALFactory {

    public static TestCaseDAL getTestCaseDAL(TestCaseFileType testCaseFileType) {
        TestCaseDAL testCaseDAL = null;

        switch (testCaseFileType) {
            case EXCEL:
                testCaseDAL = new TestCaseExcelDAL();
                break;
            case XML:
                testCaseDAL = new TestCaseXmlDAL();
                break;
        }
        return testCaseDAL;
    }
}
