/*
 * Runs QueryDatabaseKeyword against an in-memory H2 database. Update statements return their row
 * counts, SELECT results come back as TestDataObject tables, and a bad URL or bad SQL surfaces as
 * SQLException.
 */
package com.fpt.ivs.at.core.keywords.databasekeyword;

import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.at.core.object.DatabaseQueryObject;
import com.fpt.ivs.at.core.object.TestDataObject;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DatabaseKeywordTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so a table made by
	 * one keyword call is still there for the next.
	 */
	static final String URL = "jdbc:h2:mem:kw;DB_CLOSE_DELAY=-1;USER=sa;PASSWORD=pw";
	QueryDatabaseKeyword query = new QueryDatabaseKeyword();

	@Test
	void updateThenQuery() throws Exception {
		assertTrue(new InternalKeyword().checkDatabaseConnectionString(URL));
		// A CREATE TABLE statement reports zero rows.
		assertEquals(0, query.executeSQLDatabaseUpdateQuery(new DatabaseQueryObject(URL, "CREATE TABLE person(id INT, name VARCHAR(20))")));
		assertEquals(2, query.executeSQLDatabaseUpdateQuery(new DatabaseQueryObject(URL, "INSERT INTO person VALUES (1, 'Ann'), (2, NULL)")));
		TestDataObject rows = query.executeSQLDatabaseQuery(new DatabaseQueryObject(URL, "SELECT id, name AS who FROM person ORDER BY id"));
		assertEquals(2, rows.getRowCount());
		assertEquals(2, rows.getColumnCount());
		// Columns are named by their label, so the alias who is found, with the name matched
		// regardless of case.
		assertEquals("Ann", rows.getCellValue("WHO", 0));
		assertEquals("2", rows.getCellValue(0, 1));
		// SQL NULL stays null in the table rather than becoming text.
		assertNull(rows.getCellValue(1, 1));
		assertEquals(1, query.executeSQLDatabaseUpdateQuery(new DatabaseQueryObject(URL, "DELETE FROM person WHERE id = 1")));
		assertEquals(0, query.executeSQLDatabaseQuery(new DatabaseQueryObject(URL, "SELECT * FROM person WHERE id = 1")).getRowCount());
	}

	@Test
	void badConnectionStringOrQueryFails() {
		assertThrows(SQLException.class, () -> new InternalKeyword().checkDatabaseConnectionString("jdbc:nosuchdb://127.0.0.1/x"));
		// IFEXISTS=TRUE stops H2 from creating a database, so connecting to a new in-memory name
		// fails.
		assertThrows(SQLException.class, () -> query.executeSQLDatabaseQuery(new DatabaseQueryObject("jdbc:h2:mem:other;USER=sa;PASSWORD=pw;IFEXISTS=TRUE", "SELECT 1")));
		assertThrows(SQLException.class, () -> query.executeSQLDatabaseQuery(new DatabaseQueryObject(URL, "SELECT * FROM missing")));
	}
}
