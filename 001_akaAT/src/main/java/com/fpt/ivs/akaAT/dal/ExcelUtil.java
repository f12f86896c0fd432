/*
 * Static helpers over Apache POI sheets. copyStepStyle stamps a template row's cell styles onto a
 * target row, using getPreferredCellStyle to resolve each source cell's effective style. findRow
 * and findCol search a sheet for exact text. indexStartData opens a workbook file and returns the
 * index of the row whose first cell reads "TEST SCENARIO IDENTIFICATION", ignoring case and
 * surrounding spaces.
 */
package com.fpt.ivs.akaAT.dal;

import java.io.FileInputStream;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellUtil;

public class ExcelUtil {

    /**
     * Function name   : copyStepStyle
     * Description     : Copy style of step from template row (columns 6-10) to destination row (columns 0-5)
     * Parameter input : Workbook wbReader
     *                   Sheet sheetReader
     *                   int iRowSrc
     *                   int iRowDes
     * Parameter output: N/A
     * Return value    : Void
     * Exception       : N/A
     */
    public static void copyStepStyle(Workbook wbReader, Sheet sheetReader, int iRowSrc, int iRowDes) {

        Row rowSrc = sheetReader.getRow(iRowSrc);
        Row rowDes = sheetReader.getRow(iRowDes);
        if (rowDes == null) rowDes = sheetReader.createRow(iRowDes);

        // Destination columns 0 to 4 take styles from source columns 6 to 10, and column 5 reuses
        // column 10, so columns 4 and 5 look alike. The source row and those cells are
        // dereferenced without a check, so they must exist.
        for (int i = 0; i <= 5; i++) {
            Cell cellSrc = rowSrc.getCell((i < 5)? i + 6 : 10 );
            // copy style only
            CellUtil.createCell(rowDes, i, "", getPreferredCellStyle(cellSrc) );
        }
    }

    public static CellStyle getPreferredCellStyle(Cell cell) {
        CellStyle cellStyle = cell.getCellStyle();
        // Style index 0 is the workbook default. It gives way to the row style, then to the column
        // style, and is returned only when neither is set.
        if (cellStyle.getIndex() == 0x0) {
            cellStyle = cell.getRow().getRowStyle();
        }
        if (cellStyle == null) {
            cellStyle = cell.getSheet().getColumnStyle(cell.getColumnIndex() );
        }
        if (cellStyle == null) {
            //When everything is default
            cellStyle = cell.getCellStyle();
        }
        return cellStyle;
    }

    public static int findRow(Sheet sheet, int startRow, String searchText) {
        while (true){
            // The search begins at the row after startRow. Each row up to the sheet's last row
            // needs a cell in column 0. A return of 0 means no match, which cannot be told apart
            // from a match in row 0.
            startRow++;
            Row row = sheet.getRow(startRow);
            Cell cell = row.getCell(0);
            if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                if (cell.getRichStringCellValue().getString().equals(searchText)) {
                    return row.getRowNum();
                }
            }
            if (sheet.getLastRowNum() <= startRow) return 0;
        }

    }

    public static int findCol(Sheet sheet, int iRow, String searchText) {

        Row row = sheet.getRow(iRow);
        // Only cells that exist are visited. As in findRow, 0 means no match.
        for (Cell cell : row) {
            if (cell.getCellType() == Cell.CELL_TYPE_STRING) {
                if (cell.getRichStringCellValue().getString().equals(searchText)) return cell.getColumnIndex();
            }
        }

        return 0;
    }


    public static int indexStartData(String fileName, String sheetName) throws Exception {
        Workbook workbook;
        try (FileInputStream fis = new FileInputStream(fileName)) {
            workbook = WorkbookFactory.create(fis);
        }
        Sheet sheet = workbook.getSheet(sheetName);
        int i = 0;
        while (true) {
            try {
                Row row = sheet.getRow(i);
                // -1 is returned at the sheet's end, or whenever reading a row throws, for example
                // when the first cell is not text.
                if (row == null && i >= sheet.getLastRowNum()) return -1;
                if (row != null) {
                    Cell cell = row.getCell(0);
                    if (cell != null) {
                        if (cell.getStringCellValue().trim().equalsIgnoreCase("TEST SCENARIO IDENTIFICATION")) {
                            return i;
                        }
                    }
                }
                ++i;
                workbook.close();
            } catch (Exception e) {
                return -1;
            }
        }
    }
}
