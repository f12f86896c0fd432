/*
 * Reads and writes cell values in one loaded spreadsheet, addressing each cell by a field name and
 * a test ID that ExcelUtil.findRow and ExcelUtil.findCol turn into a row and a column. loadFile
 * must run first: it sets the static workbook, sheet, file name and start-data row index that
 * every other method reads, and it clears the cached test-ID columns. The single-argument getters
 * and the setter use the current test's ID from Global. Test-ID and title lists are read from
 * header rows and cached in static maps.
 */
package com.fpt.ivs.akaAT.dal;

import com.fpt.ivs.akaAT.common.Global;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFFormulaEvaluator;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelData {
	private static final Logger LOGGER = LogManager.getLogger(ExcelData.class);

	/**
	 * Sheet opened when no sheet name is given.
	 */
	private static String SHEET_DATA = "Data";
	protected static XSSFSheet sheet;
	protected static XSSFWorkbook workbook;
	/**
	 * Maps a test ID to its column index. Each ID is filled on its first lookup, including
	 * not-found results, and the map is replaced by each loadFile because columns belong to the
	 * loaded sheet.
	 */
	private static Map<String, Integer> mapTestCol = new HashMap<>();
	private static String _fileName;
	/**
	 * Start-data row index from ExcelUtil.indexStartData; the list methods treat a negative value
	 * as no data and return an empty list.
	 */
	private static int STARTDATA = 0;
	/**
	 * Titles are keyed by file name alone, and test IDs by file name joined directly to sheet
	 * name, e.g. "a.xlsx" + "Data" gives "a.xlsxData"; neither cache is cleared here.
	 */
	private static Map<String, List<String>> cacheListTitle = new HashMap<>();
	private static Map<String, List<String>> cacheListTestIds = new HashMap<>();

	public static void loadFile(String fileName) {
		loadFile(fileName, SHEET_DATA);
	}

	public static void loadFile(String fileName, String sheetName) {
		try (FileInputStream fis = new FileInputStream(fileName)) {
			// The index is read from the file by name before the stream is parsed. Any failure is
			// only logged, and fields assigned before it keep their new values.
			STARTDATA = ExcelUtil.indexStartData(fileName, sheetName);
			mapTestCol = new HashMap<>();
			_fileName = fileName;
			workbook = new XSSFWorkbook(fis);
			sheet = workbook.getSheet(sheetName);
		} catch (Exception e) {
			LOGGER.error(e);
		}
	}

	/**
	 * Expects the row and cell to exist; switching the cell to string type makes a numeric cell
	 * come back as its text form.
	 */
	private static String getCellValue(int iRow, int iCol) {
		XSSFRow row = sheet.getRow(iRow);
		XSSFCell cell = row.getCell(iCol);
		cell.setCellType(Cell.CELL_TYPE_STRING);
		return cell.getRichStringCellValue().getString();
	}

	public static String getCellValue(String fieldName) {
		return getCellValue(fieldName, Global.getTestCase().getTestID());
	}

	public static String getCellText(String fieldName) {
		return getCellText(fieldName, Global.getTestCase().getTestID());
	}

	/**
	 * Returns "" unless both indexes are positive, so row 0 and column 0 never yield data.
	 * Example: a field at row 5 and a test ID at column 3 read cell (5, 3) as text.
	 */
	private static String getCellValue(String fieldName, String TestID) {
		String r = "";
		int iCol = 0;
		int iRow = 0;

		if (mapTestCol.containsKey(TestID)) {
			iCol = mapTestCol.get(TestID);
		} else {
			iCol = ExcelUtil.findCol(sheet, STARTDATA, TestID);
			mapTestCol.put(TestID, iCol);
		}

		iRow = ExcelUtil.findRow(sheet, STARTDATA, fieldName);
		if (iRow > 0 && iCol > 0) {
			r = getCellValue(iRow, iCol);
		}
		return r;
	}

	/**
	 * Same lookup as getCellValue, but keeps the displayed form: numbers go through DataFormatter,
	 * formulas are evaluated first so the formatted result is returned, and other types fall back
	 * to the string read.
	 */
	private static String getCellText(String fieldName, String TestID) {
		String r = "";
		int iCol = 0;
		int iRow = 0;

		if (mapTestCol.containsKey(TestID)) {
			iCol = mapTestCol.get(TestID);
		} else {
			iCol = ExcelUtil.findCol(sheet, STARTDATA, TestID);
			mapTestCol.put(TestID, iCol);
		}

		iRow = ExcelUtil.findRow(sheet, STARTDATA, fieldName);
		if (iRow > 0 && iCol > 0) {
			XSSFFormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
			DataFormatter formatter = new DataFormatter();
			Cell cell = sheet.getRow(iRow).getCell(iCol);
			if (cell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
				r = formatter.formatCellValue(cell);
			} else if (cell.getCellType() == Cell.CELL_TYPE_FORMULA) {
				evaluator.evaluate(cell);
				r = formatter.formatCellValue(cell, evaluator);
			} else {
				r = getCellValue(iRow, iCol);
			}
		}
		return r;
	}

	/**
	 * Creates the cell if it is missing but expects the row to exist; each call writes the whole
	 * workbook back to the loaded file.
	 */
	private static void setCellValue(int iRow, int iCol, String value) {
		XSSFRow row = sheet.getRow(iRow);
		XSSFCell cell = row.getCell(iCol);

		FileOutputStream out;
		try {
			if (cell == null)
				cell = row.createCell(iCol);

			cell.setCellType(Cell.CELL_TYPE_STRING);
			cell.setCellValue(value);

			out = new FileOutputStream(_fileName);
			workbook.write(out);
			out.close();
		} catch (FileNotFoundException e) {
			LOGGER.error(e);
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	public static void setCellValue(String fieldName, String value) {
		setCellValue(fieldName, Global.getTestCase().getTestID(), value);
	}

	/**
	 * Does nothing when the field or the test ID is not found.
	 */
	private static void setCellValue(String fieldName, String TestID, String value) {
		int iCol = 0;
		int iRow = 0;

		if (mapTestCol.containsKey(TestID)) {
			iCol = mapTestCol.get(TestID);
		} else {
			iCol = ExcelUtil.findCol(sheet, STARTDATA, TestID);
			mapTestCol.put(TestID, iCol);
		}

		iRow = ExcelUtil.findRow(sheet, STARTDATA, fieldName);
		if (iRow > 0 && iCol > 0) {
			setCellValue(iRow, iCol, value);
		}
	}

	public static List<String> getListTestIds(String fileName) {
		return getListTestIds(fileName, SHEET_DATA);
	}

	/**
	 * Reads row 1 of whichever sheet is currently loaded, starting at column 1 and skipping
	 * missing or empty cells. fileName is only the cache key, so loadFile must have run. The list
	 * is cached even when it is empty or an exception stopped it part-way.
	 */
	public static List<String> getListTestTitle(String fileName) {
		if (!cacheListTitle.containsKey(fileName)) {
			List<String> list = new ArrayList<>();
			if (STARTDATA < 0)
				cacheListTitle.put(fileName, list);
			else {
				try {
					XSSFCell cell = null;
					XSSFRow row = sheet.getRow(1);
					// getLastCellNum is one past the last cell index, so i < length reaches the
					// final cell.
					int length = row.getLastCellNum();
					for (int i=1; i<length; i++) { 
						cell = row.getCell(i);
						if (cell != null)
							LOGGER.info(cell.getStringCellValue());
						if (cell == null || cell.getStringCellValue().isEmpty())
							continue;
						list.add(cell.getStringCellValue());
					}
				} catch (Exception e) {
					LOGGER.error(e);
				}
				cacheListTitle.put(fileName, list);
			}
		}
		return cacheListTitle.get(fileName);
	}

	/**
	 * On a cache miss, loads Global.FolderData + fileName, replacing the current workbook and
	 * sheet, then reads test IDs from the start-data row beginning at column 1. Cache hits skip
	 * the load, so the loaded file stays whatever was opened last.
	 */
	public static List<String> getListTestIds(String fileName, String sheetName) {
		if (cacheListTestIds.get(fileName + sheetName) == null) {
			List<String> list = new ArrayList<>();
			loadFile(Global.FolderData + fileName, sheetName);
			if (STARTDATA < 0)
				cacheListTestIds.put(fileName + sheetName, list);
			else {
				try {
					XSSFCell cell = null;
					XSSFRow row = sheet.getRow(STARTDATA);
					// A missing start-data row ends with an empty list cached.
					if (row == null)
						cacheListTestIds.put(fileName + sheetName, list);
					int length = row.getLastCellNum();
					for (int i=1; i<length; i++) { 
						cell = row.getCell(i);
						if (cell == null || cell.getStringCellValue().isEmpty())
							continue;
						list.add(cell.getStringCellValue());
					}
				} catch (Exception e) {
					LOGGER.error(e);
				}
				cacheListTestIds.put(fileName + sheetName, list);
			}
		}
		return cacheListTestIds.get(fileName + sheetName);
	}
}
