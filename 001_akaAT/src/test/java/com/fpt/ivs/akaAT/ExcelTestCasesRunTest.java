package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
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
        Files.delete(dir.resolve("scenarios/texts.xml"));
        Files.delete(dir.resolve("scenarios/shop.xml"));
        CliRun.writeXlsx(dir, "scenarios/texts.xlsx", "TEXT",
                new String[] {"Data file", "", "", "", "01;02"},
                new String[] {"Keyword", "Parameters"},
                new String[] {""},
                new String[] {"checkValueEquals", "Greeting", "Expected greeting"},
                new String[] {"gap"},
                new String[] {"checkValueMatches", "Greeting", "Expected pattern"});
        removeRow(dir.resolve("scenarios/texts.xlsx"), 4);
        CliRun.write(dir, "plans/excel.xml", "<execution-plan><file Path=\"texts.xlsx\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">A</scenario><scenario InSheet=\"TEXT\" TestID=\"TEXT-02\">B</scenario>"
                + "</file></execution-plan>");
        CliRun.write(dir, "settings/data_source.properties", "TEXT=data/checks.xlsx\n");
        CliRun.write(dir, "settings/env_ci.properties",
                Files.readString(dir.resolve("settings/env.properties")).replace("REPORT_HTML=true", "REPORT_HTML=false"));
        run = CliRun.run(dir, "-planFile", "excel.xml", "-envFile", "env_ci.properties", "-reportFile", "result");
    }

    /** Leaves the row out of the file, as a row never written in Excel is. */
    static void removeRow(Path file, int row) throws Exception {
        XSSFWorkbook wb;
        try (InputStream in = Files.newInputStream(file)) {
            wb = new XSSFWorkbook(in);
        }
        try (wb; OutputStream out = Files.newOutputStream(file)) {
            XSSFSheet sheet = wb.getSheetAt(0);
            sheet.removeRow(sheet.getRow(row));
            wb.write(out);
        }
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
        assertEquals(List.of("TEXT-01: Greeting of a registered user | Passed | 4", "TEXT-02: Greeting of a guest | Passed | 4"),
                ExamplePlanTest.excelRows(dir.resolve("reports/result.xlsx").toFile(), "Summary"));
    }
}
