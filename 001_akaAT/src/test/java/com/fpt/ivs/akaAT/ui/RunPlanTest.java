/*
 * Prepares one workspace for both tests: a "slow" scenario whose second test holds the run in a
 * 60-second pause, a plan that runs it after TEXT-01, and the keyword package list that includes
 * the pause keyword. The app is started once, so both tests share it and the static
 * Runner.testResult list that each run fills. One test edits the smoke plan, declines to save and
 * checks the three results and that the controller's polling thread ends. The other starts the
 * slow plan, checks the status styling of the progress window's result rows while TEXT-02 is still
 * running, then cancels and checks that Global.UAT_PATH is cleared.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.CliRun;
import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.object.TestCaseResult;
import com.fpt.ivs.akaAT.ui.controller.ExecutionPlanController;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableRow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Running a plan from its tab: the progress window, its result list and Cancel. */
class RunPlanTest {

    @BeforeAll
    static void open() throws Exception {
        Path work = example();
        // "slow" runs TEXT-01, then TEXT-02 with the test keyword pause(60).
        CliRun.write(work, "scenarios/slow.xml", "<Scenarios><Sheets><Sheet name=\"TEXT\"><DataFile name=\"checks.xlsx\"/>"
                + "<TestIDs>02;</TestIDs><Keywords><Keyword name=\"pause\"><Param>60</Param></Keyword></Keywords></Sheet></Sheets></Scenarios>");
        // The two file entries run TEXT-01 from texts.xml and then TEXT-02 from slow.xml, so
        // TEXT-02 is the one held by the pause.
        CliRun.write(work, "plans/slow.xml", "<execution-plan><aut_path>http://127.0.0.1/slow</aut_path><file Path=\"texts.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-01\">Registered</scenario></file><file Path=\"slow.xml\" type=\"Test Case\">"
                + "<scenario InSheet=\"TEXT\" TestID=\"TEXT-02\">Guest</scenario></file></execution-plan>");
        // The second package is the one holding the Pause keyword class, so the "pause" keyword in
        // the slow scenario can be found.
        System.setProperty("akaAT.keyword.package", "com.fpt.ivs.akaAT.keywords,com.fpt.ivs.akaAT.ui.keywords");
        // Started only once here, so both tests run against the same window and the same static
        // results.
        start(work);
    }

    /** Opens the plan's tab and presses Run. */
    static void runPlan(String name) {
        Tab tab = openPlan(name);
        run(((Button) node(fx(tab::getContent), "btnStartExecution"))::fire);
    }

    /**
     * Each result becomes "title status", for example "TEXT-01: Greeting Passed", so a whole run
     * can be compared as one list.
     */
    static List<String> statuses() {
        return fx(() -> Runner.testResult.stream().map(r -> r.getTitle() + " " + r.getStatus()).collect(Collectors.toList()));
    }

    @Test
    void runsTheSavedPlanOfItsTabAfterNo() {
        // smoke is edited after paths, the plan loaded last, is opened; Run, then No to saving
        Tab smoke = openPlan("smoke");
        openPlan("paths");
        Node view = fx(smoke::getContent);
        TableView<?> table = node(view, "tableDesignScenario");
        run(() -> {
            smoke.getTabPane().getSelectionModel().select(smoke);
            // Removing a row marks smoke as modified, which is what makes Run ask about saving.
            table.getItems().remove(1);
        });
        // Kept to tell the new run's list from the old one by identity; the check below relies on
        // the run putting a new list object in Runner.testResult.
        Object before = Runner.testResult;
        // Fired through later, as it opens the modal question that answer then replies to.
        later(((Button) node(view, "btnStartExecution"))::fire);
        answer(dialog("'smoke' has been modified"), "No");
        waitFor(() -> find(null, "vboxid") == null && Runner.testResult != before && !Runner.testResult.isEmpty()
                && Runner.testResult.stream().noneMatch(r -> r.getStatus().equals("Waiting") || r.getStatus().startsWith("Running")));
        // All three of the plan's scenarios ran although a row was removed in the table, so the
        // run used the plan as saved, not the edited table.
        assertEquals(List.of("TEXT-01: Greeting Passed", "TEXT-02: Greeting Passed", "PATH-01: XPath and JSONPath Passed"), statuses());
        // The thread that polls the progress ends with the run.
        waitFor(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream).noneMatch(f -> f.getMethodName().equals("run")
                && f.getClassName().startsWith(ExecutionPlanController.class.getName() + "$")));
    }

    @Test
    void showsResultsAndCancels() {
        runPlan("slow");
        Button list = node(null, "btnShowList");
        // The second result reads "Running..." only while TEXT-02 sits in its 60-second pause,
        // which gives time to open the list and cancel.
        waitFor(() -> Runner.testResult.size() == 2 && Runner.testResult.get(1).getStatus().equals("Running..."));
        run(list::fire);
        // The result rows are styled by status through pseudo-classes.
        Map<String, String>[] rows = new Map[1];
        // Keeps only rows with an item whose tree item's parent has no parent, keyed by title;
        // toMap throws if two such rows share a title.
        waitFor(() -> (rows[0] = list.getScene().getRoot().lookupAll(".tree-table-row-cell").stream()
                .map(n -> (TreeTableRow<TestCaseResult>) n).filter(r -> r.getItem() != null && r.getTreeItem().getParent().getParent() == null)
                .collect(Collectors.toMap(r -> r.getItem().getTitle(), r -> r.getPseudoClassStates().stream()
                        .map(PseudoClass::getPseudoClassName).filter(p -> p.endsWith("-condition")).collect(Collectors.joining())))).size() == 2);
        assertEquals(Map.of("TEXT-01: Registered", "passed-condition", "TEXT-02: Guest", "running-condition"), rows[0]);
        // Cancel is pressed while TEXT-02 is still within its pause.
        run(((Button) node(null, "btnCancel"))::fire);
        waitFor(() -> find(null, "vboxid") == null);
        // The next plan that is run takes its own aut_path, not the cancelled plan's.
        waitFor(() -> Global.UAT_PATH == null);
    }
}
