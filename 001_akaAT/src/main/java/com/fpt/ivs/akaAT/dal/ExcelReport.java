package com.fpt.ivs.akaAT.dal;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellUtil;

/**
 * Writes test progress into an Excel workbook built from a template and, when Global.ReportHTML is
 * set, mirrors each call to XMLReport. All state is static, so only one report can be in progress
 * at a time.
 */
public class ExcelReport {

    private static Logger LOGGER = LogManager.getLogger(ExcelReport.class);

    public static int MAX_ROW_OF_EXCEL = 10000;

    // Constants
    private static String SHEET_SUMMARY = "Summary";
    private static String SHEET_DETAIL = "Detail-Result";
    private static String SHEET_STYLE = "Style";

    /**
     * These stay null until start runs. Using them earlier throws NullPointerException on
     * unboxing.
     */
    private static Integer CurrentScenarioRow,
            CurrentScenarioRowInDetail,
            CurrentStepRow,
            NStep;

    protected static Sheet sheetReader;
    protected static Sheet sheetWriter;
    protected static Workbook wbReader;
    protected static Row row;
    protected static Cell cell;

    public static String SnapShotName = null;
    public static String SnapShotHyperlink = null;

    // Action test - start
    // Xac dinh folder chua action test dang chay
    public static String FolderScenarioName = null;
    public static String FolderScenarioHyperlink = null;

    protected static HashMap<String, CellStyle> mapCellStyle = new HashMap<>();

