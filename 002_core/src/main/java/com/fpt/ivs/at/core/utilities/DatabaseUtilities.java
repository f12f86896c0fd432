package com.fpt.ivs.at.core.utilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DatabaseUtilities {

	/**
	 * connectionString is a JDBC URL that carries its credentials, e.g.
	 * jdbc:postgresql://127.0.0.1:5432/db?user=u&password=p; the driver registers itself.
	 */
	public static Connection connect(String connectionString) throws SQLException {
		return DriverManager.getConnection(connectionString);
	}
}
