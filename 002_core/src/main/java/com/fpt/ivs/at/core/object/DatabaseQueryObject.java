package com.fpt.ivs.at.core.object;

/**
 * A query and the JDBC URL, credentials included, of the database it runs on.
 */
public class DatabaseQueryObject {
	private String connectionString;
	private String queryString;

	public DatabaseQueryObject() {
	}

	public DatabaseQueryObject(String connectionString, String queryString) {
		this.connectionString = connectionString;
		this.queryString = queryString;
	}

	public String getConnectionString() {
		return connectionString;
	}

	public String getQueryString() {
		return queryString;
	}
}
