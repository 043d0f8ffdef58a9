/*
 * Opens a connection to an embedded Derby database described by a DataBaseConnection and runs SQL
 * through one shared Statement and one shared PreparedStatement. The constructor builds the data
 * source, opens an auto-commit connection and creates the statement only if opening succeeded.
 * Each plain execute method first calls isStatementClosed, which reopens a closed connection and
 * tells the caller whether to recreate the statement. close shuts down the connection and then
 * this Derby database by name. Connection failures are shown in a Swing dialog, not thrown.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dao;

import com.cg.cgsw.dmp.databaseConsolidation.common.BulkInserter;
import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.swing.JOptionPane;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;

/**
 * Implementation of the IConsolidationDAOHandler interface.
 */
public class ConsolidationDAOHandler implements IConsolidationDAOHandler
{

    /**
     * After close this is null, so isStatementClosed no longer reopens it, because it only reopens
     * a non-null closed connection.
     */
    private Connection connection = null;
    /**
     * Shared by executeUpdate, executeQury and execute. Under JDBC, running a new query on it
     * closes the ResultSet of the previous one.
     */
    private Statement statement = null;
    // Data source specially for connections to Embedded Derby databases
    // The class does not implement java.sql.Driver
    EmbeddedConnectionPoolDataSource dbPool = null;
    DataBaseConnection dbConn = null;
    /**
     * Holds only the latest prepared statement, so a ResultSet from the parameterised executeQury
     * stays readable until the next such call or closePreparedStatement.
     */
    private PreparedStatement pStmt = null;

    /**
     *
     * @param dbConn
     *            connection settings of the database
     */
    public ConsolidationDAOHandler(DataBaseConnection dbConn)
    {
        super();
        this.dbConn = dbConn;
        // initDBPool must run first because setConnection reads dbPool. A null dbPool afterwards
        // marks a failed open and skips statement creation.
        initDBPool();
        setConnection();
        if (dbPool != null)
        {
            setStatement();
        }
    }

    private void initDBPool()
    {
        dbPool = new EmbeddedConnectionPoolDataSource();
        // The path becomes the Derby database name; close reuses it to build the shutdown URL.
        dbPool.setDatabaseName(dbConn.getPath());
        dbPool.setUser(dbConn.getUser());
        dbPool.setPassword(dbConn.getPasswort());
        dbPool.setConnectionAttributes(dbConn.getConnString());
    }

    /**
     * Opens the connection; on failure a message is shown and the pool is dropped.
     */
    public void setConnection()
    {
        try
        {
            connection = dbPool.getConnection();
            // Auto-commit makes each statement commit on its own, so no method here calls commit.
            connection.setAutoCommit(true);
        }
        catch (SQLException e)
        {
            // Error code 40000 gets the message that another application holds the database; all
            // other codes show the error's message.
            switch (e.getErrorCode())
            {
                case 40000:
                    JOptionPane.showMessageDialog(null,
                            "Die Datenbank: "
                                    + dbConn.getPath()
                                    + "\nwurde von einer anderen Anwendung geöffnet!\nBitte schließen Sie die Anwendung und versuchen es erneut.",
                            "Hinweis", JOptionPane.ERROR_MESSAGE);
                    break;
                default:
                    JOptionPane.showMessageDialog(null, "Fehler beim öffnern der Datenbank:"
                            + e.getMessage(), "Hinweis", JOptionPane.ERROR_MESSAGE);
                    break;
            }
            // connection may still be null here; close checks for that before closing.
            closeConnection();
            // Setting this to null tells the constructor not to create a statement.
            dbPool = null;
        }
    }

    private Statement getStatement()
    {
        return statement;
    }

    private void setStatement()
    {
        try
        {
            if ((connection != null) && ((!connection.isClosed())))
            {
                // A scroll-insensitive, updatable statement lets callers move freely through and
                // update returned rows.
                statement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_UPDATABLE);
            }
        }
        catch (SQLException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
    }

