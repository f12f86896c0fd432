/*
 * Records test-run results into an Excel report, with optional HTML, through static state shared
 * by the whole run. start builds the report paths, copies the templates and resets both statuses;
 * addNewTest opens a test section and its snapshot folder; startKeyword begins a keyword; each
 * event call writes one step row, folds its result into the keyword and test-case statuses and
 * times the step. Calls must follow that order, because events read the current test case from
 * Global and snapshots go into the folder addNewTest made; checkReStart may close the workbook and
 * start a fresh one mid-run.
 */
package com.fpt.ivs.akaAT.common;

import com.fpt.ivs.akaAT.dal.ExcelReport;
import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Report {
	private static Logger LOGGER = LogManager.getLogger(Report.class);
	public static TestResult TestCaseStatus;
	/**
	 * Per-test counter that numbers snapshot files; addNewTest resets it to zero.
	 */
	public static int NSnapShot;
	public static boolean CaptureSnapShotNextStep = false;
	public static ArrayList<String> TestCaseErrors = new ArrayList<String>();
	public static TestResult KeywordStatus;
	public static String planName;
	/**
	 * Millisecond timestamp each timed step is measured from; set by start and reset after every
	 * timed step.
	 */
	public static long timer;
	/** The report name given with -reportFile: reports/NAME.xlsx, .html and data/NAME.xml, without a date. */
	public static String fixedReportName;

	public static void start() {
		timer = System.currentTimeMillis();
		String currentDate = Utils.getCurrentDateString();

		// The current date is appended to FileNameReport, or the name is built from planName plus
		// the date when it is unset.
		if (Global.FileNameReport == null) {
			Global.FileNameReport = planName + currentDate;
		} else {
			Global.FileNameReport = Global.FileNameReport + currentDate;
		}
		Global.FolderReports = Global.FolderRoot + "reports";

		// With no report file set yet, the files are named planName_date; otherwise the name comes
		// from the REPORT_FILE_NAME environment value, falling back to planName when that is
		// missing or empty.
		if (Global.FileReport == null || Global.FileReport.isEmpty()) {
			Global.FileReport = Global.FolderReports + File.separator + planName + "_" + currentDate
					+ ".xlsx";
			Global.FileReportXML = Global.FolderReportData + File.separator + planName + "_" + currentDate
					+ ".xml";
			Global.FileReportHTML = Global.FolderReports + File.separator + planName + "_" + currentDate + ".html";
		} else {
			String name = Env.get("REPORT_FILE_NAME");
			if(name == null || name.isEmpty()) {
				name = planName;
			}
			Global.FileReport = Global.FolderReports + File.separator + name + "_" + currentDate
					+ ".xlsx";
			Global.FileReportXML = Global.FolderReportData + File.separator + name + "_"
					+ currentDate + ".xml";
			Global.FileReportHTML = Global.FolderReports + File.separator + name + "_"
					+ currentDate + ".html";
		}
		// A fixed report name overrides both choices above and drops the date, so repeated starts
		// target the same paths.
		if (fixedReportName != null) {
			Global.FileReport = Global.FolderReports + File.separator + fixedReportName + ".xlsx";
			Global.FileReportXML = Global.FolderReportData + fixedReportName + ".xml";
			Global.FileReportHTML = Global.FolderReports + File.separator + fixedReportName + ".html";
		}

		// Copy the main report templates
		Utils.createDirectory(Global.FolderReportData);
		// The template is copied before ExcelReport.start so a workbook file exists at
		// Global.FileReport when that call runs.
		Utils.copyFile(Report.class.getClassLoader().getResourceAsStream(Global.FileReportTemplate),
				(new File(Global.FileReport).getAbsoluteFile()).toPath());

		ExcelReport.start();
		
		if (Global.ReportHTML) {
			Utils.copyFile(Report.class.getClassLoader().getResourceAsStream(Global.FileReportTemplateStyle),
					(new File(Global.FileReportStyle).getAbsoluteFile()).toPath());
			
			if (Global.FileReportXML != null) {
				// The escaped pattern matches the literal {{REPORT_XML}} token and is passed along
				// with the name Utils.getFileName gives for the XML path.
				Utils.copyFile(Report.class.getClassLoader().getResourceAsStream(Global.FileReportTemplateHTML),
						Global.FileReportHTML, "\\{\\{REPORT_XML\\}\\}", Utils.getFileName(Global.FileReportXML));
			}
		}
		TestCaseStatus = TestResult.R_PASSED;
		KeywordStatus = TestResult.R_PASSED;
	}

	public static void checkReStart() {
		// A limit of zero or less disables rollover. With a limit of 5000, the row that brings
		// numberOfRow to 5000 closes and opens the current file, and start then creates a new
		// dated one.
		if (Global.MAX_ROW_OF_EXCEL > 0 && ExcelReport.numberOfRow >= Global.MAX_ROW_OF_EXCEL) {
			stopToOpen();
			start();
		}
	}

	public static void generateReportFileName() {
	}

	public static void stop() {
		ExcelReport.stop();
	}

	public static void stopToOpen() {
		ExcelReport.stop();
		// The workbook is opened in the default application only where the desktop is supported;
		// an open failure is ignored.
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			try {
				desktop.open(new File(Global.FileReport));
			} catch (IOException e) {
			}
		}
	}

	public static void addNewTest() {
		String sep = File.separator;
		NSnapShot = 0;
		TestCaseErrors.clear();

		// The scenario folder is named after the test ID plus the date. Its relative path feeds
		// snapshot hyperlinks, and FolderSnapShot below is where captureSnapShot moves the images.
		ExcelReport.FolderScenarioName = Global.getTestCase().getTestID() + "_" + Utils.getCurrentDateString();
		ExcelReport.FolderScenarioHyperlink = Global.FolderRelSnapShot
				+ ExcelReport.FolderScenarioName + sep;

		ExcelReport.addNewTest(Global.getTestCase().getTestID() + ": " + Global.getTestCase().getTestTitle());

		Global.FolderSnapShot = Global.FolderReportData + ExcelReport.FolderScenarioName + sep;
		Utils.createDirectory(Global.FolderSnapShot);
	}

	public static void startKeyword() {
		ExcelReport.addKeywordDescription(Global.getKeyword().getDescription());
		KeywordStatus = TestResult.R_PASSED;
	}

	public static void snapShotNext(File screenshot) {
		CaptureSnapShotNextStep = true;
	}

	public static void updateTestTitle(String title) {
		ExcelReport.updateTestTitle(title);
	}

	public static void event(String stepDescription, TestResult stepResult, File screenshot, String errMsg) {
		event(stepDescription, stepResult, screenshot, errMsg, true);
	}

	public static void event(String stepDescription, TestResult stepResult, File screenshot, String errMsg,
			boolean isStep) {
		captureSnapShot(screenshot);
		// The test-case status takes each new step result while it is below R_FAILED in toInt
		// order, then stays there, so a failure holds for the rest of the test. The keyword status
		// keeps the highest toInt result seen.
		TestCaseStatus = (TestCaseStatus.toInt() < TestResult.R_FAILED.toInt()) ? stepResult : TestCaseStatus;
		KeywordStatus = (stepResult.toInt() > KeywordStatus.toInt()) ? stepResult : KeywordStatus;
		if (errMsg == null) {
			errMsg = "";
		}

		// Any result other than passed or warning is written with the R_FAILED label and logged as
		// an error.
		if (stepResult.equals(TestResult.R_PASSED)) {
			ExcelReport.event(stepDescription, TestResult.R_PASSED.toString(), errMsg);
			LOGGER.info("[" + Global.getTestCase().getTestID() + "] " + stepDescription);
		} else if (stepResult.equals(TestResult.R_WARNING)) {
			ExcelReport.event(stepDescription, stepResult.toString(), errMsg);
			LOGGER.warn("[" + Global.getTestCase().getTestID() + "] " + stepDescription +" => " +  errMsg);
		} else {
			ExcelReport.event(stepDescription, TestResult.R_FAILED.toString(), errMsg);
			LOGGER.error("[" + Global.getTestCase().getTestID() + "] " + stepDescription + " => " +  errMsg);
		}
		// Only steps are timed: elapsed milliseconds become seconds (2500 ms gives 2.5) and the
		// timer restarts. Keyword summary rows pass isStep false and leave the timer running.
		if (isStep) {
			long endTime = System.currentTimeMillis();
			double duration = (endTime - timer);
			double second = duration/1000 ;
			ExcelReport.eventDuration(second);
			timer = System.currentTimeMillis();
		}

		checkReStart();
	}

	/**
	 * Stores the keyword's worst status on the keyword and writes it as an untimed summary row
	 * with the keyword's error message.
	 */
	public static void eventKeyword(String stepDescription) {
		Global.getKeyword().setStatus(KeywordStatus);
		event(stepDescription, KeywordStatus, null, Global.getKeyword().getErrorMessage(), false);
	}

	/**
	 * A summary row is written only when the exception carries a message; the exception is logged
	 * either way.
	 */
	public static void event(String stepDescription, Exception e) {
		if (e.getMessage() != null) {
			eventKeyword(stepDescription);
		}
		LOGGER.error(e.getMessage(), e);
	}

	public static void event(String stepDescription) {
		event(stepDescription, TestResult.R_PASSED, null, null);
	}

	public static void event(String stepDescription, TestResult testResult) {
		event(stepDescription, testResult, null, null);
	}

	public static void event(String stepDescription, TestResult testResult, String errMsg) {
		event(stepDescription, testResult, null, errMsg);
	}

	public static void toMTM() {

	}

	public static void keywordDuration(String duration){
		ExcelReport.keywordDuration(duration);
	}
	
	public static void TestCaseDuration(String duration){
		ExcelReport.testCaseDuration(duration);
	}
	
	/**
	 * A null file leaves the link fields untouched. A path ending in .xls is linked in place
	 * without counting. Any other file is numbered and moved into the folder addNewTest created,
	 * e.g. test TC01's third snapshot becomes TC01_3.jpg.
	 */
	private static void captureSnapShot(File scrFile) {
		if (scrFile == null)
			return;

		if (scrFile.getAbsolutePath().endsWith(".xls")) {
			ExcelReport.SnapShotName = scrFile.getName();
			ExcelReport.SnapShotHyperlink = scrFile.getAbsolutePath();
			return;
		}
		String sep = File.separator;

		NSnapShot++;
		String snapShotName = Global.getTestCase().getTestID() + "_" + NSnapShot;
		String snapShotHyperlink = Global.FolderRelSnapShot 
				+ ExcelReport.FolderScenarioName + sep + snapShotName + ".jpg";

		// Record current snapshot
		ExcelReport.SnapShotName = snapShotName;
		ExcelReport.SnapShotHyperlink = snapShotHyperlink;
		// Write snapshot to the file
		String screenshotDirectory = Global.FolderSnapShot;

		scrFile.renameTo(new File(screenshotDirectory, String.format("%s.jpg", snapShotName)));
	}

	public static void writeExcel() {
		ExcelReport.save();
	}

	public static void writeHtml() {
	}

}