    /**
     * Counts rows added to the detail sheet: one per test title, non-empty keyword and step.
     */
    public static int numberOfRow = 0;
    /**
     * Function name   : start
     * Description     : Start report file Excel
     * Parameter input : N/A
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void start() {

        Date startDate = Calendar.getInstance().getTime();

        if (Global.ReportHTML) XMLReport.start(startDate);

        try (FileInputStream fisReport = new FileInputStream(Global.FileReport)) {
            // The report file is both the template read here and the output that save overwrites,
            // so it must already contain the Summary, Detail-Result and Style sheets.
            wbReader = WorkbookFactory.create(fisReport);
            initCellStyle();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        selectSheet(SHEET_SUMMARY);
        setCellValue( 2, 2, startDate); //set start time
        Cell cellStartTime = CellUtil.getCell(CellUtil.getRow(2, sheetReader), 2);
        cellStartTime.setCellStyle(mapCellStyle.get("summaryDateTime"));

        save();
        // The first addNewTest increments this before writing, so summary test rows start at 11.
        // addNewTest also relies on the value 10 to tell that no test has been written yet.
        CurrentScenarioRow = 10;
        CurrentStepRow = 0;
        NStep = 0;
        numberOfRow = 0;
    }

    /**
     * Function name   : initCellStyle
     * Description     : Init list objects cell style for report
     * Parameter input : N/A
     * Parameter output: N/A
     * Return value    : HashMap<String,CellStyle> - Map cell style
     * Exception       : N/A
     */
    private static HashMap<String,CellStyle> initCellStyle() {

        // Styles come from the Style sheet of the template: row 1, columns 0-6 for the summary,
        // and row 3, columns 0-7 for the detail sheet. Each is cloned into a new style of this
        // workbook. Later writes look styles up by key, so this must run before any cell is
        // written. A missing template row or cell throws NullPointerException, which start only
        // logs.
        selectSheet(SHEET_STYLE);
        row = sheetReader.getRow(1);

        // summary cell style
        CellStyle summaryCellStyleNormal = wbReader.createCellStyle();
        summaryCellStyleNormal.cloneStyleFrom(row.getCell(0).getCellStyle());

        CellStyle summaryCellStylePassed = wbReader.createCellStyle();
        summaryCellStylePassed.cloneStyleFrom(row.getCell(1).getCellStyle());

        CellStyle summaryCellStyleFailed = wbReader.createCellStyle();
        summaryCellStyleFailed.cloneStyleFrom(row.getCell(2).getCellStyle());

        CellStyle summaryCellStyleWarning = wbReader.createCellStyle();
        summaryCellStyleWarning.cloneStyleFrom(row.getCell(3).getCellStyle());

        CellStyle summaryCellStyleDateTime = wbReader.createCellStyle();
        summaryCellStyleDateTime.cloneStyleFrom(row.getCell(4).getCellStyle());

        CellStyle summaryCellStyleDuration = wbReader.createCellStyle();
        summaryCellStyleDuration.cloneStyleFrom(row.getCell(5).getCellStyle());

        CellStyle summaryCellStyleCenter = wbReader.createCellStyle();
        summaryCellStyleCenter.cloneStyleFrom(row.getCell(6).getCellStyle());

        // detail cell style
        row = sheetReader.getRow(3);
        CellStyle detailCellStyleTestCase = wbReader.createCellStyle();
        detailCellStyleTestCase.cloneStyleFrom(row.getCell(0).getCellStyle());

        CellStyle detailCellStyleKeyword = wbReader.createCellStyle();
        detailCellStyleKeyword.cloneStyleFrom(row.getCell(1).getCellStyle());

        CellStyle detailCellStyleNormal = wbReader.createCellStyle();
        detailCellStyleNormal.cloneStyleFrom(row.getCell(2).getCellStyle());

        CellStyle detailCellStylePassed = wbReader.createCellStyle();
        detailCellStylePassed.cloneStyleFrom(row.getCell(3).getCellStyle());

        CellStyle detailCellStyleFailed = wbReader.createCellStyle();
        detailCellStyleFailed.cloneStyleFrom(row.getCell(4).getCellStyle());

        CellStyle detailCellStyleWarning = wbReader.createCellStyle();
        detailCellStyleWarning.cloneStyleFrom(row.getCell(5).getCellStyle());

        CellStyle detailCellStyleDuration = wbReader.createCellStyle();
        detailCellStyleDuration.cloneStyleFrom(row.getCell(6).getCellStyle());

        CellStyle detailCellStyleCenter = wbReader.createCellStyle();
        detailCellStyleCenter.cloneStyleFrom(row.getCell(7).getCellStyle());

        // add map
        mapCellStyle.put("summaryNormal", summaryCellStyleNormal);
        mapCellStyle.put("summaryPassed", summaryCellStylePassed);
        mapCellStyle.put("summaryFailed", summaryCellStyleFailed);
        mapCellStyle.put("summaryWarning", summaryCellStyleWarning);
        mapCellStyle.put("summaryDateTime", summaryCellStyleDateTime);
        mapCellStyle.put("summaryDuration", summaryCellStyleDuration);
        mapCellStyle.put("summaryCenter", summaryCellStyleCenter);

        mapCellStyle.put("detailTestCase", detailCellStyleTestCase);
        mapCellStyle.put("detailKeyword", detailCellStyleKeyword);
        mapCellStyle.put("detailNormal", detailCellStyleNormal);
        mapCellStyle.put("detailPassed", detailCellStylePassed);
        mapCellStyle.put("detailFailed", detailCellStyleFailed);
        mapCellStyle.put("detailWarning", detailCellStyleWarning);
        mapCellStyle.put("detailDuration", detailCellStyleDuration);
        mapCellStyle.put("detailCenter", detailCellStyleCenter);

        return mapCellStyle;
    }

    /**
     * Three decimals with at least one integer digit, so 0.5 gives "0.500" and 12.3456 gives
     * "12.346".
     */
    public static NumberFormat formatter = new DecimalFormat("#0.000");

