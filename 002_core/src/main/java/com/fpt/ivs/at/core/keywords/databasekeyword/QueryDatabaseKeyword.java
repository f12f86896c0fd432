package com.fpt.ivs.at.core.keywords.databasekeyword;

import com.fpt.ivs.at.core.object.DatabaseQueryObject;
import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.utilities.DatabaseUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Query Database Keyword to handle interacting with database
 */
public class QueryDatabaseKeyword {
    /**
     * Execute a SQL query on database, return result rows if success
     */
    public TestDataObject executeSQLDatabaseQuery(DatabaseQueryObject queryObject) throws SQLException {
        // TestDataObject must copy the rows in its constructor, because the result set, statement
        // and connection all close when this block exits.
        try(
                Connection connection = DatabaseUtilities.connect(queryObject.getConnectionString());
                Statement statement = connection.createStatement();
                ResultSet rs = statement.executeQuery(queryObject.getQueryString())){
            return new TestDataObject(rs);
        }
    }

    /**
     * Execute a update/insert/delete query on database, return number of changed rows if success
     */
    public Integer executeSQLDatabaseUpdateQuery(DatabaseQueryObject queryObject) throws SQLException {
        try(
                Connection connection = DatabaseUtilities.connect(queryObject.getConnectionString());
                Statement statement = connection.createStatement()){
            // executeUpdate returns the affected row count, and 0 for statements that return
            // nothing, such as DDL.
            return statement.executeUpdate(queryObject.getQueryString());
        }
    }
}
