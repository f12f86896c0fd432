/*
 * Shows one object repository file, picked from a combo box, as an editable tree and writes the
 * edits back to that file. reloadObjRepo reads the chosen file into a fresh BaseProperties layout
 * and builds the tree from its keys. Each dotted key becomes a path of group rows ending in a leaf
 * row that holds the locator type and its value. saveChanges walks the tree and writes every leaf
 * back as "fullName.by = value" into that same layout, then has Global reload the repositories.
 * The toolbar also opens the web and Android inspector windows, reusing a window that is already
 * open.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.common.BaseProperties;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeTableCell;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.TreeTableView;
import javafx.scene.control.cell.ComboBoxTreeTableCell;
import javafx.scene.control.cell.TextFieldTreeTableCell;
import javafx.scene.control.cell.TreeItemPropertyValueFactory;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ObjectRepositoriesController {
    private static Logger LOGGER = LogManager.getLogger(ObjectRepositoriesController.class);
    /**
     * Locator types offered by the editable "by" column; whatever is chosen there becomes the last
     * segment of the key written on save.
     */
    private static ObservableList<String> DEFAULT_LOCATING_OBJECT = FXCollections.observableArrayList("Id", "Name", "TagName", "LinkText", "PartialLinkText", "CssSelector", "ClassName", "XPath");

    @FXML
    ComboBox<String> cbRepo;
    @FXML
    Button btnSave;
    @FXML
    Button btnShowInspect;
    @FXML
    Button btnShowUIAutomatorviewer;
    @FXML
    Button btnReload;
    @FXML
    TreeTableView<ObjectRepo> treeRepo;
    @FXML
    TreeTableColumn<ObjectRepo, String> nameColumn;
    @FXML
    TreeTableColumn<ObjectRepo, String> byColumn;
    @FXML
    TreeTableColumn<ObjectRepo, String> valueColumn;

    /**
     * Replaced on each reload, so a save always writes into the layout of the repository loaded
     * last.
     */
    private BaseProperties prop;

    /**
     * Created once and reused, so the web inspector is a single window that is raised rather than
     * duplicated.
     */
    private Stage inspectorStage = new Stage();
    /**
     * Created on first use only; showInspector later reuses it the same way.
     */
    private Stage androidInspectorStage;

    public void initialize(MainController mainController) {
        btnReload.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                reloadObjRepo(cbRepo.getSelectionModel().getSelectedItem());
            }
        });
        btnSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                saveChanges();
            }
        });
        btnShowInspect.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                showInspector(inspectorStage, "view/Inspector.fxml", "Web Inspector");
            }
        });
        btnShowUIAutomatorviewer.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                if (androidInspectorStage == null) {
                    androidInspectorStage = new Stage();
                }
                // A null loader means the window was already open and has been brought forward, so
                // its close handler is already in place and is not attached again.
                FXMLLoader fxmlLoader = showInspector(androidInspectorStage, "view/AndroidInspector.fxml", "Android Inspector");
                if (fxmlLoader != null) {
                    AndroidInspectorController androidInspectorController = fxmlLoader.getController();
                    // The adb connection opened by the inspector is closed with its window.
                    androidInspectorStage.setOnHidden(event -> androidInspectorController.terminate());
                }
            }
        });
        // The first repository is selected and loaded before the listener is added, so the initial
        // load runs once rather than a second time through the listener.
        cbRepo.setItems(FXCollections.observableArrayList(Utils.getFileNames(Global.FolderObjRepository)));
        if (cbRepo.getItems().size() > 0) {
            cbRepo.getSelectionModel().select(0);
            reloadObjRepo(cbRepo.getSelectionModel().getSelectedItem());
        }
        cbRepo.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                reloadObjRepo(newValue);
            }
        });

        // Rows whose item has a non-empty fullName are leaves, that is real locator entries, and
        // only those get the context menu; group rows and empty rows get none.
        treeRepo.setRowFactory(ttv -> {
            ContextMenu contextMenu = new ContextMenu();
            MenuItem copyMenuItem = new MenuItem("Copy Name");
            MenuItem editMenuItem = new MenuItem("Edit");
            contextMenu.getItems().add(copyMenuItem);
            contextMenu.getItems().add(editMenuItem);

            TreeTableRow<ObjectRepo> row = new TreeTableRow<ObjectRepo>() {
                @Override
                public void updateItem(ObjectRepo item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setContextMenu(null);
                    } else {
                        if (!item.getFullName().isEmpty()) {
                            setContextMenu(contextMenu);
                        }
                    }
                }
            };

            copyMenuItem.setOnAction(null);
            editMenuItem.setOnAction(null);

            return row;
        });
        // The root is a placeholder built by reloadObjRepo, so the top level of the view shows the
        // first key segments directly.
        treeRepo.setShowRoot(false);
        treeRepo.setEditable(true);

        // The property names "name", "by" and "value" match the ObjectRepo property methods. Their
        // writable properties let edits committed in the cells be stored straight into the
        // ObjectRepo, and saveChanges reads them from there.
        nameColumn.setCellValueFactory(new TreeItemPropertyValueFactory("name"));
        nameColumn.setCellFactory(column ->
                new TreeTableCell<ObjectRepo, String>() {
                    @Override
                    protected void updateItem(String item, boolean empty) {
                        super.updateItem(item, empty);
                        setText(item);
                        // The tooltip shows the full dotted path of a leaf, for example
                        // "login.btnSubmit", since the cell itself shows only the last group
                        // segment.
                        ObjectRepo objectRepo = getTreeTableRow().getItem();
                        if (objectRepo != null && !objectRepo.getFullName().isEmpty()) {
                            setTooltip(new Tooltip(getTreeTableRow().getItem().getFullName()));
                        }
                    }
                });

        // The three widths add up to about 0.99 of the table width (1/4.2 + 1/4 + 1/2), leaving a
        // small margin.
        nameColumn.prefWidthProperty().bind(treeRepo.widthProperty().divide(4.2));
        byColumn.prefWidthProperty().bind(treeRepo.widthProperty().divide(4)); // w * 1/4
        byColumn.setCellValueFactory(new TreeItemPropertyValueFactory("by"));
        byColumn.setCellFactory(ComboBoxTreeTableCell.forTreeTableColumn(DEFAULT_LOCATING_OBJECT));
        valueColumn.prefWidthProperty().bind(treeRepo.widthProperty().divide(2)); // w * 1/2
        valueColumn.setCellValueFactory(new TreeItemPropertyValueFactory("value"));
        valueColumn.setCellFactory(TextFieldTreeTableCell.forTreeTableColumn());
    }

    /**
     * Brings an open inspector window to the front, or loads a fresh view into the stage and shows
     * it. Returns the loader of a freshly loaded view, else null.
     */
    private FXMLLoader showInspector(Stage stage, String view, String title) {
        if (stage.isShowing()) {
            stage.toFront();
            return null;
        }
        FXMLLoader fxmlLoader = new FXMLLoader();
        try {
            Parent root = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream(view));
            stage.setTitle(title);
            stage.setScene(new Scene(root));
            stage.show();
            return fxmlLoader;
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    public void saveChanges() {
        // The layout is cleared first, so the file ends up holding exactly the leaves now in the
        // tree; entries with no row are dropped.
        prop.clearLayout();
        saveChanges(treeRepo.getRoot());
        prop.saveLayout();
        Global.loadObjectRepositories();
    }

    /**
     * Recursive walk. Each leaf writes one key built from its current fullName and by, so changing
     * a row's locator type in the combo saves the value under a different key. Group rows only
     * recurse into their children.
     */
    public void saveChanges(TreeItem<ObjectRepo> item) {
        if (item.isLeaf()) {
            prop.setValue(item.getValue().getFullName() + "." + item.getValue().getBy(), item.getValue().getValue());
        } else {
            for (TreeItem<ObjectRepo> child : item.getChildren()) {
                saveChanges(child);
            }
        }
    }

    /**
     * Builds the whole tree from scratch for the named file in Global.FolderObjRepository. It
     * replaces both prop and the tree root, so unsaved edits are lost. For key
     * "login.btnSubmit.XPath", names is [login, btnSubmit, XPath]. At i = 0 the "login" group is
     * found or created. At i = 1 a leaf is created with fullName "login.btnSubmit", name
     * "btnSubmit", by "XPath" and the key's value. A key without a dot gives one segment, so the
     * loop does not run and the key adds no row.
     */
    public void reloadObjRepo(String repo) {
        prop = new BaseProperties();
        prop.loadLayout(Global.FolderObjRepository + "/" + repo);

        // The tree is built from this plain Properties read, while the separate layout in prop is
        // what saveChanges writes to.
        Properties objProp = BaseProperties.load(Global.FolderObjRepository + "/" + repo);

        // The placeholder root has an empty fullName, so it counts as a group, like every other
        // non-leaf row.
        TreeItem<ObjectRepo> root = new TreeItem<>(new ObjectRepo("", "root", "", ""));
        treeRepo.setRoot(root);

        Enumeration<?> e = objProp.propertyNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String[] names = key.split("\\.");
            TreeItem<ObjectRepo> parent = root;
            for (int i = 0; i < (names.length - 1); i++) { // exclude by
                // A group segment joins the group of that name among parent's direct children.
                // The last segment always gets a leaf of its own, so each key, and each locator of
                // one path, keeps its own row, and a leaf never gains children.
                TreeItem<ObjectRepo> child = null;
                for (TreeItem<ObjectRepo> item : parent.getChildren()) {
                    if (i < names.length - 2 && item.getValue().getFullName().isEmpty() && item.getValue().getName().equals(names[i])) {
                        child = item;
                        break;
                    }
                }
                if (child == null) {
                    String name = names[i];
                    String value = objProp.getProperty(key);
                    String by = names[names.length - 1];
                    if (i == (names.length - 2)) { // items on leaf -> no need children -> need fullName and value
                        child = new TreeItem<>(new ObjectRepo(key.substring(0, key.lastIndexOf('.')), name, by, value));
                    } else {
                        child = new TreeItem<>(new ObjectRepo("", name, "", ""));
                    }
                    parent.getChildren().add(child);
                }
                parent = child;
            }
        }
    }

    /**
     * Depth-first search that returns the first item, in child order and starting with the given
     * item, whose name equals the argument, or null if none does. Group and leaf rows are both
     * matched by their single segment name.
     */
    TreeItem<ObjectRepo> searchTreeItem(TreeItem<ObjectRepo> item, String name) {
        if (item.getValue().getName().equals(name)) {
            return item;
        }

        TreeItem<ObjectRepo> result = null;
        for (TreeItem<ObjectRepo> child : item.getChildren()) {
            result = searchTreeItem(child, name);
            if (result != null) {
                return result;
            }
        }

        return null;
    }

    /**
     * One tree row. A group row has empty fullName, by and value and carries only its segment
     * name. A leaf carries the key path without the locator type, that type, and the locator
     * value. Each property is created on first access, so the constructor's setters create all
     * four.
     */
    public class ObjectRepo {
        private StringProperty fullName;
        private StringProperty name;
        private StringProperty by;
        private StringProperty value;

        public ObjectRepo(String fullName, String name, String by, String value) {
            this.fullNameProperty().set(fullName);
            this.nameProperty().set(name);
            this.byProperty().set(by);
            this.valueProperty().set(value);
        }

        public StringProperty fullNameProperty() {
            if (fullName == null) fullName = new SimpleStringProperty(this, "fullName");
            return fullName;
        }

        public StringProperty nameProperty() {
            if (name == null) name = new SimpleStringProperty(this, "name");
            return name;
        }

        public StringProperty byProperty() {
            if (by == null) by = new SimpleStringProperty(this, "by");
            return by;
        }

        public StringProperty valueProperty() {
            if (value == null) value = new SimpleStringProperty(this, "value");
            return value;
        }

        public String getFullName() {
            return fullNameProperty().get();
        }

        public void setFullName(String fullName) {
            this.fullNameProperty().set(fullName);
        }

        public String getName() {
            return nameProperty().get();
        }

        public void setName(String name) {
            this.nameProperty().set(name);
        }

        public String getBy() {
            return byProperty().get();
        }

        public void setBy(String by) {
            this.byProperty().set(by);
        }

        public String getValue() {
            return valueProperty().get();
        }

        public void setValue(String value) {
            this.valueProperty().set(value);
        }
    }
}
