/*
 * Starts a stub TestLink XML-RPC server as a separate Java process and writes an example workspace
 * whose plan runs two data rows through checkValueEquals. It then runs the command line with three
 * environment files. The server's recorded calls are read back over HTTP, so each test compares
 * only the lines added during its own runs. An enabled run must report TL-01 as passed and TL-02
 * as failed, while a wrong key or a disabled flag must report nothing.
 */
package com.fpt.ivs.akaAT;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A command-line run reports each test case's result to TestLink (the stubs/TestLinkServer stand-in). */
class TestLinkReportTest {

    /**
     * Shared by both tests and ended in stop(); its records build up across tests, which is why
     * each test counts the recorded lines first.
     */
    static Process server;
    static String url;
    static Path dir;

    @BeforeAll
    static void start() throws Exception {
        Path stub = Paths.get(System.getProperty("basedir", "."), "..", "stubs", "TestLinkServer.java");
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                stub.toString(), "0", "key-ok", "TL-01", "TL-02").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        String line = out.readLine();
        // Skips the server's output until the line that starts with "listening"; the second
        // space-separated token of that line is the port used to build url.
        while (!line.startsWith("listening")) {
            line = out.readLine();
        }
        url = "http://127.0.0.1:" + line.split(" ")[1] + "/lib/api/xmlrpc/v1/xmlrpc.php";
        dir = CliRun.example();
        CliRun.writeXlsx(dir, "data/tl.xlsx", "Data", new String[] {"TestLink data"},
                new String[] {"TEST SCENARIO IDENTIFICATION", "TL-01", "TL-02"},
                new String[] {"Test Title", "Same values", "Different values"},
                new String[] {"Value", "a", "a"}, new String[] {"Expected", "a", "b"});
        CliRun.write(dir, "scenarios/tl.xml", "<Scenarios><Sheets><Sheet name=\"TL\"><DataFile name=\"tl.xlsx\"/>"
                + "<TestIDs>01;02;</TestIDs><Keywords><Keyword name=\"checkValueEquals\"><Param>Value</Param>"
                + "<Param>Expected</Param></Keyword></Keywords></Sheet></Sheets></Scenarios>");
        CliRun.write(dir, "plans/tl.xml", "<execution-plan><file Path=\"tl.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"TL\" TestID=\"TL-01\" run=\"1\">t</scenario>"
                + "<scenario InSheet=\"TL\" TestID=\"TL-02\" run=\"1\">t</scenario></file></execution-plan>");
        // Settings common to all three environment files; the files differ only in
        // TESTLINK_ENABLED and TESTLINK_DEV_KEY, appended below.
        String tl = "UAT_BROWSER=Chrome\nTESTLINK_XMLRPC_URL=" + url + "\nTESTLINK_TESTPLAN_ID=7\n"
                + "TESTLINK_BUILD_ID=3\nTESTLINK_BUILD_NAME=b3\nTESTLINK_PLATFORM_ID=2\nTESTLINK_PLATFORM_NAME=linux\n";
        CliRun.write(dir, "settings/env_tl.properties", tl + "TESTLINK_ENABLED=true\nTESTLINK_DEV_KEY=key-ok\n");
        CliRun.write(dir, "settings/env_badkey.properties", tl + "TESTLINK_ENABLED=true\nTESTLINK_DEV_KEY=wrong\n");
        CliRun.write(dir, "settings/env_off.properties", tl + "TESTLINK_ENABLED=false\nTESTLINK_DEV_KEY=key-ok\n");
    }

    @AfterAll
    static void stop() {
        server.destroy();
    }

    static List<String> recorded() throws Exception {
        try (var in = URI.create(url).toURL().openStream()) {
            String text = new String(in.readAllBytes());
            // An empty body gives an empty list, since "".split("\n") would yield one empty string
            // and count as a record.
            return text.isEmpty() ? List.of() : List.of(text.split("\n"));
        }
    }

    static CliRun.Result run(String env) throws Exception {
        return CliRun.run(dir, "-planFile", "tl.xml", "-envFile", env);
    }

    @Test
    void passedAndFailedResultsReachTestLinkUnderTheirExternalIds() throws Exception {
        int before = recorded().size();
        CliRun.Result run = run("env_tl.properties");
        // Exit code 1 because TL-02 expects b for the value a and fails.
        assertEquals(1, run.code(), run.out());
        // Each recorded line carries the plan, build and platform IDs 7, 3 and 2 from
        // env_tl.properties, with p for the passing TL-01 and f for the failing TL-02.
        assertEquals(List.of("TL-01 p 7 3 2", "TL-02 f 7 3 2"), recorded().subList(before, recorded().size()));
    }

    @Test
    void wrongDevKeyOrFlagOffSendsNothingAndTheRunEndsNormally() throws Exception {
        int before = recorded().size();
        CliRun.Result run = run("env_badkey.properties");
        assertEquals(1, run.code(), run.out());
        assertTrue(run.out().contains("Execution is finished. Result is FAILED"), run.out());
        assertTrue(run.out().contains("TestLink connection could not be made!"), run.out());
        run = run("env_off.properties");
        assertEquals(1, run.code(), run.out());
        // With TESTLINK_ENABLED=false the output must not mention TestLink at all, not even a
        // connection error.
        assertTrue(!run.out().contains("TestLink"), run.out());
        // Neither the bad-key run nor the disabled run may add a record to the server.
        assertEquals(before, recorded().size());
    }
}
