package com.fpt.ivs.akaAT.ui;

import com.fpt.ivs.akaAT.CliRun;
import com.fpt.ivs.akaAT.Runner;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Starts the real desktop program once per JVM and drives it from a test thread: runs code on the
 * FX thread, finds nodes by fx:id and dialogs by their text, waits for conditions.
 */
public final class FxTestSupport {
    private static Path work;

    /** A fresh copy of the example work folder (001_akaAT/example). */
    public static Path example() throws IOException {
        return CliRun.example();
    }

    /**
     * Starts the program in the work folder as Runner.main does without -planFile (Global reads
     * user.dir, then MainLauncher.show runs on the AWT thread) and waits for the main window. Later
     * calls in the same JVM return the first folder.
     */
    public static synchronized Path start(Path folder) {
        if (work == null) {
            work = folder;
            System.setProperty("user.dir", folder.toString());
            Runner.main(new String[0]);
            poll(() -> MainLauncher.getPrimaryStage() != null && MainLauncher.getPrimaryStage().isShowing()
                    && MainLauncher.getPrimaryStage().getScene() != null);
        }
        return work;
    }

    /** Runs the code on the FX thread and returns its result; rethrows what it throws. */
    public static <T> T fx(Callable<T> code) {
        CompletableFuture<T> f = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                f.complete(code.call());
            } catch (Throwable t) {
                f.completeExceptionally(t);
            }
        });
        try {
            return f.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void run(Runnable code) {
        fx(() -> {
            code.run();
            return null;
        });
    }

    /** Runs the code on the FX thread without waiting: for actions that open a modal dialog. */
    public static void later(Runnable code) {
        Platform.runLater(code);
    }

    /** Polls the condition on the FX thread until it holds; fails after 30 s. */
    public static void waitFor(BooleanSupplier condition) {
        poll(() -> fx(condition::getAsBoolean));
    }

    private static void poll(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 30 s");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first node with this fx:id under the root, or in any showing window when root is null. */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T find(Node root, String fxId) {
        if (root != null) return (T) root.lookup("#" + fxId);
        for (Window w : Window.getWindows()) {
            Node n = w.isShowing() && w.getScene() != null ? w.getScene().getRoot().lookup("#" + fxId) : null;
            if (n != null) return (T) n;
        }
        return null;
    }

    /** Waits for a node with this fx:id under the root (any showing window when null). */
    @SuppressWarnings("unchecked")
    public static <T extends Node> T node(Node root, String fxId) {
        Node[] found = new Node[1];
        waitFor(() -> (found[0] = find(root, fxId)) != null);
        return (T) found[0];
    }

    /** Double-clicks the plan in the plan tree: opens its tab, or selects it when open. */
    public static Tab openPlan(String name) {
        TreeView<String> plans = node(null, "treeExecution");
        run(() -> plans.getSelectionModel().select(plans.getRoot().getChildren().get(0).getChildren().stream()
                .filter(i -> i.getValue().equals(name)).findFirst().get()));
        click(plans, MouseButton.PRIMARY, 2);
        TabPane tabs = node(null, "tabPaneExecution");
        waitFor(() -> tabs.getSelectionModel().getSelectedItem().getText().equals("Execution Plan [" + name + "]"));
        return fx(() -> tabs.getSelectionModel().getSelectedItem());
    }

    /** Asks to close the tab as its close button does: it closes unless the request is consumed. */
    public static void closeTab(Tab tab) {
        later(() -> {
            Event request = new Event(tab, tab, Tab.TAB_CLOSE_REQUEST_EVENT);
            Event.fireEvent(tab, request);
            if (!request.isConsumed()) tab.getTabPane().getTabs().remove(tab);
        });
    }

    /** Selects the main window's tab with this fx:id and returns its content. */
    public static Node tab(String fxId) {
        return fx(() -> {
            for (Tab t : ((TabPane) find(null, "tabPaneMain")).getTabs()) {
                if (fxId.equals(t.getId())) {
                    t.getTabPane().getSelectionModel().select(t);
                    return t.getContent();
                }
            }
            return null;
        });
    }

    /** Waits for a showing dialog whose title, header or content text contains the text. */
    public static DialogPane dialog(String text) {
        DialogPane[] found = new DialogPane[1];
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                    DialogPane d = (DialogPane) w.getScene().getRoot();
                    if ((((Stage) w).getTitle() + "|" + d.getHeaderText() + "|" + d.getContentText()).contains(text)) {
                        found[0] = d;
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    /** Presses the dialog's button of this type. */
    public static void answer(DialogPane dialog, ButtonType button) {
        later(() -> ((Button) dialog.lookupButton(button)).fire());
    }

    /** Presses the dialog's button with this text ("OK", "Yes", "Create"...). */
    public static void answer(DialogPane dialog, String text) {
        answer(dialog, fx(() -> dialog.getButtonTypes().stream().filter(b -> b.getText().equals(text)).findFirst().get()));
    }

    /** Waits for a showing context menu with an item of this text and returns the item. */
    public static MenuItem menuItem(String text) {
        MenuItem[] found = new MenuItem[1];
        waitFor(() -> Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                .flatMap(w -> ((ContextMenu) w).getItems().stream()).anyMatch(m -> text.equals((found[0] = m).getText())));
        return found[0];
    }

    /** Fires a mouse click on the node, as a user's click with this button and count. */
    public static void click(Node node, MouseButton button, int count) {
        run(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, button, count,
                false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                false, false, true, null)));
    }

    /**
     * Edits a table cell as a user does: starts the edit, then types into its text field and
     * presses Enter, or picks the value in its combo box and presses Enter; other editors get the
     * value committed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S> void edit(TableView<S> table, int row, TableColumn<S, ?> column, Object value) {
        run(() -> {
            table.getSelectionModel().clearAndSelect(row);
            table.edit(row, column);
        });
        waitFor(() -> editing(table) != null);
        run(() -> {
            TableCell cell = editing(table);
            Node editor = cell.getGraphic();
            if (editor instanceof TextField) {
                ((TextField) editor).setText((String) value);
                editor.fireEvent(new ActionEvent());
                // cells that commit on the Enter key rather than on the field's action
                if (cell.isEditing()) editor.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
            } else if (editor instanceof ComboBox) {
                ((ComboBox) editor).getSelectionModel().select(value);
                // an editable box commits the text of its editor
                if (((ComboBox) editor).isEditable()) ((ComboBox) editor).getEditor().setText((String) value);
                editor.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
            } else {
                cell.commitEdit(value);
            }
        });
    }

    private static TableCell<?, ?> editing(TableView<?> table) {
        table.layout();
        for (Node n : table.lookupAll(".table-cell")) {
            if (n instanceof TableCell && ((TableCell<?, ?>) n).isEditing()) return (TableCell<?, ?>) n;
        }
        return null;
    }
}
