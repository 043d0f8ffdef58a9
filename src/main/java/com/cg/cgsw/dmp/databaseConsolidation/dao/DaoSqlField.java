package com.cg.cgsw.dmp.databaseConsolidation.dao;

/**
 * DAOSqlField stores the field and value of a Sql statement, which will be injected to a sqlStatement
 *
 *
 */

public class DaoSqlField
{
    public enum ESqlType
    {
        /**
         * Nothing checks that the object fits the type; binding is left to
         * DaoSqlInjection.generateQuery.
         */
        daoString, daoDate, daoDateCurrent, daoDateNull, daoDateDispatch, daoBoolean, daoInteger, daoTimestamp, daoTimestampCurrent, daoEmpty, daoBlob
    };

    private ESqlType sqlType = null;
    private Object sqlObject = null;

    /**
     * returns the sql type
     *
     * @return sql type
     */
    public ESqlType getSqlType()
    {
        return sqlType;
    }

    /**
     * returns the hole object
     *
     * @return sql object
     */
    public Object getSqlObject()
    {
        return sqlObject;
    }

    /**
     * The default constructor
     *
     * @param type
     *            Sql field type
     * @param object
     *            Content of sql field type
     */
    public DaoSqlField(ESqlType type, Object object)
    {
        this.sqlType = type;
        // The object is kept by reference, so later changes to a mutable value show when the query
        // is bound.
        this.sqlObject = object;
    }
}
