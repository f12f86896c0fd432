/*
 * Reads and writes test cases in .xlsx workbooks through Apache POI. In each sheet, row 0 column 1
 * holds the data file reference and row 0 column 4 holds the test IDs. From row 3 on, each row
 * holds a keyword name in column 0 and its params in columns 1 onward. getTestCaseList expands
 * each sheet into test entries, getTestCaseDetail loads one sheet's keywords, and saveTestCase
 * writes that layout back. The cell reader works on the static sheet field, so each method sets
 * that field before it reads.
 */
package com.fpt.ivs.akaAT.dal.tc;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.TestCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class TestCaseExcelDAL implements TestCaseDAL {

    private static Logger LOGGER = LogManager.getLogger(TestCaseExcelDAL.class);
    /**
     * Shared by all instances. getCellValue reads from whichever sheet was assigned last.
     */
    protected static XSSFSheet sheet;

    @Override
    public List<TestCase> getTestCaseList(String fileName) {
        // Stays null if opening the workbook fails, so callers can get null instead of an empty
        // list.
        ArrayList<TestCase> alTestScenario = null;
        String fileDataRef = null;
        try {
            File file = new File(fileName);
            file.canRead();

            FileInputStream fis = new FileInputStream(file);
            XSSFWorkbook wb = new XSSFWorkbook(fis);

            alTestScenario = new ArrayList<>();
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                sheet = wb.getSheetAt(i);

                String strTestIDs = getCellValue(0, 4);
                // Spaces are dropped and commas become semicolons, so "1, 2,3" becomes "1;2;3".
                strTestIDs = strTestIDs.replaceAll(" ", "").replaceAll(",", ";");
                fileDataRef = getCellValue(0, 1);

                // A list of IDs gives one test per ID, named sheet-ID. For a sheet "Login" with
                // "A;B" this gives Login-A and Login-B. A trailing ";" adds no empty entry,
                // because split drops trailing empty strings.
                if (strTestIDs.indexOf(';') != -1) {
                    String TestIDs[] = strTestIDs.split(";");
                    for (int j = 0; j < TestIDs.length; j++) {
                        alTestScenario.add(new TestCase(fileName, fileDataRef, sheet.getSheetName(), sheet.getSheetName() + "-" + TestIDs[j], strTestIDs, ""));
                    }
                } else if (!strTestIDs.isEmpty() && Utils.toInt(strTestIDs) > 0) {
                    for (int j = 1; j <= Utils.toInt(strTestIDs); j++) {
                        alTestScenario.add(new TestCase(fileName, null, sheet.getSheetName(), sheet.getSheetName() + "-" + j, strTestIDs, ""));
                    }
                } else {
                    // With no IDs, the whole sheet is one test named after the sheet.
                    alTestScenario.add(new TestCase(fileName, getCellValue(0, 1), sheet.getSheetName(), sheet.getSheetName(), "", ""));
                }
            }

            wb.close();
            fis.close();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return alTestScenario;
    }

    @Override
    public TestCase getTestCaseDetail(String fileName, String sheetName, String testID) {

        // When a global test case exists, that object is filled in place, so its data reference,
        // title and keywords are replaced.
        TestCase tc = new TestCase();
        if (Global.getTestCase() != null) {
            tc = Global.getTestCase();
        }

        tc.setTestID(testID);

        try {
            File file = new File(fileName);
            file.canRead();

            FileInputStream fis = new FileInputStream(file);
            XSSFWorkbook wb = new XSSFWorkbook(fis);
            sheet = wb.getSheet(sheetName);

            //Read (or update) FileDataRef
            tc.setFileDataRef(getCellValue(0, 1));
            tc.setTestTitle("");

            //Read (or update) Keyword List
            tc.setKeywords(new ArrayList<Keyword>());

            // Keyword rows start at row 3. A row with an empty column 0 is skipped, but reading
            // goes on to the last row.
            int i = 3;
            while (i <= sheet.getLastRowNum()) {
                String kwName = getCellValue(i, 0);
                if (kwName.length() > 0) {
                    Keyword kw = new Keyword();
                    kw.setName(kwName);

                    //Read Params
                    int nParams = 1;
                    // Params are read left to right up to the first empty cell. Cells A, B, empty,
                    // D give only A and B.
                    while (getCellValue(i, nParams).length() > 0) {
                        kw.getParams().add(getCellValue(i, nParams++));
                    }

                    tc.getKeywords().add(kw);
                }
                i++;
            }

            wb.close();
            fis.close();

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

        return tc;
    }

    //Idx: Start from 0
    private static String getCellValue(int iRow, int iCol) {
        // A missing row or cell reads as "". An existing cell is switched to string type in the
        // open workbook before it is read, so a number comes back as text.
        XSSFRow row = sheet.getRow(iRow);
        XSSFCell cell = row == null ? null : row.getCell(iCol);
        if (cell != null) {
            cell.setCellType(Cell.CELL_TYPE_STRING);
            return cell.getRichStringCellValue().getString();
        } else {
            return "";
        }
    }

    @Override
    public void saveTestCase(TestCase testcase) {
        try {
            File file = new File(testcase.getFileAbsPath());
            file.canRead();

            FileInputStream fis = new FileInputStream(file);
            XSSFWorkbook wb = new XSSFWorkbook(fis);
            XSSFSheet sheet = wb.getSheet(testcase.getSheetRef());
            // CellUtil creates the row or cell if it is missing, so a sparse sheet can still be
            // written.
            CellUtil.getCell(CellUtil.getRow(0, sheet), 1).setCellValue(testcase.getFileDataRef());
            CellUtil.getCell(CellUtil.getRow(0, sheet), 4).setCellValue(testcase.getTestIDs());

            // Keyword i goes to row 3 + i. Cells past a keyword's params and rows past the new
            // keyword count are removed, so deleted params and keywords are not read back.
            int startRow = 3;
            for (int i = 0; i < testcase.getKeywords().size(); i++) {
                Keyword keyword = testcase.getKeywords().get(i);
                Row row = CellUtil.getRow(startRow + i, sheet);
                CellUtil.getCell(row, 0).setCellValue(keyword.getName());
                for (int j = 0; j < keyword.getParams().size(); j++) {
                    // Params follow the keyword name, starting at column 1
                    CellUtil.getCell(row, j + 1).setCellValue(keyword.getParams().get(j));
                }
                // getLastCellNum is one past the last index, hence the -1. With 2 params and cells
                // 0..4, cells 4 and 3 are removed and param columns 1..2 are kept.
                for (int j = row.getLastCellNum() - 1; j > keyword.getParams().size(); j--) {
                    if (row.getCell(j) != null) {
                        row.removeCell(row.getCell(j));
                    }
                }
            }
            // Runs bottom-up from the last row and removes every row at index 3 + keyword count or
            // later.
            for (int i = sheet.getLastRowNum(); i >= startRow + testcase.getKeywords().size(); i--) {
                if (sheet.getRow(i) != null) {
                    sheet.removeRow(sheet.getRow(i));
                }
            }

            //Write result to File
            FileOutputStream fosExcel = new FileOutputStream(file);
            wb.write(fosExcel);

            wb.close();
            fosExcel.close();
            fis.close();

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            // Thrown so that the caller does not take the test case as saved.
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getFileExtension() {
        return ".xlsx";
    }

    @Override
    public TestCase saveTestCaseAsNew(TestCase testcase, String fileName) {
        TestCase cloneTestCase = new TestCase(fileName, testcase.getFileDataRef(), testcase.getSheetRef(), testcase.getTestID(), testcase.getTestIDs(), testcase.getTestTitle());
        cloneTestCase.setKeywords(testcase.getKeywords());
        saveTestCase(cloneTestCase);
        return cloneTestCase;
    }
}
