/*
 * Provides general-purpose step keywords. It waits, extracts and slices text, formats the current
 * time, reads values from JSON and XML through Utilities, reads cells of a TestDataObject table,
 * and resets the Windows id cache. The multi-value readers each build a one-column table with
 * header "text" and one row per match, so later table keywords can read them by row index.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import com.fpt.ivs.at.core.keywords.windowskeyword.InternalWindowsKeywords;
import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.utilities.Utilities;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilitiesKeyword {

    /**
     * timeout is in seconds. If it is null, unboxing throws a NullPointerException.
     */
    public void wait(Integer timeout) {
        try {
            // Seconds are converted to milliseconds; for example 5 gives 5000. On interruption the
            // flag is restored after printing, so code further up can still see it.
            Thread.sleep(timeout * 1000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Only the first match is used. Example: text "id=42", regex "id=(\\d+)", group 1 gives "42".
     * No match, a group number out of range or a null group all give "" instead of an error.
     */
    public String extractTextByRegex(String text, String regex, Integer group) {
        Pattern patt = Pattern.compile(regex);
        Matcher mat = patt.matcher(text);
        if (mat.find()) {
            try {
                return mat.group(group);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
        return "";
    }

    public Integer getIndexOfString(String text, String toFindIndex) {
        // Returns -1 when toFindIndex does not occur in text.
        return text.indexOf(toFindIndex);
    }

    public String substring(String text, Integer beginIndex, Integer endIndex) {
        // The begin index is inclusive and the end index exclusive, and out-of-range indexes throw
        // StringIndexOutOfBoundsException.
        return text.substring(beginIndex, endIndex);
    }

    public String getCurrentDateTime(String dateTimeFormat){
        LocalDateTime now = LocalDateTime.now();
        // The format follows DateTimeFormatter pattern letters, for example "yyyy-MM-dd HH:mm:ss";
        // an invalid pattern throws IllegalArgumentException.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(dateTimeFormat);
        return now.format(formatter);
    }

    public static String getValueFromJsonString(String jsonString, String jsonPath) {
        // Takes only the first value matched by the JSON path; if the returned list is empty,
        // get(0) throws.
        return Utilities.getListValueFromJsonPath(jsonString, jsonPath).get(0).toString();
    }

    public static TestDataObject getAllValuesFromJsonString(String jsonString, String jsonPath){
        List<Object> rs = Utilities.getListValueFromJsonPath(jsonString, jsonPath);
        // One row per matched value and a single column, so a path with three matches gives a 3 x
        // 1 table.
        String[][] tableData = new String[rs.size()][1];
        for(int i = 0; i < rs.size(); i++) {
            tableData[i][0] = rs.get(i).toString();
        }
        return new TestDataObject(new String[] {"text"}, tableData);
    }

    public String getNodeTextContentFromXmlString(String xmlString, String xpath) throws Exception {
        // Like the JSON reader, returns only the first node's text, and an empty result makes
        // get(0) throw.
        return Utilities.getNodeListTextContentFromXpath(xmlString, xpath).get(0);
    }

    public static TestDataObject getAllNodeTextContentsFromXmlString(String xmlString, String xpath) throws Exception {
        List<String> rs = Utilities.getNodeListTextContentFromXpath(xmlString, xpath);
        String[][] tableData = new String[rs.size()][1];
        for(int i = 0; i < rs.size(); i++) {
            tableData[i][0] = rs.get(i).toString();
        }
        return new TestDataObject(new String[] {"text"}, tableData);
    }

    public String getNodeAttributeValueFromXmlString(String xmlString, String xpath, String attributeName) throws Exception {
        // Returns the attribute of the first matching node only.
        return Utilities.getNodeListAttributeValueFromXpath(xmlString, xpath, attributeName).get(0);
    }

    public TestDataObject getAllNodeAttributeValuesFromXmlString(String xmlString, String xpath, String attributeName) throws Exception {
        List<String> rs = Utilities.getNodeListAttributeValueFromXpath(xmlString, xpath, attributeName);
        String[][] tableData = new String[rs.size()][1];
        for(int i = 0; i < rs.size(); i++) {
            tableData[i][0] = rs.get(i).toString();
        }
        return new TestDataObject(new String[] {"text"}, tableData);
    }

    public Integer getNumberOfColumn(TestDataObject dataTable){
        return dataTable.getColumnCount();
    }

    public Integer getNumberOfRow(TestDataObject dataTable){
        return dataTable.getRowCount();
    }

    public String getCellValueByColumnName(TestDataObject dataTable, String columnName, Integer rowIdx){
        // Looks up the column by header name; the table built above uses "text" as its only
        // header.
        return dataTable.getCellValue(columnName, rowIdx);
    }

    public String getCellValueByColumnIndex(TestDataObject dataTable, Integer columnIdx, Integer rowIdx){
        return dataTable.getCellValue(columnIdx, rowIdx);
    }

    public void resetFindWindowsIdCache(){
        InternalWindowsKeywords.resetCache();
    }

    /**
     * Returns its input unchanged, so the step's output takes the given value.
     */
    public String setVariableValue(String value) {
        return value;
    }

}
