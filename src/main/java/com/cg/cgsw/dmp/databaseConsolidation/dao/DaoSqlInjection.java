/*
 * Binds an ordered list of typed field values to the ? placeholders of a prepared statement and
 * returns that same statement, so preparing, binding and executing can be chained. The type tag of
 * each field picks the JDBC setter and how its value is cast or converted. Several tags ignore the
 * value: they bind a constant, an empty string or a date taken from CDaoSqlInjection at bind time.
 * Positions follow list order, so the list must hold exactly one field per placeholder, in
 * placeholder order.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dao;

import java.io.InputStream;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Binds the values of DaoSqlField lists to the parameters of a prepared statement.
 */
public class DaoSqlInjection
{
    /**
     * Binds each field, in list order, to the parameter of the same position.
     *
     * @param pStmt
     *            statement with one ? per field
     * @param sqlFieldArray
     *            the fields
     * @return the bound statement
     * @throws SQLException
     */
    public static PreparedStatement generateQuery(PreparedStatement pStmt, ArrayList<DaoSqlField> sqlFieldArray)
            throws SQLException
    {
        // JDBC parameter indexes start at 1. The index advances once per field, even for tags that
        // ignore the value, so the nth field always lands on the nth placeholder: three fields
        // bind to positions 1, 2 and 3.
        int index = 1;
        for (DaoSqlField field : sqlFieldArray)
        {
            Object object = field.getSqlObject();
            switch (field.getSqlType())
            {
                case daoString:
                    pStmt.setString(index, (String) object);
                    break;
                case daoBlob:
                    pStmt.setBinaryStream(index, (InputStream) object);
                    break;
                case daoInteger:
                    // The cast and unboxing throw ClassCastException when the value has another
                    // class, and NullPointerException when it is null.
                    pStmt.setInt(index, (Integer) object);
                    break;
                case daoBoolean:
                    // Booleans go in as strings, using the TRUE/FALSE constants of
                    // CDaoSqlInjection rather than a SQL boolean. A null Boolean throws on
                    // unboxing.
                    pStmt.setString(index, ((Boolean) object) ? CDaoSqlInjection.TRUE : CDaoSqlInjection.FALSE);
                    break;
                case daoDate:
                    // The conversion goes through epoch milliseconds, so any java.util.Date works.
                    // Unlike the daoTimestamp case below, the parameter is a SQL DATE.
                    pStmt.setDate(index, new Date(((java.util.Date) object).getTime()));
                    break;
                case daoDateCurrent:
                    // The field's object is not read; the date comes from CDaoSqlInjection at the
                    // moment of binding.
                    pStmt.setDate(index, new Date(CDaoSqlInjection.DATE_CURRENT()));
                    break;
                case daoDateNull:
                    pStmt.setDate(index, new Date(CDaoSqlInjection.DATE_NULL));
                    break;
                case daoDateDispatch:
                    pStmt.setDate(index, new Date(CDaoSqlInjection.DATE_DISPATCH_DAYS()));
                    break;
                case daoTimestamp:
                    pStmt.setTimestamp(index, new Timestamp(((java.util.Date) object).getTime()));
                    break;
                case daoTimestampCurrent:
                    pStmt.setTimestamp(index, new Timestamp(CDaoSqlInjection.DATE_CURRENT()));
                    break;
                case daoEmpty:
                    pStmt.setString(index, "");
                    break;
            }
            index++;
        }
        // The statement has its parameters bound but has not been executed; executing and closing
        // it stay with the caller.
        return pStmt;
    }
}
