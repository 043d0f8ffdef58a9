package com.cg.cgsw.dmp.databaseConsolidation.dao;

import com.cg.cgsw.dmp.databaseConsolidation.common.BulkInserter;
import com.cg.cgsw.dmp.databaseConsolidation.common.ConsolidationFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.common.EDataBase;
import com.cg.cgsw.dmp.databaseConsolidation.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Database helper functions for the consolidation.
 */
public class ConsolidationDaoFunctions extends ConsolidationFunctions
{
    /**
     * Must be set through setDaoHandler before any query method is called.
     */
    private IConsolidationDAOHandler daoHandler = null;

    /**
     * Setting the initial daohandler connection
     *
     * @param daoHandler
     */
    public void setDaoHandler(IConsolidationDAOHandler daoHandler)
    {
        this.daoHandler = daoHandler;
    }

    /**
     * Reads all practices that are not flagged as deleted.
     *
     * @return list of practices
     * @throws ConsolidationDAOException
     */
    public ArrayList<DtoPracticeShow> fillArrayListPractice() throws ConsolidationDAOException
    {
        ArrayList<DtoPracticeShow> practiceArray = new ArrayList<DtoPracticeShow>();

        DtoPracticeShow dtoPracticeShow = null;

        ResultSet resultSet = null;

        String[] phoneNr;
        String[] faxNr;

        try
        {
            // Only organizations whose verification row has DELETEFLAG '0' are read. An
            // organization with several contact rows yields one entry per contact.
            resultSet = daoHandler.executeQury("SELECT ORG.TYPE, ORG.NAME, ORG.NAME2, ORG.KBVCHECKNR, ORG.ID_KVAREA, ORG.ID_ORGANIZATION, CON.STREET, CON.STREETNR, CON.ZIPCODE, CON.RESIDENCE, CON.PHONE, CON.FAX, CON.ID_COUNTRY, ORG.BSNR, CON.EMAIL FROM ADDON_CORE.ORGANIZATION AS ORG INNER JOIN ADDON_CORE.VERIFICATION AS VER ON ORG.ID_VERIFICATION = VER.ID_VERIFICATION AND VER.DELETEFLAG = '0' INNER JOIN ADDON_CORE.CONTACT AS CON ON CON.ID_ORGANIZATION = ORG.ID_ORGANIZATION");

            if (resultSet != null)
            {
                while (resultSet.next())
                {
                    dtoPracticeShow = new DtoPracticeShow();

                    dtoPracticeShow.setPracticeType(readString(resultSet, "TYPE"));
                    dtoPracticeShow.setPracticeName(readString(resultSet, "NAME"));
                    dtoPracticeShow.setPracticeName2(readString(resultSet, "NAME2"));
                    dtoPracticeShow.setKvnr(readString(resultSet, "KBVCHECKNR"));
                    // This runs on the handler's prepared statement, not the shared one, so the
                    // outer ResultSet stays open while the loop continues.
                    dtoPracticeShow.setKvarea(getKvName(readString(resultSet,
                            "ID_KVAREA")));
                    dtoPracticeShow.setEmail(readString(resultSet, "EMAIL"));
                    dtoPracticeShow.setStreet(readString(resultSet, "STREET"));
                    dtoPracticeShow.setStreetnr(readString(resultSet, "STREETNR"));
                    dtoPracticeShow.setCountry(readString(resultSet, "ID_COUNTRY"));

                    // "030/12345" gives prefix "030" and number "12345". Any other shape, such as
                    // no slash, two slashes, "030/" or NULL, leaves both fields unset.
                    phoneNr = Objects.toString(readString(resultSet, "PHONE"), "").split("/");
                    if (phoneNr.length == 2)
                    {
                        dtoPracticeShow.setPhone(phoneNr[1]);
                        dtoPracticeShow.setPhonePrefix(phoneNr[0]);
                    }

                    faxNr = Objects.toString(readString(resultSet, "FAX"), "").split("/");
                    if (faxNr.length == 2)
                    {
                        dtoPracticeShow.setFax(faxNr[1]);
                        dtoPracticeShow.setFaxPrefix(faxNr[0]);
                    }

                    dtoPracticeShow.setZipcode(readString(resultSet, "ZIPCODE"));
                    dtoPracticeShow.setResidence(readString(resultSet, "RESIDENCE"));
                    dtoPracticeShow.setNumber(readString(resultSet, "BSNR"));

                    // The old number starts out equal to BSNR, so the loaded value is still there
                    // after the number is edited.
                    dtoPracticeShow.setOldNumber(dtoPracticeShow.getNumber());

                    practiceArray.add(dtoPracticeShow);
                }
            }
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler beim Praxisdaen: ", e);
        }
        finally
        {
            // Closes the ResultSet on both the normal and the error path; the handler's statement
            // stays open.
            disposeResultSet(resultSet);
        }
        return practiceArray;
    }

