/*
 * Opens one connection to an embedded Derby database from a DataBaseConnection and runs SQL text
 * through one shared statement. The constructor configures the data source, opens the connection
 * and then creates the statement, because the statement needs the connection. The statement is
 * scroll-insensitive and updatable, so its result sets can be changed in place. Under JDBC,
 * running another query on it closes the result set returned before.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;

public class DatabaseController {

	Connection 						connection 		= null;
	Statement 						statement 		= null;
	EmbeddedConnectionPoolDataSource dbPool;
	DataBaseConnection 				dbConn;

	public DatabaseController(DataBaseConnection dbConn) {
		this.dbConn = dbConn;
		initDBPool();
		setConnection();
		setStatement();
	}

	private void initDBPool() {
		this.dbPool = new EmbeddedConnectionPoolDataSource();
		this.dbPool.setDatabaseName(this.dbConn.getPath());
		this.dbPool.setUser(this.dbConn.getUser());
		this.dbPool.setPassword(this.dbConn.getPasswort());
		this.dbPool.setConnectionAttributes(this.dbConn.getConnString());
	}

	public Connection getConnection() {
		return this.connection;
	}

	private void setConnection() {
		try {
			this.connection = this.dbPool.getConnection();
			// With auto-commit on, each statement commits at once, so a consolidation that stops
			// midway keeps the changes already made.
			this.connection.setAutoCommit(true);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	private Statement getStatement() {
		return this.statement;
	}

	private void setStatement() {
		try {
			// A database that could not be opened leaves connection and statement null.
			if (this.connection != null)
				this.statement = this.connection.createStatement(
						ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}
	
	/**
	 * A failure is logged and rethrown as ConsolidationDAOException carrying the query text. If
	 * opening the database failed, statement is null.
	 */
	public int executeUpdate(String query) throws ConsolidationDAOException
	{
		int ret=0;
		try {
			ret = this.statement.executeUpdate(query);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
		}
		return  ret;
	}
	
	/**
	 * The returned result set belongs to the shared statement and stays valid only until the next
	 * call on this controller.
	 */
	public ResultSet executeQury(String query) throws ConsolidationDAOException
	{
		ResultSet rs = null;
		try {
			rs = this.statement.executeQuery(query);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
		}
		return  rs;
	}
	
	public boolean execute(String query) throws ConsolidationDAOException
	{
		boolean result = false;
		try {
			result = this.statement.execute(query);
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
		}
		return  result;
	}

	/**
	 * Closes the statement before the connection; the controller can't be used afterwards.
	 */
	public void closeDB()
	{
		try {
			dbPool = null;
			statement.close();
			connection.close();
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}
	public void actionPerformed(ActionEvent e) {
		
	}
	
	/**
	 * Only prints the table name of ORGANIZATION and always returns true.
	 */
	public boolean onAddonTable(){
		
		for(EDataBase table:EDataBase.values()){
			switch(table){
			case ORGANIZATION: System.out.print(table.getTable()); 
				break;
			default:
				break;
			}
		}
		return true;
	}
}
