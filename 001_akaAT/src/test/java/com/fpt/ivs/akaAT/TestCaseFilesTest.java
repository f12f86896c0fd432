/*
 * Checks the XML and Excel test-case readers and writers directly in a JUnit temporary folder,
 * then makes two command-line runs about plan entries. ids and describe turn test cases and
 * keywords into strings so whole lists can be compared at once. The XML test saves, adds and
 * re-saves cases and reads them back, and the Excel test saves new test IDs into the same sheet.
 * The plan tests check entries marked run="0" and a plan that nests the root plan.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fpt.ivs.akaAT.dal.tc.TestCaseExcelDAL;
import com.fpt.ivs.akaAT.dal.tc.TestCaseXmlDAL;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.TestCase;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Test-case files (XML and Excel) and plans as the program reads and writes them. */
class TestCaseFilesTest {

    /**
     * JUnit creates a fresh folder for each test method and removes it afterwards.
     */
    @TempDir
    Path dir;

    static List<String> ids(List<TestCase> tcs) {
        return tcs.stream().map(TestCase::getTestID).collect(Collectors.toList());
    }

    static String describe(Keyword k) {
        // Joins name, description, priority and params with '/', for example "check/Check the
        // user/3/[User, Expected user]"; the keyword read from XML with no description or priority
        // comes out as "open//-1/[]".
        return k.getName() + "/" + k.getDescription() + "/" + k.getPriority() + "/" + k.getParams();
    }

    @Test
    void xmlTestCasesKeepKeywordsIdsAndDataFileAcrossSaves() throws Exception {
        // Starts from one sheet with no test IDs and one keyword with an empty name.
        String file = CliRun.write(dir, "login.xml", "<Scenarios><Sheets><Sheet name=\"LOGIN\"><DataFile name=\"login.xlsx\"/>"
                + "<TestIDs/><Keywords><Keyword name=\"\"/></Keywords></Sheet></Sheets></Scenarios>").toString();
        TestCaseXmlDAL dal = new TestCaseXmlDAL();
        // With no test IDs, the sheet is listed by its name alone, LOGIN.
        assertEquals(List.of("LOGIN"), ids(dal.getTestCaseList(file)));

        TestCase tc = dal.getTestCaseDetail(file, "LOGIN", "LOGIN");
        assertEquals("login.xlsx", tc.getFileDataRef());
        // The IDs "01; 02," contain a space and a trailing comma; the later listing LOGIN-01,
        // LOGIN-02 shows both are accepted.
        tc.setTestIDs("01; 02,");
        tc.getKeywords().get(0).setName("open");
        Keyword check = new Keyword("check", "Check the user");
        check.setPriority(3);
        check.getParams().add("User");
        check.getParams().add("Expected user");
        tc.getKeywords().add(check);
        dal.saveTestCase(tc);
        // A new test case for sheet OTHER is saved into the same file and is listed below as
        // OTHER-1 and OTHER-2.
        TestCase other = new TestCase(file, "", "OTHER", "OTHER", "2", "");
        other.setFileDataSheet("Sheet2");
        dal.saveTestCase(other);
        // Reading LOGIN-01 back and saving it unchanged must keep the keywords and IDs from the
        // first save.
        dal.saveTestCase(dal.getTestCaseDetail(file, "LOGIN", "LOGIN-01"));

        assertEquals(List.of("LOGIN-01", "LOGIN-02", "OTHER-1", "OTHER-2"), ids(dal.getTestCaseList(file)));
        TestCase read = dal.getTestCaseDetail(file, "LOGIN", "LOGIN-02");
        assertEquals(List.of("open//-1/[]", "check/Check the user/3/[User, Expected user]"),
                read.getKeywords().stream().map(TestCaseFilesTest::describe).collect(Collectors.toList()));
        // LOGIN's DataFile had no sheet attribute, yet it reads back as "Data", while OTHER keeps
        // the Sheet2 it set.
        assertEquals("Data", read.getFileDataSheet());
        assertEquals("Sheet2", dal.getTestCaseDetail(file, "OTHER", "OTHER-1").getFileDataSheet());
        // Every line of the saved file must be non-blank, so repeated saves may not add empty
        // lines.
        assertEquals(Files.readString(Path.of(file)).lines().count(), Files.readString(Path.of(file)).lines().filter(l -> !l.isBlank()).count());
    }

