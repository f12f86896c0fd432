/*
 * Runs the example work folder's smoke.xml plan once in a child JVM before all tests, then checks
 * its exit code, console output and Excel, XML and HTML reports. runExample fills the shared dir
 * and run fields, and the tests that do not start their own run only read them. report and
 * excelRows are static so other test classes can reuse them to find and read a run's reports. The
 * last two tests make fresh work folders: one has a comma inside an env value, the other has extra
 * keyword packages and a jar of keyword classes on the child's class path.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The example work folder's plan, run from the command line as README shows. */
class ExamplePlanTest {

    static Path dir;
    static CliRun.Result run;

    @BeforeAll
    static void runExample() throws Exception {
        dir = CliRun.example();
        // Runs once for the whole class, so no test here may change dir or expect a run of its
        // own.
        run = CliRun.run(dir, "-planFile", "smoke.xml");
    }

    /** The report file of the given extension under reports/ (or reports/data/). */
    static File report(Path dir, String ext) {
        // The .xml report is under reports/data, while .xlsx and .html are directly under reports;
        // the extension picks the folder.
        File[] files = dir.resolve(ext.equals(".xml") ? "reports/data" : "reports").toFile()
                .listFiles((d, n) -> n.endsWith(ext));
        // Exactly one file with the extension must exist, so a second run in the same folder would
        // break this lookup.
        assertEquals(1, files.length, ext + " report");
        return files[0];
    }

    /** Summary rows of the Excel report as "title | result | steps", and the Detail-Result texts. */
    static List<String> excelRows(File xlsx, String sheetName) throws Exception {
        List<String> rows = new ArrayList<>();
        DataFormatter f = new DataFormatter();
        try (Workbook wb = WorkbookFactory.create(xlsx)) {
            Sheet sheet = wb.getSheet(sheetName);
            for (Row r : sheet) {
                // On the Summary sheet, rows 0 to 10 are skipped as a header block, so test rows
                // start at row index 11; other sheets skip only row 0.
                if (r.getRowNum() > (sheetName.equals("Summary") ? 10 : 0)) {
                    // Columns 1, 2 and 3 are joined with " | "; DataFormatter gives an empty
                    // string for a missing cell, which produces the "... |  | " shape of a keyword
                    // row.
                    rows.add(f.formatCellValue(r.getCell(1)) + " | " + f.formatCellValue(r.getCell(2)) + " | "
                            + f.formatCellValue(r.getCell(3)));
                }
            }
        }
        return rows;
    }