    public static int TESTCASE_CURRENT_POSITION;
    public static int KEYWORD_TITLE_POSITION;
    /**
     * Function name   : stop
     * Description     : Stop report file Excel
     * Parameter input : N/A
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void stop() {

        Date endDate = Calendar.getInstance().getTime();
        selectSheet(SHEET_SUMMARY);
        setCellValue( 3, 2, endDate); //set end time
        Cell cellEndTime = CellUtil.getCell(CellUtil.getRow(3, sheetReader), 2);
        cellEndTime.setCellStyle(mapCellStyle.get("summaryDateTime"));

        try {
            if (Global.ReportHTML) {
                XMLReport.testcaseDuration(formatter.format(testcaseDuration) + "s");
                XMLReport.stop();
            }
            selectSheet(SHEET_SUMMARY);
            // Only the last test's duration is still pending here, because addNewTest writes each
            // earlier test's total when the following test starts.
            setCellValue( CurrentScenarioRow, 5, formatter.format(testcaseDuration) + "s");
            Cell cellDuration = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 5);
            cellDuration.setCellStyle(mapCellStyle.get("summaryCenter"));
            // Reset so the total is not carried into a later run.
            testcaseDuration = 0;
            save();
        } catch (TransformerFactoryConfigurationError tfce) {
            LOGGER.error(tfce.getMessage(), tfce);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Function name   : selectSheet
     * Description     : Select sheet want to work on
     * Parameter input : String sheet
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void selectSheet(String sheet) {

        // Every writer works on this one shared field, so each method selects its sheet before
        // writing. POI returns null for a name the workbook lacks.
        sheetReader = wbReader.getSheet(sheet );
    }

    /**
     * Function name   : setCellValue
     * Description     : Set cell value (type of date time)
     * Parameter input : int    - row_num
     *                   int    - col_num
     *                   Date   - value
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void setCellValue(int iRow, int iCol, Date value) {

        // Unlike the String overloads, this one does not create a missing row, so the target row
        // and cell must exist in the template. The date is stored as formatted text, not as an
        // Excel date number.
        row = sheetReader.getRow(iRow);
        cell = row.getCell(iCol);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String strDate = dateFormat.format(value);

        cell.setCellValue(strDate);
        cell.setCellStyle(mapCellStyle.get("summaryDateTime"));
    }

    /**
     * Function name   : setCellValue
     * Description     : Set cell value
     * Parameter input : int    - row_num
     *                   int    - col_num
     *                   String - value
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void setCellValue(int iRow, int iCol, String value) {
        setCellValue(iRow, iCol, value, null, 0);
    }

    /**
     * Function name   : setCellValue
     * Description     : Set cell value with hyperlink (SnapShot)
     * Parameter input : int    - row_num
     *                   int    - col_num
     *                   String - value
     *                   String - hyperlink value
     *                   int    - hyperlink type
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void setCellValue(int iRow, int iCol, String value, String hyperLink, int hyperLinkType) {
        row = sheetReader.getRow(iRow);
        if (row == null) {
            row = sheetReader.createRow(iRow);
        }
        //Set cell value
        if ("Summary".equals(sheetReader.getSheetName())){
            cell = CellUtil.createCell(row, iCol, value, mapCellStyle.get("summaryNormal"));
        }
        else {
            cell = CellUtil.createCell(row, iCol, value, mapCellStyle.get("detailNormal"));
        }

        //Add link to new cell.
        if (hyperLink != null) {
            CreationHelper createHelper = wbReader.getCreationHelper();
            // The numbers follow POI's Hyperlink constants: 1 URL, 2 document (a cell in this
            // workbook), 3 email, 4 file.
            Hyperlink link = createHelper.createHyperlink(hyperLinkType); //HYPERLINK_FILE = 4
            try {
                if (hyperLinkType == 4 || hyperLinkType == 1) {
                    // For file and URL links, backslashes become slashes and spaces and plus signs
                    // are percent-encoded, so "C:\a b\x+y.png" becomes "C:/a%20b/x%2By.png". Other
                    // link types get the address unchanged.
                    link.setAddress(hyperLink.replace("\\", "/").replace(" ", "%20").replace("+", "%2B"));
                } else {
                    link.setAddress(hyperLink);
                }
                // A link whose address was refused is not attached.
                cell.setHyperlink(link);
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Function name   : save
     * Description     : Save report file Excel
     * Parameter input : N/A
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void save() {
        try {
            selectSheet(SHEET_SUMMARY);
            // Writes the whole workbook over the report file on every save. A failed write is only
            // logged.
            try (FileOutputStream fosExcel = new FileOutputStream(Global.FileReport)) {
                wbReader.write(fosExcel);
            }
        } catch (IOException ioe) {
            LOGGER.error(ioe.getMessage(), ioe);
        }
    }

    /**
     * Function name   : addNewTest
     * Description     : Create new test
     * Parameter input : String testTitle
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */

