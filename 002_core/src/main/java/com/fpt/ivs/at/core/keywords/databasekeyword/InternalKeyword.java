package com.fpt.ivs.at.core.keywords.databasekeyword;

import com.fpt.ivs.at.core.utilities.DatabaseUtilities;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Internal Database Keyword to handle internal automation logic
 */
public class InternalKeyword {
    /**
     * Check defined database connection string
     */
    public Boolean checkDatabaseConnectionString(String connectionString) throws SQLException {
        // Opens and immediately closes a connection; a failure surfaces as SQLException, so this
        // never returns false.
        try (Connection connection = DatabaseUtilities.connect(connectionString)) {
            return true;
        }
    }
}
