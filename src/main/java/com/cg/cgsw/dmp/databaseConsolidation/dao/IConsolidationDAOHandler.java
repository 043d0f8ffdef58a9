/*
 * Contract for working against one addon database: plain SQL run on a reusable statement,
 * parameterised queries bound from DaoSqlField lists, access to the connection and its path, and
 * closing of the statement, the prepared statement and the connection, each on its own or all at
 * once through close().
 */
package com.cg.cgsw.dmp.databaseConsolidation.dao;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Access to one addon database: queries on a shared statement, prepared queries and the
 * connection itself.
 */
public interface IConsolidationDAOHandler
{
    ResultSet executeQury(String query) throws ConsolidationDAOException;

    ResultSet executeQury(String sqlQuery, ArrayList<DaoSqlField> sqlFieldArray) throws ConsolidationDAOException;

    int executeUpdate(String query) throws ConsolidationDAOException;

    boolean execute(String query) throws ConsolidationDAOException;

    Connection getConnection() throws ConsolidationDAOException;

    String getDBPfad();

    void closeStatement() throws ConsolidationDAOException;

    void closePreparedStatement() throws ConsolidationDAOException;

    void closeConnection() throws ConsolidationDAOException;

    void close();
}
