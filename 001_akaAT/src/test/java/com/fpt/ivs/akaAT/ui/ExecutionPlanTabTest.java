/*
 * Drives the running desktop program's execution plan tabs the way a user would. Each test opens
 * or creates a plan from the main window's plan tree. It changes the plan's table with simulated
 * drops, context menu items, check boxes and cell edits. It then checks the tab title and the XML
 * written under plans/. All three tests share the window and work folder that open starts once.
 * The first test creates and deletes its own plan "mine", the second renames "shop" to "shop2",
 * and the third only reads "smoke" and "paths".
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.object.ObjectPlan;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.TransferMode;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Plan tabs: new plan, test cases dropped into it, run flags, save, delete, a nested plan. */
class ExecutionPlanTabTest {
    /**
     * Folder returned by start; resolving plans/ against it reaches the files the running program
     * writes.
     */
    static Path work;
    /**
     * Main window plan tree, looked up once; the plan items sit under the first child of its root.
     */
    static TreeView<String> plans;

    /**
     * start launches the program on the first call in the JVM only, so this is cheap when another
     * class has already started it.
     */
    @BeforeAll
    static void open() throws Exception {
        work = start(example());
        plans = node(null, "treeExecution");
    }

    @SuppressWarnings("unchecked")
    static TableColumn<ObjectPlan, String> column(TableView<ObjectPlan> table, String fxId) {
        // The cast is unchecked because getColumns holds wildcard columns; get() throws when no
        // column has this id.
        return (TableColumn<ObjectPlan, String>) table.getColumns().stream().filter(c -> fxId.equals(c.getId())).findFirst().get();
    }

    static List<String> ids(TableView<ObjectPlan> table) {
        // Read on the FX thread and kept in row order, so assertions check both the rows and their
        // order.
        return fx(() -> table.getItems().stream().map(ObjectPlan::getTestID).collect(Collectors.toList()));
    }

