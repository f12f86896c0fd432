/*
 * Drives one execution-plan tab. It edits an ExecutionPlan's ordered list of entries, where each
 * entry is a test case or a nested plan. Entries get into the table by dragging test cases from a
 * lazily loaded, filterable tree of test case files, by dragging a plan selected in the main
 * controller, or by typing into blank rows. Every change to the list or to the name and AUT fields
 * records an edit with SaveDialog, passing the reflective saveDesignPlan handle, and adds a
 * trailing "*" to the tab title. Saving writes the plan through Runner and removes the star.
 * Starting execution runs Runner's task on a daemon thread behind a small modal progress window,
 * whose optional result tree shows Runner.testResult. initialize must run before setExecutionPlan,
 * because the listeners that setExecutionPlan adds use view and saveMethod, and the handlers that
 * initialize registers read executionPlan.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Report;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.object.ExecutionPlan;
import com.fpt.ivs.akaAT.object.ObjectPlan;
import com.fpt.ivs.akaAT.object.TestCase;
import com.fpt.ivs.akaAT.object.TestCaseResult;
import com.fpt.ivs.akaAT.ui.object.SaveDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.css.PseudoClass;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTableCell;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DataFormat;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExecutionPlanController {

    /**
     * Key under which a table row's index is put on the dragboard when the row is dragged. A drop
     * on a row reads this key to reorder. Tree drags carry only a plain string, so they never
     * match it.
     */
    static DataFormat SERIALIZED_MIME_TYPE = new DataFormat(
            "application/x-java-serialized-object");

    private static Logger LOGGER = LogManager.getLogger(ExecutionPlanController.class);
    @FXML
    private TreeView<String> treeTestCase;

    @FXML
    private TextField txtAUT;

    @FXML
    private TableView<ObjectPlan> tableDesignScenario;

    @FXML
    private Button btnStartExecution;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnSaveAs;

    @FXML
    private Button btnRefresh;

    @FXML
    private TextField txtExecutionPlanName;

    @FXML
    private TextField txtFitler;

    @FXML
    private MenuItem miDelete;

    @FXML
    private MenuItem miView;

    @FXML
    private MenuItem miInsertAfter;

    @FXML
    private MenuItem miInsertBefore;

    @FXML
    private TableColumn<ObjectPlan, String> colDesignTestID;

    @FXML
    private TableColumn<ObjectPlan, String> colDesignTestTitle;

    @FXML
    private TableColumn<ObjectPlan, String> colDesignFileName;

    @FXML
    private TableColumn<ObjectPlan, Boolean> colTestCaseToRun;

    @FXML
    private TableColumn<ObjectPlan, String> colDesignTestType;

    @FXML
    private GridPane gridLayout;

    @FXML
    private CheckBox chkShowTestcases;

    @FXML
    private AnchorPane anchorPaneTestcases;

    @FXML
    private ComboBox<String> cbSetting;

    @FXML
    private SplitPane splitPaneExecu;

    /**
     * Unfiltered tree root that loadTestCaseFiles builds. filterChanged puts it back when the
     * filter is emptied, and it is the source that every filtered copy is built from.
     */
    private TreeItem<String> treeTestCaseRoot;

    /**
     * Plan whose scenario list is the table's item list. It is set by setExecutionPlan and read by
     * the drop, ID-edit, save and close handlers registered in initialize.
     */
    private ExecutionPlan executionPlan;

    private MainController mainController;

    /**
     * Tab whose title has the form "Execution Plan [name]", with an optional trailing "*" for
     * unsaved changes. Save As, saveDesignPlan and changeNameTab parse or rewrite this title.
     */
    private Tab view;

    @FXML
    private AnchorPane anchorPaneExecution;

    /**
     * Reflective handle to the public saveDesignPlan. It is passed together with this controller
     * to SaveDialog.addEdit each time an edit is recorded. It stays null if the lookup at the end
     * of initialize fails.
     */
    private Method saveMethod;

    /**
     * Progress window and its controls, built by createProgressStage and reused while dialog is
     * non-null. The success and cancel handlers close the window and reset dialog to null, so the
     * next run builds a new one.
     */
    Stage dialog = null;
    ProgressBar progressBar;
    Label progressLabel;
    Button btnCancel;
    Button btnShowList;

    /**
     * The two row types offered by the type column's combo box. The type edit handler creates a
     * TestCase for "Test Case" and an ExecutionPlan for any other value.
     */
    private ObservableList<String> typeChoices = FXCollections.observableArrayList(
            "Test Case",
            "Test Plan"
    );

    /**
     * Maps the hashCode of each test case leaf in the tree to its TestCase. Entries are added when
     * a file node is expanded, and the tree drop handler reads them back.
     */
    private Hashtable<Integer, TestCase> dataTestCases = new Hashtable<>();
    /**
     * Maps the hashCode of a filtered copy to the hashCode of the tree item it copies, so a drop
     * from the filtered tree can still find the TestCase in dataTestCases. It is cleared only when
     * the filter is emptied.
     */
    private Hashtable<Integer, Integer> filterTestCases = new Hashtable<>();
    /**
     * Overrides from test ID to title, applied to tree labels and TestCase titles. initialize
     * replaces this empty table with MainController's shared map.
     */
    private Hashtable<String, String> mapTestTitle = new Hashtable<>();

    /**
     * Matches a single letter, digit, underscore or hyphen. Save As tests each character of the
     * new name on its own, so one character outside this set rejects the whole name.
     */
    Pattern validNamePattern = Pattern.compile("[a-zA-Z0-9_-]");
    private VBox vbox = null;
    /**
     * Show-list clicks since the progress window was built. An odd count adds the result tree and
     * an even count removes it, so the button toggles.
     */
    private int showListClicks;
    /**
     * Result tree shown in the progress window. The polling thread calls refresh on whatever
     * instance this field holds, so createProgressStage creates an empty one before the list is
     * ever shown.
     */
    private TreeTableView<TestCaseResult> table = null;

    /**
     * Registers every table, tree, menu, button and field handler for this tab. Call it once, with
     * the owning controller and tab, before setExecutionPlan.
     */
    public void initialize(MainController mainController, Tab view) {
        this.mainController = mainController;
        this.view = view;
        // Shares MainController's title map, so titles changed there show up the next time a file
        // node is expanded.
        this.mapTestTitle = MainController.mapTestTitle;
        // Multiple selection lets Delete remove several rows at once. Insert and View, however,
        // use only the selected index or the first selected item.
        tableDesignScenario.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        treeTestCase.setCellFactory(new Callback<TreeView<String>, TreeCell<String>>() {
            @Override
            public TreeCell<String> call(TreeView<String> stringTreeView) {
                // Cells are reused, so an empty or null item must clear both the text and the
                // graphic, or stale labels would remain.
                TreeCell<String> treeCell = new TreeCell<String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        if (!empty && item != null) {
                            setText(item);
                        } else {
                            setText(null);
                            setGraphic(null);
                        }
                    }
                };

                // Starting a tree drag first removes blank rows, so dropped test cases do not end
                // up after empty rows. Only a marker string goes on the dragboard; the drop
                // handler reads the tree's current selection instead.
                treeCell.setOnDragDetected(new EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        clearEmptyTestCase();
                        tableDesignScenario.refresh();
                        Dragboard db = treeTestCase.startDragAndDrop(TransferMode.COPY);
                        ClipboardContent content = new ClipboardContent();
                        content.putString("startDragAndDrop");
                        db.setContent(content);
                        event.consume();
                    }
                });
                return treeCell;
            }
        });

        // A right click enables Delete, View and both Insert items only when a row is selected,
        // because those actions index into the selection.
        tableDesignScenario.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.SECONDARY) {
                if (tableDesignScenario.getSelectionModel().isEmpty()) {
                    miDelete.setDisable(true);
                    miView.setDisable(true);
                    miInsertAfter.setDisable(true);
                    miInsertBefore.setDisable(true);
                } else {
                    miDelete.setDisable(false);
                    miView.setDisable(false);
                    miInsertAfter.setDisable(false);
                    miInsertBefore.setDisable(false);
                }
            }
        });

        // Accepts copy or move for any drag whose gesture source is not the table node itself,
        // which lets tree drags and plan drags from outside the tab land here.
        tableDesignScenario.setOnDragOver(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                if (event.getGestureSource() != tableDesignScenario) {
                    event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                }
                event.consume();
            }
        });

        // A red background marks the table as a drop target while an outside drag hovers over it.
        // The exit handler below clears the style again.
        tableDesignScenario.setOnDragEntered(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                if (event.getGestureSource() != tableDesignScenario) {
                    tableDesignScenario.setStyle("-fx-background-color: #ff0000;");
                }
                event.consume();
            }
        });

        tableDesignScenario.setOnDragExited(new EventHandler<DragEvent>() {

            @Override
            public void handle(DragEvent event) {
                if (event.getGestureSource() != tableDesignScenario) {
                    tableDesignScenario.setStyle("");
                }
                event.consume();
            }
        });

        // A drop that comes from the tree appends the selected test cases. A drop from any other
        // source appends the plan currently selected in the main controller as a nested
        // ExecutionPlan entry.
        tableDesignScenario.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                if (event.getGestureSource() == treeTestCase) {
                    if (event.getGestureSource() != tableDesignScenario) {
                        ArrayList<TestCase> selectedScenarios = new ArrayList<>();
                        for (TreeItem<String> item : treeTestCase.getSelectionModel().getSelectedItems()) {
                            // Children of the hidden root are file nodes, and their grandparent is
                            // null, so they are skipped. Only test case leaves are added. For
                            // example, with root > "a.xlsx" > "TC01: Login", only the "TC01:
                            // Login" item passes.
                            if (item.getParent().getParent() == null)
                                continue;
                            // Looks up the test case by the selected item's hash, the same key
                            // written when the file was expanded; a filter copy by the item it copies.
                            selectedScenarios.add(dataTestCases.get(filterTestCases.getOrDefault(item.hashCode(), item.hashCode())));
                        }
                        tableDesignScenario.getItems().addAll(selectedScenarios);
                    }
                } else {
                    // The nested plan takes its name from the main controller's selected plan. It
                    // is added only when that name differs, case-insensitively, from this plan's
                    // own name, so a plan cannot contain itself.
                    if (mainController.getSelectedPlan() != null) {
                        ExecutionPlan ep = new ExecutionPlan();
                        ep.setName(mainController.getSelectedPlan().getValue());
                        if (!ep.getName().equalsIgnoreCase(executionPlan.getName()))
                            tableDesignScenario.getItems().add(ep);
                    }
                }
                event.setDropCompleted(true);
            }
        });

        // Selecting a node triggers the lazy load of a file's test cases. The handler itself
        // ignores anything that is not an unexpanded file node.
        treeTestCase.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>() {
            @Override
            public void changed(ObservableValue<? extends Object> observable, Object oldValue, Object newValue) {
                onEventTestCaseFileSelectionChanged((TreeItem<String>) newValue);
            }
        });

        // Each change to the filter text rebuilds the filtered tree from treeTestCaseRoot.
        txtFitler.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                filterChanged(newValue);
            }
        });

        // Each row handles its own double click and its own drag-and-drop reorder, because both
        // need the row's index and whether the row is empty.
        tableDesignScenario.setRowFactory(tv -> {
            TableRow<ObjectPlan> row = new TableRow<>();

            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2) {
                    if (row.isEmpty()) {
                        tableDesignScenario.getItems().add(new TestCase());
                        // Starts editing the new last row in the type column, so the user picks
                        // Test Case or Test Plan before entering an ID.
                        tableDesignScenario.edit(tableDesignScenario.getItems().size() - 1, colDesignTestType);
                    }
                }
            });

            // Only non-empty rows can be dragged. The row's index goes on the dragboard as the
            // payload that the drop reads back.
            row.setOnDragDetected(event -> {
                if (!row.isEmpty()) {
                    Integer index = row.getIndex();
                    Dragboard db = row.startDragAndDrop(TransferMode.MOVE);
                    db.setDragView(row.snapshot(null, null));
                    ClipboardContent cc = new ClipboardContent();
                    cc.put(SERIALIZED_MIME_TYPE, index);
                    db.setContent(cc);
                    event.consume();
                }
            });

            row.setOnDragOver(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    // A drag over its own source row is not accepted. The selection is cleared on
                    // every drag-over, so the only highlight left is the selection the drop sets.
                    if (row.getIndex() != (Integer) db.getContent(SERIALIZED_MIME_TYPE)) {
                        event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
                        event.consume();
                    }
                }
                tableDesignScenario.getSelectionModel().clearSelection();
            });

            row.setOnDragDropped(event -> {
                Dragboard db = event.getDragboard();
                if (db.hasContent(SERIALIZED_MIME_TYPE)) {
                    int draggedIndex = (Integer) db.getContent(SERIALIZED_MIME_TYPE);
                    // Removes the dragged entry first and then inserts it at the drop row's index
                    // in the shortened list. With A B C D E, dragging B (index 1) onto D (row 3)
                    // gives A C D B E. The scenario listener sees two changes, a removal and an
                    // addition.
                    ObjectPlan draggedTC = tableDesignScenario.getItems().remove(draggedIndex);

                    int dropIndex;

                    // An empty row lies past the last item, so dropping on it moves the entry to
                    // the end.
                    if (row.isEmpty()) {
                        dropIndex = tableDesignScenario.getItems().size();
                    } else {
                        dropIndex = row.getIndex();
                    }

                    tableDesignScenario.getItems().add(dropIndex, draggedTC);

                    event.setDropCompleted(true);
                    tableDesignScenario.getSelectionModel().select(dropIndex);
                    event.consume();
                }
            });

            return row;
        });


        // Value factory keyed "Type". setExecutionPlan later replaces it with one keyed "type".
        colDesignTestType.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("Type"));
        colDesignTestType.setCellFactory(ComboBoxTableCell.<ObjectPlan, String>forTableColumn(typeChoices));
        // A type change replaces the row with a new, blank object of the chosen class at the same
        // position, so any ID, title and file already entered are dropped. The removal and
        // insertion each fire the scenario listener.
        colDesignTestType.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<ObjectPlan, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<ObjectPlan, String> event) {
                event.getTableView().getItems().get(
                        event.getTablePosition().getRow()
                ).setType(event.getNewValue());
                int position = event.getTablePosition().getRow();
                event.getTableView().getItems().remove(position);
                if (event.getNewValue().equalsIgnoreCase("Test Case")) {
                    TestCase tc = new TestCase();
                    event.getTableView().getItems().add(position, tc);
                } else {
                    ExecutionPlan ep = new ExecutionPlan();
                    event.getTableView().getItems().add(position, ep);
                }
                tableDesignScenario.refresh();
                tableDesignScenario.getSelectionModel().clearSelection();
                tableDesignScenario.getSelectionModel().select(position);
            }
        });

        // The checkbox column is bound to each entry's RunTC property, so ticking a box writes
        // straight to the entry.
        colTestCaseToRun.setCellValueFactory(param -> param.getValue().getRunTC());
        colTestCaseToRun.setCellFactory(CheckBoxTableCell.forTableColumn(colTestCaseToRun));

        // This "Test ID" factory is replaced by a "testID" factory when setExecutionPlan runs.
        colDesignTestID.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("Test ID"));
        // The choices are the "ID --- file --- title" values that the handler below splits; the
        // box is editable so that a nested plan's name can be typed.
        ObservableList<String> testIds = FXCollections.observableArrayList(Runner.loadTestId());
        // Every cell gets its own editable combo box over the same shared list of test IDs.
        colDesignTestID.setCellFactory(column -> {
            ComboBoxTableCell<ObjectPlan, String> cell = new ComboBoxTableCell<>(testIds);
            cell.setComboBoxEditable(true);
            return cell;
        });
        colDesignTestID.setOnEditCommit(
                new EventHandler<TableColumn.CellEditEvent<ObjectPlan, String>>() {
                    @Override
                    public void handle(TableColumn.CellEditEvent<ObjectPlan, String> t) {
                        try {
                            // Test case values have the form "ID --- file --- title". For example,
                            // "TC01 --- suite --- Login" gives ID "TC01", file "suite" and title
                            // "Login". With fewer parts the split index throws and the exception
                            // is swallowed, but fields set before the throw stay set. The sheet is
                            // the ID's text before its first "-", as the test case files name IDs.
                            if (t.getRowValue().getType().equalsIgnoreCase("Test Case")) {
                                TestCase tc = (TestCase) t.getRowValue();
                                tc.setTestID((t.getNewValue()).split(" --- ")[0]);
                                tc.setSheetRef(tc.getTestID().split("-")[0]);
                                tc.setFileName((t.getNewValue()).split(" --- ")[1]);
                                tc.setTestTitle((t.getNewValue()).split(" --- ")[2]);
                            } else {
                                // For a plan row, a non-empty value that differs,
                                // case-insensitively, from this plan's own ID becomes the ID, the
                                // title and the file name with ".xml" added. For example, "Smoke"
                                // gives the file name "Smoke.xml".
                                if (t.getNewValue().length() > 0) {
                                    ExecutionPlan ep = (ExecutionPlan) t.getRowValue();
                                    if (!t.getNewValue().equalsIgnoreCase(executionPlan.getTestID())) {
                                        ep.setTestID((t.getNewValue()));
                                        ep.setTestTitle((t.getNewValue()));
                                        ep.setFileName((t.getNewValue()) + ".xml");
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Redraws the row with whatever fields were set above, including the
                        // partial results left when a short value made the split throw.
                        tableDesignScenario.refresh();
                    }
                }
        );

        // The environment choices come from the shared Global list, so every plan tab offers the
        // same environments.
        cbSetting.setItems(Global.listEnvFile);
        cbSetting.valueProperty().addListener(new ChangeListener<String>() {
            /*
            * Loads the parameters of the selected environment when fewer than two environment files are in use
            * */
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (Global.EnvFiles.size() < 2) {
                    Global.loadEnvironmentParameters(newValue);
                }
            }
        });
        // Preselects Global.ENV_DEFAULT when it is set, otherwise the first entry. The selection
        // fires the listener above, so parameters load at once when fewer than two environment
        // files are in use.
        if (cbSetting.getItems().size() > 0) {
            if (Global.ENV_DEFAULT != null && !Global.ENV_DEFAULT.isEmpty()) {
                cbSetting.getSelectionModel().select(Global.ENV_DEFAULT);
            } else {
                cbSetting.getSelectionModel().select(0);
            }
        }

        // Execution goes ahead only when SaveDialog.showDialog returns true. Otherwise the handler
        // returns before anything is loaded or run.
        btnStartExecution.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (!SaveDialog.showDialog()) {
                    return;
                }

                // Finds the tab pane five parents above the button. Changing the FXML nesting
                // around the button breaks this cast.
                TabPane tab = (TabPane) btnStartExecution.getParent().getParent().getParent().getParent().getParent();
                String s = tab.getSelectionModel().getSelectedItem().getText();
                // Strips the 16-character prefix "Execution Plan [" and everything from the last
                // ']' on. "Execution Plan [Smoke]" and the unsaved "Execution Plan [Smoke]*" give "Smoke".
                s = s.substring(16, s.lastIndexOf(']'));

                // Loads the plan by the name parsed from the selected tab's title, not from
                // executionPlan, so the tab title must match the plan's file name.
                Runner.loadExecutionPlan(s, true);
                clearEmptyTestCase();
                // The main window is minimized while the run shows its own progress window.
                Stage stage = (Stage) ((Button) event.getSource()).getScene().getWindow();
                stage.setIconified(true);


                Task<Void> excutionTask = Runner.createExecutionTask();
                // On success and on cancel, the FX thread unbinds and resets the progress
                // controls, closes the window and clears dialog. A report opens afterwards only
                // when Global.ReportXlsOAE is set.
                excutionTask.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        Platform.runLater(() -> {
                            progressLabel.textProperty().unbind();
                            progressBar.progressProperty().unbind();
                            progressBar.setProgress(0);
                            dialog.close();
                            dialog = null;
                        });

                        if (Global.ReportXlsOAE)
                            Platform.runLater(() -> Report.stopToOpen());
                    }
                });

                excutionTask.setOnCancelled(new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        Platform.runLater(() -> {
                            progressLabel.textProperty().unbind();
                            progressBar.progressProperty().unbind();
                            progressBar.setProgress(0);
                            dialog.close();
                            dialog = null;
                        });
                        if (Global.ReportXlsOAE) {
                            Platform.runLater(() -> Report.stopToOpen());
                        }
                    }
                });
                // The window is built only when none exists. Building it also resets
                // Runner.testResult and the result table for this run.
                if (dialog == null) {
                    createProgressStage(excutionTask);
                }
                // A property can be bound to only one source at a time, so each control is unbound
                // before it is bound to this run's task.
                progressLabel.textProperty().unbind();
                progressLabel.textProperty().bind(excutionTask.messageProperty());
                progressBar.progressProperty().unbind(); // only necessary if bound previously
                progressBar.progressProperty().bind(excutionTask.progressProperty());

                dialog.show();
                Utils.topRight(dialog);

                // The execution task runs on a daemon thread started from a second thread. That
                // second thread polls every 500 ms until the task is done: on the FX thread it
                // marks Waiting keywords of failed tests as Canceled and refreshes the result
                // table. An interrupt is only logged, and polling continues.
                Thread th = new Thread(excutionTask);
                // As a daemon thread, the run does not keep the JVM alive after the application
                // exits.
                th.setDaemon(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        th.start();
                        while (!excutionTask.isDone()) {
                            try {
                                Thread.sleep(500);
                                Platform.runLater(() -> {
                                    for (TestCaseResult tcr : Runner.testResult) {
                                        if (tcr.getStatus().equalsIgnoreCase("Failed")) {
                                            tcr.getKeywords().forEach(kw -> {
                                                if (kw.getStatus().equalsIgnoreCase("Waiting")) {
                                                    kw.setStatus("Canceled");
                                                }
                                            });
                                        }
                                    }
                                    table.refresh();
                                });
                            } catch (InterruptedException e) {
                                LOGGER.error(e.getMessage(), e);
                            }
                        }
                    }
                }).start();
            }
        });

        // Save As copies the plan file under a new name and then retargets this tab to the copy.
        // Any exception not caught inside is swallowed, leaving the tab unchanged.
        btnSaveAs.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    String nameSource = view.getText();
                    // Takes the text between the first '[' and the first ']' of the tab title. For
                    // example, "Execution Plan [Smoke]*" gives "Smoke", and the dialog proposes
                    // "Copy_of_Smoke".
                    nameSource = nameSource.substring(nameSource.indexOf("[") + 1, nameSource.indexOf("]"));
                    TextInputDialog dialog = new TextInputDialog();

                    dialog.setTitle("Save As...");
                    dialog.setHeaderText(null);
                    dialog.setGraphic(null);
                    dialog.setContentText("Name:");
                    dialog.getEditor().setPrefWidth(300);
                    dialog.getEditor().setText("Copy_of_" + nameSource);

                    Optional<String> result = dialog.showAndWait();
                    if (!result.isPresent()) {
                        return;
                    }
                    String nameFile = result.get().trim();

                    // Cancelling, or entering the current name in any letter case, leaves
                    // everything as it was.
                    if (nameSource.equalsIgnoreCase(nameFile)) {
                        return;
                    }

                    // An empty name fails with "Plan name is not empty". Otherwise the first
                    // character outside the pattern fails the name; for example, "My Plan" stops
                    // at the space.
                    boolean valid = true;
                    String error = "";
                    if (nameFile.length() != 0) {
                        for (char c : nameFile.toCharArray()) {
                            valid = validNamePattern.matcher(c + "").find();
                            if (!valid) {
                                error = "Plan name has special characters";
                                break;
                            }
                        }
                    } else {
                        valid = false;
                        error = "Plan name is not empty";
                    }

                    if (!valid) {
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText(error);
                        alert.showAndWait();
                        return;
                    }

                    // The new plan is written to Global.FolderPlan as the new name plus ".xml".
                    String path = Global.FolderPlan + nameFile + ".xml";

                    // If the target exists, a confirmation must return OK. The source file is then
                    // copied over the target, the in-memory plan is saved under the new name, and
                    // any other open tab already titled with that name is closed before this tab
                    // takes the title.
                    if (Utils.isFileExist(path)) {
                        Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
                        alert.setTitle("Error");
                        alert.setHeaderText("File already exists, Replace the file?");

                        Optional<ButtonType> configResult = alert.showAndWait();

                        if (configResult.get().equals(ButtonType.OK)) {
                            File fSource = new File(Global.FolderPlan + nameSource + ".xml");
                            File fDes = new File(path);
                            try {
                                Files.copy(fSource.toPath(), fDes.toPath(), StandardCopyOption.REPLACE_EXISTING);
                                mainController.loadExecutionPlanFiles();
                                clearEmptyTestCase();
                                executionPlan.setName(nameFile);
                                executionPlan.setEntryUAT(txtAUT.getText().trim());
                                Runner.saveExecutionPlan(executionPlan);
                                mainController.loadExecutionPlanFiles();
                                String nameTab = "Execution Plan [" + nameFile + "]";
                                ObservableList<Tab> tabs = view.getTabPane().getTabs();
                                for (Tab t : tabs) {
                                    if (t.getText().equalsIgnoreCase(nameTab)) {
                                        tabs.remove(t);
                                        break;
                                    }
                                }
                                view.setText(nameTab);
                                txtExecutionPlanName.setText(nameFile);
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    } else {
                        // Without a name clash, the same steps run without a prompt. Afterwards
                        // SaveDialog.saveEditObject is called with the old name, not the new one.
                        File fSource = new File(Global.FolderPlan + nameSource + ".xml");
                        File fDes = new File(path);
                        try {
                            Files.copy(fSource.toPath(), fDes.toPath(), StandardCopyOption.REPLACE_EXISTING);
                            mainController.loadExecutionPlanFiles();
                            clearEmptyTestCase();
                            executionPlan.setName(nameFile);
                            executionPlan.setEntryUAT(txtAUT.getText().trim());
                            Runner.saveExecutionPlan(executionPlan);
                            mainController.loadExecutionPlanFiles();
                            view.setText("Execution Plan [" + nameFile + "]");
                            txtExecutionPlanName.setText(nameFile);
                            SaveDialog.saveEditObject(nameSource);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                }
            }
        });

        // Save clears the recorded edit for the current plan name, writes the plan, and then
        // removes the unsaved star.
        btnSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                SaveDialog.saveEditObject(executionPlan.getName());
                saveDesignPlan();
                changeNameTab(true);
            }
        });

        // The split pane's items are rebuilt on each toggle. When shown, the test case pane is
        // placed first, with the divider at 20% of the width.
        chkShowTestcases.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (chkShowTestcases.isSelected()) {
                    chkShowTestcases.setText("Hide Test Cases");
                    anchorPaneTestcases.setVisible(true);
                    splitPaneExecu.getItems().clear();
                    splitPaneExecu.setDividerPosition(0, .2);
                    splitPaneExecu.getItems().add(anchorPaneTestcases);
                    splitPaneExecu.getItems().add(anchorPaneExecution);
                } else {
                    chkShowTestcases.setText("Show Test Cases");
                    anchorPaneTestcases.setVisible(false);
                    splitPaneExecu.getItems().clear();
                    splitPaneExecu.getItems().add(anchorPaneExecution);
                }
            }
        });
        // The test case pane starts out of the split pane and stays out until the checkbox is
        // ticked.
        splitPaneExecu.getItems().remove(anchorPaneTestcases);

        miDelete.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The selection is copied first, because the live selection list changes while
                // items are being removed.
                List<ObjectPlan> items = new ArrayList<>(tableDesignScenario.getSelectionModel().getSelectedItems());
                tableDesignScenario.getItems().removeAll(items);
                tableDesignScenario.getSelectionModel().clearSelection();
            }
        });

        // Inserts a blank TestCase at the selected index, which pushes the selected row down. This
        // relies on the menu being enabled only when a row is selected.
        miInsertBefore.setOnAction(event -> {
            int index = tableDesignScenario.getSelectionModel().getSelectedIndex();
            tableDesignScenario.getItems().add(index, new TestCase());
            tableDesignScenario.refresh();
        });

        // Inserts after the selected row. When the last row is selected, the index equals the list
        // size and the new row is appended.
        miInsertAfter.setOnAction(event -> {
            int index = tableDesignScenario.getSelectionModel().getSelectedIndex();
            ++index;
            tableDesignScenario.getItems().add(index, new TestCase());
            tableDesignScenario.refresh();
        });

        // View opens the first selected entry. A test case is shown in the Test Cases tab by its
        // file name, and a nested plan is opened through the main controller by its test ID.
        miView.setOnAction(event -> {
            ObjectPlan selected = tableDesignScenario.getSelectionModel().getSelectedItems().get(0);
            if (selected.getType().equalsIgnoreCase("Test Case")) {
                // Climbs thirteen parents to reach the main tab pane and selects its second tab.
                // It then walks that tab's fixed layout down to the test case tree, so any change
                // to either FXML layout breaks these casts.
                TabPane tab = (TabPane) tableDesignScenario.getParent().getParent().getParent()
                        .getParent().getParent().getParent().getParent().getParent().
                                getParent().getParent().getParent().getParent().getParent();
                tab.getSelectionModel().select(1);
                Tab tabTestCases = tab.getTabs().get(1);
                AnchorPane paneTestCases = (AnchorPane) tabTestCases.getContent();
                TreeView<String> treeScenarios = (TreeView<String>) ((HBox) ((AnchorPane) ((SplitPane) paneTestCases.getChildren().get(0)).getItems().get(0))
                        .getChildren().get(1)).getChildren().get(0);
                ObservableList<TreeItem<String>> listScenarios = treeScenarios.getRoot().getChildren();
                // Selects the file node whose name matches the entry's file name,
                // case-insensitively, and then the next visible row after it.
                for (TreeItem<String> scenario : listScenarios) {
                    if (scenario.getValue().equalsIgnoreCase(selected.getFileName())) {
                        treeScenarios.getSelectionModel().select(scenario);
                        int index = treeScenarios.getSelectionModel().getSelectedIndex() + 1;
                        treeScenarios.getSelectionModel().select(index);
                        break;
                    }
                }
            } else {
                mainController.selectAndOpenPlan(selected.getTestID());
            }
        });

        // The tab closes only when SaveDialog.showADialog returns true for this plan's name.
        // Otherwise the close event is consumed and the tab stays open.
        view.setOnCloseRequest(new EventHandler<Event>() {
            @Override
            public void handle(Event event) {
                if (SaveDialog.showADialog(executionPlan.getName())) {
                    return;
                }
                event.consume();
            }
        });

        // Refresh reloads this tab's test case tree and the main controller's tree, so the loaded
        // test cases are read again from disk.
        btnRefresh.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                loadTestCaseFiles();
                mainController.loadTestCaseFiles();
            }
        });

        // getMethod finds public methods only, which is why saveDesignPlan is public. If the
        // lookup fails, the error is logged and saveMethod stays null.
        try {
            saveMethod = getClass().getMethod("saveDesignPlan");
        } catch (NoSuchMethodException e) {
            LOGGER.error(e.getMessage(), e);

        } catch (SecurityException e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * Builds a transparent, application-modal window from ExecutionProgress.fxml, with its label,
     * bar, cancel and show-list buttons looked up by id. Failures are logged, which leaves the
     * fields that were not reached unset.
     */
    public void createProgressStage(Task task) {
        try {
            dialog = new Stage();
            dialog.initStyle(StageStyle.TRANSPARENT);
            dialog.initModality(Modality.APPLICATION_MODAL);
            table = new TreeTableView<>();
            // Gives the run an empty shared result list. The show-list tree and the polling thread
            // both read this list.
            Runner.testResult = FXCollections.observableArrayList();

            FXMLLoader fxmlLoader = new FXMLLoader();
            showListClicks = 0;
            Group root = new Group();
            // The collapsed window is 400 by 35 pixels. Showing the list grows it to 505 pixels
            // high, and hiding the list sets it back to 35.
            Scene scene = new Scene(root, 400, 35, Color.WHITE);


            Node gridPane = fxmlLoader.load(
                    getClass().getClassLoader().getResourceAsStream("view/ExecutionProgress.fxml"));
            root.getChildren().add(gridPane);

            scene.getStylesheets().add(getClass().getClassLoader().getResource("css/Progress.css").toExternalForm());

            progressLabel = (Label) gridPane.lookup("#lblStatus");
            vbox = (VBox) gridPane.lookup("#vboxid");

            progressBar = (ProgressBar) gridPane.lookup("#progressBar");
            progressBar.setProgress(0);
            btnCancel = (Button) gridPane.lookup("#btnCancel");
            btnShowList = (Button) gridPane.lookup("#btnShowList");
            // Cancel calls cancel(true) only while the task is still live, so the task's cancelled
            // handler runs at most once.
            btnCancel.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    if (!task.isCancelled() && !task.isDone()) {
                        task.cancel(true);
                    }
                }
            });

            btnShowList.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    showListClicks++;
                    if (showListClicks % 2 == 1) {
                        addTreeTableViewProgressBar();
                    } else {
                        vbox.getChildren().remove(table);
                        dialog.setHeight(35);
                    }
                }
            });

            // Dragging anywhere in the scene moves the window's top-left corner to the pointer's
            // screen position.
            scene.setOnMouseDragged(event -> {
                dialog.setX(event.getScreenX());
                dialog.setY(event.getScreenY());
            });

            dialog.setScene(scene);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Builds the result tree from Runner.testResult as it stands at the click. Each result becomes
     * a branch with its keywords as child rows. Later polling refreshes redraw these rows, but
     * they do not add branches for results that arrive afterwards.
     */
    private void addTreeTableViewProgressBar() {
        TreeItem<TestCaseResult> rootTable = new TreeItem<TestCaseResult>(new TestCaseResult());
        for (TestCaseResult tcr : Runner.testResult) {
            TreeItem<TestCaseResult> branch = new TreeItem<>(tcr);
            tcr.getKeywords().forEach(
                    kw -> branch.getChildren().add(
                            new TreeItem<>(kw)
                    )
            );
            rootTable.getChildren().add(branch);
        }
        rootTable.setExpanded(true);
        // Replaces the table field, so the polling thread refreshes the tree that is shown and not
        // the placeholder.
        table = new TreeTableView<TestCaseResult>(rootTable);
        dialog.setHeight(505);
        vbox.setPrefHeight(505);
        table.setPrefHeight(505);
        table.setShowRoot(false);

        TreeTableColumn<TestCaseResult, String> colTitle = new TreeTableColumn("Title");
        colTitle.setMinWidth(320);
        colTitle.setResizable(false);
        colTitle.setSortable(false);
        colTitle.setCellValueFactory(
                (TreeTableColumn.CellDataFeatures<TestCaseResult, String> params) -> {
                    return new ReadOnlyStringWrapper(params.getValue().getValue().getTitle());
                }
        );

        TreeTableColumn<TestCaseResult, String> colStatus = new TreeTableColumn<>("Status");
        colStatus.setMinWidth(50);
        colStatus.setResizable(false);
        colStatus.setSortable(false);
        colStatus.setCellValueFactory(
                (TreeTableColumn.CellDataFeatures<TestCaseResult, String> params)
                        -> new ReadOnlyStringWrapper(
                        params.getValue().getValue().getStatus()
                )
        );

        // Row pseudo-classes let Progress.css color rows by status. Each update sets all four, so
        // at most the one matching the status stays on, and the empty check skips the null item.
        final PseudoClass passedCondition = PseudoClass.getPseudoClass("passed-condition");
        final PseudoClass failedCondition = PseudoClass.getPseudoClass("failed-condition");
        final PseudoClass runningCondition = PseudoClass.getPseudoClass("running-condition");
        final PseudoClass canceledCondition = PseudoClass.getPseudoClass("canceled-condition");
        table.setRowFactory(tv -> {
            return new TreeTableRow<TestCaseResult>() {
                @Override
                protected void updateItem(TestCaseResult item, boolean empty) {
                    super.updateItem(item, empty);
                    pseudoClassStateChanged(passedCondition, !empty && "Passed".equalsIgnoreCase(item.getStatus()));
                    pseudoClassStateChanged(failedCondition, !empty && "Failed".equalsIgnoreCase(item.getStatus()));
                    pseudoClassStateChanged(runningCondition, !empty && "Running...".equalsIgnoreCase(item.getStatus()));
                    pseudoClassStateChanged(canceledCondition, !empty && "Canceled".equalsIgnoreCase(item.getStatus()));
                }
            };
        });
        table.getColumns().setAll(colTitle, colStatus);
        table.setEditable(false);
        vbox.getChildren().add(table);
    }

    /**
     * Binds the table straight to the plan's scenario list, so row edits change the plan object
     * itself. Column widths follow the table width: on a 900-pixel table, type, ID, title and file
     * get 100, 150, 450 and about 295 pixels.
     */
    public void setExecutionPlan(ExecutionPlan executionPlan) {
        this.executionPlan = executionPlan;

        txtAUT.setText(executionPlan.getEntryUAT());
        txtExecutionPlanName.setText(executionPlan.getName());
        colDesignTestID.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("testID"));
        colDesignTestTitle.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("testTitle"));
        colDesignFileName.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("fileName"));
        colDesignTestType.setCellValueFactory(new PropertyValueFactory<ObjectPlan, String>("type"));
        tableDesignScenario.setItems(executionPlan.getScenarios());
        colDesignTestType.prefWidthProperty().bind(tableDesignScenario.widthProperty().divide(9));
        colDesignTestID.prefWidthProperty().bind(tableDesignScenario.widthProperty().divide(6));
        colDesignTestTitle.prefWidthProperty().bind(tableDesignScenario.widthProperty().divide(2));
        colDesignFileName.prefWidthProperty().bind(tableDesignScenario.widthProperty().divide(3.05));
        // Each change batch in the scenario list records an edit with SaveDialog and stars the
        // tab. A reorder by drag produces two batches.
        executionPlan.getScenarios().addListener(new ListChangeListener<ObjectPlan>() {
            @Override
            public void onChanged(Change<? extends ObjectPlan> change) {
                while (change.next()) {
                    SaveDialog.addEdit(executionPlan.getName(), false, saveMethod, ExecutionPlanController.this);
                    changeNameTab(false);
                }
            }
        });

        // Typing the name back to the saved one, in any letter case, while the AUT text matches
        // exactly clears the edit and the star. Any other text records an edit.
        txtExecutionPlanName.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.equalsIgnoreCase(executionPlan.getName()) && txtAUT.getText().equals(executionPlan.getEntryUAT())) {
                    SaveDialog.saveEditObject(executionPlan.getName());
                    changeNameTab(true);
                } else {
                    SaveDialog.addEdit(executionPlan.getName(), false, saveMethod, ExecutionPlanController.this);
                    changeNameTab(false);
                }
            }
        });

        // Mirrors the name listener: here the AUT is compared case-insensitively and the name
        // exactly, and only both matching clears the edit.
        txtAUT.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                if (newValue.equalsIgnoreCase(executionPlan.getEntryUAT()) &&
                        txtExecutionPlanName.getText().equals(executionPlan.getName())) {
                    SaveDialog.saveEditObject(executionPlan.getName());
                    changeNameTab(true);
                } else {
                    SaveDialog.addEdit(executionPlan.getName(), false, saveMethod, ExecutionPlanController.this);
                    changeNameTab(false);
                }
            }
        });

        // The test case tree is built last, after all the listeners are in place.
        loadTestCaseFiles();
    }

    /**
     * Rebuilds the tree with one node per file under Global.FolderScenario whose name ends in the
     * DAL's extension. Test cases are loaded later, when a file is selected. An IOException is
     * logged and leaves the root without files.
     */
    public void loadTestCaseFiles() {
        // Clearing the filter first puts the old root back and empties filterTestCases before the
        // new root replaces it.
        txtFitler.setText("");
        treeTestCaseRoot = new TreeItem<>("Root Node");
        // Files.walk descends into subfolders, but each node keeps only the file name.
        try (Stream<Path> walk = Files.walk(Paths.get(Global.FolderScenario))) {
            List<String> files = walk
                    .map(Object::toString)
                    .filter(s -> s.endsWith(Global.testCaseDAL.getFileExtension()))
                    .collect(Collectors.toList());
            for (String filePath : files) {
                filePath = Utils.getFileName(filePath);
                TreeItem<String> item = new TreeItem<>(filePath);
                item.setExpanded(true);
                treeTestCaseRoot.getChildren().add(item);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        treeTestCase.setRoot(treeTestCaseRoot);
        treeTestCase.setShowRoot(false);
        treeTestCase.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);


    }

    /**
     * Loads a file's test cases only for a direct child of the root that has no children yet, so
     * each file is read once until the tree is reloaded.
     */
    public void onEventTestCaseFileSelectionChanged(TreeItem<String> selectedItem) {
        if ((selectedItem == null) ||
                selectedItem.getParent() == null || selectedItem.getParent().getParent() != null
                || selectedItem.getChildren().size() > 0) {
            return;
        }
        selectedItem.getChildren().clear();
        // Reads the file from Global.FolderScenario joined with the node's name, through the
        // shared test case DAL.
        List<TestCase> alTestScenario = Global.testCaseDAL.getTestCaseList(Global.FolderScenario + selectedItem.getValue());
        for (TestCase ts : alTestScenario) {
            if (mapTestTitle.containsKey(ts.getTestID())) {
                ts.setTestTitle(mapTestTitle.get(ts.getTestID()));
            }
            // Each leaf is labeled "ID: title", using the title from mapTestTitle when the ID is
            // listed there. The leaf's hashCode is the key under which the drop handler looks up
            // the TestCase.
            TreeItem<String> item = new TreeItem<>(ts.getTestID() + ": " + ts.getTestTitle());
            selectedItem.getChildren().add(item);
            dataTestCases.put(item.hashCode(), ts);
        }
        selectedItem.setExpanded(true);
    }

    /**
     * An empty filter restores the full tree. Any other text builds a new filtered copy, so the
     * tree is rebuilt on every keystroke.
     */
    private void filterChanged(String filter) {
        if (filter.isEmpty()) {
            treeTestCase.setRoot(treeTestCaseRoot);
            filterTestCases.clear();
        } else {
            TreeItem<String> filteredRoot = new TreeItem<>();
            filter(treeTestCaseRoot, filter, filteredRoot);
            treeTestCase.setRoot(filteredRoot);
        }
    }

    /**
     * Copies tiRoot's subtree into filteredRoot, keeping a node when its text matches or any
     * descendant was kept. With filter "login", file "auth.xlsx" holding "TC01: Login" and "TC02:
     * Logout" is kept with only TC01. Files not yet expanded have no children, so only their names
     * are tested.
     */
    private void filter(TreeItem<String> tiRoot, String filter, TreeItem<String> filteredRoot) {
        TreeItem<String> filteredChild = null;
        for (TreeItem<String> child : tiRoot.getChildren()) {
            filteredChild = new TreeItem<>();
            filteredChild.setValue(child.getValue());
            filteredChild.setExpanded(true);
            filterTestCases.put(filteredChild.hashCode(), child.hashCode());
            filter(child, filter, filteredChild);
            if (!filteredChild.getChildren().isEmpty() || isMatch(filteredChild.getValue(), filter)) {
                filteredRoot.getChildren().add(filteredChild);
            } else {
                continue;
            }
        }
    }

    /**
     * Case-insensitive substring test, so "LOG" matches "TC01: Login".
     */
    private boolean isMatch(String string, String filter) {
        return string.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Handles a table click through the parent of the clicked node, which is the row when a cell
     * is hit. A click on the first empty row appends a blank test case; for example, with 3 items,
     * clicking row 3 adds a fourth.
     */
    public void onMouseClickedTableActions(MouseEvent mouseEvent) {
        Parent parent = ((Node) mouseEvent.getTarget()).getParent();
        // Only clicks on table rows are handled; a click on the row after the last item appends a new test case.
        if (parent instanceof TableRow) {
            TableRow row = (TableRow) parent;
            if (tableDesignScenario.getItems().size() == 0 || row.getIndex() == (tableDesignScenario.getItems().size())) {
                tableDesignScenario.getItems().add(new TestCase());
            }
        }
    }

    /**
     * Selects the named environment when the list is not empty. The selection fires the
     * environment listener registered in initialize.
     */
    public void reloadSettings(String env) {
        if (cbSetting.getItems().size() > 0) {
            cbSetting.getSelectionModel().select(env);
        }

    }

    /**
     * Drops every row with a null or empty test ID, such as blank rows from insert, double click
     * or a type change. Runs before tree drags, saves, Save As and execution, and each removal
     * marks the tab unsaved.
     */
    private void clearEmptyTestCase() {
        try {
            tableDesignScenario.getItems().removeIf(p -> p.getTestID() == null || p.getTestID().isEmpty());
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Public so that initialize can look it up as saveMethod. Removes blank rows, renames the plan
     * file when the name field differs from the plan name, writes the plan through Runner, and
     * clears the star.
     */
    public void saveDesignPlan() {
        clearEmptyTestCase();
        String strNewPlan = txtExecutionPlanName.getText().trim();
        // Check rename
        if (!executionPlan.getName().equals(strNewPlan)) {
            String strOldFileName = Global.FolderPlan + executionPlan.getName() + ".xml";
            String strNewFileName = Global.FolderPlan + strNewPlan + ".xml";
            // If a file with the new name already exists, the method returns without saving
            // anything, so the tab stays starred and the plan keeps its old name.
            if (Utils.isFileExist(strNewFileName)) {
                return;
            }

            Utils.renameFile(strOldFileName, strNewFileName);
            // The plan list is read again: its selection need not be this plan.
            mainController.loadExecutionPlanFiles();
            view.setText("Execution Plan [" + strNewPlan + "]");
        }

        // The name and AUT are taken from the fields after trimming, so surrounding spaces never
        // reach the saved plan.
        executionPlan.setName(strNewPlan);
        executionPlan.setEntryUAT(txtAUT.getText().trim());

        Runner.saveExecutionPlan(executionPlan);

        changeNameTab(true);
    }

    /**
     * Adds or removes a single trailing "*" on the tab title. "Execution Plan [Smoke]" with save
     * false becomes "Execution Plan [Smoke]*", and save true turns it back. Repeated calls with
     * the same flag change nothing.
     */
    public void changeNameTab(boolean save) {
        String nameTab = view.getText();
        char lastCharacter = nameTab.charAt(nameTab.length() - 1);
        if (!save) {
            if (lastCharacter != '*') {
                nameTab = nameTab + "*";
                view.setText(nameTab);
            }
        } else {
            if (lastCharacter == '*') {
                nameTab = nameTab.substring(0, nameTab.length() - 1);
                view.setText(nameTab);
            }
        }
    }

}
