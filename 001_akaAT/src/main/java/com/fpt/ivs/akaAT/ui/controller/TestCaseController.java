/*
 * JavaFX controller for one scenario editor tab: a table of keyword steps, a tree of the keywords
 * the runner knows, and pickers for the data file, sheet and test IDs, plus Save and Save As.
 * initialize wires the columns, buttons and menus. setTestCase must follow, because it creates
 * lstKeywords, sets it as the table's items and holds the testcase that the edit, close and save
 * handlers read. Changes to lstKeywords or to the test ID text register a pending edit with
 * SaveDialog under editKey and add a trailing "*" to the tab title. saveScenario writes the
 * testcase through Global.testCaseDAL and refreshes the main and execution views.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.dal.ExcelData;
import com.fpt.ivs.akaAT.object.ClassKeyword;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.TestCase;
import com.fpt.ivs.akaAT.ui.MainLauncher;
import com.fpt.ivs.akaAT.ui.controls.KeywordTableCell;
import com.fpt.ivs.akaAT.ui.object.SaveDialog;
import com.fpt.ivs.akaAT.ui.object.TestResult;
import com.fpt.ivs.akaAT.ui.object.TooltipUI;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellDataFeatures;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.util.Callback;
import javafx.util.Pair;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TestCaseController {

    private static Logger LOGGER = LogManager.getLogger(TestCaseController.class);

    @FXML
    private TreeView<String> treeBusinessKeyword;

    /**
     * Hidden root of the keyword tree, rebuilt on every loadKeywords call; its children are one
     * node per keyword class.
     */
    private TreeItem<String> treeBusinessKeywordRoot;

    @FXML
    private Button btnSave;

    @FXML
    private Button btnSaveAs;

    @FXML
    private Button btnView;

    @FXML
    private TextField txtTestIDs;

    @FXML
    private Button btnTestIDs;

    @FXML
    private ComboBox<String> cboDataFile;

    @FXML
    private ComboBox<String> cboSheetDataFile;

    @FXML
    private TableView<Keyword> tableActions;

    @FXML
    private TableColumn<Keyword, String> colActionName;

    @FXML
    private TableColumn<Keyword, String> colPriority;

    @FXML
    private TableColumn<Keyword, String> colDescription;

    @FXML
    private TableColumn<Keyword, String> colParams1;

    @FXML
    private TableColumn<Keyword, String> colParams2;

    @FXML
    private TableColumn<Keyword, String> colParams3;

    @FXML
    private TableColumn<Keyword, String> colParams4;

    @FXML
    private TableColumn<Keyword, String> colParams5;

    @FXML
    private TableColumn<Keyword, String> colParams6;

    @FXML
    private MenuItem miRemove;

    @FXML
    private MenuItem miMoveup;

    @FXML
    private MenuItem miMovedown;

    @FXML
    private MenuItem miInsertBefore;

    @FXML
    private MenuItem miInsertAfter;

    /**
     * Object that saveScenario and saveAs write into and persist; editKey and the test ID
     * listeners compare against its stored values.
     */
    private TestCase testcase;
    /**
     * Table backing list created in setTestCase; any add, remove or replace on it marks the tab
     * dirty through its change listener.
     */
    private ObservableList<Keyword> lstKeywords;
    /**
     * Labels offered by the priority column; commit maps them back to 0, R_CRI_SCENARIO or
     * R_CRI_PLAN.
     */
    private ObservableList<String> priority = FXCollections.observableArrayList("Default", "Scenario", "Plan");

    private MainController mainController;
    private Tab view;
    /**
     * Matches a single allowed character, so names are checked one character at a time with
     * find().
     */
    Pattern validNamePattern = Pattern.compile("[a-zA-Z0-9_-]");
    /**
     * Data file name currently chosen in cboDataFile; read by the View button and the test ID
     * picker to locate the workbook.
     */
    String fileData = "";
    /**
     * List shown by cboSheetDataFile; the data file listener refills it in place rather than
     * replacing it.
     */
    ObservableList<String> fileSheets;
    /**
     * Sheet used when the data file changes; assigned only in setTestCase, so later sheet
     * selections do not update it.
     */
    String sheetDataFile = "Data";

    /**
     * Paths in the data folder as last listed by saveAs or replaced after Browse copies new files
     * in.
     */
    private List<String> listFilesData = null;

    /**
     * Set up the keyword table, buttons and menu items of the scenario tab
     *
     * @param mainController
     * @param view
     */
    public void initialize(MainController mainController, Tab view) {

        // Handlers wired here read lstKeywords and testcase, which stay null until setTestCase
        // runs, so editing or closing before that call fails.
        this.mainController = mainController;
        this.view = view;

        loadKeywords();

        addTooltip();

        ObservableList<String> cbValues = FXCollections.observableArrayList(Runner.getMapKeywordToMethod().keySet());
        FXCollections.sort(cbValues);

        // SaveDialog decides whether pending edits under this tab's key allow closing; a false
        // result consumes the event and keeps the tab open.
        view.setOnCloseRequest(event -> {
            boolean result = SaveDialog.showADialog(editKey());
            if (result) {
                return;
            }
            event.consume();
        });

        colActionName.setCellFactory(KeywordTableCell.forTableColumn());
        // The editor is a combo box listing every keyword name in Runner's keyword-to-method map,
        // in the map's key order.
        colActionName.setCellFactory(ComboBoxTableCell.forTableColumn(FXCollections.observableArrayList(Runner.getMapKeywordToMethod().keySet())));
        colActionName.setCellValueFactory(new PropertyValueFactory<>("name"));
        colActionName.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                String newKeyword = event.getNewValue();

                // Choosing a new keyword builds a fresh Keyword with the priority and description
                // read from that keyword's method and replaces the row, so the old row's
                // description is not carried over; the replacement also fires the lstKeywords
                // listener.
                Method mt = Runner.getMapKeywordToMethod().get(newKeyword);
                Keyword keyword = new Keyword();
                keyword.setName(newKeyword);
                keyword.setPriority(Utils.getKeywordPriority(mt));
                keyword.setDescription(Utils.getKeywordDescription(mt));
                lstKeywords.set(event.getTablePosition().getRow(), keyword);
            }
        });

        colPriority.setCellFactory(ComboBoxTableCell.forTableColumn(priority));
        colPriority.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                // Maps the stored int to a label; for example a priority equal to
                // R_CRI_PLAN.toInt() shows "Plan", and any value matching none of the three shows
                // an empty cell.
                if (param.getValue().getPriority() == 0) {
                    value = "Default";
                } else if (param.getValue().getPriority() == TestResult.R_CRI_SCENARIO.toInt()) {
                    value = "Scenario";
                } else if (param.getValue().getPriority() == TestResult.R_CRI_PLAN.toInt()) {
                    value = "Plan";
                }
                return new SimpleStringProperty(value);
            }
        });

        colPriority.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                // Any label other than Default or Scenario, compared case-insensitively, is stored
                // as the plan priority; setting the row again afterwards makes the list listener
                // mark the tab dirty.
                if (event.getNewValue().equalsIgnoreCase("Default")) {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setPriority(0);
                } else if (event.getNewValue().equalsIgnoreCase("Scenario")) {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setPriority(TestResult.R_CRI_SCENARIO.toInt());
                } else {
                    event.getTableView().getItems().get(event.getTablePosition().getRow()).setPriority(TestResult.R_CRI_PLAN.toInt());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colDescription.setCellFactory(TextFieldTableCell.forTableColumn());
        colDescription.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                return new SimpleStringProperty(param.getValue().getDescription());
            }
        });
        colDescription.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                // Cell edits change the Keyword itself, not the list. The lstKeywords listener
                // only sees additions, removals and replacements, so the row is set again to
                // register the edit and mark the tab.
                event.getTableView().getItems().get(event.getTablePosition().getRow()).setDescription(event.getNewValue());
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colParams1.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                // Shows the first parameter, or an empty cell when the keyword has none, so short
                // parameter lists never index out of range.
                if (param.getValue().getParams().size() >= 1) {
                    value = param.getValue().getParams().get(0);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams1.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams1.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                // Overwrites the value at this column's index when the list is long enough;
                // otherwise the new value is appended to the end of the parameter list.
                if (params.size() >= 1) {
                    params.set(0, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        // Columns 2 to 6 repeat the column 1 pattern with indexes 1 to 5: display needs at least
        // index+1 values, and a commit either sets that index or appends.
        colParams2.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                if (param.getValue().getParams().size() >= 2) {
                    value = param.getValue().getParams().get(1);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams2.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams2.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                if (params.size() >= 2) {
                    params.set(1, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colParams3.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                if (param.getValue().getParams().size() >= 3) {
                    value = param.getValue().getParams().get(2);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams3.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams3.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                if (params.size() >= 3) {
                    params.set(2, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colParams4.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                if (param.getValue().getParams().size() >= 4) {
                    value = param.getValue().getParams().get(3);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams4.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams4.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                if (params.size() >= 4) {
                    params.set(3, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colParams5.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                if (param.getValue().getParams().size() >= 5) {
                    value = param.getValue().getParams().get(4);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams5.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams5.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                if (params.size() >= 5) {
                    params.set(4, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        colParams6.setCellValueFactory(new Callback<CellDataFeatures<Keyword, String>, ObservableValue<String>>() {
            @Override
            public ObservableValue<String> call(CellDataFeatures<Keyword, String> param) {
                String value = "";
                if (param.getValue().getParams().size() >= 6) {
                    value = param.getValue().getParams().get(5);
                }
                return new SimpleStringProperty(value);
            }
        });
        colParams6.setCellFactory(TextFieldTableCell.forTableColumn());
        colParams6.setOnEditCommit(new EventHandler<CellEditEvent<Keyword, String>>() {
            @Override
            public void handle(CellEditEvent<Keyword, String> event) {
                ArrayList<String> params = event.getTableView().getItems().get(event.getTablePosition().getRow()).getParams();
                if (params.size() >= 6) {
                    params.set(5, event.getNewValue());
                } else {
                    params.add(event.getNewValue());
                }
                lstKeywords.set(event.getTablePosition().getRow(), event.getRowValue());
            }
        });

        // for button
        btnSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Drops the pending edit for this tab before writing, then persists with isSave
                // false so the test IDs, data file and sheet shown in the UI are copied into the
                // testcase.
                SaveDialog.saveEditObject(editKey());
                saveScenario(false);
                changeNameTab(true);
            }
        });
        btnSaveAs.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Any failure in the Save As flow is logged and the tab title is still reset.
                try {
                    saveAs();
                    changeNameTab(true);
                } catch (Exception e1) {
                    LOGGER.error(e1.getMessage(), e1);
                }
            }
        });

        // for menu item
        miRemove.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Removes every selected row, then clears the selection so later moves do not act
                // on stale indexes.
                ObservableList selectedItems = tableActions.getSelectionModel().getSelectedItems();
                tableActions.getItems().removeAll(selectedItems);
                tableActions.getSelectionModel().clearSelection();

                // An emptied table gets one blank row back so there is always a row to edit or
                // right-click.
                if (tableActions.getItems().size() == 0) {
                    tableActions.getItems().add(new Keyword());
                }
            }
        });

        miMoveup.setOnAction(event -> {
            ObservableList selectedItems = tableActions.getSelectionModel().getSelectedItems();
            // Moves the selected row up by inserting a copy one slot earlier and removing the
            // original, which has shifted down by one: rows [A,B,C,D] with D selected give
            // addAll(2) → [A,B,D,C,D], then remove(4) → [A,B,D,C]. The first row stays put because
            // index becomes -1.
            int index = tableActions.getSelectionModel().getSelectedIndex();
            if (--index >= 0) {
                tableActions.getItems().addAll(index, selectedItems);
                tableActions.getItems().remove(index + 2);
            }
            tableActions.getSelectionModel().clearSelection();
        });

        miMovedown.setOnAction(event -> {
            ObservableList selectedItems = tableActions.getSelectionModel().getSelectedItems();
            // Moves the selected row down by inserting it two slots later and removing the
            // original: [A,B,C,D] with B selected gives index 3, addAll(3) → [A,B,C,B,D], then
            // remove(1) → [A,C,B,D]. For the last row index exceeds the size, so nothing moves.
            int index = tableActions.getSelectionModel().getSelectedIndex();
            ++index;
            ++index;
            if (index <= tableActions.getItems().size()) {
                tableActions.getItems().addAll(index, selectedItems);
                tableActions.getItems().remove(index - 2);
            }
            tableActions.getSelectionModel().clearSelection();
        });

        tableActions.setRowFactory(tv -> {
            // Each row drops drag handling and appends a blank keyword at the end of the table on
            // a double-click, wherever the row sits.
            TableRow<Keyword> row = new TableRow();
            row.setOnDragDetected(null);
            row.setOnDragOver(null);
            row.setOnDragDropped(null);
            row.setOnMouseClicked(new EventHandler<MouseEvent>() {

                @Override
                public void handle(MouseEvent event) {
                    if (event.getClickCount() == 2) {
                        tableActions.getItems().add(new Keyword());
                    }
                }
            });
            return row;
        });

        tableActions.setOnMouseClicked(event -> {
            // On a right-click, the insert menu items are enabled only while a row is selected,
            // since both inserts use the selected index.
            if (event.getButton() == MouseButton.SECONDARY) {
                if (tableActions.getSelectionModel().isEmpty()) {
                    miInsertBefore.setDisable(true);
                    miInsertAfter.setDisable(true);
                } else {
                    miInsertBefore.setDisable(false);
                    miInsertAfter.setDisable(false);
                }
            }
        });

        // Inserting at the selected index puts the blank keyword above the selection; the After
        // item uses index + 1, which equals the size for the last row and so appends.
        miInsertBefore.setOnAction(event -> tableActions.getItems().add(tableActions.getSelectionModel().getSelectedIndex(), new Keyword()));
        miInsertAfter.setOnAction(event -> tableActions.getItems().add(tableActions.getSelectionModel().getSelectedIndex() + 1, new Keyword()));
    }

    /**
     * Load business keywords
     */
    public void loadKeywords() {
        // create classes node
        ArrayList<ClassKeyword> classes = Runner.getClassKeywords();
        // The tree is rebuilt from Runner's keyword classes each time, with one expanded node per
        // class.
        treeBusinessKeywordRoot = new TreeItem("Root Node");
        for (ClassKeyword cls : classes) {
            TreeItem<String> itemClass = new TreeItem(cls.getClassName());

            for (Keyword keyword : cls.getKeywords()) {
                // Each leaf reads as "[name] description", for example "[click] Click an element".
                TreeItem<String> itemKeyword = new TreeItem("[" + keyword.getName() + "] " + keyword.getDescription());
                itemClass.getChildren().add(itemKeyword);
            }
            itemClass.setExpanded(true);
            treeBusinessKeywordRoot.getChildren().add(itemClass);
        }

        treeBusinessKeyword.setRoot(treeBusinessKeywordRoot);
        treeBusinessKeyword.setShowRoot(true);
    }

    /**
     * Save testcase data to file
     *
     * @param isSave true or false
     */
    public void saveScenario(boolean isSave) {
        // Blank-named rows are removed first; that removal fires the list listener and marks the
        // tab dirty, which the changeNameTab(true) call at the end undoes.
        clearEmptyKeyword();

        // Save test ids and fileDataRef
        if (!isSave) {
            // saveAs passes true because it has already set these fields on the testcase and the
            // UI still shows the old file's values.
            testcase.setTestIDs(txtTestIDs.getText().trim());
            testcase.setFileDataRef(cboDataFile.getSelectionModel().getSelectedItem());
            testcase.setFileDataSheet(cboSheetDataFile.getSelectionModel().getSelectedItem());
        }

        // Save keywords
        ArrayList<Keyword> listAction = new ArrayList<>(tableActions.getItems());
        // An empty scenario is saved with one placeholder keyword, and the table gets a blank row
        // so it is not left empty.
        if (listAction.size() == 0) {
            listAction.add(new Keyword("", "Temp"));
            tableActions.getItems().add(new Keyword("", ""));
        }

        // The saved list is a copy, so later table edits do not change the testcase's keywords
        // until the next save.
        testcase.setKeywords(listAction);

        // save
        Global.testCaseDAL.saveTestCase(testcase);

        // refresh test scenario treeview
        mainController.loadTestCaseFiles();

        // add new test for executions
        mainController.listExecution.forEach(p -> p.loadTestCaseFiles());

        // Clears the "*" marker after the reload, because the list edits made above have just
        // marked the tab dirty again.
        changeNameTab(true);
    }

    public void setTestCase(TestCase tc) {
        // The field keeps this object; the keywords shown below come from a separate detail object
        // reloaded from the scenario file.
        testcase = tc;

        // get list data file
        ArrayList<String> files = Utils.getFilesInFolder(Global.FolderData);
        ArrayList<String> fileNames = new ArrayList<>();

        // Only data files whose first test ID contains this scenario's sheet reference are
        // offered; for sheetRef "TC", a file whose first ID is "TC-001" is kept, and files with no
        // IDs are skipped.
        for (String file : files) {
            String fileName = Utils.getFileName(file);

            List<String> testID = ExcelData.getListTestIds(fileName);
            if (testID.size() != 0) {
                if (testID.get(0).contains(testcase.getSheetRef())) {
                    fileNames.add(fileName);
                }
            }
        }

        // UI properties
        cboDataFile.setItems(FXCollections.observableArrayList(fileNames));
        // Selecting the saved data file here runs before the value listener is added, so opening
        // the tab does not rewrite the test IDs.
        cboDataFile.getSelectionModel().select(testcase.getFileDataRef());

        fileData = cboDataFile.getValue();

        // get list of sheet data file
        fileSheets = Utils.getSheetName(Global.FolderData + fileData);
        cboSheetDataFile.getSelectionModel().select(testcase.getFileDataSheet());
        cboSheetDataFile.setItems(fileSheets);
        // Captures the sheet once; the data file listener later reads test IDs from this sheet,
        // not from the sheet currently selected.
        sheetDataFile = cboSheetDataFile.getValue();
        cboDataFile.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                fileData = newValue;
                // A new data file replaces the test ID text with every ID from the second entry
                // onward, each with its "sheetRef-" prefix removed.
                List<String> listId = ExcelData.getListTestIds(fileData, sheetDataFile);
                txtTestIDs.setText("");
                // With IDs [X, TC-1, TC-2] and sheetRef TC, the loop builds "1;2;", the extra ";"
                // gives "1;2;;", and trimming one character leaves "1;2;". With no IDs the text
                // ends up empty.
                for (int i = 1; i < listId.size(); i++) {
                    txtTestIDs.appendText(listId.get(i).replaceAll(testcase.getSheetRef() + "-", "") + ";");
                }
                txtTestIDs.appendText(";");
                if (!txtTestIDs.getText().isEmpty()) {
                    txtTestIDs.setText(txtTestIDs.getText().substring(0, txtTestIDs.getText().length() - 1));
                }

                // Refilling the existing list keeps the sheet combo bound to it, after which the
                // "Data" sheet is selected.
                fileSheets.clear();
                fileSheets.addAll(Utils.getSheetName(Global.FolderData + fileData));
                cboSheetDataFile.getSelectionModel().select("Data");
            }
        });
        cboSheetDataFile.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Changing the sheet empties the test IDs, and the text listener then marks the
                // tab dirty unless the saved values match.
                txtTestIDs.clear();
            }
        });
        // Folder path is resolved once, when setTestCase wires the button; the file name is read
        // at click time from fileData.
        String pathFile = Utils.getFolderPath(Global.FolderData);
        btnView.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Opens the chosen workbook in the desktop's default application; an IOException
                // is only logged.
                File file = new File(pathFile + fileData);
                try {
                    Desktop.getDesktop().open(file);
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }

            }
        });

        btnTestIDs.setOnAction(new EventHandler<ActionEvent>() {

            @Override
            public void handle(ActionEvent event) {
                // Builds a checklist dialog: listId and listCheck run in parallel, with "Select
                // All" at index 0 and the sheet's test IDs after it.
                ObservableList<String> data = FXCollections.observableArrayList();
                final ListView<String> listItemIds = new ListView<String>();
                List<Boolean> listCheck = new ArrayList<>();
                List<String> listId = new ArrayList<>();
                listId.addAll(ExcelData.getListTestIds(fileData, cboSheetDataFile.getValue()));
                listId.add(0, "Select All");
                // The current text is split on ";" and each part is compared as "sheetRef-part",
                // so "1;2" with sheetRef TC checks TC-1 and TC-2.
                String[] split = txtTestIDs.getText().trim().split(";");
                for (int i = 0; i < listId.size(); i++) {
                    data.add(listId.get(i));
                    boolean flag = false;
                    for (String part : split) {
                        if (listId.get(i).equalsIgnoreCase(testcase.getSheetRef() + "-" + part)) {
                            listCheck.add(true);
                            flag = true;
                        }
                    }
                    if (!flag) {
                        listCheck.add(false);
                    }
                }
                // "Select All" starts checked only when every real ID is checked; with no IDs the
                // loop never runs and it starts checked.
                boolean flagAll = true;
                for (int j = 1; j < listId.size(); j++) {
                    if (!listCheck.get(j)) {
                        flagAll = false;
                    }
                }
                if (flagAll) {
                    listCheck.set(0, true);
                }
                TextField txtFilter = new TextField();
                txtFilter.setPromptText("Filter...");
                // The filter keeps items whose lowercase text contains the lowercase filter text;
                // empty or null text shows all items.
                FilteredList<String> filteredData = new FilteredList<>(data, s -> true);
                listItemIds.setItems(filteredData);
                txtFilter.textProperty().addListener(new ChangeListener<String>() {

                    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                        if (newValue == null || newValue.length() == 0) {
                            filteredData.setPredicate(s -> true);
                        } else {
                            filteredData.setPredicate(s -> s.toLowerCase().contains(newValue.toLowerCase()));
                        }
                    }

                });
                listItemIds.setCellFactory(CheckBoxListCell.forListView(new Callback<String, ObservableValue<Boolean>>() {

                    @Override
                    public ObservableValue<Boolean> call(String item) {
                        BooleanProperty observable = new SimpleBooleanProperty();
                        // Each cell's checkbox starts from listCheck at the item's position in
                        // listId, so indexes are found by value with indexOf.
                        observable.set(listCheck.get(listId.indexOf(item)));
                        observable.addListener((obs, wasSelected, isNowSelected) -> {
                            listCheck.set(listId.indexOf(item), isNowSelected);
                            // Unchecking any real ID clears "Select All", and checking the last
                            // unchecked one sets it again.
                            if (!isNowSelected && listId.indexOf(item) != 0) {
                                listCheck.set(0, false);
                            }
                            boolean flagAll = true;
                            for (int i = 1; i < listId.size(); i++) {
                                if (!listCheck.get(i)) {
                                    flagAll = false;
                                }
                            }
                            if (flagAll) {
                                listCheck.set(0, true);
                            }
                            boolean flagFirsts = true;
                            for (int j = 1; j < listId.size(); j++) {
                                if (listCheck.get(j)) {
                                    flagFirsts = false;
                                }
                            }
                            // If no real ID remains checked, the first ID is checked again, so the
                            // list can never end up with nothing selected.
                            if (flagFirsts) {
                                listCheck.set(1, true);
                            }
                            // Toggling "Select All" on checks everything; toggling it off clears
                            // everything and then rechecks the first ID, following the same rule.
                            if (listId.indexOf(item) == 0) {
                                if (isNowSelected) {
                                    for (int j = 0; j < listCheck.size(); j++) {
                                        listCheck.set(j, true);
                                    }
                                } else {
                                    boolean flagFirst = false;
                                    for (int k = 0; k < listCheck.size(); k++) {
                                        listCheck.set(k, false);
                                        if (!listCheck.get(k)) {
                                            flagFirst = true;
                                        }
                                    }
                                    if (flagFirst) {
                                        listCheck.set(1, true);
                                    }
                                }
                            }
                            // Cells are rebuilt from listCheck, because the changes above alter
                            // entries whose checkbox properties are not updated directly.
                            listItemIds.refresh();
                        });
                        return observable;
                    }
                }));
                Dialog<?> dialog = new Dialog<>();
                DialogPane pane = new DialogPane();
                dialog.setDialogPane(pane);
                dialog.setTitle("List IDs");
                GridPane gridPane = new GridPane();
                gridPane.add(txtFilter, 0, 0);
                gridPane.add(listItemIds, 0, 1);
                pane.setContent(gridPane);
                pane.getButtonTypes().add(ButtonType.OK);
                pane.setMinHeight(200);
                pane.setMinWidth(400);
                // Returns without touching the text when the dialog yields no result; otherwise
                // the checked IDs are written back.
                Optional<?> result = dialog.showAndWait();
                if (!result.isPresent()) {
                    return;
                }
                txtTestIDs.setText("");
                // Writes checked IDs without the "sheetRef-" prefix, using the same trailing ";"
                // handling as the data file listener: checked TC-1 and TC-3 give "1;3;".
                for (int k = 1; k < listId.size(); k++) {
                    if (listCheck.get(k)) {
                        txtTestIDs.appendText(listId.get(k).replaceAll(testcase.getSheetRef() + "-", "") + ";");
                    }
                }
                txtTestIDs.appendText(";");
                if (!txtTestIDs.getText().isEmpty()) {
                    txtTestIDs.setText(txtTestIDs.getText().substring(0, txtTestIDs.getText().length() - 1));
                }
            }
        });
        // Set before the text listener is added, so loading the saved IDs does not register an
        // edit.
        txtTestIDs.setText(testcase.getTestIDs());
        // Load Data
        // Get test case details from the scenario file
        tc = Global.testCaseDAL.getTestCaseDetail(
                tc.getFileAbsPath(),
                tc.getSheetRef(),
                tc.getTestID());

        // Keywords stored with a negative priority get both priority and description from their
        // method in Runner's map; other keywords keep the stored values.
        Map<String, Method> mapKeyword = Runner.getMapKeywordToMethod();

        tc.getKeywords().forEach(kw -> {
            if (kw.getPriority() < 0) {
                Method method = mapKeyword.get(kw.getName());
                int priority = Utils.getKeywordPriority(method);
                String description = Utils.getKeywordDescription(method);
                kw.setPriority(priority);
                kw.setDescription(description);
            }
        });

        // A fresh list created before the listener is attached and then given to the table, so
        // loading itself fires no change.
        lstKeywords = FXCollections.observableArrayList(tc.getKeywords());
        lstKeywords.addListener(new ListChangeListener<Keyword>() {
            public void onChanged(Change<? extends Keyword> c) {
                try {
                    // The edit refers to saveScenario by name and boolean parameter through
                    // reflection, so renaming it or changing its signature makes this lookup fail,
                    // and the failure is only logged.
                    SaveDialog.addEdit(editKey(), false, TestCaseController.this.getClass().getDeclaredMethod("saveScenario", boolean.class), TestCaseController.this);
                    changeNameTab(false);
                } catch (NoSuchMethodException e) {
                    LOGGER.error(e.getMessage(), e);
                } catch (SecurityException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        });

        txtTestIDs.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {

                // When text, data file and sheet all match the saved testcase, ignoring case, the
                // pending edit is dropped and the "*" is removed; StringUtils also treats two
                // nulls as equal.
                if (newValue.equalsIgnoreCase(testcase.getTestIDs()) && StringUtils.equalsIgnoreCase(cboDataFile.getValue(), testcase.getFileDataRef()) && StringUtils.equalsIgnoreCase(cboSheetDataFile.getValue(), testcase.getFileDataSheet())) {
                    SaveDialog.saveEditObject(editKey());
                    changeNameTab(true);
                } else {
                    try {

                        SaveDialog.addEdit(editKey(), false, TestCaseController.this.getClass().getDeclaredMethod("saveScenario", boolean.class), TestCaseController.this);
                        changeNameTab(false);
                    } catch (NoSuchMethodException e) {
                        LOGGER.error(e.getMessage(), e);
                    } catch (SecurityException e) {
                        LOGGER.error(e.getMessage(), e);
                    }

                }

            }
        });
        // set table data
        tableActions.setItems(lstKeywords);
    }

    /**
     * Auto add a row in table
     *
     * @param mouseEvent
     */
    public void onMouseClickedTableActions(MouseEvent mouseEvent) {
        // Acts only when the clicked node's parent is a TableRow, for example a cell rather than
        // text inside a cell.
        Node node = (Node) mouseEvent.getTarget();
        Parent parent = node.getParent();
        if (parent instanceof TableRow) {
            TableRow<?> row = (TableRow<?>) parent;
            // Row index equal to the list size is the first empty row below the data, so clicking
            // there or on an empty table appends a blank keyword.
            if (lstKeywords.size() == 0 || row.getIndex() == lstKeywords.size()) {
                lstKeywords.add(new Keyword());
            }
        }
    }

    /**
     * Remove empty keywords
     */
    private void clearEmptyKeyword() {
        try {
            // Keywords with a null or whitespace-only name count as empty; an exception during
            // removal is logged and leaves the table as it was.
            tableActions.getItems().removeIf(p -> p.getName() == null
                    || p.getName().trim().equals(""));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /** Pending edits are kept per file and sheet, as the tabs are ("texts.xml [TEXT]"). */
    private String editKey() {
        return testcase.getFileName() + " [" + testcase.getSheetRef() + "]";
    }

    /**
     * change text tab dirty
     *
     * @param save
     */
    public void changeNameTab(boolean save) {
        String nameTab = view.getText();
        // Requires non-empty tab text, since the last character is read directly.
        char lastCharacter = nameTab.charAt(nameTab.length() - 1);
        // Adds at most one "*" when dirty and removes a single trailing "*" when saved, so
        // repeated calls are harmless.
        if (!save) {
            if (lastCharacter != '*') {
                nameTab = nameTab + "*";
                view.setText(nameTab);
            }

        } else if (lastCharacter == '*') {
            nameTab = nameTab.substring(0, nameTab.length() - 1);
            view.setText(nameTab);
        }
    }

    /**
     * Save As Scenario File
     *
     */
    public void saveAs() {
        Dialog<Pair<String, String>> createDialog = new Dialog<>();
        ButtonType createButton = new ButtonType("Save", ButtonData.OK_DONE);
        Button browseFileButton = new Button("Browse");
        GridPane pane = new GridPane();
        GridPane paneSenarioFile = new GridPane();
        // The suggested name strips everything from ".xml" onward, so "login.xml" proposes
        // "Copy_of_login"; a file name without ".xml" would make indexOf return -1 and substring
        // throw.
        TextField nameFiletf = new TextField("Copy_of_" + testcase.fileName.substring(0, testcase.fileName.indexOf(".xml")));
        List<String> listNameFile = new ArrayList<>();

        Label scenarioNameLabel = new Label("Scenario name:");
        Label dataFileLabel = new Label("Data file:");
        Label sheetNameLabel = new Label("Prefix:");

        pane.autosize();
        // The data folder listing is refreshed on each Save As, and Browse may replace it.
        listFilesData = Utils.getFilesInFolder(Global.FolderData);

        createDialog.setTitle("Create scenario");
        createDialog.setWidth(600);
        createDialog.setHeight(300);
        createDialog.getDialogPane().getButtonTypes().addAll(createButton, ButtonType.CANCEL);
        pane.setHgap(10);
        pane.setVgap(10);

        paneSenarioFile.setHgap(10);
        paneSenarioFile.setVgap(10);

        nameFiletf.setPromptText("Scenario name");
        browseFileButton.setId("btn_browse");
        for (String s : listFilesData) {
            listNameFile.add(Utils.getFileName(s));
        }
        ComboBox<String> comboboxs = new ComboBox<>(FXCollections.observableArrayList(listNameFile));
        comboboxs.setValue(testcase.getFileDataRef());
        ComboBox<String> sheetNameBox = new ComboBox<>();

        comboboxs.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                sheetNameBox.getItems().clear();
                sheetNameBox.autosize();
                // Prefix choices are the sorted, de-duplicated text before the first "-" of every
                // test ID on every sheet of the chosen file; an ID without "-" would make
                // substring throw.
                ObservableList<String> sheetNames = Utils.getSheetName(Global.FolderData + newValue);
                TreeSet<String> prefixes = new TreeSet<>();
                sheetNames.forEach(sheetName -> {
                    List<String> sheetTestIDs = ExcelData.getListTestIds(newValue, sheetName);
                    sheetTestIDs.forEach(testID -> {
                        // For example "TC-001" and "TC-002" both add only "TC".
                        prefixes.add(testID.substring(0, testID.indexOf("-")));
                    });
                });
                sheetNameBox.getItems().addAll(prefixes);

            }
        });

        // Starts with the current sheet reference, even though the prefix list is empty until a
        // data file is picked again.
        sheetNameBox.setValue(testcase.getSheetRef());

        browseFileButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {

                // Browse copies the chosen workbooks into the data folder, then rebuilds the file
                // list and gives the combo box a new item list.
                listFilesData = selectAndMoveFiles();
                listNameFile.clear();
                comboboxs.getItems().clear();
                for (String s : listFilesData) {
                    listNameFile.add(Utils.getFileName(s));
                }
                comboboxs.setItems(FXCollections.observableArrayList(listNameFile));
            }
        });

        createDialog.setResultConverter(dialogButton -> {
            // Save packs the name and "prefix|dataFile" into a Pair; any other button yields null,
            // so the Optional is empty and nothing happens.
            return (dialogButton == createButton)
                    ? new Pair<>(nameFiletf.getText(), sheetNameBox.getValue()
                            + "|" + comboboxs.getSelectionModel().getSelectedItem()) : null;
        });

        paneSenarioFile.add(comboboxs, 0, 0);
        paneSenarioFile.add(browseFileButton, 1, 0);

        pane.add(sheetNameBox, 1, 2);
        pane.add(paneSenarioFile, 1, 1);
        pane.add(scenarioNameLabel, 0, 0);
        pane.add(nameFiletf, 1, 0);
        pane.add(dataFileLabel, 0, 1);
        pane.add(sheetNameLabel, 0, 2);

        createDialog.getDialogPane().setContent(pane);

        Optional<Pair<String, String>> result = createDialog.showAndWait();

        if (result.isPresent()) {
            String nameFile = result.get().getKey();
            String value = result.get().getValue();
            // Splits at the first "|"; a missing prefix was concatenated as the text "null", for
            // example "null|data.xlsx".
            int index = value.indexOf("|");

            String nameSheet = value.substring(0, index);
            String nameFileData = value.substring(index + 1, value.length());
            boolean valid = true;
            String error = "";
            // Every character must match the allowed set; "my test" fails at the space, and an
            // empty name fails directly. Errors are shown after the dialog has closed, so the user
            // starts Save As again.
            if (nameFile.length() != 0) {
                for (char c : nameFile.toCharArray()) {
                    valid = validNamePattern.matcher("" + c).find();
                    if (!valid) {
                        error = "Scenario name has special characters";
                        break;
                    }
                }
            } else {
                valid = false;
                error = "Name screnario is not empty";
            }

            boolean checkSheet = true;
            // The literal "null" in any case counts as no prefix selected, so a prefix spelled
            // "null" is also rejected.
            if (!nameSheet.equalsIgnoreCase("null")) {
                for (char c : nameSheet.toCharArray()) {
                    checkSheet = validNamePattern.matcher("" + c).find();
                    if (!checkSheet) {
                        break;
                    }
                }
            } else {
                checkSheet = false;
            }

            if (!valid) {
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText(error);
                alert.showAndWait();
            } else if (!checkSheet) {
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText("Sheet name is not empty");
                alert.showAndWait();
            } else {
                // Saving never overwrites an existing scenario file; an existing name only shows
                // an error.
                String path = Global.FolderScenario + nameFile + ".xml";
                if (Utils.isFileExist(path)) {
                    Alert alert = new Alert(AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText("File already exists");
                    alert.showAndWait();
                } else {
                    // The testcase is repointed at the new file in place, so from now on this tab
                    // saves to the copy and editKey uses the new name; test IDs start empty.
                    testcase.setFileName(nameFile + ".xml");
                    testcase.setSheetRef(nameSheet);
                    testcase.setFileAbsPath(path);
                    testcase.setFileDataRef(nameFileData);
                    testcase.setTestIDs("");
                    testcase.setTestID("");
                    try {
                        new File(path).createNewFile();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    // File creation failures are only printed; createScenariosFile then runs with
                    // the new path, prefix and data file.
                    MainController.createScenariosFile(testcase.getFileAbsPath(), nameSheet, nameFileData);
                    // true keeps the fields set above rather than copying the old UI values over
                    // them.
                    saveScenario(true);
                    LOGGER.info(testcase);
                    // refresh test scenario treeview
                    mainController.loadTestCaseFiles();
                }
            }
        }
    }

    /**
     * Let the user pick Excel files, copy them into the data folder
     * and return the files of the data folder
     */
    private List<String> selectAndMoveFiles() {

        // Accepts several .xlsx or .xls files at once; a cancelled chooser returns null and skips
        // copying.
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new ExtensionFilter("Excel Workbook", "*.xlsx", "*.xls"));
        List<File> files = fileChooser.showOpenMultipleDialog(MainLauncher.getPrimaryStage());
        if (files != null && !files.isEmpty()) {
            for (File sourceFile : files) {
                try {
                    File dest = new File(Global.FolderData + sourceFile.getName());
                    // An existing target is replaced only after an OK confirmation for that file;
                    // a failed copy does not stop the remaining files.
                    if (dest.exists()) {
                        Alert alert = new Alert(AlertType.CONFIRMATION);
                        alert.setTitle("Replace Files");
                        alert.setHeaderText("Are you sure want to replace all file exist in target folder?");
                        alert.setContentText(sourceFile.getName());
                        Optional<ButtonType> option = alert.showAndWait();
                        if (option.get() == ButtonType.OK) {
                            Files.copy(sourceFile.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        }
                    } else {
                        Files.copy(sourceFile.toPath(), dest.toPath());
                    }
                } catch (IOException ex) {
                    ex.getMessage();
                }
            }
            // Both branches return a fresh listing of the data folder, so cancelling still gives
            // the caller the current files.
            return Utils.getFilesInFolder(Global.FolderData);

        } else {
            return Utils.getFilesInFolder(Global.FolderData);
        }
    }

    /**
     * Sets tooltips for all interactive components
     */
    public void addTooltip() {
        // Tooltip texts are looked up by these keys, and only the View and test ID buttons get
        // one.
        new TooltipUI(btnView, "tooltip.scenario.button.viewData");
        new TooltipUI(btnTestIDs, "tooltip.scenario.button.testIDs");
    }

}