    @Test
    void excelTestCaseIdsAreSavedWhereTheyAreRead() throws Exception {
        // Row 0 names checks.xlsx and holds the test ID 01 in column 4; keyword rows start at row
        // 3, after a header row and a blank row.
        String file = CliRun.writeXlsx(dir, "texts.xlsx", "TEXT", new String[] {"Data file", "checks.xlsx", "", "", "01"},
                new String[] {"Keyword"}, new String[] {""}, new String[] {"checkValueEquals", "Greeting", "Expected"},
                new String[] {"checkValueMatches", "Greeting", "Pattern"}).toString();
        TestCaseExcelDAL dal = new TestCaseExcelDAL();
        TestCase tc = dal.getTestCaseDetail(file, "TEXT", "TEXT-01");
        // Excel keywords carry a null description and priority -1.
        assertEquals(List.of("checkValueEquals/null/-1/[Greeting, Expected]", "checkValueMatches/null/-1/[Greeting, Pattern]"),
                tc.getKeywords().stream().map(TestCaseFilesTest::describe).collect(Collectors.toList()));
        // The path and sheet are set on the case read above before saving, so the save writes back
        // to the sheet it came from.
        tc.setFileAbsPath(file);
        tc.setSheetRef("TEXT");
        // Changing the IDs from 01 to 01;03 and saving gives the listing TEXT-01, TEXT-03.
        tc.setTestIDs("01;03");
        dal.saveTestCase(tc);
        assertEquals(List.of("TEXT-01", "TEXT-03"), ids(dal.getTestCaseList(file)));
    }

    @Test
    void aCommandLineRunLeavesOutRunZeroEntriesAlsoInNestedPlans() throws Exception {
        Path work = CliRun.example();
        CliRun.write(work, "scenarios/failing.xml", FailingPlanTest.scenario("TEXT",
                FailingPlanTest.step("checkValueEquals", null, "Greeting", "Expected part")));
        // child.xml turns off TEXT-01 from failing.xml with run="0", so its failing check never
        // runs; PATH-01 stays on.
        CliRun.write(work, "plans/child.xml", "<execution-plan><file Path=\"failing.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-01\" run=\"0\">off</scenario></file><file Path=\"texts.xml\" "
                + "type=\"Test Case\"><scenario InSheet=\"PATH\" TestID=\"PATH-01\">on</scenario></file></execution-plan>");
        // main.xml turns off TEXT-02 and the whole smoke.xml plan with run="0", but keeps the
        // nested child.xml.
        CliRun.write(work, "plans/main.xml", "<execution-plan><file Path=\"texts.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">on</scenario><scenario InSheet=\"TEXT\" TestID=\"TEXT-02\" run=\"0\">"
                + "off</scenario></file><file Path=\"child.xml\" type=\"Test Plan\"/><file Path=\"smoke.xml\" type=\"Test Plan\" run=\"0\"/>"
                + "</execution-plan>");
        CliRun.Result run = CliRun.run(work, "-planFile", "main.xml");
        assertEquals(0, run.code(), run.out());
        // Only the two enabled cases get Summary rows, and exit code 0 shows that the failing case
        // was left out.
        assertEquals(List.of("TEXT-01: Greeting of a registered user | Passed | 6", "PATH-01: Item of an order in XML and JSON | Passed | 4"),
                ExamplePlanTest.excelRows(ExamplePlanTest.report(work, ".xlsx"), "Summary"));
    }

    @Test
    void aPlanNestingTheRootPlanEndsTheRunWithOneWithoutThatPlan() throws Exception {
        Path work = CliRun.example();
        // loop.xml nests main.xml, the plan given on the command line, while main.xml nests
        // loop.xml, so the two plans form a cycle.
        CliRun.write(work, "plans/loop.xml", "<execution-plan><file Path=\"texts.xml\" type=\"Test Case\"><scenario InSheet=\"PATH\" "
                + "TestID=\"PATH-01\">in loop</scenario></file><file Path=\"main.xml\" type=\"Test Plan\"/></execution-plan>");
        CliRun.write(work, "plans/main.xml", "<execution-plan><file Path=\"texts.xml\" type=\"Test Case\"><scenario InSheet=\"TEXT\" "
                + "TestID=\"TEXT-01\">on</scenario></file><file Path=\"loop.xml\" type=\"Test Plan\"/></execution-plan>");
        CliRun.Result run = CliRun.run(work, "-planFile", "main.xml");
        // The run ends with 1, TEXT-01 still passes, and "in loop" never appears, so loop.xml's
        // test case was not executed.
        assertEquals(1, run.code(), run.out());
        assertTrue(run.out().contains("Result TEXT-01: on: PASSED") && !run.out().contains("in loop"), run.out());
    }
}
