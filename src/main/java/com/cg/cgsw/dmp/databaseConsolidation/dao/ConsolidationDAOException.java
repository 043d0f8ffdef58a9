package com.cg.cgsw.dmp.databaseConsolidation.dao;

/**
 * Centralized exception for the DAO Framework.
 *
 * This can be used to wrap any
 * SQLException-like exceptions so that we can
 * handle it in a centralized area and known
 * exception type (opposed to the different types
 * that can be thrown).
 */
public class ConsolidationDAOException extends Exception
{
    /**
     * Default empty constructor
     */
    public ConsolidationDAOException()
    {
        super();
    }

    /**
     * Constructs an instance of <code>ConsolidationDAOException</code> with the
     * specified detail message.
     *
     * @param msg
     *            the detail message.
     */
    public ConsolidationDAOException(String msg)
    {
        super(msg);
    }

    /**
     * Constructs an instance of <code>ConsolidationDAOException</code> with the
     * specified cause.
     *
     * @param msg
     *            the cause.
     */
    public ConsolidationDAOException(Throwable msg)
    {
        // Throwable sets the detail message to the cause's toString() here, so the message is
        // never empty unless the cause is null.
        super(msg);
    }

    /**
     * Constructs an instance with a detail message and a cause.
     *
     * @param msg
     * @param t
     */
    public ConsolidationDAOException(String msg, Throwable t)
    {
        // The cause may be null; getKvName passes null when it finds too many rows.
        super(msg, t);
    }
}
