/*
 * Drives the main window of the running program. It filters the plan tree and the scenario tree,
 * and opens a test case from a filtered tree. It also creates a scenario through its dialog and
 * checks the XML written under scenarios/. Both tests share the window and work folder started
 * once in open.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.ui.controller.MainController;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The main window: plan and scenario trees with their filters, and a new scenario. */
class MainWindowTest {
    /**
     * Work folder of the started program, used to read the written scenario file.
     */
    static Path work;
    /**
     * Content of the main tab pane's second tab, which holds the scenario tree and its filter.
     */
    static Node scenariosTab;

    @BeforeAll
    static void open() throws Exception {
        work = start(example());
        TabPane main = node(null, "tabPaneMain");
        scenariosTab = fx(() -> main.getTabs().get(1).getContent());
    }

    static List<String> values(TreeItem<String> parent) {
        // Sorted so the checks do not depend on the tree's order.
        return fx(() -> parent.getChildren().stream().map(TreeItem::getValue).sorted().collect(Collectors.toList()));
    }

    @Test
    void treesAndFilters() {
        TreeView<String> plans = node(null, "treeExecution");
        TextField planFilter = node(null, "txtFitlerExecution");
        assertEquals(List.of("paths", "shop", "smoke"), values(fx(() -> plans.getRoot().getChildren().get(0))));
        // "SMO" keeps "smoke", so the plan filter matches regardless of case.
        run(() -> planFilter.setText("SMO"));
        assertEquals(List.of("smoke"), values(fx(() -> plans.getRoot().getChildren().get(0))));
        // Clearing the filter brings back every plan.
        run(() -> planFilter.setText(""));
        assertEquals(List.of("paths", "shop", "smoke"), values(fx(() -> plans.getRoot().getChildren().get(0))));

        TreeView<String> scenarios = node(scenariosTab, "treeTestCase");
        // Titles come from this map, so wait until it is filled.
        waitFor(() -> !MainController.mapTestTitle.isEmpty());
        TreeItem<String> texts = fx(() -> scenarios.getRoot().getChildren().stream()
                .filter(i -> i.getValue().equals("texts.xml")).findFirst().get());
        // Selecting a scenario file lists its test cases with their titles from the data workbook.
        run(() -> scenarios.getSelectionModel().select(texts));
        assertEquals(List.of("PATH-01: Item of an order in XML and JSON", "TEXT-01: Greeting of a registered user",
                "TEXT-02: Greeting of a guest"), values(texts));
        TextField filter = node(scenariosTab, "txtFitler");
        run(() -> filter.setText("guest"));
        // With the filter set, the only file left is texts.xml, holding one test case.
        TreeItem<String> shown = fx(() -> scenarios.getRoot().getChildren().get(0));
        assertEquals("texts.xml", fx(shown::getValue));
        assertEquals(List.of("TEXT-02: Greeting of a guest"), values(shown));
        // A test case chosen in the filtered tree opens its tab (behind a modal "Loading..." window).
        waitFor(() -> !Runner.getClassKeywords().isEmpty());
        // later, because the selection shows a modal "Loading..." window.
        later(() -> scenarios.getSelectionModel().select(shown.getChildren().get(0)));
        TabPane tabs = node(null, "tabPaneTestCase");
        // The tab text names the file and the sheet.
        waitFor(() -> tabs.getTabs().stream().anyMatch(t -> t.getText().equals("texts.xml [TEXT]")));
    }

    @Test
    void newScenario() throws Exception {
        Button add = node(scenariosTab, "btnAddScenario");
        later(add::fire);
        DialogPane dialog = dialog("Create scenario");
        run(() -> {
            ((TextField) dialog.lookup(".text-field")).setText("orders");
            // The boxes have no ids, so the data file box is found as the one listing checks.xlsx.
            for (Node n : dialog.lookupAll(".combo-box")) {
                ComboBox<String> box = (ComboBox<String>) n;
                if (box.getItems().contains("checks.xlsx")) box.getSelectionModel().select("checks.xlsx");
            }
            // The data file fills the prefix box with the workbook's test IDs.
            for (Node n : dialog.lookupAll(".combo-box")) {
                ComboBox<String> box = (ComboBox<String>) n;
                if (box.getItems().contains("PATH-01")) box.getSelectionModel().select("PATH-01");
            }
        });
        answer(dialog, "Create");
        TreeView<String> scenarios = node(scenariosTab, "treeTestCase");
        waitFor(() -> scenarios.getRoot().getChildren().stream().anyMatch(i -> i.getValue().equals("orders.xml")));
        String xml = Files.readString(work.resolve("scenarios/orders.xml"));
        // Prefix PATH-01 gives the sheet name PATH, stored with the chosen data file.
        assertTrue(xml.contains("<Sheet name=\"PATH\"><DataFile name=\"checks.xlsx\"/>"), xml);
    }
}
