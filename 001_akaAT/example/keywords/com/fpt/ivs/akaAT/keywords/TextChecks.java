/*
 * Checks values from the data sheet against expected values by handing field names to inherited
 * helpers. The checks are plain equality, containment, a regular expression, or text taken from an
 * XML or JSON value by XPath or JSONPath.
 */
package com.fpt.ivs.akaAT.keywords;

import com.fpt.ivs.akaAT.aut.BaseTest;
import com.fpt.ivs.akaAT.common.KeywordInfo;

import java.io.File;

/**
 * Example keywords that check texts from the data sheet; they need no browser. Each parameter
 * names a field (a row) of the data sheet, whose value is taken from the running test's column.
 */
public class TextChecks extends BaseTest {

    /**
     * Does nothing, because these keywords start no driver.
     */
    @Override
    public void initialize() {
    }

    @Override
    public File captureSnapShot() {
        // Gives no snapshot file, as there is no screen to capture.
        return null;
    }

    @KeywordInfo(description = "Check that a value equals the expected value")
    public void checkValueEquals(String valueField, String expectedField) {
        // Only valueField is resolved here through getDataValue; expectedField is passed on
        // unchanged as a field name.
        checkTextEquals(getDataValue(valueField), expectedField);
    }

    @KeywordInfo(description = "Check a required value; a mismatch stops the test case", priority = 3)
    public void checkRequiredValue(String valueField, String expectedField) {
        // Same body as checkValueEquals; only priority 3 differs, so a failure stops the scenario.
        checkTextEquals(getDataValue(valueField), expectedField);
    }

    @KeywordInfo(description = "Check that a value contains the expected text")
    public void checkValueContains(String valueField, String expectedField) {
        checkTextContains(getDataValue(valueField), expectedField);
    }

    @KeywordInfo(description = "Check that a value matches a regular expression")
    public void checkValueMatches(String valueField, String patternField) {
        checkTextWithRegEx(getDataValue(valueField), patternField);
    }

    @KeywordInfo(description = "Check the text found at an XPath in an XML value")
    public void checkXPathText(String xmlField, String xpathField, String expectedField) {
        // Only the XML field is resolved through getDataValue; the XPath and expected fields are
        // passed on as field names.
        checkTextEquals(getTextByXPath(getDataValue(xmlField), xpathField), expectedField);
    }

    @KeywordInfo(description = "Check the value found at a JSONPath in a JSON value")
    public void checkJSONPathText(String jsonField, String jsonPathField, String expectedField) {
        checkTextEquals(getTextByJSONPath(getDataValue(jsonField), jsonPathField), expectedField);
    }
}
