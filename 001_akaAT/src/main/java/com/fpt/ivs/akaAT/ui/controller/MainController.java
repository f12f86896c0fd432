/*
 * Drives the main window of a JavaFX test-automation tool. Two trees list the execution-plan XML
 * files from Global.FolderPlan and the scenario files from Global.FolderScenario. Opening an entry
 * loads its FXML view into a tab of tabPaneExecution or tabPaneTestCase, and that view's
 * controller gets a reference back to this one. initialize fills both trees, starts a background
 * load of test titles into the shared static mapTestTitle, attaches the settings,
 * object-repository and report tabs, and wires the context menus, buttons and filter fields.
 * Scenario children are read lazily on first selection and are found again later through
 * hash-keyed tables that the filters also use. Create, rename and delete actions validate the
 * name, change the files on disk and then reload the affected tree.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.Runner;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.dal.ExcelData;
import com.fpt.ivs.akaAT.dal.ExcelDataForUI;
import com.fpt.ivs.akaAT.object.ExecutionPlan;
import com.fpt.ivs.akaAT.object.TestCase;
import com.fpt.ivs.akaAT.ui.MainLauncher;
import com.fpt.ivs.akaAT.ui.object.TooltipUI;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Pair;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

public class MainController implements Initializable {
    private static Logger LOGGER = LogManager.getLogger(MainController.class);
    @FXML
    private TreeView<String> treeExecution;
    @FXML
    private TreeView<String> treeTestCase;
    @FXML
    private TextField txtAUT;

    @FXML
    private Button btnRefresh;
    @FXML
    private Button btnAddScenario;
    @FXML
    private Button btnAddPlan;
    @FXML
    private TextField txtFitler;
    @FXML
    private Button btnRefreshExecution;
    @FXML
    private TextField txtFitlerExecution;
    @FXML
    private TabPane tabPaneMain;
    @FXML
    private TabPane tabPaneExecution;
    @FXML
    private TabPane tabPaneTestCase;
    @FXML
    private Tab tabGlobalSettings;
    @FXML
    private Tab tabObjRepo;
    @FXML
    private Tab tabReports;
    @FXML
    private SplitPane splitPaneExecution;
    @FXML
    private SplitPane mainScreen;

    /**
     * Built fresh on every loadExecutionPlanFiles call. Its only child is the "Execution Plans"
     * folder item, and the plan names sit below that folder.
     */
    private TreeItem<String> treeExecutionRoot;
    /**
     * Created once and then reused. Each reload clears its children, and the live filter swaps it
     * in and out as the tree's root.
     */
    private TreeItem<String> treeTestCaseRoot;
    /**
     * Holds the plan most recently loaded by onEventExecutionFileSelectionChanged.
     */
    private ExecutionPlan selectedExecutionPlan;


    /**
     * Full paths of the files in Global.FolderData. addScenario refreshes it, and so does the
     * Browse button after it copies files in.
     */
    private List<String> listFilesData = null;
    /**
     * Maps a test ID to its title. TestTitleTask replaces the whole map from a background thread.
     * Until that task finishes, test cases keep the title that the DAL gave them.
     */
    public static Hashtable<String, String> mapTestTitle = new Hashtable<>();
    /**
     * Maps a filter copy's hashCode to the hashCode of the test-case tree item it copies.
     * onEventTestCaseFileSelectionChanged uses it to find a test case clicked in the filtered
     * view. It is cleared only when the filter text becomes empty.
     */
    private Hashtable<Integer, Integer> filterTestCases = new Hashtable<>();
    /**
     * Maps a test-case tree item's hashCode to its TestCase. Entries are added when a scenario
     * node is expanded for the first time.
     */
    private Hashtable<Integer, TestCase> dataTestCases = new Hashtable<>();
    /**
     * Maps an execution filter copy's hashCode to the hashCode of its original, in the same way as
     * filterTestCases.
     */
    private Hashtable<Integer, Integer> filterExecutions = new Hashtable<>();
    /**
     * Matches one allowed character at a time. The name checks below run find on each character
     * alone, so a name is accepted only if every character is a letter, digit, underscore or
     * hyphen. For example, "login-01" passes, while "my plan" fails at the space.
     */
    Pattern validNamePattern = Pattern.compile("[a-zA-Z0-9_-]");

    /**
     * Gets one entry for each plan tab that this controller opens. Entries are never removed here.
     */
    public List<ExecutionPlanController> listExecution = new ArrayList<>();

    /**
     * With the root hidden, the selection can be a plan, the "Execution Plans" folder item, or
     * null.
     */
    public TreeItem<String> getSelectedPlan() {
        return treeExecution.getSelectionModel().getSelectedItem();
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Both trees are loaded first, so the context menus and listeners wired below act on
        // populated roots.
        loadExecutionPlanFiles();
        loadTestCaseFiles();
        // Reading the workbooks for test titles runs off the FX thread, so the window does not
        // wait for it.
        new Thread(new TestTitleTask()).start();
        attachGlobalSettingContent();
        attachObjRepoContent();
        attachReportContent();

        addTooltip();

        // The plan tree has one shared menu. The delete item is taken out when nothing is selected
        // and put back otherwise.
        final ContextMenu contextMenu = new ContextMenu();
        MenuItem newitem = new MenuItem("New plan");
        MenuItem delete = new MenuItem("Delete plan");
        contextMenu.getItems().addAll(newitem, delete);

        treeExecution.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.SECONDARY) {

                    if (treeExecution.getSelectionModel().isEmpty()) {
                        contextMenu.getItems().remove(delete);
                        contextMenu.show(treeExecution, event.getScreenX(), event.getScreenY());
                    } else {
                        // The menu holds at most two items, so a size below 2 means the delete
                        // item was removed earlier and must be added again.
                        if (contextMenu.getItems().size() < 2)
                            contextMenu.getItems().add(delete);
                        contextMenu.show(treeExecution, event.getScreenX(), event.getScreenY());
                    }

                } else {
                    contextMenu.hide();

                    // Only a double-click with a primary or other non-secondary button opens the
                    // plan in a tab. A single click just closes any open menu.
                    if (event.getClickCount() == 2 && !treeExecution.getSelectionModel().isEmpty())
                        onEventExecutionFileSelectionChanged(treeExecution.getSelectionModel().getSelectedItem());
                }
            }
        });

        treeExecution.setOnDragDetected(new EventHandler<MouseEvent>() {

            @Override
            public void handle(MouseEvent event) {
                // Only a fixed marker string goes on the dragboard, not the plan name.
                final Dragboard db = treeExecution.startDragAndDrop(TransferMode.COPY);
                final ClipboardContent content = new ClipboardContent();
                content.putString("startDragAndDropPlan");
                db.setContent(content);
                event.consume();
            }
        });

        //---------- Execution treeview ----------------
        delete.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {

                // The tree shows plan names without ".xml", so the extension is added back here to
                // build the file path.
                String namePlan = treeExecution.getSelectionModel().getSelectedItem().getValue();
                String path = Global.FolderPlan + namePlan + ".xml";
                if (Utils.isFileExist(path)) {

                    Alert alert = new Alert(AlertType.CONFIRMATION);
                    alert.setTitle("Confirmation ");
                    alert.setHeaderText("Are you sure ");
                    alert.setContentText("you want to delete this plan ?");
                    Optional<ButtonType> result = alert.showAndWait();
                    if (result.get() == ButtonType.OK) {
                        new File(path).delete();
                        // Removing a tab while iterating is followed at once by break, so the loop
                        // never steps the modified list again. Only the plan's own tab is closed.
                        for (Tab t : tabPaneExecution.getTabs()) {
                            LOGGER.info(t.getText());
                            // Tab titles have the form "Execution Plan [name]", with '*' when unsaved.
                            if (t.getText().startsWith("Execution Plan [" + namePlan + "]")) {

                                tabPaneExecution.getTabs().remove(t);
                                break;
                            }
                        }
                        // The tree is rebuilt so that the deleted plan disappears and the filter
                        // is reset.
                        loadExecutionPlanFiles();
                    }

                }

            }
        });


        btnAddPlan.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                addPlan();
            }
        });

        newitem.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                addPlan();
            }
        });
        //----------- EXECUTION treeview end -----------


        //----------- Testcase treeview ------------
        final ContextMenu contextMenusc = new ContextMenu();
        MenuItem newitemsc = new MenuItem("New scenario");
        MenuItem deletesc = new MenuItem("Delete scenario");
        MenuItem renamesc = new MenuItem("Rename");

        contextMenusc.getItems().addAll(newitemsc, renamesc, deletesc);

        treeTestCase.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                if (event.getButton() == MouseButton.SECONDARY) {
                    // A scenario node becomes a parent once its test cases are loaded on
                    // selection. A selected scenario that has no test cases stays a leaf, so both
                    // items stay disabled for it.
                    if (!treeTestCase.getSelectionModel().isEmpty() && !treeTestCase.getSelectionModel().getSelectedItem().isLeaf()) {
                        deletesc.setDisable(false);
                        renamesc.setDisable(false);
                        contextMenusc.show(treeTestCase, event.getScreenX(), event.getScreenY());
                    } else {
                        deletesc.setDisable(true);
                        renamesc.setDisable(true);
                        contextMenusc.show(treeTestCase, event.getScreenX(), event.getScreenY());
                    }

                } else {
                    contextMenusc.hide();
                }
            }
        });

        renamesc.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                TextInputDialog dialog = new TextInputDialog();
                // Tree values are file names with the extension. The editor is pre-filled with the
                // name without the ".xml" ending.
                String oldName = treeTestCase.getSelectionModel().getSelectedItem().getValue().replaceAll(".xml", "");
                dialog.setTitle("Rename Scenario");
                dialog.setHeaderText(null);
                dialog.setGraphic(null);
                dialog.setContentText("New name");
                dialog.getEditor().setText(oldName);
                dialog.getEditor().setPrefWidth(300);
                Optional<String> result = dialog.showAndWait();

                if (result.isPresent()) {

                    String nameFile = result.get();
                    // The comparison ignores case, so a rename that only changes case does
                    // nothing.
                    if (oldName.equalsIgnoreCase(nameFile))
                        return;
                    String path = Global.FolderScenario + nameFile + ".xml";
                    boolean valid = true;
                    String error = "";
                    // Uses the same per-character check as addPlan and addScenario. An empty name
                    // is rejected separately, because the loop would accept it.
                    if (nameFile.length() != 0) {

                        for (char c : nameFile.toCharArray()
                                ) {
                            valid = validNamePattern.matcher("" + c).find();

                            if (!valid) {
                                error = "Scenario name has special characters";
                                break;
                            }
                        }
                    } else {
                        valid = false;
                        error = "Scenario name is not empty";
                    }

                    if (!valid) {
                        Alert alert = new Alert(AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText(error);
                        alert.showAndWait();
                    } else if (Utils.isFileExist(path)) {
                        Alert alert = new Alert(AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText("File already exists");
                        alert.showAndWait();
                    } else {
                        File fSource = new File(Global.FolderScenario + treeTestCase.getSelectionModel().getSelectedItem().getValue());
                        File fDes = new File(path);
                        try {
                            // The rename is done as a copy followed by a delete of the old file.
                            // If the copy throws, the delete is skipped and the old file stays.
                            Files.copy(fSource.toPath(), fDes.toPath(), REPLACE_EXISTING);
                            fSource.delete();
                        } catch (IOException e) {
                            LOGGER.error(e.getMessage(), e);
                        }
                        loadTestCaseFiles();
                    }
                }
            }
        });

        deletesc.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {

                // For a test-case node, the parent is the scenario file, whose value contains
                // "xml". For a scenario node, the parent is the hidden "Root Node", so the
                // selected item's own value is the file name.
                String nameTestCase = treeTestCase.getSelectionModel().getSelectedItem().getParent().getValue();
                if (!nameTestCase.contains("xml"))
                    nameTestCase = treeTestCase.getSelectionModel().getSelectedItem().getValue();
                String path = Global.FolderScenario + nameTestCase;
                if (Utils.isFileExist(path)) {

                    Alert alert = new Alert(AlertType.CONFIRMATION);
                    alert.setTitle("Confirmation ");
                    alert.setHeaderText("Are you sure ");
                    alert.setContentText("you want to delete this scenario ?");
                    Optional<ButtonType> result = alert.showAndWait();
                    if (result.get() == ButtonType.OK) {
                        new File(path).delete();

                        // Iterates over a copy of the tab list, so removing several tabs inside
                        // the loop is allowed.
                        for (Tab t : new ArrayList<>(tabPaneTestCase.getTabs())) {

                            // Test-case tab titles are "scenarioFile [sheetRef]", so this closes
                            // every tab opened from the deleted scenario.
                            if (t.getText().startsWith(nameTestCase + " [")) {

                                tabPaneTestCase.getTabs().remove(t);
                            }
                        }

                        loadTestCaseFiles();
                    }

                }

            }
        });

        newitemsc.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                addScenario();
            }
        });
        //---------- Testcase treeview end ----------



        btnAddScenario.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                addScenario();
            }
        });


        // A selection change, not a click, drives scenario expansion and test-case tab opening.
        // Selections made by code, such as the one restored in loadTestCaseFiles, trigger it too.
        treeTestCase.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldValue, TreeItem<String> newValue) {
                onEventTestCaseFileSelectionChanged(newValue);
            }
        });
        btnRefresh.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                loadTestCaseFiles();
            }
        });
        // Each keystroke in the filter field rebuilds the filtered tree.
        txtFitler.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue
                    , String newValue) {
                filterChanged(newValue);
            }
        });


        //------------ Execution treeview ----------
        btnRefreshExecution.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                loadExecutionPlanFiles();
            }
        });
        txtFitlerExecution.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue
                    , String newValue) {
                filterChangedExecution(newValue);
            }
        });

        // Gives the plan tree pane 35% of the split's width.
        splitPaneExecution.setDividerPositions(0.35);
    }

    /**
     * Loads the object-repository view into its fixed tab and passes this controller to the view's
     * controller. If the load fails, the error is logged and the tab keeps its old content.
     */
    public void attachObjRepoContent() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        Node anchorPane;
        try {
            anchorPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/ObjectRepositories.fxml"));
            tabObjRepo.setContent(anchorPane);
            ObjectRepositoriesController objectRepositoriesController = fxmlLoader.getController();
            objectRepositoriesController.initialize(this);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the plan tree from the file names in Global.FolderPlan. If the folder is missing,
     * it is created and the tree is left with an empty "Execution Plans" folder.
     */
    public void loadExecutionPlanFiles() {
        // Clearing the text fires filterChangedExecution with "", which clears filterExecutions
        // before the new root is set below.
        txtFitlerExecution.setText("");
        ArrayList<String> rootItems = new ArrayList<>(Arrays.asList("Execution Plans"));
        treeExecutionRoot = new TreeItem<>("Root Node");


        for (String itemString : rootItems) {
            TreeItem<String> item = new TreeItem<>(itemString);
            item.setExpanded(true);
            treeExecutionRoot.getChildren().add(item);
        }

        treeExecution.setRoot(treeExecutionRoot);
        treeExecution.setShowRoot(false);
        treeExecutionRoot.getChildren().get(0).getChildren().clear();
        File folderPlan = new File(Global.FolderPlan);
        if (folderPlan.exists()) {

            List<String> files = Utils.getFilesInFolder(Global.FolderPlan);
            for (String file : files) {
                if ("xml".equalsIgnoreCase(FilenameUtils.getExtension(file))) {
                    file = Utils.getFileName(file);
                    // The ".xml" ending is removed, so plan nodes show bare names. The methods
                    // that act on plans add ".xml" back when they need a path.
                    file = file.replaceAll(".xml", "");
                    treeExecutionRoot.getChildren().get(0).getChildren().add(new TreeItem<>(file));
                }
            }
        } else {
            folderPlan.mkdirs();
        }
    }

    /**
     * Rebuilds the scenario list from every file under Global.FolderScenario, including
     * subfolders, whose name ends with the DAL's extension. Only the bare file name is shown.
     * Test-case children are left empty until the scenario is selected again.
     */
    public void loadTestCaseFiles() {
        txtFitler.setText("");
        TreeItem<String> selectedItem = null;

        if (treeTestCaseRoot == null) {
            treeTestCaseRoot = new TreeItem<>("Root Node");
        } else {
            // Remembers the current scenario so it can be selected again after the reload. If a
            // test case is selected, its parent scenario is kept instead.
            selectedItem = treeTestCase.getSelectionModel().getSelectedItem();
            if (selectedItem != null && selectedItem.isLeaf())
                selectedItem = selectedItem.getParent();
            treeTestCaseRoot.getChildren().clear();
        }
        try (Stream<Path> walk = Files.walk(Paths.get(Global.FolderScenario))) {
            List<String> files = walk.map(Object::toString).filter(n -> n.endsWith(Global.testCaseDAL.getFileExtension())).collect(Collectors.toList());
            for (String filePath : files) {
                filePath = Utils.getFileName(filePath);
                TreeItem<String> item = new TreeItem<>(filePath);
                item.setExpanded(true);
                treeTestCaseRoot.getChildren().add(item);
                // Selecting the new item fires the selection listener, which loads that scenario's
                // test cases again right away.
                if (selectedItem != null && filePath.equals(selectedItem.getValue())) {
                    treeTestCase.getSelectionModel().select(item);
                }
            }
        } catch (IOException e1) {
        }

        treeTestCase.setRoot(treeTestCaseRoot);
        treeTestCase.setShowRoot(false);
    }


    /**
     * Renames the selected plan node in place. The hidden root takes no row, so row 0 is the
     * "Execution Plans" folder and row i holds plan child i-1. For example, selecting the first
     * plan gives index 1, which updates child 0.
     */
    public void updateSelectedExecutionPlan(String strNewPlan) {
        int i = treeExecution.getSelectionModel().getSelectedIndex();
        treeExecutionRoot.getChildren().get(0).getChildren().get(i - 1).setValue(strNewPlan);
    }

    /**
     * Opens a plan in a tab, or brings its tab to the front if it is already open. The folder node
     * and null are ignored.
     */
    public void onEventExecutionFileSelectionChanged(TreeItem<String> selectedItem) {
        FXMLLoader fxmlLoader;
        Node anchorPane;
        try {

            if (selectedItem != treeExecutionRoot.getChildren().get(0) && selectedItem != null) {
                String strPlan = selectedItem.getValue();
                String strTabName = "Execution Plan [" + strPlan + "]";

                // An existing tab is reused only if its title matches exactly.
                for (Tab tab : tabPaneExecution.getTabs()) {
                    if (tab.getText().equals(strTabName)) {
                        tabPaneExecution.getSelectionModel().select(tab);
                        return;
                    }
                }
                fxmlLoader = new FXMLLoader();
                anchorPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/ExecutionPlan.fxml"));
                final Tab tabExecution = new Tab();

                tabExecution.setContent(anchorPane);
                tabExecution.setText(strTabName);
                // The plan is read from its file before the controller is wired. initialize then
                // gets the tab, and setExecutionPlan gets the loaded plan, in that order.
                selectedExecutionPlan = Runner.loadExecutionPlan(strPlan, false);
                ExecutionPlanController executionPlanController = fxmlLoader.getController();
                executionPlanController.initialize(this, tabExecution);
                executionPlanController.setExecutionPlan(selectedExecutionPlan);
                listExecution.add(executionPlanController);
                tabPaneExecution.getTabs().add(tabExecution);
                tabPaneExecution.getSelectionModel().select(tabExecution);
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Loads the settings view into its fixed tab and passes this controller to the view's
     * controller. If the load fails, the error is logged.
     */
    public void attachGlobalSettingContent() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        Node globalSettingAnchorPane;
        try {
            globalSettingAnchorPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/Settings.fxml"));
            tabGlobalSettings.setContent(globalSettingAnchorPane);
            SettingsController settingsController = fxmlLoader.getController();
            settingsController.initialize(this);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Loads the report view into its fixed tab and passes this controller to the view's
     * controller. If the load fails, the error is logged.
     */
    public void attachReportContent() {
        FXMLLoader fxmlLoader = new FXMLLoader();
        Node reportAnchorPane;
        try {
            reportAnchorPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/Report.fxml"));
            tabReports.setContent(reportAnchorPane);
            ReportController reportController = fxmlLoader.getController();
            reportController.initialize(this);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Runs on a plain background thread. It points ExcelDataForUI at the data folder and the test
     * cache file, then replaces mapTestTitle with the result.
     */
    class TestTitleTask extends Task<Void> {
        @Override
        protected Void call() throws Exception {
            ExcelDataForUI.set(Global.FolderData, Global.FileTestCache);
            mapTestTitle = ExcelDataForUI.getTestMap();
            return null;
        }
    }

    /**
     * Tells levels apart by counting ancestors, which works the same in the full tree and in the
     * filtered copy because both use a hidden root. A node whose grandparent is null is a scenario
     * file. A node whose great-grandparent is null is a test case.
     */
    public void onEventTestCaseFileSelectionChanged(TreeItem<String> selectedItem) {
        FXMLLoader fxmlLoader;
        if (selectedItem != null && selectedItem.getParent() != null) {
            // Test cases are loaded only while the scenario has no children, so each scenario item
            // is read from disk once per reload.
            if (selectedItem.getParent().getParent() == null && selectedItem.getChildren().size() == 0) {
                selectedItem.getChildren().clear();
                selectedItem.setExpanded(true);

                List<TestCase> alTestScenario = Global.testCaseDAL.getTestCaseList(Global.FolderScenario + selectedItem.getValue());

                for (TestCase ts : alTestScenario) {
                    // When a title from the Excel data is available, it overrides the title held
                    // in the scenario file.
                    if (mapTestTitle.containsKey(ts.getTestID())) {
                        ts.setTestTitle(mapTestTitle.get(ts.getTestID()));
                    }

                    TreeItem<String> item = new TreeItem<>(ts.getTestID() + ": " + ts.getTestTitle());
                    selectedItem.getChildren().add(item);
                    // Test cases are keyed by the tree item's hashCode, so a lookup succeeds only
                    // with the same item instance, or with a filter copy through filterTestCases.
                    // Items rebuilt by a reload are different instances.
                    dataTestCases.put(item.hashCode(), ts);
                }

            } else if (selectedItem.getParent().getParent() != null && selectedItem.getParent().getParent().getParent() == null) {
                //This means test case is clicked, not package
                try {
                    // A copy shown by the filter is looked up through the item it copies.
                    int key = filterTestCases.getOrDefault(selectedItem.hashCode(), selectedItem.hashCode());
                    if (!dataTestCases.containsKey(key)) {
                        LOGGER.info("[akaAT] The test cases object does not exist");
                        return;
                    }

                    final TestCase ts = dataTestCases.get(key);
                    // The tab is named after the scenario file and the test's sheet reference, for
                    // example "login.xml [Sheet1]". The delete handler's prefix match relies on
                    // this format.
                    String strTabName = selectedItem.getParent().getValue() + " [" + ts.getSheetRef() + "]";

                    for (Tab tab : tabPaneTestCase.getTabs()) {
                        if (tab.getText().equals(strTabName)) {
                            tabPaneTestCase.getSelectionModel().select(tab);
                            return;
                        }
                    }
                    fxmlLoader = new FXMLLoader();
                    Node testCaseAnchorPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/TestCase.fxml"));
                    final Tab tabTestCase = new Tab();
                    tabTestCase.setContent(testCaseAnchorPane);
                    tabTestCase.setText(selectedItem.getParent().getValue() + " [" + ts.getSheetRef() + "]");
                    tabTestCase.setDisable(false);

                    // A modal, undecorated window with a spinner blocks the rest of the UI while
                    // the controller loads the test case.
                    Stage s = new Stage();
                    StackPane root = new StackPane();
                    ProgressIndicator pi = new ProgressIndicator();
                    VBox box = new VBox(pi);
                    box.setAlignment(Pos.CENTER);
                    Label lbConnect = new Label("Loading...");
                    box.getChildren().add(lbConnect);
                    root.getChildren().add(box);
                    s.initModality(Modality.APPLICATION_MODAL);
                    s.initStyle(StageStyle.UNDECORATED);
                    s.setScene(new Scene(root, 300, 200));
                    Task<Void> task = new Task<Void>() {
                        @Override
                        protected Void call() throws Exception {
                            // The controller's initialize and setTestCase run on the background
                            // thread, not on the FX thread.
                            TestCaseController testcaseController = fxmlLoader.getController();
                            testcaseController.initialize(MainController.this, tabTestCase);
                            testcaseController.setTestCase(ts);
                            return null;
                        }
                    };
                    task.setOnSucceeded(event -> s.hide());
                    task.setOnFailed(event -> {
                        LOGGER.error(task.getException().getMessage(), task.getException());
                        s.hide();
                    });

                    new Thread(task).start();
                    // Blocks until the task's success or failure handler hides the window.
                    s.showAndWait();

                    // A tab whose controller failed to initialise is not added.
                    if (task.getState() != Worker.State.SUCCEEDED)
                        return;
                    tabPaneTestCase.getTabs().add(tabTestCase);
                    tabPaneTestCase.getSelectionModel().select(tabTestCase);

                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * An empty filter puts the full tree back and clears the copy-to-original map. Any other text
     * shows a filtered copy built from treeTestCaseRoot.
     */
    private void filterChanged(String filter) {
        if (filter.isEmpty()) {
            treeTestCase.setRoot(treeTestCaseRoot);
            filterTestCases.clear();
        } else {
            final TreeItem<String> filteredRoot = new TreeItem<>();
            filter(treeTestCaseRoot, filter, filteredRoot);
            treeTestCase.setRoot(filteredRoot);
        }
    }

    /**
     * Works the same way for the plan tree. The filtered copy replaces the root, so selection
     * indexes refer to the filtered rows while it is shown.
     */
    private void filterChangedExecution(String filter) {
        if (filter.isEmpty()) {
            treeExecution.setRoot(treeExecutionRoot);
            filterExecutions.clear();
        } else {
            final TreeItem<String> filteredRoot = new TreeItem<>();
            filterExecution(treeExecutionRoot, filter, filteredRoot);
            treeExecution.setRoot(filteredRoot);
        }
    }

    /**
     * Copies the tree recursively. A node is kept if its own text matches or if any of its
     * descendants were kept, so a matching test case brings its scenario along. For example, the
     * filter "login" keeps "a.xml" when it has the child "TC-1: Login page". Every copy made, even
     * one that is then dropped, is recorded in filterTestCases.
     */
    private void filter(TreeItem<String> tiRoot, String filter, TreeItem<String> filteredRoot) {
        for (TreeItem<String> child : tiRoot.getChildren()) {
            TreeItem<String> filteredChild;

            filteredChild = new TreeItem<>();

            filteredChild.setValue(child.getValue());
            filteredChild.setExpanded(true);
            filterTestCases.put(filteredChild.hashCode(), child.hashCode());
            filter(child, filter, filteredChild);

            if (!filteredChild.getChildren().isEmpty() || isMatch(filteredChild.getValue(), filter)) {
                filteredRoot.getChildren().add(filteredChild);
            }
        }
    }

    /**
     * Only the top level here goes into filterExecutions. Deeper levels are copied by filter,
     * which records them in filterTestCases.
     */
    private void filterExecution(TreeItem<String> tiRoot, String filter, TreeItem<String> filteredRoot) {
        for (TreeItem<String> child : tiRoot.getChildren()) {
            TreeItem<String> filteredChild;

            filteredChild = new TreeItem<>();

            filteredChild.setValue(child.getValue());
            filteredChild.setExpanded(true);
            filterExecutions.put(filteredChild.hashCode(), child.hashCode());
            filter(child, filter, filteredChild);

            if (!filteredChild.getChildren().isEmpty() || isMatch(filteredChild.getValue(), filter)) {
                filteredRoot.getChildren().add(filteredChild);
            }
        }
    }

    /**
     * Matching is a case-insensitive substring test. For example, "Login" matches the filter
     * "GIN".
     */
    private boolean isMatch(String string, String filter) {
        return string.toLowerCase().contains(filter.toLowerCase());
    }

    /**
     * Writes a new scenario XML with the structure Scenarios > Sheets > Sheet(name) >
     * DataFile(name), TestIDs and Keywords > Keyword(name=""). Any existing file at nameFile is
     * overwritten. Parser and transformer errors are logged, and no file is written.
     */
    public static void createScenariosFile(String nameFile, String sheetName, String dataName) {
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            Document doc = docBuilder.newDocument();
            Element rootElement = doc.createElement("Scenarios");
            doc.appendChild(rootElement);

            // Sheets elements
            Element sheets = doc.createElement("Sheets");

            Element sheet = doc.createElement("Sheet");
            sheet.setAttribute("name", sheetName);
            sheets.appendChild(sheet);
            //dataFile
            Element dataFile = doc.createElement("DataFile");
            dataFile.setAttribute("name", dataName);
            sheet.appendChild(dataFile);
            //testID
            Element tIDs = doc.createElement("TestIDs");
            sheet.appendChild(tIDs);
            //Keywords
            Element keywords = doc.createElement("Keywords");
            Element keyword = doc.createElement("Keyword");
            keyword.setAttribute("name", "");
            keywords.appendChild(keyword);
            sheet.appendChild(keywords);


            rootElement.appendChild(sheets);
            // write the content into xml file
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();

            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(new File(nameFile));
            transformer.transform(source, result);
        } catch (ParserConfigurationException pce) {
            LOGGER.error(pce.getMessage(), pce);
        } catch (TransformerException tfe) {
            LOGGER.error(tfe.getMessage(), tfe);
        }
    }

    /**
     * Shows a dialog that asks for a scenario name, a data workbook and a test ID. It then
     * validates these, takes the test-ID prefix and writes the scenario file through
     * createScenariosFile.
     */
    public void addScenario() {

        Dialog<Pair<String, String>> createDialog = new Dialog<>();
        ButtonType createButton = new ButtonType("Create", ButtonBar.ButtonData.OK_DONE);
        Button browseFileButton = new Button("Browse");
        GridPane pane = new GridPane();
        GridPane paneSenarioFile = new GridPane();
        TextField nameFiletf = new TextField();
        List<String> listNameFile = new ArrayList<>();
        Label scenarioNameLabel = new Label("Scenario name:");
        Label dataFileLabel = new Label("Data file:");
        Label sheetNameLabel = new Label("Prefix:");

        pane.autosize();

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

        // The combo box lists bare workbook names, and Global.FolderData is added back in front of
        // them when sheets are read.
        for (String s : listFilesData) {
            listNameFile.add(Utils.getFileName(s));
        }
        //sheet combobox

        ComboBox<String> comboboxs = new ComboBox<>(FXCollections.observableArrayList(listNameFile));
        ComboBox<String> sheetNameBox = new ComboBox<>();
        comboboxs.valueProperty().addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The second box shows test IDs rather than sheet names. They are collected from
                // every sheet of the chosen workbook, and the TreeSet removes duplicates and sorts
                // them.
                sheetNameBox.getItems().clear();
                sheetNameBox.autosize();
                ObservableList<String> sheetNames = Utils.getSheetName(Global.FolderData + newValue);
                TreeSet<String> testIDs = new TreeSet<>();
                sheetNames.forEach(sheetName -> {
                    List<String> sheetTestIDs = ExcelData.getListTestIds(newValue, sheetName);
                    sheetTestIDs.forEach(testID -> testIDs.add(testID));
                });
                sheetNameBox.getItems().addAll(testIDs);
            }
        });

        browseFileButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(final ActionEvent e) {

                // Browse copies the chosen workbooks into the data folder and then refills the
                // combo box from that folder.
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
            if (dialogButton == createButton) {
                // Both choices go into one string joined by "|", for example "ABC-001|data.xlsx".
                // String concatenation turns an unchosen box into the text "null".
                return new Pair<>(nameFiletf.getText(), sheetNameBox.getValue() + "|" + comboboxs.getSelectionModel().getSelectedItem());
            }
            return null;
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
            // Splits the string at the first "|", so the test ID is everything before it and the
            // data file name is everything after it.
            int index = value.indexOf("|");
            String nameSheet = value.substring(0, index);
            String nameFileData = value.substring(index + 1, value.length());
            boolean valid = true;
            String error = "";
            // An empty name is rejected separately, because the per-character loop would accept
            // it.
            if (nameFile.length() != 0) {

                for (char c : nameFile.toCharArray()
                        ) {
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
            // The text "null" here means that no test ID was picked in the dialog.
            if (!nameSheet.equalsIgnoreCase("null")) {
                for (char c2 : nameSheet.toCharArray()
                        ) {
                    checkSheet = validNamePattern.matcher("" + c2).find();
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
                String path = Global.FolderScenario + nameFile + ".xml";
                if (Utils.isFileExist(path)) {
                    Alert alert = new Alert(AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText("File already exists");
                    alert.showAndWait();

                } else {
                    File des = new File(path);
                    LOGGER.info("");
                    // Only the part before the first hyphen is stored as the sheet name. value
                    // begins with nameSheet, so value.indexOf("-") finds the same position in
                    // both. For example, "ABC-001|data.xlsx" gives "ABC".
                    if (nameSheet.contains("-")) {

                        createScenariosFile(des.getAbsolutePath(), nameSheet.substring(0, value.indexOf("-")), nameFileData);
                    } else {
                        Alert alert = new Alert(AlertType.ERROR);
                        alert.setTitle("Error");
                        alert.setHeaderText("Unable to fetch test case prefix, please double check correct format of test record (Examples: test case name should be ABC-001)");
                        alert.showAndWait();
                    }
                    // The tree is reloaded even when the prefix alert was shown and no file was
                    // written.
                    loadTestCaseFiles();
                }
            }
        }
    }

    /**
     * Copies the Excel files chosen by the user into Global.FolderData and returns the folder's
     * listing. If the chooser is cancelled or nothing is picked, the current listing is returned
     * unchanged.
     */
    private List<String> selectAndMoveFiles() {

        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Excel Workbook", "*.xlsx", "*.xls"));
        List<File> files = fileChooser.showOpenMultipleDialog(MainLauncher.getPrimaryStage());

        if (files == null || files.isEmpty()) {
            return Utils.getFilesInFolder(Global.FolderData);
        }

        for (File sourceFile : files) {
            try {
                File dest = new File(Global.FolderData + sourceFile.getName());
                // Each file that already exists in the data folder gets its own confirmation. If
                // the user declines, that file is skipped and the rest are still copied.
                if (dest.exists()) {

                    Alert alert = new Alert(AlertType.CONFIRMATION);
                    alert.setTitle("Replace Files");
                    alert.setHeaderText("Are you sure want to replace all file exist in target folder?");
                    alert.setContentText(sourceFile.getName());
                    Optional<ButtonType> option = alert.showAndWait();
                    if (option.get() == ButtonType.OK) {
                        Files.copy(sourceFile.toPath(), dest.toPath(), REPLACE_EXISTING);
                    }

                } else
                    Files.copy(sourceFile.toPath(), dest.toPath());

            } catch (IOException ex) {
                ex.getMessage();
            }

        }
        return Utils.getFilesInFolder(Global.FolderData);
    }

    /**
     * Asks for a plan name and applies the same character rules as for scenarios. It then saves a
     * new, empty plan through Runner and reloads the plan tree so the new plan shows up.
     */
    public void addPlan() {
        TextInputDialog dialog = new TextInputDialog();
        dialog.setHeaderText(null);
        dialog.setGraphic(null);
        dialog.setTitle("Create");
        dialog.setContentText("Input name new plan: ");

        Optional<String> result = dialog.showAndWait();

        if (result.isPresent()) {

            String nameFile = result.get();
            boolean valid = true;
            String error = "";
            if (nameFile.length() != 0) {

                for (char c : nameFile.toCharArray()
                        ) {
                    valid = validNamePattern.matcher("" + c).find();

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
                Alert alert = new Alert(AlertType.ERROR);
                alert.setTitle("Error");
                alert.setHeaderText(error);
                alert.showAndWait();
            } else {
                String path = Global.FolderPlan + nameFile + ".xml";
                if (Utils.isFileExist(path)) {
                    Alert alert = new Alert(AlertType.ERROR);
                    alert.setTitle("Error");
                    alert.setHeaderText("File already exists");
                    alert.showAndWait();

                } else {
                    ExecutionPlan newPlan = new ExecutionPlan();
                    newPlan.setName(nameFile);
                    // A new plan starts with an empty entry value.
                    newPlan.setEntryUAT("");
                    Runner.saveExecutionPlan(newPlan);
                    loadExecutionPlanFiles();
                }
            }

        }
    }

    /**
     * Opens the first plan whose name matches, ignoring case, as if it had been double-clicked. If
     * no name matches, nothing happens.
     */
    public void selectAndOpenPlan(String namePlan) {

        // Reads from treeExecutionRoot, not from the tree's current root, so plans hidden by an
        // active filter are still found.
        ObservableList<TreeItem<String>> listExecute = treeExecutionRoot.getChildren().get(0).getChildren();

        for (TreeItem<String> plan : listExecute) {
            if (plan.getValue().equalsIgnoreCase(namePlan)) {
                // Clearing the selection first ensures that the selection model changes to the
                // matched item before the plan is opened.
                treeExecution.getSelectionModel().clearSelection();
                treeExecution.getSelectionModel().select(plan);
                onEventExecutionFileSelectionChanged(treeExecution.getSelectionModel().getSelectedItem());
                break;
            }
        }

    }

    /**
     * Attaches tooltips to the four toolbar buttons by message key. The plan and scenario refresh
     * buttons share the same key.
     */
    public void addTooltip() {
        new TooltipUI(btnRefreshExecution, "tooltip.main.button.refresh");
        new TooltipUI(btnRefresh, "tooltip.main.button.refresh");
        new TooltipUI(btnAddPlan, "tooltip.main.button.newPlan");
        new TooltipUI(btnAddScenario, "tooltip.main.button.newScenario");
    }
}
