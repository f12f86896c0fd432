/*
 * Helpers open a test case the way a user does, through the scenario tree, and pick context-menu
 * items from a table. Each of the three tests starts a fresh example workspace. The first checks
 * that a cell edit adds "*" to the tab title and that closing then asks to save. The second checks
 * the name Save As proposes after a copy has been made. The third checks the keyword library,
 * reorders, inserts and removes rows, edits cells, unticks a test ID and compares the saved TEXT
 * sheet with the exact XML expected.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.ui.controller.MainController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.Test;

/** A test case tab: the keyword library, editing the keyword rows, data file, test IDs, save. */
class TestCaseTabTest {

    /** Opens the test case as a user does: selects its scenario file, then the test case. */
    static Tab open(String testCase) {
        // Tab index 1 of the main pane holds the test case tree.
        TabPane main = node(null, "tabPaneMain");
        TreeView<String> tree = node(fx(() -> main.getTabs().get(1).getContent()), "treeTestCase");
        // Both static collections must be filled before the tree and keyword library can be relied
        // on.
        waitFor(() -> !MainController.mapTestTitle.isEmpty() && !Runner.getClassKeywords().isEmpty());
        // findFirst().get() throws if texts.xml is not in the tree.
        TreeItem<String> file = fx(() -> tree.getRoot().getChildren().stream()
                .filter(i -> i.getValue().equals("texts.xml")).findFirst().get());
        run(() -> tree.getSelectionModel().select(file));
        // Opening waits behind a modal "Loading..." window, so it is not awaited here.
        later(() -> tree.getSelectionModel().select(file.getChildren().stream()
                .filter(i -> i.getValue().startsWith(testCase)).findFirst().get()));
        TabPane tabs = node(null, "tabPaneTestCase");
        // The title comes from the part of the ID before the dash: "TEXT-01" gives "texts.xml
        // [TEXT]"; an ID with no dash makes substring throw.
        String title = "texts.xml [" + testCase.substring(0, testCase.indexOf('-')) + "]";
        // startsWith, since a "*" follows the title once the tab is modified.
        waitFor(() -> tabs.getSelectionModel().getSelectedItem() != null && tabs.getSelectionModel().getSelectedItem().getText().startsWith(title));
        return fx(() -> tabs.getSelectionModel().getSelectedItem());
    }

    /**
     * A right click on the table opens its context menu; the item is matched on its exact text and
     * get() throws when none matches.
     */
    static MenuItem item(TableView<?> table, String text) {
        click(table, MouseButton.SECONDARY, 1);
        return fx(() -> table.getContextMenu().getItems().stream().filter(m -> m.getText().equals(text)).findFirst().get());
    }

    @Test
    void cellEditAsksToSaveOnClose() throws Exception {
        start(example());
        Tab tab = open("TEXT-01");
        TableView<Keyword> table = node(fx(tab::getContent), "tableActions");
        // Column 2 holds the row's description; the saved XML in editAndSave shows it as the
        // description attribute.
        edit(table, 0, fx(table::getColumns).get(2), "Check the greeting");
        assertEquals("texts.xml [TEXT]*", fx(tab::getText));
        closeTab(tab);
        // No discards the edit, and the tab then closes.
        answer(dialog("'texts.xml [TEXT]' has been modified. Save changes?"), "No");
        waitFor(() -> tab.getTabPane() == null);
    }

    @Test
    void saveAsTwice() throws Exception {
        // start returns the workspace path, used here to find the file Save As writes.
        Path work = start(example());
        Tab tab = open("TEXT-01");
        Button saveAs = node(fx(tab::getContent), "btnSaveAs");
        later(saveAs::fire);
        // Accepting the proposed name writes Copy_of_texts.xml next to the original.
        answer(dialog("Create scenario"), "Save");
        waitFor(() -> Files.exists(work.resolve("scenarios/Copy_of_texts.xml")));
        // The second Save As offers a name made from the new file's.
        later(saveAs::fire);
        DialogPane again = dialog("Create scenario");
        // The proposal is "Copy_of_" plus the current file's name without ".xml".
        assertEquals("Copy_of_Copy_of_texts", fx(() -> ((TextField) again.lookup(".text-field")).getText()));
        // Cancel leaves no second copy written.
        answer(again, ButtonType.CANCEL);
        closeTab(tab);
        waitFor(() -> tab.getTabPane() == null);
    }

