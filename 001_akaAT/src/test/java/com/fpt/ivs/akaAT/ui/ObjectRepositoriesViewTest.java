/*
 * Drives the Object repositories tab on two repository files written before the program starts.
 * One test edits a locator's value, discards the edit with Reload, then changes its type and value
 * and checks Save. It checks both the file and the in-memory Global.propObjRepo. The other saves a
 * repository unchanged and checks that each of its keys comes back.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.ui.controller.ObjectRepositoriesController.ObjectRepo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Object repositories tab: pick a repository, edit a locator's type and value, reload, save. */
class ObjectRepositoriesViewTest {
    /**
     * Work folder holding the two repository files written in open.
     */
    static Path work;

    @BeforeAll
    static void open() throws Exception {
        work = example();
        // zz_ui holds two locators, so the edits and the kept key can both be checked.
        Files.writeString(work.resolve("object_repositories/zz_ui.properties"),
                "login.btnOk.XPath=//button\nlogin.txtUser.Id=user\n");
        // zz_keys holds two types for one object, a key that a longer key extends, repeated
        // segment names and a key with one dot.
        Files.writeString(work.resolve("object_repositories/zz_keys.properties"),
                "login.btnOk.XPath=//button\nlogin.btnOk.Id=ok\nlogin.btnOk.icon.XPath=//i\nlogin.login.Id=form\nbtnOk.Name=ok\n");
        // Files are written before start, so the repository list shows them.
        start(work);
    }

    @Test
    void editReloadAndSaveLocator() throws Exception {
        Path repo = work.resolve("object_repositories/zz_ui.properties");
        Node view = tab("tabObjRepo");
        TreeTableView<ObjectRepo> tree = node(view, "treeRepo");
        run(() -> ((ComboBox<String>) find(view, "cbRepo")).getSelectionModel().select("zz_ui.properties"));
        // Selecting a repository fills the tree after the selection, so poll for the leaf.
        waitFor(() -> item(tree, "btnOk") != null);

        // an edit is dropped by Reload
        edit(tree, "btnOk", tree.getColumns().get(2), "//a");
        assertEquals("//a", fx(() -> item(tree, "btnOk").getValue().getValue()));
        run(((Button) find(view, "btnReload"))::fire);
        // Reload reads the file again and drops the unsaved "//a".
        assertEquals("//button", fx(() -> item(tree, "btnOk").getValue().getValue()));

        // a new type and value are written by Save
        edit(tree, "btnOk", tree.getColumns().get(1), "CssSelector");
        edit(tree, "btnOk", tree.getColumns().get(2), "#ok");
        run(((Button) find(view, "btnSave"))::fire);
        Properties p = SettingsViewTest.load(repo);
        assertEquals("#ok", p.getProperty("login.btnOk.CssSelector"));
        // Changing the type removes the old XPath key rather than adding a second one.
        assertNull(p.getProperty("login.btnOk.XPath"));
        assertEquals("user", p.getProperty("login.txtUser.Id"));
        // Save also updates the repository loaded in Global.
        assertEquals("#ok", Global.propObjRepo.getProperty("login.btnOk.CssSelector"));
    }

    @Test
    void saveKeepsEveryLocator() throws Exception {
        // two locator types of one object, a path that a longer key extends, and segment names
        // that repeat their parent's or a deeper node's name
        Node view = tab("tabObjRepo");
        TreeTableView<ObjectRepo> tree = node(view, "treeRepo");
        run(() -> ((ComboBox<String>) find(view, "cbRepo")).getSelectionModel().select("zz_keys.properties"));
        waitFor(() -> item(tree, "btnOk") != null);
        // Saved without any edit, so each key must come back with its value.
        run(((Button) find(view, "btnSave"))::fire);
        Properties p = SettingsViewTest.load(work.resolve("object_repositories/zz_keys.properties"));
        assertEquals("//button", p.getProperty("login.btnOk.XPath"));
        assertEquals("ok", p.getProperty("login.btnOk.Id"));
        assertEquals("//i", p.getProperty("login.btnOk.icon.XPath"));
        assertEquals("form", p.getProperty("login.login.Id"));
        assertEquals("ok", p.getProperty("btnOk.Name"));
    }

    /**
     * Looks only two levels deep, groups then their leaves, and returns the first leaf with this
     * name; null until the tree is filled.
     */
    private static TreeItem<ObjectRepo> item(TreeTableView<ObjectRepo> tree, String name) {
        for (TreeItem<ObjectRepo> group : tree.getRoot().getChildren()) {
            for (TreeItem<ObjectRepo> leaf : group.getChildren()) {
                if (leaf.getValue().getName().equals(name)) return leaf;
            }
        }
        return null;
    }

    /** Edits the named leaf's cell as a user does: picks the combo item or types, then presses Enter. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void edit(TreeTableView<ObjectRepo> tree, String name, TreeTableColumn<ObjectRepo, ?> column, String value) {
        run(() -> {
            // The parent is expanded and the tree laid out so the leaf has a row for edit.
            TreeItem<ObjectRepo> leaf = item(tree, name);
            leaf.getParent().setExpanded(true);
            tree.layout();
            tree.edit(tree.getRow(leaf), column);
        });
        // Polls until a cell is editing, then commits once: combo editors by an Enter release,
        // others by their field's action.
        waitFor(() -> {
            tree.layout();
            for (Node n : tree.lookupAll(".tree-table-cell")) {
                TreeTableCell cell = (TreeTableCell) n;
                if (!cell.isEditing()) continue;
                if (cell.getGraphic() instanceof ComboBox) {
                    ((ComboBox) cell.getGraphic()).getSelectionModel().select(value);
                    cell.getGraphic().fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
                } else {
                    ((TextField) cell.getGraphic()).setText(value);
                    cell.getGraphic().fireEvent(new ActionEvent());
                }
                return true;
            }
            return false;
        });
    }
}
