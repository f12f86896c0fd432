/*
 * Lists the report files found directly in the reports folder under Global.FolderRoot and shows
 * them newest first in a paged table. refresh rescans the folder and keeps only the files of the
 * format chosen in the combo box. search narrows that list by name text or by a date range, and
 * the Pagination page factory is switched between the full list and the search result to match.
 * The row count per page, the format and the date pickers each re-run the listing or search. A
 * double click opens a report with the desktop's default handler.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.common.Global;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportController {

    private static final Logger LOGGER = LogManager.getLogger(ReportController.class);
    @FXML
    private TextField txtSearch;
    @FXML
    private TableView<FileInfo> tableView;
    @FXML
    private Button btnClear;
    @FXML
    private Button btnRefresh;
    @FXML
    private Pagination pagination;
    @FXML
    private ComboBox<Integer> cbRowsPerPage;
    @FXML
    private ComboBox<String> cbReportFormats;
    @FXML
    private DatePicker startDatePicker;
    @FXML
    private DatePicker endDatePicker;
    public TableColumn<FileInfo, String> colName;
    public TableColumn<FileInfo, Double> colDate;
    public TableColumn<FileInfo, Double> colSize;
    public File dir;
    /**
     * Files of either report type found by the last refresh, before the format filter is applied.
     */
    public List<File> fileDir;
    /**
     * The reports of the selected format, sorted newest first; this is the source for createPage
     * and for search.
     */
    private List<FileInfo> listFile;
    /**
     * Rebuilt by each search call with the rows matching the current criteria; createPageSearch
     * reads it.
     */
    private List<FileInfo> listSearch;
    private int rowsPerPage;
    private String reportFormat;
    private int numberOfPages;
    public Stage primaryStage;
    /**
     * Set by initialize and read by refresh, so refresh must not run before initialize.
     */
    public static String folderReport;

    public void initialize(MainController mainController) {
        String sep = File.separator;
        folderReport = Global.FolderRoot + "reports" + sep;

        fileDir = new ArrayList<>();
        dir = new File(folderReport);
        listFile = new ArrayList<>();

        //set up the columns in the table
        colName.setCellValueFactory(new PropertyValueFactory<FileInfo, String>("name"));
        colDate.setCellValueFactory(new PropertyValueFactory<FileInfo, Double>("date"));
        colSize.setCellValueFactory(new PropertyValueFactory<FileInfo, Double>("size"));
        //open the report on double click
        tableView.setRowFactory(tv -> {
            TableRow<FileInfo> row = new TableRow<>();
            row.setOnMouseClicked(event -> {
                if (event.getClickCount() == 2 && (!row.isEmpty())) {
                    try {
                        FileInfo rowData = row.getItem();
                        File openedfile = new File(rowData.getName());
                        if (openedfile.getName().contains("html")) {
                            Desktop.getDesktop().browse(new File(rowData.getFilePath() + sep + openedfile.getName()).toURI());
                        }
                        if (openedfile.getName().contains("xlsx")) {
                            Desktop.getDesktop().open(new File(rowData.getFilePath() + sep + openedfile.getName()));
                        }
                    } catch (IOException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            });
            return row;
        });

        ObservableList<Integer> rowsPerPageList;
        // The starting value 20 matches the combo item at index 1, which is selected before the
        // listener is added, so nothing is reloaded at this point.
        rowsPerPage = 20;
        rowsPerPageList = FXCollections.observableArrayList(10, 20, 30);
        cbRowsPerPage.setItems(rowsPerPageList);
        cbRowsPerPage.getSelectionModel().select(1);
        //event
        cbRowsPerPage.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Integer>() {
            @Override
            public void changed(ObservableValue<? extends Integer> observable, Integer oldValue, Integer newValue) {
                // A new page size is applied by re-running search, which re-applies the current
                // filter and recounts the pages.
                rowsPerPage = newValue;
                search();
            }
        });

        ObservableList<String> formatTypeList;
        // Must equal the item selected at index 0 below, since refresh compares reportFormat with
        // "Excel" and "HTML" literally.
        reportFormat = "Excel";
        formatTypeList = FXCollections.observableArrayList("Excel", "HTML");
        cbReportFormats.setItems(formatTypeList);
        cbReportFormats.getSelectionModel().select(0); //select the first item at combobox
        //event
        cbReportFormats.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                reportFormat = newValue;
                // The search text is cleared because refresh rebuilds the full list of the new
                // format and installs the unfiltered page factory.
                txtSearch.clear();
                refresh();
            }
        });

        startDatePicker.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable,
                                LocalDate oldValue, LocalDate newValue) {
                // The text is cleared because search ignores the dates whenever any search text is
                // present.
                txtSearch.clear();
                search();
            }
        });

        endDatePicker.valueProperty().addListener(new ChangeListener<LocalDate>() {
            @Override
            public void changed(ObservableValue<? extends LocalDate> observable,
                                LocalDate oldValue, LocalDate newValue) {
                txtSearch.clear();
                search();
            }
        });

        // The first scan runs once both combo boxes hold their initial values, since refresh reads
        // reportFormat and setPages reads rowsPerPage.
        refresh();
        btnRefresh.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                refresh();
            }
        });

        txtSearch.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                // The name filter is applied only on Enter; typing alone only toggles the clear
                // button.
                if (ke.getCode().equals(KeyCode.ENTER)) {
                    search();
                }
            }
        });

        txtSearch.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!"".equals(newValue)) {
                btnClear.setVisible(true);
            } else {
                btnClear.setVisible(false);
            }
        });

        btnClear.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                txtSearch.clear();
                txtSearch.requestFocus();
            }
        });
    }

    /**
     * Text takes priority: with non-empty text, rows are kept whose name contains it, ignoring
     * case, and the dates are not checked. Otherwise each date string "yyyy-MM-dd  HH:mm:ss" is
     * parsed with "yyyy-MM-dd", which reads only the leading day, so a report made at 15:00 on day
     * D counts as midnight on D. It is compared with the pickers' days at local midnight. With
     * start = end = D, that report is kept. With no criteria, the full list and its page factory
     * are restored.
     */
    private void search() {
        listSearch = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        if (!txtSearch.getText().equals("") || startDatePicker.getValue() != null || endDatePicker.getValue() != null) {
            for (int i = 0; i < listFile.size(); i++) {
                if (!txtSearch.getText().equals("")) {
                    if (listFile.get(i).getName().toLowerCase().contains(txtSearch.getText().toLowerCase())) {
                        listSearch.add(listFile.get(i));
                    }
                } else {
                    try {
                        Date dateReport = sdf.parse(listFile.get(i).getDate());
                        if (startDatePicker.getValue() != null && endDatePicker.getValue() == null) {
                            Instant instantStartDate = Instant.from(startDatePicker.getValue().atStartOfDay(ZoneId.systemDefault()));
                            Date startDate = Date.from(instantStartDate);
                            if (startDate.compareTo(dateReport) < 0 || startDate.compareTo(dateReport) == 0) {
                                listSearch.add(listFile.get(i));
                            }
                        }
                        if (startDatePicker.getValue() == null && endDatePicker.getValue() != null) {
                            Instant instantEndDate = Instant.from(endDatePicker.getValue().atStartOfDay(ZoneId.systemDefault()));
                            Date endDate = Date.from(instantEndDate);
                            if (endDate.compareTo(dateReport) > 0 || endDate.compareTo(dateReport) == 0) {
                                listSearch.add(listFile.get(i));
                            }
                        }
                        if (startDatePicker.getValue() != null && endDatePicker.getValue() != null) {
                            Instant instantStartDate = Instant.from(startDatePicker.getValue().atStartOfDay(ZoneId.systemDefault()));
                            Date startDate = Date.from(instantStartDate);
                            Instant instantEndDate = Instant.from(endDatePicker.getValue().atStartOfDay(ZoneId.systemDefault()));
                            Date endDate = Date.from(instantEndDate);
                            // With both dates set, a start after the end matches nothing, so the
                            // result is empty and a single blank page is shown.
                            if ((startDate.before(endDate) || startDate.equals(endDate)) &&
                                    (startDate.compareTo(dateReport) < 0 || startDate.compareTo(dateReport) == 0) &&
                                    (endDate.compareTo(dateReport) > 0 || endDate.compareTo(dateReport) == 0)) {
                                listSearch.add(listFile.get(i));
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
            if (listSearch.size() > 0) {
                Collections.sort(listSearch, new Comparator<FileInfo>() {
                    @Override
                    public int compare(FileInfo o1, FileInfo o2) {
                        // The date strings begin with the year and are zero-padded, so comparing
                        // them as text orders them by time; o2 before o1 puts the newest first.
                        return o2.getDate().compareTo(o1.getDate());
                    }
                });
                setPages(listSearch.size());
            } else {
                setPages(1);
            }
            pagination.setPageFactory(this::createPageSearch);
        } else {
            pagination.setPageFactory(this::createPage);
            setPages(listFile.size());
        }
    }

    /**
     * Lists only the direct entries of the folder, with no recursion. A missing folder or one that
     * cannot be listed gives null from listFiles, which is turned into an empty list. The HashSet
     * makes the order unspecified, which refresh later fixes by sorting.
     */
    public static List<File> listf(String directoryName) {
        List<File> resultList = new ArrayList<File>();
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        // return empty list if there is no files in folder
        if (fList == null || fList.length == 0) {
            return resultList;
        }
        resultList.addAll(Arrays.asList(fList));
        // remove duplicate file in list
        List<File> listWithoutDuplicates = new ArrayList<>(new HashSet<>(resultList));
        return listWithoutDuplicates;
    }

    private void refresh() {
        List<File> listFileInSubfolder = listf(folderReport);
        fileDir.clear();
        for (File file : listFileInSubfolder) {
            String fileName = file.getName();
            // Both formats are collected here so that the format filter below can be applied from
            // the same scan.
            if (fileName.endsWith("html") || fileName.endsWith("xlsx")) {
                fileDir.add(file);
            }
        }
        if (fileDir != null && fileDir.size() > 0) {
            listFile.clear();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
            for (int i = 0; i < fileDir.size(); i++) {
                if (fileDir.get(i) != null) {
                    try {
                        String fileName = fileDir.get(i).getName();
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setName(fileName);
                        fileInfo.setDate(sdf.format(fileDir.get(i).lastModified()));
                        // Size in whole kilobytes by integer division: a 1,500-byte file shows as
                        // "1" and anything under 1,024 bytes shows as "0".
                        fileInfo.setSize(Long.toString(fileDir.get(i).length() / 1024));
                        // The parent folder is taken from the absolute path by cutting at the last
                        // separator; the double-click handler joins it back with the name.
                        fileInfo.setFilePath(fileDir.get(i).getAbsolutePath().substring(0, fileDir.get(i).getAbsolutePath().lastIndexOf(File.separator)));
                        // Names starting with "~$" are left out of both formats.
                        if (!fileName.startsWith("~$") && fileName.endsWith("xlsx") && reportFormat.equals("Excel")) {
                            listFile.add(fileInfo);
                        }
                        if (!fileName.startsWith("~$") && fileName.endsWith("html") && reportFormat.equals("HTML")) {
                            listFile.add(fileInfo);
                        }
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            }
            Collections.sort(listFile, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    return o2.getDate().compareTo(o1.getDate());
                }
            });
            pagination.setPageFactory(this::createPage);
            setPages(listFile.size());
        } else {
            listFile.clear();
            pagination.setPageFactory(this::createPage);
            setPages(1);
        }
    }

    /**
     * Page pageIndex shows the rows from pageIndex * rowsPerPage up to the list size. With 45
     * reports and 20 rows, page 2 shows rows 40 to 44. An empty list gives subList(0, 0) on page
     * 0, which is an empty table. The same TableView is returned on every page, wrapped in a new
     * BorderPane.
     */
    private Node createPage(int pageIndex) {
        int fromIndex = pageIndex * rowsPerPage;
        int toIndex = Math.min(fromIndex + rowsPerPage, listFile.size());
        tableView.setItems(FXCollections.observableArrayList(listFile.subList(fromIndex, toIndex)));
        return new BorderPane(tableView);
    }

    /**
     * Same paging as createPage, but over the latest search result.
     */
    private Node createPageSearch(int pageIndex) {
        int fromIndex = pageIndex * rowsPerPage;
        int toIndex = Math.min(fromIndex + rowsPerPage, listSearch.size());
        tableView.setItems(FXCollections.observableArrayList(listSearch.subList(fromIndex, toIndex)));
        return new BorderPane(tableView);
    }

    /**
     * Page count is the ceiling of size / rowsPerPage, for example 45 with 20 rows is 3. A count
     * of 0 is raised to 1 so that Pagination always has a page to show. The indicator count equals
     * the page count, so every page number is shown.
     */
    private void setPages(int listSize) {
        numberOfPages = (int) Math.ceil((double) listSize / rowsPerPage);
        if (numberOfPages == 0) {
            pagination.setPageCount(1);
            pagination.setMaxPageIndicatorCount(1);
        } else {
            pagination.setPageCount(numberOfPages);
            pagination.setMaxPageIndicatorCount(numberOfPages);
        }
    }

    /**
     * Plain row holder whose getters are read by the PropertyValueFactory columns; the date is
     * kept as the formatted string that sorting and the date filter rely on.
     */
    public class FileInfo {
        //initialize FileInfo property
        private String name;
        private String size;
        private String date;
        private String filePath;

        public FileInfo() {
        }

        public FileInfo(String name, String size, String date) {
            this.name = name;
            this.size = size;
            this.date = date;
        }

        public FileInfo(String name, String size, String date, String filePath) {
            this.name = name;
            this.size = size;
            this.date = date;
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getDate() {
            return date;
        }

        public String getName() {
            return name;
        }

        public String getSize() {
            return size;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

}
