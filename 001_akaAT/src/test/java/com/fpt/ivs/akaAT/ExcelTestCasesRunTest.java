/*
 * Replaces the example's XML test-case files with one Excel sheet of keywords and writes a plan
 * for that sheet. It also writes a data-source setting and a copy of the env file with HTML
 * reports turned off. It then runs the plan once with -envFile and -reportFile. The tests check
 * that every keyword row ran, that the named env and report files were used, and that the data
 * came from the workbook named in data_source.properties.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Excel test cases (scenarios/ without XML), -envFile, -reportFile and the data workbook taken from
 * settings/data_source.properties when a test case names none.
 */
class ExcelTestCasesRunTest {

    static Path dir;
    static CliRun.Result run;

    @BeforeAll
    static void runExcelPlan() throws Exception {
        dir = CliRun.example();
        // Deleting both XML scenario files leaves the new workbook as the only test-case source in
        // scenarios/.
        Files.delete(dir.resolve("scenarios/texts.xml"));
        Files.delete(dir.resolve("scenarios/shop.xml"));
        // Row 0 holds "Data file" with an empty name cell and the test IDs 01;02 in column 4; row
        // 1 is a header, row 2 is blank, and keyword rows are at 3 and 5, with row 4 left out by
        // the null entry.
        CliRun.writeXlsx(dir, "scenarios/texts.xlsx", "TEXT",
                new String[] {"Data file", "", "", "", "01;02"},
                new String[] {"Keyword", "Parameters"},
                new String[] {""},
                new String[] {"checkValueEquals", "Greeting", "Expected greeting"},
                null,
                new String[] {"checkValueMatches", "Greeting", "Expected pattern"});
        CliRun.write(dir, "plans/excel.xml", "<execution-plan><file Path=\"texts.xlsx\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">A</scenario><scenario InSheet=\"TEXT\" TestID=\"TEXT-02\">B</scenario>"
                + "</file></execution-plan>");
        // Maps sheet TEXT to data/checks.xlsx, which the run has to use because row 0 names no
        // data file.
        CliRun.write(dir, "settings/data_source.properties", "TEXT=data/checks.xlsx\n");
        CliRun.write(dir, "settings/env_ci.properties",
                Files.readString(dir.resolve("settings/env.properties")).replace("REPORT_HTML=true", "REPORT_HTML=false"));
        // "result" becomes the base name of the report files checked below, such as
        // reports/result.xlsx.
        run = CliRun.run(dir, "-planFile", "excel.xml", "-envFile", "env_ci.properties", "-reportFile", "result");
    }

    @Test
    void excelTestCasesRunEveryKeywordRowUpToTheLast() {
        // the keyword after the missing row 4 runs too
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("[TEXT-02] Verify that the text matches [Expected pattern]"), run.out());
    }

    @Test
    void envFileAndReportFileOptionsAreUsed() {
        assertTrue(run.out().contains("settings/env_ci.properties"), run.out());
        assertTrue(Files.exists(dir.resolve("reports/result.xlsx")), run.out());
        assertFalse(Files.exists(dir.resolve("reports/result.html")), "REPORT_HTML=false in env_ci.properties");
    }

    @Test
    void dataWorkbookComesFromDataSourceSettings() throws Exception {
        // Each test has 4 steps here, while the example's XML version of the same cases has 6.
        assertEquals(List.of("TEXT-01: Greeting of a registered user | Passed | 4", "TEXT-02: Greeting of a guest | Passed | 4"),
                ExamplePlanTest.excelRows(dir.resolve("reports/result.xlsx").toFile(), "Summary"));
    }
}