    @Test
    void editAndSave() throws Exception {
        Path work = start(example());
        Tab tab = open("TEXT-01");
        Node view = fx(tab::getContent);
        assertEquals("texts.xml [TEXT]", fx(tab::getText));

        TreeView<String> library = node(view, "treeBusinessKeyword");
        // Library entries sit under their class name and read "[name] description".
        assertTrue(fx(() -> library.getRoot().getChildren().stream().anyMatch(c -> c.getValue().equals("TextChecks")
                && c.getChildren().stream().anyMatch(k -> k.getValue()
                .equals("[checkValueEquals] Check that a value equals the expected value")))));

        TableView<Keyword> table = node(view, "tableActions");
        List<TableColumn<Keyword, ?>> cols = fx(table::getColumns);
        // Rows: checkRequiredValue, checkValueContains, checkValueMatches.
        run(() -> table.getSelectionModel().clearAndSelect(2));
        run(item(table, "Move up")::fire);
        run(() -> table.getSelectionModel().clearAndSelect(0));
        run(item(table, "Move down")::fire);
        run(() -> table.getSelectionModel().clearAndSelect(1));
        run(item(table, "Insert after")::fire);
        assertEquals(4, fx(() -> table.getItems().size()));
        run(() -> table.getSelectionModel().clearAndSelect(2));
        run(item(table, "Remove")::fire);
        assertEquals(List.of("checkValueMatches", "checkRequiredValue", "checkValueContains"),
                fx(() -> table.getItems().stream().map(Keyword::getName).collect(Collectors.toList())));

        // A new keyword takes its description from the library and drops the old parameters.
        edit(table, 1, cols.get(0), "checkValueEquals");
        assertEquals("Check that a value equals the expected value", fx(() -> table.getItems().get(1).getDescription()));
        edit(table, 1, cols.get(3), "Greeting");
        edit(table, 1, cols.get(4), "Expected greeting");
        // Column 1 of row 2 is set to "Plan"; in the saved XML below this row carries priority="4"
        // while the other two carry 0.
        edit(table, 2, cols.get(1), "Plan");
        edit(table, 0, cols.get(2), "Match the greeting");
        assertEquals("texts.xml [TEXT]*", fx(tab::getText));

        ComboBox<String> data = node(view, "cboDataFile"), sheet = node(view, "cboSheetDataFile");
        assertEquals("checks.xlsx", fx(data::getValue));
        // The data file has a single sheet, Data, which the saved XML then names.
        assertEquals(List.of("Data"), fx(sheet::getItems));
        // The test-ID list is checked against the data sheet; TEXT-02 is unticked.
        later(((Button) node(view, "btnTestIDs"))::fire);
        DialogPane ids = dialog("List IDs");
        // Finds the list cell for TEXT-02 and fires the CheckBox it uses as its graphic.
        run(() -> ids.lookupAll(".list-cell").stream().map(n -> (ListCell<?>) n)
                .filter(c -> "TEXT-02".equals(c.getItem())).map(c -> (CheckBox) c.getGraphic()).findFirst().get().fire());
        answer(ids, "OK");
        TextField testIds = node(view, "txtTestIDs");
        // Only TEXT-01 stays ticked, written as "01;" without the sheet prefix.
        waitFor(() -> testIds.getText().equals("01;"));

        // The title loses its "*" right after the save, with no wait in between.
        run(((Button) node(view, "btnSave"))::fire);
        assertEquals("texts.xml [TEXT]", fx(tab::getText));
        // Collapsing whitespace between tags lets the comparison ignore indentation.
        String xml = Files.readString(work.resolve("scenarios/texts.xml")).replaceAll(">\\s+<", "><");
        // Cuts the TEXT sheet out by the start of the PATH sheet, so PATH must follow TEXT in the
        // file.
        String sheetText = xml.substring(xml.indexOf("<Sheet name=\"TEXT\">"), xml.indexOf("<Sheet name=\"PATH\">"));
        // The expected text shows each keyword's attributes in the order description, name,
        // priority, and the sheet attribute added to DataFile.
        assertEquals("<Sheet name=\"TEXT\"><DataFile name=\"checks.xlsx\" sheet=\"Data\"/><TestIDs>01;</TestIDs><Keywords>"
                + "<Keyword description=\"Match the greeting\" name=\"checkValueMatches\" priority=\"0\"><Param>Greeting</Param><Param>Expected pattern</Param></Keyword>"
                + "<Keyword description=\"Check that a value equals the expected value\" name=\"checkValueEquals\" priority=\"0\"><Param>Greeting</Param><Param>Expected greeting</Param></Keyword>"
                + "<Keyword description=\"Check that a value contains the expected text\" name=\"checkValueContains\" priority=\"4\"><Param>Greeting</Param><Param>Expected part</Param></Keyword>"
                + "</Keywords></Sheet>", sheetText);
    }
}