    public int executeUpdate(String query) throws ConsolidationDAOException
    {
        int ret = 0;
        try
        {
            if (isStatementClosed())
                setStatement();
            // With no statement, as after a failed open, the method returns 0 instead of throwing.
            if (statement != null)
            {
                ret = statement.executeUpdate(query);
            }
            return ret;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
        }
    }

    public ResultSet executeQury(String query) throws ConsolidationDAOException
    {
        ResultSet rs = null;
        try
        {
            if (isStatementClosed())
                setStatement();
            // With no statement the caller gets null, so callers must check the result.
            if (statement != null)
            {
                rs = statement.executeQuery(query);
            }
            return rs;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
        }
    }

    public boolean execute(String query) throws ConsolidationDAOException
    {
        try
        {
            if (isStatementClosed())
                setStatement();
            // Without a statement there is nothing to run the query on, which is reported.
            if (statement == null)
                throw new ConsolidationDAOException("Keine Verbindung zur Datenbank :" + query);
            return statement.execute(query);
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
        }
    }

    /**
     * Reopens a closed connection and reports whether the statement must be recreated.
     *
     * @return true if there is no open statement
     */
    public boolean isStatementClosed()
    {
        try
        {
            // Only a connection that exists but is closed is reopened; a null connection is left
            // alone.
            if ((connection != null)
                    && (connection.isClosed()))
            {
                setConnection();
            }
            // A missing statement counts as closed, so callers try to create it.
            if (statement == null)
                return true;
            else
                return statement.isClosed();
        }
        catch (SQLException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
        // Reached only after an SQLException; false makes callers keep the current statement.
        return false;
    }

    @Override
    public ResultSet executeQury(String sqlQuery, ArrayList<DaoSqlField> sqlFieldArray)
            throws ConsolidationDAOException
    {
        ResultSet rs = null;
        try
        {
            if (connection != null)
            {
                BulkInserter.getInstance().insertString(sqlQuery);
                // pStmt holds only the latest prepared statement, so the one before is closed
                // first. With no connection the method returns null.
                closePreparedStatement();
                // Prepared on each call from the given SQL text, so different queries can be
                // prepared one after another.
                pStmt = connection.prepareStatement(sqlQuery);
                pStmt = DaoSqlInjection.generateQuery(pStmt, sqlFieldArray);
                rs = pStmt.executeQuery();
            }
            return rs;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + sqlQuery, e);
        }
    }

    @Override
    public void closeConnection()
    {
        close();
    }

    @Override
    public void closePreparedStatement()
    {
        try
        {
            if (pStmt != null && !pStmt.isClosed())
            {
                pStmt.close();
            }
        }
        catch (SQLException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
    }

    /**
     * May return null after close or a failed open; callers in ConsolidationDaoFunctions use it
     * without a check.
     */
    public Connection getConnection() throws ConsolidationDAOException
    {
        return this.connection;
    }

    @Override
    public void closeStatement()
    {
        try
        {
            if (statement != null && !statement.isClosed())
            {
                statement.close();
            }
        }
        catch (SQLException e)
        {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
    }

    @Override
    public void close()
    {
        // drop database connection
        String SHUTDOWN_CODE = "08006";
        try
        {
            // The shutdown runs only when an open connection was closed here, so calling close
            // twice does nothing the second time.
            if (this.connection != null && !this.connection.isClosed())
            {
                this.connection.close();
                // Cleared before the shutdown call, so the connection counts as closed even when
                // the shutdown throws, which is its normal result.
                this.connection = null;
                // shut down this database only; the other side's database stays open
                DriverManager.getConnection("jdbc:derby:" + dbPool.getDatabaseName() + ";shutdown=true");
            }
        }
        catch (SQLException se)
        {
            // 08006 is the expected result of the database shutdown and is not logged.
            if (SHUTDOWN_CODE.equals(se.getSQLState()))
            {
            }
            else
            {
                // Other errors are printed and logged but not thrown, so close never fails for its
                // caller.
                System.out.println("Exception closing Connection: " + se);
                Logger.getInstance().error(this, se.getMessage(), se);
            }
        }
    }

    @Override
    public String getDBPfad()
    {
        // Returns the configured path, which is also the name used for the Derby database.
        return dbConn.getPath();
    }
}
