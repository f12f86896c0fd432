/*
 * Starts a device process from the stubs folder once for the class, reads its URL from the first
 * output line, and runs notes plans against it through the remote hub setting. runNotes builds a
 * complete work folder on each call: env settings with two capability files, an object repository,
 * a data workbook, and a scenario whose keywords come from "name param ..." strings. One test runs
 * the mobilekeywords package through Runner directly. The other wraps Runner.main in App Center's
 * test watcher and checks the labelled lines that its driver prints.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import com.microsoft.appcenter.appium.Factory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

/** MobileBaseTest keywords (test class mobilekeywords.NotesApp) against the device stand-in. */
class MobilePlanTest {

    static Process device;
    static String url;

    @BeforeAll
    static void startDevice() throws Exception {
        // The stubs folder is one level above basedir, so the device process runs from the parent
        // of the module folder.
        Path root = Paths.get(System.getProperty("basedir", "."), "..").toAbsolutePath().normalize();
        // Errors are merged into output so that the first line read below comes from a single
        // stream.
        device = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/DeviceStandIn.java", "stubs/device/android.xml", "0").directory(root.toFile()).redirectErrorStream(true).start();
        // Blocks until the device prints its first line; everything from the first "http" onward
        // is taken as the hub URL.
        String line = new BufferedReader(new InputStreamReader(device.getInputStream())).readLine();
        url = line.substring(line.indexOf("http"));
    }

    @AfterAll
    static void stopDevice() {
        device.destroy();
    }

    static CliRun.Result runNotes(String browser, String... keywords) throws Exception {
        Path dir = CliRun.example();
        // Each run gets its own env file with the hub URL read above, and both capability files
        // are listed, separated by ';'.
        CliRun.write(dir, "settings/env.properties", "UAT_BROWSER=" + browser + "\nUAT_REMOTE_HUB_URL=" + url
                + "\nUAT_OBJECT_TIMEOUT=1\nUAT_MOBILE_CAP_FILE=cap_a.properties;cap_b.properties\n");
        CliRun.write(dir, "drivers/cap_a.properties", "platformName=Android\ndeviceName=a\n");
        CliRun.write(dir, "drivers/cap_b.properties", "platformName=Android\ndeviceName=b\n");
        CliRun.write(dir, "object_repositories/notes.properties", "Notes.txtNote.XPath=//*[@content-desc='note']\n"
                + "Notes.lblNote1.XPath=//*[@content-desc='note1']\n");
        // Row 0 carries the test ID in column 1, then one name/value row per data field; for
        // example, Typed holds the expected "Buy milk" and Device holds "b" for the capability
        // file cap_b.properties.
        CliRun.writeXlsx(dir, "data/notes.xlsx", "Data", new String[] {"TEST SCENARIO IDENTIFICATION", "NOTE-01"},
                new String[] {"Test Title", "Notes"}, new String[] {"Note", "Buy mil"}, new String[] {"Key", "39"},
                new String[] {"Typed", "Buy milk"}, new String[] {"Top", "720"},
                new String[] {"Cap", "cap_b.properties"}, new String[] {"Device", "b"});
        StringBuilder kw = new StringBuilder();
        for (String k : keywords) {
            // Each keyword string is split on spaces: the first word is the keyword name and each
            // later word becomes one Param, so "swipes Top" gives one Param, Top. A name or param
            // therefore cannot contain a space.
            String[] p = k.split(" ");
            kw.append("<Keyword name=\"").append(p[0]).append("\">");
            for (int i = 1; i < p.length; i++) {
                kw.append("<Param>").append(p[i]).append("</Param>");
            }
            kw.append("</Keyword>");
        }
        CliRun.write(dir, "scenarios/notes.xml", "<Scenarios><Sheets><Sheet name=\"NOTE\"><DataFile name=\"notes.xlsx\" sheet=\"Data\"/>"
                + "<TestIDs>01</TestIDs><Keywords>" + kw + "</Keywords></Sheet></Sheets></Scenarios>");
        CliRun.write(dir, "plans/notes.xml", "<execution-plan><file Path=\"notes.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"NOTE\" TestID=\"NOTE-01\">Notes</scenario></file></execution-plan>");
        // A browser name with the prefix checked here runs through AppCenterTest's main, and any
        // other runs through Runner's main; the property limits keyword discovery to the
        // mobilekeywords package.
        return CliRun.run(dir, browser.startsWith("Xamarin") ? AppCenterTest.class.getName() : Runner.class.getName(), List.of("-DakaAT.keyword.package=com.fpt.ivs.akaAT.mobilekeywords"), "-planFile", "notes.xml");
    }

    @Test
    void mobileKeywordsWorkOnTheDevice() throws Exception {
        // Keyword arguments are field names from notes.xlsx, not literal values.
        CliRun.Result run = runNotes("Android", "typeNote Note Key Typed", "deviceKeys", "swipes Top", "useDevice Cap Device");
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("[NOTE-01] Verify that the text equals [Typed]: \"Buy milk\""), run.out());
        assertTrue(run.out().contains("[NOTE-01] Press the volume and app-switch keys, then back"), run.out());
        assertTrue(run.out().contains("[NOTE-01] Verify that the text equals [Top]: \"720\""), run.out());
        // Device "b" is checked after useDevice is given the Cap and Device fields.
        assertTrue(run.out().contains("[NOTE-01] Verify that the text equals [Device]: \"b\""), run.out());
    }

    /** Runner.main inside App Center's test watcher, as an App Center JUnit test runs it. */
    public static class AppCenterTest {
        /**
         * Wraps Runner.main in a JUnit 4 Statement and evaluates it through the rule that
         * Factory.createWatcher returns, with a test description named "plan".
         */
        public static void main(String[] args) throws Throwable {
            Factory.createWatcher().apply(new Statement() {
                @Override
                public void evaluate() {
                    Runner.main(args);
                }
            }, Description.createTestDescription(AppCenterTest.class, "plan")).evaluate();
        }
    }

    @Test
    void xamarinAndroidLabelsArePrintedByTheAppCenterDriver() throws Exception {
        CliRun.Result run = runNotes("Xamarin_Android", "typeNote Note Key Typed");
        assertEquals(0, run.code(), run.out());
        // Lines of the form "type - result - text - " show that the driver printed a label for
        // each keyword and each step; in the step text, two spaces stand where the console line
        // has a colon.
        assertTrue(run.out().contains("Keyword - Passed - Type a note, add a key by its code, hide the keyboard - "), run.out());
        assertTrue(run.out().contains("Test Step - Passed - Verify that the text equals [Typed]  \"Buy milk\" - "), run.out());
    }
}