    /**
     * Returns the name of KV province of a practice
     *
     * @param number
     *            KV area ID; its first two characters are used
     * @return Name of KV province
     * @throws ConsolidationDAOException
     */
    public String getKvName(String number) throws ConsolidationDAOException
    {
        String kvArea = null;

        ResultSet resultSet = null;

        ArrayList<DaoSqlField> sqlFieldArray = null;

        try
        {
            // Only the first two characters are used: "0123" gives "01". A shorter or NULL ID throws
            // an exception, which is reported as ConsolidationDAOException.
            String kv = number.substring(0, 2);

            sqlFieldArray = new ArrayList<DaoSqlField>();
            sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, kv));

            resultSet = daoHandler
                    .executeQury("SELECT KVB.NAME FROM ADDON_CORE.KVAREA AS KVA INNER JOIN ADDON_CORE.KVAREA AS KVB ON KVA.HEADAREA = KVB.ID_KVAREA AND KVA.ID_KVAREA = ?", sqlFieldArray);

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    kvArea = readString(resultSet, "NAME");
                    // A second parent row is an error; the first one is not taken as the answer.
                    if (resultSet.next())
                    {
                        throw new ConsolidationDAOException("Zuviele KvName für :"
                                + number, null);
                    }
                }
            }
        }
        catch (IndexOutOfBoundsException | NullPointerException boundsExeption)
        {
            throw new ConsolidationDAOException("Fehler beim KvName für :" + number,
                    boundsExeption);
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler beim KvName für :" + number, e);
        }
        finally
        {
            disposeResultSet(resultSet);
        }
        return kvArea;
    }

    /**
     * Closes the resultset
     *
     * @param resultSet
     */
    protected void disposeResultSet(ResultSet resultSet)
    {
        try
        {
            if (resultSet != null && !resultSet.isClosed())
            {
                resultSet.close();
            }
        }
        catch (SQLException e)
        {

        }
    }

    /**
     * Closes the statement
     *
     * @param statement
     */
    protected void disposeStatement(Statement statement)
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

        }
    }

    /**
     * Returns the read data as a String
     *
     * @param resultSet
     * @param field
     * @return Readed data
     * @throws SQLException
     */
    protected String readString(ResultSet resultSet, String field) throws SQLException
    {
        String resultSetString = resultSet.getString(field);
        if (resultSetString != null)
        {
            // Trims surrounding spaces, such as CHAR column padding; null stays null.
            resultSetString = resultSetString.trim();
        }
        return resultSetString;
    }

    /**
     * Checks for SystemTag install type.
     *
     * @return true tag is present, false otherwise.
     * @throws ConsolidationDAOException
     */
    public boolean isStandalone() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        boolean isStandalone = false;

        try
        {
            // Any matching row means standalone. SQL errors are swallowed and give false.
            resultSet = daoHandler.executeQury(this.getSystemTagQuery("INSTALLTYPE")
                    + " WHERE INSTALLTYPE='standalone'");

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    isStandalone = true;
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return isStandalone;
    }

    /**
     * Checks for SystemTag install type.
     *
     * @return true tag is present, false otherwise.
     * @throws ConsolidationDAOException
     */
    public boolean isServices() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        boolean isServices = false;

        try
        {
            // Any matching row means services. SQL errors are swallowed and give false.
            resultSet = daoHandler.executeQury(this.getSystemTagQuery("INSTALLTYPE")
                    + " WHERE INSTALLTYPE='services'");

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    isServices = true;
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return isServices;
    }

    /**
     * Reads the partner install type from the system tag.
     *
     * @return partner install type, empty if not found
     * @throws ConsolidationDAOException
     */
    public String getAIS() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        String strAIS = "";

        try
        {
            resultSet = daoHandler.executeQury(this.getSystemTagQuery("INSTALLTYPE_PARTNER"));

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    // Not trimmed, and null for SQL NULL. The result is empty only when there is
                    // no row or the query fails.
                    strAIS = resultSet
                            .getString("INSTALLTYPE_PARTNER");
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return strAIS;
    }

    /**
     * Reads the version of the dmp software entry.
     *
     * @return version, empty if not found
     * @throws ConsolidationDAOException
     */
    public String getDMPVersion() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        String strVersion = "";

        try
        {
            resultSet = daoHandler.executeQury(this.getSoftwareTagQuery("VERSION")
                    + " WHERE ID_SOFTWARE='dmp'");

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    strVersion = resultSet.getString("VERSION");
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return strVersion;
    }

    /**
     * Gets the actual version from database
     *
     * @return database version, 0 if not found
     * @throws ConsolidationDAOException
     */
    public int getDBVersion() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        int iVersion = 0;

        try
        {
            resultSet = daoHandler.executeQury(this.getSystemTagQuery("DATABASEVERSION"));

            if (resultSet != null)
            {
                if (resultSet.next())
                {
                    // getInt gives 0 for SQL NULL, so 0 covers no row, NULL and a failed query
                    // alike.
                    iVersion = resultSet.getInt("DATABASEVERSION");
                }
            }
        }
        catch (SQLException e)
        {

        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return iVersion;
    }

    /**
     * Maps each manually created data acceptance ID to the ID of the
     * automatic entry with the same address name.
     *
     * @return map of manual ID to automatic ID
     * @throws ConsolidationDAOException
     */
    public Map<String, String> fillHasMapDataacceptance() throws ConsolidationDAOException
    {
        ResultSet resultSet = null;

        Map<String, String> m = new HashMap<String, String>();

        try
        {
            // Key is the manual entry (MANUALLY '1') and value the automatic one with the same
            // ADDRNAME. If several automatic entries share a name, the last row read wins.
            resultSet = daoHandler
                    .executeQury("select data1.ID_DATAACCEPTANCE as ID_DATAACCEPTANCE_1, data2.ID_DATAACCEPTANCE as ID_DATAACCEPTANCE_2 "
                            + " from " + EDataBase.DATAACCEPTANCE.getTable()
                            + " as data1 inner join " + EDataBase.DATAACCEPTANCE
                                    .getTable() + " as data2 on data1.ADDRNAME=data2.ADDRNAME"
                            + " where data1.MANUALLY='0' and data2.MANUALLY='1'");

            if (resultSet != null)
            {
                while (resultSet.next())
                {
                    m.put(readString(resultSet, "ID_DATAACCEPTANCE_2"),
                            readString(resultSet, "ID_DATAACCEPTANCE_1"));
                }
            }
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler beim Datenannahmestellendaten: ", e);
        }
        finally
        {
            disposeResultSet(resultSet);
        }

        return m;
    }

    /**
     * Runs a query on a new statement of the handler's connection.
     *
     * @param query
     * @return result of the query
     * @throws ConsolidationDAOException
     */
    public ResultSet executeQuery(String query) throws ConsolidationDAOException
    {
        ResultSet rs = null;
        Statement stmnt = null;
        try
        {
            // Creates a new statement on each call and leaves it open for the returned ResultSet,
            // so results from earlier calls stay readable. Closing that ResultSet closes the
            // statement as well.
            stmnt = daoHandler.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            if (stmnt != null)
            {
                rs = stmnt.executeQuery(query);
                stmnt.closeOnCompletion();
            }
            return rs;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + query, e);
        }
    }

    /**
     * Method name updateQuery
     *
     * This method updates a SQL query to the database.
     *
     * @param sqlQuery
     * @param sqlFieldArray
     * @return
     * @throws ConsolidationDAOException
     */
    public int updateQuery(String sqlQuery,
            ArrayList<DaoSqlField> sqlFieldArray) throws ConsolidationDAOException
    {
        int rowCount = 0;
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try
        {
            connection = daoHandler.getConnection();
            // With no connection, 0 is returned.
            if (connection != null)
            {
                BulkInserter.getInstance().insertString(sqlQuery);
                preparedStatement = connection.prepareStatement(sqlQuery);
                preparedStatement = DaoSqlInjection
                        .generateQuery(preparedStatement, sqlFieldArray);
                rowCount = preparedStatement.executeUpdate();
            }
            return rowCount;
        }
        catch (Exception exception)
        {
            // Any exception, not only SQLException, is wrapped into ConsolidationDAOException.
            throw new ConsolidationDAOException("Fehler bei der Ausführung :" + sqlQuery, exception);
        }
        finally
        {
            disposeStatement(preparedStatement);
        }
    }

    public int executeUpdate(String query) throws ConsolidationDAOException
    {
        Statement stmnt = null;
        int ret = 0;
        try
        {
            stmnt = daoHandler.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            if (stmnt != null)
            {
                ret = stmnt.executeUpdate(query);
            }
            return ret;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler beim Ausführung :" + query, e);
        }
        finally
        {
            disposeStatement(stmnt);
        }
    }

    public boolean execute(String query) throws ConsolidationDAOException
    {
        Statement stmnt = null;
        boolean ret = false;
        try
        {
            stmnt = daoHandler.getConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
                    ResultSet.CONCUR_UPDATABLE);
            if (stmnt != null)
            {
                ret = stmnt.execute(query);
            }
            return ret;
        }
        catch (SQLException e)
        {
            throw new ConsolidationDAOException("Fehler beim Ausführung :" + query, e);
        }
        finally
        {
            disposeStatement(stmnt);
        }
    }

    public String getDBPfad()
    {
        return daoHandler.getDBPfad();
    }

    /**
     * Reads the first column of the first matching row as text.
     *
     * @param fld
     * @param table
     * @param where
     * @return the value, empty if no row or an unsupported column type
     */
    public String getFieldData(String fld, String table, String where)
            throws ConsolidationDAOException
    {
        // Parts are joined as given: fld "NAME", table "T" and where "ID=1" give "select NAME from
        // T where ID=1". An empty where makes invalid SQL.
        String query = "select " + fld + " from " + table + " where " + where;
        String ret = "";
        ResultSet rs = null;
        try
        {
            rs = executeQuery(query);
            if (rs.next())
            {
                // Only CHAR, VARCHAR, INTEGER, BIGINT, TIMESTAMP and DATE are converted; other
                // types give "". A NULL CHAR, VARCHAR, TIMESTAMP or DATE gives "null" and a NULL
                // INTEGER or BIGINT gives "0".
                switch (colTypeNum(rs, 1))
                {
                    case Types.CHAR:
                    case Types.VARCHAR:
                        ret = rs.getString(1) + "";
                        break;
                    case Types.INTEGER:
                    case Types.BIGINT:
                        ret = rs.getLong(1) + "";
                        break;
                    case Types.TIMESTAMP:
                        ret = rs.getTimestamp(1) + "";
                        break;
                    case Types.DATE:
                        ret = rs.getDate(1) + "";
                        break;
                }
            }
        }
        catch (SQLException e)
        {
            // Errors are logged and "" is returned.
            Logger.getInstance().error(this, e.getMessage(), e);
        }
        finally
        {
            disposeResultSet(rs);
        }
        return ret;
    }
}
