/*
 * Builds a work folder with three failing scenario files and a plan of four test cases, runs the
 * plan once, and checks exit code 1, the Summary rows and how failures stop execution. scenario
 * and step build scenario XML as strings, and TestCaseFilesTest reuses both. The first case fails
 * a scenario-critical keyword, PATH-01 fails its XPath and JSONPath lookups, and TEXT-02 fails a
 * step marked plan-critical, so the fourth case never starts.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A plan whose checks fail: exit code 1, failed rows, and critical keywords stopping the rest. */
class FailingPlanTest {

    static Path dir;
    static CliRun.Result run;

    static String scenario(String sheet, String keywords) {
        // Wraps the keyword XML in one Sheet that reads checks.xlsx and lists test IDs 01 and 02.
        return "<Scenarios><Sheets><Sheet name=\"" + sheet + "\"><DataFile name=\"checks.xlsx\"/><TestIDs>01;02;</TestIDs><Keywords>"
                + keywords + "</Keywords></Sheet></Sheets></Scenarios>";
    }

    static String step(String name, String priority, String... params) {
        // A null priority leaves the attribute out, and the params are joined, so step("k", "4",
        // "A", "B") gives <Keyword name="k"
        // priority="4"><Param>A</Param><Param>B</Param></Keyword>. With no params, one empty Param
        // element is still written.
        return "<Keyword name=\"" + name + "\"" + (priority == null ? "" : " priority=\"" + priority + "\"") + "><Param>"
                + String.join("</Param><Param>", params) + "</Param></Keyword>";
    }

    @BeforeAll
    static void runFailingPlan() throws Exception {
        dir = CliRun.example();
        // checkRequiredValue has priority 3 by its annotation; the step's priority="4" makes it plan-critical
        CliRun.write(dir, "scenarios/scenario_stop.xml", scenario("TEXT",
                step("checkRequiredValue", null, "Greeting", "Expected part") + step("checkValueContains", null, "Greeting", "Expected part")));
        CliRun.write(dir, "scenarios/plan_stop.xml", scenario("TEXT",
                step("checkValueEquals", "4", "Greeting", "Expected part") + step("checkValueMatches", null, "Greeting", "Expected pattern")));
        // The paths are swapped: a JSONPath goes to the XPath check and an XPath goes to the
        // JSONPath check, and then the XPath data value is compared as plain text.
        CliRun.write(dir, "scenarios/broken_paths.xml", scenario("PATH",
                step("checkXPathText", null, "Order XML", "Item JSONPath", "Expected item")
                        + step("checkJSONPathText", null, "Order JSON", "Item XPath", "Expected item")
                        + step("checkValueMatches", null, "Item XPath", "Expected item")));
        // The order matters: TEXT-02 is third, so its plan-critical failure leaves the fourth
        // entry, TEXT-01 from texts.xml, unrun.
        CliRun.write(dir, "plans/failing.xml", "<execution-plan>"
                + "<file Path=\"scenario_stop.xml\" type=\"Test Case\"><scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">A</scenario></file>"
                + "<file Path=\"broken_paths.xml\" type=\"Test Case\"><scenario InSheet=\"PATH\" TestID=\"PATH-01\">B</scenario></file>"
                + "<file Path=\"plan_stop.xml\" type=\"Test Case\"><scenario InSheet=\"TEXT\" TestID=\"TEXT-02\">C</scenario></file>"
                + "<file Path=\"texts.xml\" type=\"Test Case\"><scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">D</scenario></file>"
                + "</execution-plan>");
        run = CliRun.run(dir, "-planFile", "failing.xml");
    }

    @Test
    void aFailedCheckEndsTheRunWithOne() throws Exception {
        assertEquals(1, run.code(), run.out());
        // Three rows, not four, because the test case after the plan stop gets no Summary row.
        assertEquals(List.of("TEXT-01: Greeting of a registered user | Failed | 2",
                "PATH-01: Item of an order in XML and JSON | Failed | 8",
                "TEXT-02: Greeting of a guest | Failed | 2"),
                ExamplePlanTest.excelRows(ExamplePlanTest.report(dir, ".xlsx"), "Summary"));
    }

    @Test
    void scenarioCriticalFailureSkipsTheRestOfItsTestCaseOnly() {
        assertTrue(run.out().contains("[TEXT-01] Verify that the text equals [Expected part]: \"welcome\" => Actual value: \"Hello Anna, welcome back\""), run.out());
        // checkValueContains comes after the failed critical keyword, so it must log nothing for
        // TEXT-01, while the next test case still starts.
        assertFalse(run.out().contains("[TEXT-01] Verify that the text contains"), run.out());
        assertTrue(run.out().contains("Executing: PATH-01"), run.out());
    }

    @Test
    void planCriticalFailureStopsTheRemainingTestCases() {
        // The plan-critical stop names both the plan, by its file name without extension, and the
        // test case that caused the stop.
        assertTrue(run.out().contains("exit the plan [failing] while executing the test case [TEXT-02]"), run.out());
        assertFalse(run.out().contains("[TEXT-02] Verify that the text matches"), run.out());
        // The label D marks the fourth plan entry, which must never start.
        assertFalse(run.out().contains("Executing: TEXT-01: D"), run.out());
    }

    @Test
    void textXpathAndJsonPathChecksReportWhatTheyDidNotFind() {
        assertTrue(run.out().contains("[PATH-01] Get the text at XPath \"$.order.items[0].name\" => XPath could not be evaluated"), run.out());
        assertTrue(run.out().contains("[PATH-01] Get the value at JSONPath \"/order/item/text()\" => Nothing found at JSONPath"), run.out());
        // Item XPath is only a data value here, so the text compared against "pen" is the path
        // string itself and not a lookup result.
        assertTrue(run.out().contains("[PATH-01] Verify that the text matches [Expected item]: \"pen\" => Actual value: \"/order/item/text()\""), run.out());
    }
}
