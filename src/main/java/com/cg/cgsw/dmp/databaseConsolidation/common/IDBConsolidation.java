package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Steps of one consolidation run. addTable takes two result sets and may throw SQLException as
 * well as ConsolidationDAOException, so callers must handle both.
 */
public interface IDBConsolidation {

	public String getItemList() throws ConsolidationDAOException;

	/**
	 * Update of Table
	 * 
	 * @return row(s) affected
	 * 
	 * @throws ConsolidationDAOException
	 */
	public int updateTable() throws ConsolidationDAOException;

	/**
	 * Add of a Table
	 * 
	 * @return rows affected <br>
	 * 
	 * @throws ConsolidationDAOException
	 * @throws SQLException
	 */
	public int addTable(ResultSet rs, ResultSet rs2) throws ConsolidationDAOException, SQLException;
	
	
	/**
	 * Funktion zur Datenbankzusammenführung.
	 * 
	 */
	public boolean startDataBaseConsolidation() throws ConsolidationDAOException; 
}
