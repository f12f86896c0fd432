/*
 * Builds a reports folder of 25 dated workbooks, three HTML reports and an Excel lock file, starts
 * the app on it and drives the Reports tab through each control in turn. Each step is checked on
 * the table's rows and the pagination's page count, so the steps depend on each other in order:
 * the search is cleared before the date range is set, and the date range is still set when the
 * format changes. The folder is then changed on disk and Refresh is pressed to show the list is
 * re-read.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.ui.controller.ReportController.FileInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Pagination;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.Test;

/** Reports tab: list, page, page size, search by name, filter by date and format, refresh. */
class ReportViewTest {

    @Test
    void listPageSearchFilterAndRefresh() throws Exception {
        Path w = example(), reports = w.resolve("reports");
        Files.createDirectories(reports);
        long now = System.currentTimeMillis();
        // Report_00 is dated now and Report_24 is 24 days back, so newest-first order puts
        // Report_00 first; %02d keeps the names the same width.
        for (int i = 0; i < 25; i++) {
            report(reports.resolve(String.format("Report_%02d.xlsx", i)), now - TimeUnit.DAYS.toMillis(i));
        }
        // These three, Report_0.html to Report_2.html, are dated now; the later counts of 20 plus
        // 5 show they are not in the first listing.
        for (int i = 0; i < 3; i++) {
            report(reports.resolve("Report_" + i + ".html"), now);
        }
        report(reports.resolve("~$Report_00.xlsx"), now);
        start(w);
        Node view = tab("tabReports");
        Pagination pages = node(view, "pagination");
        TableView<FileInfo> table = node(view, "tableView");
        TextField search = node(view, "txtSearch");

        // 25 workbooks, newest first, 20 a page; the Excel lock file is left out
        waitFor(() -> pages.getPageCount() == 2 && table.getItems().size() == 20);
        assertEquals("Report_00.xlsx", fx(() -> table.getItems().get(0).getName()));
        run(() -> pages.setCurrentPageIndex(1));
        // Page index 1 holds what is left after the first 20: 25 - 20 = 5.
        waitFor(() -> table.getItems().size() == 5);
        run(() -> ((ComboBox<Integer>) find(view, "cbRowsPerPage")).getSelectionModel().select(Integer.valueOf(10)));
        // With 10 a page, 25 workbooks give ceil(25 / 10) = 3 pages.
        waitFor(() -> pages.getPageCount() == 3 && table.getItems().size() == 10);

        run(() -> {
            // The lower-case text still finds Report_07.xlsx, and it is the only name that holds
            // it.
            search.setText("report_07");
            search.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
        });
        waitFor(() -> table.getItems().size() == 1 && find(view, "btnClear").isVisible());
        assertEquals("Report_07.xlsx", fx(() -> table.getItems().get(0).getName()));
        run(((Button) find(view, "btnClear"))::fire);

        // Three to five days back, inclusive, keeps Report_03, Report_04 and Report_05, newest
        // first; the empty search text shows Clear also emptied the field.
        run(() -> {
            ((DatePicker) find(view, "startDatePicker")).setValue(LocalDate.now().minusDays(5));
            ((DatePicker) find(view, "endDatePicker")).setValue(LocalDate.now().minusDays(3));
        });
        waitFor(() -> table.getItems().size() == 3 && search.getText().isEmpty());
        assertEquals("Report_03.xlsx", fx(() -> table.getItems().get(0).getName()));

        // The HTML files are dated now, outside the date range still set, yet all three are
        // listed.
        run(() -> ((ComboBox<String>) find(view, "cbReportFormats")).getSelectionModel().select("HTML"));
        waitFor(() -> table.getItems().size() == 3 && table.getItems().get(0).getName().endsWith(".html"));
        // A minute ahead of the others, so after Refresh it heads the list, and the count of 4
        // shows the HTML filter outlived the refresh.
        report(reports.resolve("Report_new.html"), now + 60000);
        run(((Button) find(view, "btnRefresh"))::fire);
        waitFor(() -> table.getItems().size() == 4);
        assertEquals("Report_new.html", fx(() -> table.getItems().get(0).getName()));

        // once every report is deleted, refresh lists none
        try (Stream<Path> files = Files.list(reports)) {
            // The try-with-resources closes the directory stream once every file is deleted.
            for (Path f : (Iterable<Path>) files::iterator) Files.delete(f);
        }
        run(((Button) find(view, "btnRefresh"))::fire);
        // An empty list still keeps one page.
        waitFor(() -> table.getItems().isEmpty() && pages.getPageCount() == 1);
    }

    /**
     * The modification time set here is what the order and the date-range checks above are traced
     * against.
     */
    private static void report(Path file, long modified) throws Exception {
        Files.writeString(file, "report");
        Files.setLastModifiedTime(file, FileTime.fromMillis(modified));
    }
}
