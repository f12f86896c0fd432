/*
 * Holds one test case from a test-case file: its path, data file reference and sheet, scenario
 * sheet, test IDs, keyword steps and run status. The constructor takes the file name from the
 * path. The file name is kept in a public field that the overridden accessors read and write in
 * place of the one in ObjectPlan.
 */
package com.fpt.ivs.akaAT.object;

import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestCase extends ObjectPlan {

    /** The file name with its extension, the same value as getFileName(). */
    public String fileName;

    private String fileAbsPath;
    private String fileDataRef;
    /**
     * Data is the default sheet, also used when a file names none.
     */
    private String fileDataSheet = "Data";
    private String sheetRef;
    private String testIDs;
    private List<Keyword> keywords = new ArrayList<>();
    /**
     * Marked volatile so a status written by one thread is seen by another that reads it.
     */
    private volatile TestResult status = TestResult.R_PASSED;

    public TestCase() {
        setType("Test Case");
    }

    public TestCase(String fileAbsPath, String fileDataRef, String sheetRef, String testID, String testIDs, String testTitle) {
        this();
        this.fileAbsPath = fileAbsPath;
        this.fileDataRef = fileDataRef;
        this.sheetRef = sheetRef;
        this.testIDs = testIDs;
        setTestID(testID);
        setTestTitle(testTitle);
        // Takes the last path segment, so /work/tests/login.xml gives login.xml; a null path
        // throws NullPointerException.
        setFileName(new File(fileAbsPath).getName());
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileAbsPath() {
        return fileAbsPath;
    }

    public void setFileAbsPath(String fileAbsPath) {
        this.fileAbsPath = fileAbsPath;
    }

    public String getFileDataRef() {
        return fileDataRef;
    }

    public void setFileDataRef(String fileDataRef) {
        this.fileDataRef = fileDataRef;
    }

    public String getFileDataSheet() {
        return fileDataSheet;
    }

    public void setFileDataSheet(String fileDataSheet) {
        this.fileDataSheet = fileDataSheet;
    }

    public String getSheetRef() {
        return sheetRef;
    }

    public void setSheetRef(String sheetRef) {
        this.sheetRef = sheetRef;
    }

    public String getTestIDs() {
        return testIDs;
    }

    public void setTestIDs(String testIDs) {
        this.testIDs = testIDs;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }

    public void setKeywords(List<Keyword> keywords) {
        // Stores the given list itself without copying, so the caller and this test case share it.
        this.keywords = keywords;
    }

    public TestResult getStatus() {
        return status;
    }

    public void setStatus(TestResult status) {
        this.status = status;
    }

    /** The same value as getStatus(). */
    public TestResult getTestResult() {
        return status;
    }

    @Override
    public String toString() {
        // For example LOGIN-01 (login.xml, LOGIN).
        return getTestID() + " (" + fileName + ", " + sheetRef + ")";
    }
}