    @Test
    void newPlanWithTestCasesSavedThenDeleted() throws Exception {
        // later, not run: the button opens a modal name dialog, and run would wait for it to
        // close.
        later(((Button) node(null, "btnAddPlan"))::fire);
        DialogPane name = dialog("Input name new plan");
        run(() -> ((TextField) name.lookup(".text-field")).setText("mine"));
        answer(name, "OK");
        // The tree gains the new item only after OK is handled, so poll for it.
        waitFor(() -> plans.getRoot().getChildren().get(0).getChildren().stream().anyMatch(i -> i.getValue().equals("mine")));
        Tab tab = openPlan("mine");
        Node view = fx(tab::getContent);

        // Test cases are dragged from the tab's own test case tree into the plan table.
        run(((CheckBox) node(view, "chkShowTestcases"))::fire);
        TreeView<String> tree = node(view, "treeTestCase");
        TableView<ObjectPlan> table = node(view, "tableDesignScenario");
        // Selecting the file first fills its test cases as children; the selection is then cleared
        // so the file item itself is not dropped, and its first and third children are selected
        // together.
        run(() -> {
            TreeItem<String> file = tree.getRoot().getChildren().stream().filter(i -> i.getValue().equals("texts.xml")).findFirst().get();
            tree.getSelectionModel().select(file);
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(file.getChildren().get(0));
            tree.getSelectionModel().select(file.getChildren().get(2));
            // A drop whose gesture source is the tree and target the table, as a finished drag
            // would deliver.
            table.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, null, 5, 5, 5, 5, TransferMode.COPY, tree, table, null));
        });
        assertEquals(List.of("TEXT-01", "PATH-01"), ids(table));
        assertEquals("Execution Plan [mine]*", fx(tab::getText));

        // Untick "Run" of the second row.
        run(() -> {
            // layout creates the visible cells so lookupAll can find them.
            table.layout();
            // The first cell of row index 1 whose graphic is a check box is that row's Run box.
            table.lookupAll(".table-cell").stream().map(n -> (TableCell<?, ?>) n)
                    .filter(c -> c.getIndex() == 1 && c.getGraphic() instanceof CheckBox)
                    .map(c -> (CheckBox) c.getGraphic()).findFirst().get().fire();
        });
        // Row 1 is PATH-01, which is saved with run="0".
        assertFalse(fx(() -> table.getItems().get(1).getRunTC().getValue()));

        // Insert after: one row takes a test case picked in its Test ID box, the next a typed plan name.
        TableColumn<ObjectPlan, String> type = column(table, "colDesignTestType"), testId = column(table, "colDesignTestID");
        // Example: selecting row 1 and inserting adds a blank row at index 2; selecting that new
        // row and inserting adds another at 3, giving TEXT-01, PATH-01, blank, blank.
        for (int row = 1; row < 3; row++) {
            int selected = row;
            run(() -> table.getSelectionModel().clearAndSelect(selected));
            run(() -> table.getContextMenu().getItems().stream().filter(m -> m.getText().equals("Insert after")).findFirst().get().fire());
        }
        // The trailing space in the prefix matches only the TEXT-02 entry; the saved line at 104
        // shows the row also gained its sheet and title.
        edit(table, 2, testId, fx(() -> Runner.loadTestId().stream().filter(v -> v.startsWith("TEXT-02 ")).findFirst().get()));
        // Type is set before the Test ID so the row takes a plan name rather than a test case.
        edit(table, 3, type, "Test Plan");
        edit(table, 3, testId, "paths");

        run(((Button) node(view, "btnSave"))::fire);
        assertEquals("Execution Plan [mine]", fx(tab::getText));
        String xml = Files.readString(work.resolve("plans/mine.xml"));
        // Ticked rows are written with run="1", and the title is the element text.
        assertTrue(xml.contains("TestID=\"TEXT-01\" run=\"1\">Greeting of a registered user<"), xml);
        assertTrue(xml.contains("TestID=\"PATH-01\" run=\"0\">Item of an order in XML and JSON<"), xml);
        assertTrue(xml.contains("InSheet=\"TEXT\" TestID=\"TEXT-02\" run=\"1\">Greeting of a guest<"), xml);
        // The plan row is written as a file element naming paths.xml.
        assertTrue(xml.contains("<file Path=\"paths.xml\" run=\"1\" type=\"Test Plan\"/>"), xml);

        // Delete the plan from the tree's right-click menu: the file, its tree item and its tab go.
        click(plans, MouseButton.SECONDARY, 1);
        // later, because the menu item opens a modal confirmation.
        later(menuItem("Delete plan")::fire);
        answer(dialog("you want to delete this plan ?"), "OK");
        waitFor(() -> plans.getRoot().getChildren().get(0).getChildren().stream().noneMatch(i -> i.getValue().equals("mine")));
        assertFalse(Files.exists(work.resolve("plans/mine.xml")));
        // A removed tab has no tab pane.
        assertFalse(fx(() -> tab.getTabPane() != null));
    }

    @Test
    void filteredTestCaseDroppedThenPlanRenamed() throws Exception {
        // "shop" already holds WEB-01 and WEB-02; the drop appends a third row.
        Tab tab = openPlan("shop");
        Node view = fx(tab::getContent);
        run(((CheckBox) node(view, "chkShowTestcases"))::fire);
        TreeView<String> tree = node(view, "treeTestCase");
        TableView<ObjectPlan> table = node(view, "tableDesignScenario");
        TextField filter = node(view, "txtFitler");
        run(() -> tree.getSelectionModel().select(tree.getRoot().getChildren().stream()
                .filter(i -> i.getValue().equals("texts.xml")).findFirst().get()));
        // A test case dragged from the filtered tree.
        run(() -> filter.setText("TEXT-02"));
        run(() -> {
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(tree.getRoot().getChildren().get(0).getChildren().get(0));
            table.fireEvent(new DragEvent(DragEvent.DRAG_DROPPED, null, 5, 5, 5, 5, TransferMode.COPY, tree, table, null));
        });
        assertEquals(List.of("WEB-01", "WEB-02", "TEXT-02"), ids(table));

        // Renamed and saved after the plan list is reloaded, which leaves no plan selected.
        run(((Button) node(null, "btnRefreshExecution"))::fire);
        TextField name = node(view, "txtExecutionPlanName");
        run(() -> name.setText("shop2"));
        run(((Button) node(view, "btnSave"))::fire);
        assertEquals("Execution Plan [shop2]", fx(tab::getText));
        // The file is written under the new name.
        assertTrue(Files.readString(work.resolve("plans/shop2.xml")).contains("TestID=\"TEXT-02\""));
    }

    @Test
    void nestedPlanOpensFromItsRow() {
        Tab smoke = openPlan("smoke");
        TableView<ObjectPlan> table = node(fx(smoke::getContent), "tableDesignScenario");
        // Row 2 holds the nested plan's name rather than a test ID.
        assertEquals(List.of("TEXT-01", "TEXT-02", "paths"), ids(table));
        run(() -> table.getSelectionModel().clearAndSelect(2));
        // The row is selected first, so the right-click menu's View acts on it.
        click(table, MouseButton.SECONDARY, 1);
        run(() -> table.getContextMenu().getItems().stream().filter(m -> m.getText().equals("View")).findFirst().get().fire());
        TabPane tabs = node(null, "tabPaneExecution");
        // The nested plan opens in a new tab that becomes selected.
        waitFor(() -> tabs.getSelectionModel().getSelectedItem().getText().equals("Execution Plan [paths]"));
        TableView<ObjectPlan> nested = node(fx(() -> tabs.getSelectionModel().getSelectedItem().getContent()), "tableDesignScenario");
        assertEquals(List.of("PATH-01"), ids(nested));
    }
}
