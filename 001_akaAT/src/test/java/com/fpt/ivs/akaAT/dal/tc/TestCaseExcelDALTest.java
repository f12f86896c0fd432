/*
 * Writes a one-sheet workbook and opens its first listed test case with the keywords read from its
 * sheet. Each test edits the keyword list and parameters in memory, saves through
 * TestCaseExcelDAL, then reads the file again to compare. The cases cover keywords and parameters
 * added past the cells first written, rows and parameters removed, new test IDs, and a save to a
 * deleted file.
 */
package com.fpt.ivs.akaAT.dal.tc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fpt.ivs.akaAT.CliRun;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.TestCase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving an Excel test case the way the test case tab does: the listed test case with the edited keyword rows. */
class TestCaseExcelDALTest {

    @TempDir
    Path dir;

    final TestCaseExcelDAL dal = new TestCaseExcelDAL();

    /**
     * Path of the workbook each test writes; open() and saved() both read it.
     */
    String file;

    /** The test case as listed, with the keywords read from its sheet. */
    TestCase open() throws Exception {
        TestCase tc = dal.getTestCaseList(file).get(0);
        // Keywords come from getTestCaseDetail for the case's sheet and test ID and are set on the
        // listed case, so the save receives the listed case carrying the sheet's keywords.
        tc.setKeywords(dal.getTestCaseDetail(file, tc.getSheetRef(), tc.getTestID()).getKeywords());
        return tc;
    }

    List<String> saved() throws Exception {
        // Each keyword becomes its name followed by the List form of its parameters, for example
        // checkValueMatches[Greeting].
        return open().getKeywords().stream().map(k -> k.getName() + k.getParams()).collect(Collectors.toList());
    }

    @Test
    void keywordsAndParametersPastTheWrittenCellsAreSaved() throws Exception {
        file = CliRun.writeXlsx(dir, "texts.xlsx", "TEXT", new String[] {"Data file", "checks.xlsx"},
                new String[] {"Keyword"}, new String[] {""}, new String[] {"checkValueEquals", "Greeting"}).toString();
        TestCase tc = open();
        tc.getKeywords().get(0).getParams().add("Expected greeting");
        Keyword added = new Keyword("checkValueMatches", "");
        added.getParams().add("Greeting");
        added.getParams().add("Expected pattern");
        tc.getKeywords().add(added);
        // On sheet TEXT, the IDs 01;02 are listed back as TEXT-01 and TEXT-02.
        tc.setTestIDs("01;02");
        dal.saveTestCase(tc);

        assertEquals(List.of("checkValueEquals[Greeting, Expected greeting]", "checkValueMatches[Greeting, Expected pattern]"), saved());
        assertEquals(List.of("TEXT-01", "TEXT-02"), dal.getTestCaseList(file).stream().map(TestCase::getTestID).collect(Collectors.toList()));
    }

    @Test
    void deletedKeywordsAndParametersStayDeleted() throws Exception {
        file = CliRun.writeXlsx(dir, "texts.xlsx", "TEXT", new String[] {"Data file", "checks.xlsx", "", "", "01"},
                new String[] {"Keyword"}, new String[] {""}, new String[] {"checkValueEquals", "Greeting", "Expected greeting"},
                new String[] {"checkValueMatches", "Greeting", "Expected pattern"}, new String[] {"checkValueEquals", "Name", "Expected name"}).toString();
        TestCase tc = open();
        tc.getKeywords().remove(0);
        // After the first removal the old second keyword, checkValueMatches, is at index 0, so
        // this drops its Expected pattern and leaves [Greeting].
        tc.getKeywords().get(0).getParams().remove(1);
        dal.saveTestCase(tc);

        assertEquals(List.of("checkValueMatches[Greeting]", "checkValueEquals[Name, Expected name]"), saved());
    }

    @Test
    void aFailedSaveReachesTheCaller() throws Exception {
        file = CliRun.writeXlsx(dir, "texts.xlsx", "TEXT", new String[] {"Data file", "checks.xlsx"}).toString();
        TestCase tc = open();
        // The file is gone before the save, so saveTestCase must throw a RuntimeException to the
        // caller.
        Files.delete(Path.of(file));
        assertThrows(RuntimeException.class, () -> dal.saveTestCase(tc));
    }
}