    @Test
    void allChecksPassSoTheRunEndsWithZero() {
        // run.out() is the failure message, so a failure shows the child's full log.
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("Execution is finished. Result is PASSED."), run.out());
    }

    @Test
    void excelReportHasOneRowPerTestWithDataTitlesAndStatus() throws Exception {
        // The last field is the steps column: 6 for each TEXT case and 4 for PATH-01 in this plan.
        assertEquals(List.of("TEXT-01: Greeting of a registered user | Passed | 6",
                "TEXT-02: Greeting of a guest | Passed | 6",
                "PATH-01: Item of an order in XML and JSON | Passed | 4"), excelRows(report(dir, ".xlsx"), "Summary"));
        List<String> detail = excelRows(report(dir, ".xlsx"), "Detail-Result");
        // List entry 1 is a keyword line with empty result and steps; entry 2 is its first step,
        // filled with TEXT-01's data value.
        assertEquals("Check a required value; a mismatch stops the test case |  | ", detail.get(1));
        assertEquals("Verify that the text equals [Expected greeting]: \"Hello Anna, welcome back\" | Passed | ", detail.get(2));
    }

    @Test
    void dataDrivenValuesComeFromEachTestsColumn() {
        assertTrue(run.out().contains("[TEXT-01] Verify that the text equals [Expected greeting]: \"Hello Anna, welcome back\""));
        assertTrue(run.out().contains("[TEXT-02] Verify that the text equals [Expected greeting]: \"Hello guest, welcome\""));
    }

    @Test
    void nestedPlanTestsRunAfterTheOuterOnes() {
        // Compares first positions in the log: the outer plan's TEXT-02 must appear before PATH-01
        // from the nested plan.
        assertTrue(run.out().indexOf("Executing: TEXT-02") < run.out().indexOf("Executing: PATH-01: XPath and JSONPath"));
    }

    @Test
    void xpathAndJsonPathValuesAreChecked() {
        assertTrue(run.out().contains("[PATH-01] Check the text found at an XPath in an XML value"), run.out());
        assertTrue(run.out().contains("[PATH-01] Check the value found at a JSONPath in a JSON value"), run.out());
        assertTrue(run.out().contains("Result PATH-01: XPath and JSONPath: PASSED"));
    }

    @Test
    void xmlAndHtmlReportsWithReportHtml() throws Exception {
        String xml = Files.readString(report(dir, ".xml").toPath());
        assertTrue(xml.contains("<TestScenario FolderData=\"PATH-01_"), xml);
        // split leaves one more piece than there are matches, so length - 1 counts the
        // Result="Passed" attributes: 3, one per test.
        assertEquals(3, xml.split("Result=\"Passed\"").length - 1, xml);
        String html = Files.readString(report(dir, ".html").toPath());
        assertTrue(html.contains("<td id=\"total\">3</td>") && html.contains("<td id=\"passed\" class=\"Passed\">3</td>"), html);
        assertTrue(html.contains("TEXT-02: Greeting of a guest"), html);
        // The stylesheet must be copied next to the XML data report.
        assertTrue(Files.exists(dir.resolve("reports/data/Report_Styles.xsl")));
    }

    @Test
    void anEnvFileValueWithACommaIsReadWhole() throws Exception {
        Path work = CliRun.example();
        // Copies env.properties with the Chrome profile value set to "Profile 1, work", so a
        // reader that split values at commas would keep only "Profile 1".
        CliRun.write(work, "settings/env_comma.properties", Files.readString(work.resolve("settings/env.properties"))
                .replace("UAT_BROWSER_CHROME_PROFILES_NAME=", "UAT_BROWSER_CHROME_PROFILES_NAME=Profile 1, work"));
        CliRun.Result run = CliRun.run(work, "-planFile", "smoke.xml", "-envFile", "env_comma.properties");
        assertEquals(0, run.code(), run.out());
        // The profile is logged after a File.separator, followed by the whole value with its
        // comma.
        assertTrue(run.out().contains("Using chrome with profile = " + File.separator + "Profile 1, work"), run.out());
    }

    @Test
    void keywordClassesAreFoundAfterAClassThatCannotBeMadeAndInAJarInAFolderWithASpace() throws Exception {
        Path work = CliRun.example();
        // The first package in the list holds a class that the scan cannot instantiate; the run
        // must log it as FAILED, go on to the keywords package and still end with 0.
        CliRun.Result run = CliRun.run(work, List.of("-DakaAT.keyword.package=com.fpt.ivs.akaAT.common.enums,com.fpt.ivs.akaAT.keywords"),
                "-planFile", "smoke.xml");
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("Initialize class: com.fpt.ivs.akaAT.common.enums.TestCaseFileType - FAILED"), run.out());

        String pkg = "com/fpt/ivs/akaAT/keywords/";
        // The space in "key words" puts a space into the jar path, and the child's class-path scan
        // must still open that path.
        Path jar = Files.createDirectories(work.resolve("key words")).resolve("keywords.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar));
                Stream<Path> classes = Files.list(Paths.get(System.getProperty("basedir", "."), "target", "classes", pkg))) {
            // A directory entry for the package comes first, then one entry for each compiled
            // class file under target/classes.
            out.putNextEntry(new JarEntry(pkg));
            for (Path c : (Iterable<Path>) classes::iterator) {
                out.putNextEntry(new JarEntry(pkg + c.getFileName()));
                out.write(Files.readAllBytes(c));
            }
        }
        String cp = System.getProperty("java.class.path");
        // CliRun.run builds the child's -cp from java.class.path, so this puts the jar first for
        // this run only; the finally block restores the value for later runs in this JVM.
        System.setProperty("java.class.path", jar + File.pathSeparator + cp);
        try {
            run = CliRun.run(work, "-planFile", "smoke.xml");
        } finally {
            System.setProperty("java.class.path", cp);
        }
        assertEquals(0, run.code(), run.out());
        // The log line shows that keyword classes were found by reading entries of the jar.
        assertTrue(run.out().contains("Discover JarEntry = " + pkg + "TextChecks.class"), run.out());
    }
}
