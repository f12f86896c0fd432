package com.fpt.ivs.at.core.object;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A table of strings. Row and column indexes start at 0.
 */
public class TestDataObject {
	private String[] columnNames;
	private String[][] rows;

	public TestDataObject(String[] columnNames, String[][] rows) {
		this.columnNames = columnNames;
		this.rows = rows;
	}

	/**
	 * Copies every row at once, so the result set may be closed right after.
	 */
	public TestDataObject(ResultSet rs) throws SQLException {
		ResultSetMetaData meta = rs.getMetaData();
		columnNames = new String[meta.getColumnCount()];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = meta.getColumnLabel(i + 1);
		}
		List<String[]> data = new ArrayList<>();
		while (rs.next()) {
			String[] row = new String[columnNames.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = rs.getString(i + 1);
			}
			data.add(row);
		}
		rows = data.toArray(new String[0][]);
	}

	public Integer getColumnCount() {
		return columnNames.length;
	}

	public Integer getRowCount() {
		return rows.length;
	}

	/**
	 * Column names match case-insensitively, as SQL column labels do.
	 */
	public String getCellValue(String columnName, Integer rowIdx) {
		for (int i = 0; i < columnNames.length; i++) {
			if (columnNames[i].equalsIgnoreCase(columnName)) {
				return getCellValue(i, rowIdx);
			}
		}
		throw new IllegalArgumentException("No column " + columnName + " in " + Arrays.toString(columnNames));
	}

	public String getCellValue(Integer columnIdx, Integer rowIdx) {
		return rows[rowIdx][columnIdx];
	}
}