    public static void addNewTest(String testTitle) {

        selectSheet(SHEET_SUMMARY);
        // Row 10 is the value set by start, so a higher row means an earlier test exists. That
        // test's accumulated duration is written only now, when the next test begins, and is then
        // reset for the new one.
        if (CurrentScenarioRow > 10) {
            if (Global.ReportHTML) XMLReport.testcaseDuration(formatter.format(testcaseDuration) + "s");
            setCellValue( CurrentScenarioRow, 5, formatter.format(testcaseDuration) + "s");
            Cell cellDuration = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 5);
            cellDuration.setCellStyle(mapCellStyle.get("summaryCenter"));
            testcaseDuration = 0;
        }

        if (Global.ReportHTML) {
            // Action test - start
            XMLReport.FolderScenarioName = FolderScenarioName;
            XMLReport.FolderScenarioHyperlink = FolderScenarioHyperlink;
            // Action test - end
            XMLReport.addNewTest(testTitle);
        }
        // The step count in summary column 3 is per test, so it restarts with each new test.
        NStep = 0;
        CurrentScenarioRow++;
        TESTCASE_CURRENT_POSITION = CurrentScenarioRow;
        // The link targets the detail row this test is about to take. CurrentStepRow is
        // incremented below, so the 0-based row becomes CurrentStepRow+1, which is row
        // CurrentStepRow+2 in A1 notation. With CurrentStepRow at 0, the title links to
        // 'Detail-Result'!A2. Type 2 makes it a link inside the workbook.
        setCellValue( CurrentScenarioRow, 1, testTitle, "'" + SHEET_DETAIL + "'!A" + (CurrentStepRow+2),
                2); //set test title, linked to its row in the detail sheet
        Cell cellTitle = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 1);
        cellTitle.setCellStyle(mapCellStyle.get("summaryNormal"));

        setCellValue(CurrentScenarioRow, 2, TestResult.R_PASSED.toString()); //set test result
        Cell cellResult = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 2);
        cellResult.setCellStyle(mapCellStyle.get("summaryPassed"));

        setCellValue(CurrentScenarioRow, 4, FolderScenarioName, FolderScenarioHyperlink, 4); //set test folder

        selectSheet(SHEET_DETAIL);
        // Title, keyword and step rows share one counter, so detail rows run title, keywords and
        // steps, then the next title, with no gaps.
        CurrentScenarioRowInDetail = ++CurrentStepRow;
        // Rows 1, 2 and 3 of the detail sheet hold the template styles for test, keyword and step
        // rows.
        ExcelUtil.copyStepStyle(wbReader, sheetReader, 1, CurrentScenarioRowInDetail); //set test data at detail sheet
        setCellValue(CurrentScenarioRowInDetail, 1, testTitle); //set test title
        Cell cellTestCase = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRowInDetail, sheetReader), 1);
        cellTestCase.setCellStyle(mapCellStyle.get("detailTestCase"));

        // Asks Excel to recompute the template's formulas when the file is opened, since the
        // counts change here without the formulas being evaluated.
        wbReader.setForceFormulaRecalculation(true);

        numberOfRow++;
    }

    /**
     * Function name   : addKeywordDescription
     * Description     : Add keyword description
     * Parameter input : String keywordDescription
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void addKeywordDescription(String keywordDescription) {

        if (Global.ReportHTML) {
            XMLReport.addKeywordDescription(keywordDescription);
        }

        // The HTML report above receives every description, including null or empty ones. The
        // Excel sheet only gets a row for non-empty text.
        if (keywordDescription == null) return;
        if (keywordDescription.length() > 0) {
            selectSheet(SHEET_DETAIL);
            CurrentStepRow++;
            ExcelUtil.copyStepStyle(wbReader, sheetReader, 2, CurrentStepRow);
            CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 1, keywordDescription, mapCellStyle.get("detailKeyword") );

            // keywordDuration writes into this row, so it always refers to the most recent keyword
            // written.
            KEYWORD_TITLE_POSITION = CurrentStepRow;
            numberOfRow++;
        }
    }

    /**
     * Function name   : updateTestTitle
     * Description     : Update test case title to report
     * Parameter input : String title
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void updateTestTitle(String title) {

        if (Global.ReportHTML) XMLReport.updateTestTitle(title);

        selectSheet(SHEET_SUMMARY);
        setCellValue( CurrentScenarioRow, 1, title);
        Cell cellTitle = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 1);
        cellTitle.setCellStyle(mapCellStyle.get("summaryNormal"));

        selectSheet(SHEET_DETAIL);
        setCellValue( CurrentScenarioRowInDetail, 1, title);
        Cell cellTestCase = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRowInDetail, sheetReader), 1);
        cellTestCase.setCellStyle(mapCellStyle.get("detailTestCase"));
    }

    /**
     * Function name   : testCaseDuration
     * Description     : Set total time duration of the test case
     * Parameter input : String duration
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void testCaseDuration(String duration) {

        if (Global.ReportHTML) XMLReport.testcaseDuration(duration);
        selectSheet(SHEET_SUMMARY);
        setCellValue( CurrentScenarioRow, 5, duration);
        Cell cellDuration = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 5);
        cellDuration.setCellStyle(mapCellStyle.get("summaryCenter"));
    }

    /**
     * Function name   : keywordDuration
     * Description     : Set total time duration for keyword
     * Parameter input : String duration
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void keywordDuration(String duration) {

        if (Global.ReportHTML) XMLReport.keywordDuration(duration);

        selectSheet(SHEET_DETAIL);
        setCellValue( KEYWORD_TITLE_POSITION, 5, duration);
        Cell cellDuration = CellUtil.getCell(CellUtil.getRow(KEYWORD_TITLE_POSITION, sheetReader), 5);
        cellDuration.setCellStyle(mapCellStyle.get("detailCenter"));
    }
    public static double testcaseDuration = 0;
    /**
     * Function name   : eventDuration
     * Description     : Set current event duration and add it to the test case total
     * Parameter input : double duration
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void eventDuration(double duration) {

        // Call this after event for the same step: the duration goes into CurrentStepRow, the row
        // event just wrote. The running sum is written to the summary by addNewTest or stop.
        testcaseDuration += duration;
        selectSheet(SHEET_DETAIL);
        CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 5, formatter.format(duration) + "s", mapCellStyle.get("detailDuration"));
        if (Global.ReportHTML) XMLReport.stepDuration(formatter.format(duration) + "s");
    }

    /**
     * Function name   : event
     * Description     : Report a step event
     * Parameter input : String stepDescription
     *                   String stepResult
     *                   String errMsg
     * Parameter output: N/A
     * Return value    : void
     * Exception       : N/A
     */
    public static void event(String stepDescription, String stepResult, String errMsg){
        // errMsg must not be null, since it is compared with "" here. stepResult must not be null
        // either, because a switch on a null String throws NullPointerException.
        LOGGER.debug(String.format("Report event '%s' is '%s' and '%s'.",stepDescription,stepResult,errMsg.equals("")?"No Error":errMsg));
        if (Global.ReportHTML){
            if (SnapShotName != null) XMLReport.setSnapShot(SnapShotName, SnapShotHyperlink);
            XMLReport.event(stepDescription, stepResult, errMsg);
        }
        selectSheet(SHEET_DETAIL);
        CurrentStepRow++;
        NStep++;
        ExcelUtil.copyStepStyle(wbReader, sheetReader, 3,CurrentStepRow);
        CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 1, stepDescription, mapCellStyle.get("detailNormal") );

        // Only "Passed", "Warning" and "Failed" get a result value. Any other text leaves column 2
        // as the blank styled cell copied from the template row.
        switch (stepResult) {
            case "Passed":
                CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 2, stepResult, mapCellStyle.get("detailPassed") );
                break;

            case "Warning":
                CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 2, stepResult, mapCellStyle.get("detailWarning") );
                break;

            case "Failed":
                CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 2, stepResult, mapCellStyle.get("detailFailed"));
                break;
        }

        // With a report folder URL configured, the snapshot path becomes a URL link: backslashes
        // turn into slashes and the folder URL is put in front, so "img\s1.png" becomes the folder
        // URL followed by "img/s1.png". Otherwise it stays a file link.
        if (Global.ReportFolderURL != null && !Global.ReportFolderURL.isEmpty() && SnapShotHyperlink != null) {

            SnapShotHyperlink = SnapShotHyperlink.replaceAll(Pattern.quote("\\"),"/");
            SnapShotHyperlink = Global.ReportFolderURL + SnapShotHyperlink;
            setCellValue(CurrentStepRow, 3, SnapShotName, SnapShotHyperlink, 1);
        }
        else {
            setCellValue(CurrentStepRow, 3, SnapShotName, SnapShotHyperlink, 4); //set hyperlink to SnapShot
        }
        // Cleared after every step so a later step without its own snapshot does not reuse this
        // one.
        SnapShotName = null; //reset value
        SnapShotHyperlink = null;
        Cell cellSnapshot = CellUtil.getCell(CellUtil.getRow(CurrentStepRow, sheetReader), 3);
        cellSnapshot.setCellStyle(mapCellStyle.get("detailCenter"));

        CellUtil.createCell(CellUtil.getRow(CurrentStepRow, sheetReader), 4, errMsg, mapCellStyle.get("detailNormal"));

        selectSheet(SHEET_SUMMARY);

        // A passed step never touches the summary result, which addNewTest preset to passed. Only
        // failures and warnings overwrite it.
        if("Failed".equals(stepResult)){
            setCellValue(CurrentScenarioRow, 2, stepResult);
            Cell cellResult = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 2);
            cellResult.setCellStyle(mapCellStyle.get("summaryFailed"));
        }
        else if("Warning".equals(stepResult)){
            setCellValue( CurrentScenarioRow, 2, stepResult);
            Cell cellResult = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 2);
            cellResult.setCellStyle(mapCellStyle.get("summaryWarning"));
        }

        setCellValue( CurrentScenarioRow, 3, Utils.toStr(NStep)); //set total step
        Cell cellNSteps = CellUtil.getCell(CellUtil.getRow(CurrentScenarioRow, sheetReader), 3);
        cellNSteps.setCellStyle(mapCellStyle.get("summaryCenter"));
        // The end time in the summary is refreshed after every step, so the sheet shows when the
        // last step was reported even before stop runs.
        setCellValue( 3, 2, Calendar.getInstance().getTime());
        // Centered here, replacing the date style that setCellValue just applied.
        Cell cellEndTime = CellUtil.getCell(CellUtil.getRow(3, sheetReader), 2);
        cellEndTime.setCellStyle(mapCellStyle.get("summaryCenter"));
        wbReader.setForceFormulaRecalculation(true);
        numberOfRow++;
    }
}
