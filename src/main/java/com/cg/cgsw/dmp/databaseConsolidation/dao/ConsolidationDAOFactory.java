package com.cg.cgsw.dmp.databaseConsolidation.dao;

import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;

/**
 * Supports the factory pattern for DAO class creation
 */
public class ConsolidationDAOFactory
{
    /**
     * Creates a new DAO handler for the given database connection.
     *
     * @param pathConn
     *            Configuration class containing all configuration values for
     *            the DAO handler.
     * @return A new DAO handler
     */
    public IConsolidationDAOHandler createConsolidationDAO(DataBaseConnection pathConn)
    {
        // Each call opens a new connection in the handler's constructor, so every returned handler
        // needs closeConnection.
        return new ConsolidationDAOHandler(pathConn);
    }
}
