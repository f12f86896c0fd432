/*
 * Runs browser plans through the command line against a local chromedriver, and each test builds
 * its own example workspace with CliRun.example(). The first test runs the example's shop plan end
 * to end. The second runs a one-row plan through a remote driver, and its failed check must leave
 * a PNG screenshot linked from the XML report. The third drives a generated ten-item page with
 * list keywords from a test package. Runs are judged by exit code, log lines and report files.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The example's web plan (plans/shop.xml, keywords ShopPage) and test keywords on headless Chromium. */
class WebPlanTest {

    /**
     * Passed to the child JVM so the runs use the chromedriver at this path; the list test adds a
     * second option to it.
     */
    static final List<String> JVM = List.of("-Dwebdriver.chrome.driver=/usr/bin/chromedriver");

    @Test
    void webPlanPassesOnLocalHeadlessChromium() throws Exception {
        CliRun.Result run = CliRun.run(CliRun.example(), JVM, "-planFile", "shop.xml");
        // Exit code 0 means every scenario of shop.xml passed.
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("[WEB-01] Select [Shop.chkGift]"), run.out());
        assertTrue(run.out().contains("[WEB-02] Unselect [Shop.chkGift]"), run.out());
        assertTrue(run.out().contains("[WEB-02] Verify that the text equals [Confirmation]: \"Thank you Ben, your order is on its way.\""));
    }

    /** Through a RemoteWebDriver at UAT_REMOTE_HUB_URL (chromedriver itself serves as the hub). */
    @Test
    void failedCheckHasItsScreenshotInTheReport() throws Exception {
        Path dir = CliRun.example();
        CliRun.writeXlsx(dir, "data/shop.xlsx", "Data", new String[] {"Shop data"},
                new String[] {"TEST SCENARIO IDENTIFICATION", "WEB-01"}, new String[] {"Test Title", "Wrong text"},
                new String[] {"Name", "Anna"}, new String[] {"Gift wrap", "Do UnSelect"},
                new String[] {"Confirmation", "Thanks, Anna"});
        // Drops every plan line that mentions WEB-02, so only WEB-01 runs, using the data above
        // whose expected confirmation does not match the page.
        CliRun.write(dir, "plans/one.xml", Files.readString(dir.resolve("plans/shop.xml")).replaceAll(".*WEB-02.*\n", ""));
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed at once so
        // chromedriver can listen on it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        String env = Files.readString(dir.resolve("settings/env.properties"));
        // Fills the empty UAT_REMOTE_HUB_URL value so the run drives Chrome through chromedriver
        // on that port.
        CliRun.write(dir, "settings/env.properties", env.replace("UAT_REMOTE_HUB_URL=", "UAT_REMOTE_HUB_URL=http://127.0.0.1:" + port));
        Process driver = new ProcessBuilder("/usr/bin/chromedriver", "--port=" + port).redirectErrorStream(true)
                .redirectOutput(dir.resolve("driver.log").toFile()).start();
        CliRun.Result run;
        try {
            // Gives chromedriver a second to start listening before the run connects; the finally
            // block ends the driver even if the run throws.
            Thread.sleep(1000);
            run = CliRun.run(dir, "-planFile", "one.xml");
        } finally {
            driver.destroy();
        }
        assertEquals(1, run.code(), run.out());
        assertTrue(run.out().contains("[WEB-01] Verify that the text equals [Confirmation]: \"Thanks, Anna\" => Actual value: \"Thank you Anna, your order is on its way.\""), run.out());
        // Takes the first XML file in reports/data; the run is expected to have written one there.
        File xml = dir.resolve("reports/data").toFile().listFiles((d, n) -> n.endsWith(".xml"))[0];
        // Captures the SnapShotHyperlink of the element named WEB-01_1 whose text starts with
        // Failed; the link is resolved against the reports folder below.
        Matcher m = Pattern.compile("SnapShotHyperlink=\"([^\"]+)\" SnapShotName=\"WEB-01_1\"[^>]*>Failed")
                .matcher(Files.readString(xml.toPath()));
        assertTrue(m.find(), Files.readString(xml.toPath()));
        byte[] shot = Files.readAllBytes(dir.resolve("reports").resolve(m.group(1)));
        // The first four bytes must be the PNG file signature.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(shot, 4));
        // The folder under reports/data whose name starts with WEB-01_ must hold exactly one file,
        // the screenshot of the single failed check.
        assertEquals(1, xml.getParentFile().listFiles((d, n) -> n.startsWith("WEB-01_"))[0].list().length);
    }

    /** List, click-in-range and bounds keywords (test class webkeywords.ListPage) on a page of ten items. */
    @Test
    void listKeywordsWorkOnALocalPage() throws Exception {
        Path dir = CliRun.example();
        StringBuilder items = new StringBuilder();
        // Builds ten items: data-rank runs from 0 to 9, visible is false only for the first, and
        // the text counts down from j, so i = 0 gives j and i = 9 gives a.
        for (int i = 0; i < 10; i++) {
            items.append("<li data-rank=\"").append(i).append("\" visible=\"").append(i > 0).append("\">")
                    .append((char) ('j' - i)).append("</li>");
        }
        // Each click on an item appends its letter to #clicked, so that text records which items
        // were clicked and in what order; the data expects jab. #box sits at left 10, top 20 and
        // measures 50 by 40 pixels for the Bounds check.
        CliRun.write(dir, "web/list.html", "<html><body><ul>" + items + "</ul><p id=\"clicked\"></p>"
                + "<div id=\"box\" style=\"position:absolute;left:10px;top:20px;width:50px;height:40px\"></div><script>"
                + "document.querySelectorAll('li').forEach(li => li.onclick = () => clicked.textContent += li.textContent);"
                + "</script></body></html>");
        // Object names used by the keywords: List.items finds every li by CSS selector, and
        // List.clicked and List.box are found by id.
        CliRun.write(dir, "object_repositories/list.properties", "List.items.CssSelector=li\nList.clicked.Id=clicked\nList.box.Id=box\n");
        CliRun.writeXlsx(dir, "data/list.xlsx", "Data", new String[] {"TEST SCENARIO IDENTIFICATION", "LIST-01"},
                new String[] {"Test Title", "List"}, new String[] {"Sorted", "true"}, new String[] {"Visible", "true"},
                new String[] {"Clicked", "jab"}, new String[] {"Bounds", "15,25,37,42"});
        CliRun.write(dir, "scenarios/list.xml", "<Scenarios><Sheets><Sheet name=\"LIST\"><DataFile name=\"list.xlsx\" sheet=\"Data\"/>"
                + "<TestIDs>01</TestIDs><Keywords><Keyword name=\"openList\"/><Keyword name=\"checkList\"><Param>Sorted</Param>"
                + "<Param>Visible</Param></Keyword><Keyword name=\"clickInRanges\"><Param>Clicked</Param></Keyword>"
                + "<Keyword name=\"moveBounds\"><Param>Bounds</Param></Keyword></Keywords></Sheet></Sheets></Scenarios>");
        CliRun.write(dir, "plans/list.xml", "<execution-plan><aut_path>web/list.html</aut_path><file Path=\"list.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"LIST\" TestID=\"LIST-01\">List</scenario></file></execution-plan>");
        // Keeps the chromedriver option and sets the keyword package to the webkeywords test
        // package, so the scenario's openList, checkList, clickInRanges and moveBounds are looked
        // up there.
        List<String> jvm = List.of(JVM.get(0), "-DakaAT.keyword.package=com.fpt.ivs.akaAT.webkeywords");
        CliRun.Result run = CliRun.run(dir, jvm, "-planFile", "list.xml");
        assertEquals(0, run.code(), run.out());
        assertTrue(run.out().contains("[LIST-01] Verify that the text equals [Clicked]: \"jab\""), run.out());
        assertTrue(run.out().contains("[LIST-01] Verify that the text equals [Bounds]: \"15,25,37,42\""), run.out());
    }
}
