package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stateless helpers over a JDBC ResultSet, its metadata and its connection.
 */
public class ConsolidationFunctions {


	public ConsolidationFunctions() {
	}


    /**
     * Counts the number of rows in the specified result set.  Resets the result set
     * to its initial position.
     *
     * @param rs          is result set on which this function operates.
     * @return            the number of rows in the result set.
     */
    public int rowCount(ResultSet rs) {
        int rowCount = 0;
        try{
            // Save the current position.
            int currRow = rs.getRow();

            // Check whether the result set is empty.
            if (!rs.last()) {
                return 0;
            } else {
                // Fetch the last row number = row count.
                rowCount = rs.getRow();

                // Reset the result set back to its initial position.
                if (currRow == 0) {
                    // Row 0 means no current row; it is restored as before-first, even if the
                    // cursor had stood after the last row.
                    rs.beforeFirst();
                } else {
                    rs.absolute(currRow);
                }
            }

            return rowCount;
        } catch ( SQLException e ){
            // Any SQLException, for example from a forward-only result set that cannot scroll,
            // yields -1 instead of a count.
            return -1;
        }
    }


    /**
     * Counts the number of columns in the specified result set.  Does not change
     * the state or the position of the result set.
     *
     * @param rs          is result set on which this function operates.
     * @return            the number of columns in the result set.
     */
    public  int colCount(ResultSet rs) throws SQLException {
        return rs.getMetaData().getColumnCount();
    }

    /**
     *  Liefert den Namen einer Spalte mit der Nummer <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col die Spaltennummer.
     *  @return String mit dem Namen der Spalte <code>col</code>.
     */
    public  String colName(ResultSet rs, int col) throws SQLException
    {
      // Column numbers are 1-based, as everywhere in JDBC.
      return rs.getMetaData().getColumnName(col);
    }




    /**
     *  Liefert die Nummer einer Spalte mit dem Namen <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col der Name des Spalte.
     *  @return die Nummer der Spalte mit dem Namen <code>col</code>.
     */
    public  int colNum (ResultSet rs, String col) throws SQLException
    {
        int ret = 0;
        for ( int colNr = 1;
                colNr <= rs.getMetaData().getColumnCount();
                colNr ++ ) {
            if ( rs.getMetaData().getColumnName(colNr).equals( col )) {
                return colNr;
            }
        }

        // 0 is never a valid JDBC column number, so it signals that no name matched; matching is
        // case-sensitive.
        return ret;
    }

    /**
     *  Liefert den SQL-Typ einer Spalte mit der Nummer <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col die Spaltennummer.
     *  @return String mit dem Typnamen der Spalte <code>col</code>.
     */
    public  String colTypeName(ResultSet rs, int col) throws SQLException
    {
      return rs.getMetaData().getColumnTypeName(col);
    }



    /**
     *  Liefert den SQL-Typ einer Spalte mit der Nummer <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col die Spaltennummer.
     *  @return der Typ der Spalte <code>col</code>.
     */
    public int colTypeNum(ResultSet rs, int col) throws SQLException {
      return rs.getMetaData().getColumnType(col);
    }


    /**
     *  Liefert den SQL-Typ einer Spalte mit dem Namen <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col der Name des Spalte.
     *  @return der Typ der Spalte mit dem Namen <code>col</code>.
     */
    public int colTypeNum(ResultSet rs, String col) throws SQLException {
      int colNr = 0;
       for ( colNr = 1;
             colNr <= rs.getMetaData().getColumnCount();
             colNr ++ ) {
          if ( rs.getMetaData().getColumnName(colNr).equals( col )) {
              return colTypeNum(rs, colNr)   ;
          }
     }

      // With no match, colNr has run to column count + 1 (for example 4 with three columns), and
      // that index is passed on as it stands.
      return colTypeNum(rs, colNr)   ;
 }

    /**
     *  Liefert den Namen einer Tabelle fuer eine Spalte mit der Nummer <code>col</code>.
     *  @param rs das das uebergebene ResultSet
     *  @param col die Spaltennummer.
     *  @return String mit dem Namen der Tabelle der Spalte <code>col</code>.
     */
    public  String getTablename(ResultSet rs, int col) throws SQLException
    {
      return rs.getMetaData().getTableName(col);
    }


    /**
     * Liefert die Primaerschluessel der Tabelle der ersten Spalte.
     * @param rs
     * @return ResultSet mit den Primaerschluesseln oder null bei einem Fehler
     */
    public ResultSet getUniqueCols ( ResultSet rs ) {
        ResultSet rsUniques = null;
        try {
            // Only the first column decides catalog, schema and table, so for a join the keys of
            // that column's table are returned.
            rsUniques =
                rs.getStatement().getConnection().getMetaData().getPrimaryKeys( rs.getMetaData().getCatalogName(1) , rs.getMetaData().getSchemaName(1), rs.getMetaData().getTableName(1) );
        } catch (SQLException e) {
            // Errors are only logged and null is returned, so callers must check for null.
            Logger.getInstance().error(this, e.getMessage(), e);
        }

        return rsUniques;
    }


    /**
     * Generate Addonid for the Patient if it is necessary
     * @param rs
     * @param addonid
     * @return
     */
	public int generateADDONID(ResultSet rs, int addonid) {
		int result = addonid;
		final String query = "SELECT PAT.ID_PATIENT FROM ADDON_CORE.PATIENT AS PAT WHERE PAT.ADDONID = ?";

		// Runs on the same connection as rs, so it sees that connection's current state.
		try (final PreparedStatement pstmt =
				rs.getStatement().getConnection().prepareStatement(query);) {
			pstmt.setInt(1, addonid);
			final ResultSet resultSet = pstmt.executeQuery();
			if (resultSet.next()) {
				// The ADDONID is already taken, so it is shifted by 5000000, e.g. 42 becomes
				// 5000042; the shifted value is not checked again.
				result = 5000000 + addonid;
			}
		} catch (SQLException e) {
			// Failures are logged at debug level only, and the original addonid is returned
			// unchanged.
			Logger.getInstance().debug(this, e);
		}
		return result;
	}


	/**
	 * Liefert die Attribute einer Zeile als String.
	 *
	 * @return String mit den Inhalten der Spalten.
	 */
	public String rsToString(final ResultSet rs) throws SQLException {
		String rsString = "";
		int j = 0;

		for (j = 1; j <= colCount(rs); j++) {
			// Spaltenname
			rsString = rsString + colName(rs, j) + "=";
			// Spalteninhalt
			switch (colTypeNum(rs, j)) {
				// A NULL-typed column adds only "name=" without any separator.
				case Types.NULL:
                                    break;	
				case Types.CHAR:
				case Types.VARCHAR:
					// trim() runs over the whole accumulated string, which strips trailing padding
					// of fixed-width CHAR values; a SQL NULL appears as "null".
					rsString = (rsString + rs.getString(j)).trim() + "; ";
				break;

				case Types.DATE:
					rsString = (rsString + rs.getDate(j)).trim() + "; ";
				break;
				case Types.TIMESTAMP:
					rsString = (rsString + rs.getTimestamp(j)).trim() + "; ";
				break;

				case Types.BLOB:
					rsString = rsString + "BLOB; ";
				break;

				case Types.INTEGER:
                                    rsString = (rsString + rs.getInt(j)).trim() + "; ";
				break;
                                
				default:
					// No trailing space here; BIGINT and all other unlisted types end up in this
					// branch.
					rsString = rsString + "TYP UNBEKANNT;";
				break;

			}
		}
		return rsString;
	}


	/**
	 * Gibt den Query um aus der Tabelle System    den Parameter field zu bekommen.
	 *
	 * @return String mit dem Query auf die System-Tabelle
	 */
	public  String getSystemTagQuery(final String field) {
		// field goes into the SQL text as is, so it must be a valid column name of
		// ADDON_CORE.SYSTEM.
		return "SELECT SYS." + field + " FROM ADDON_CORE.SYSTEM AS SYS";
	}


	/**
	 * Gibt den Query um aus der Tabelle SOFTWARE    den Parameter field zu bekommen.
	 *
	 * @return String mit dem Query auf die Software-Tabelle
	 */
	public String getSoftwareTagQuery(final String field) {
		// field goes into the SQL text as is, so it must be a valid column name of
		// ADDON_CORE.SOFTWARE.
		return "SELECT SOFT." + field + " FROM ADDON_CORE.SOFTWARE AS SOFT";
	}

	/**
	 * Gibt das aktuelle Datum zurueck im Format "DD.MM.YYYY um HH:mm:ss"
	 *
	 * @return String mit dem Datum "DD.MM.YYYY um HH:mm:ss"
	 */
	public String getActualDate() {
		// A new formatter is created per call because SimpleDateFormat is not thread-safe; it uses
		// the 24-hour clock.
		final SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'um' HH:mm:ss");
		final Date currentTime = new Date();
		return formatter.format(currentTime);
	}

	/**
	 * Erzeugt eine Liste von Strings mit den Werten der uebergebenen Spalte.
	 *
	 * @param rs die Result Set, dessen Daten in String konventiert werden sollen.
	 * @param field der Name des Feldes, das in den String angepackt werden soll.
	 * @return List<String> mit dem Inhalt der Spalte 'field' des ResultSet rs.
	 */
	public List<String> getListFieldsFromRs(final ResultSet rs, final String field) {
		final List<String> lst = new ArrayList<String>();

		try {
			// Reads from the current cursor position to the end and consumes rs; on an error, the
			// values read so far are returned.
			while (rs.next()) {
				lst.add(getFieldFromRs(rs, field));
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}

		return lst;
	}

        /**
         * Liefert den Wert der Spalte <code>fld</code> der aktuellen Zeile als String.
         * 
         * @param rs
         * @param fld
         * @return Wert der Spalte oder ein leerer String bei unbekanntem Typ
         */
        public String getFieldFromRs(final ResultSet rs, final String fld) {
        String ret = "";
        try {

                // Row 0 means no current row, so a fresh result set can be read without next();
                // first() needs a scrollable result set.
                if (rs.getRow() == 0) {
                        rs.first();
                }

                // Only CHAR, VARCHAR, DATE, TIMESTAMP, INTEGER and BIGINT are read; all other
                // types leave the empty string.
                switch (colTypeNum(rs, fld)) {
                        case Types.CHAR:
                        case Types.VARCHAR:
                                // Appending "" turns a SQL NULL into the text "null".
                                ret = rs.getString(fld) + "";
                        break;

                        case Types.DATE:
                                ret = rs.getDate(fld) + "";
                        break;

                        case Types.TIMESTAMP:
                                ret = rs.getTimestamp(fld) + "";
                        break;
			
                        case Types.INTEGER:
                        case Types.BIGINT:
                            // A SQL NULL reads as 0 here.
                            ret = Long.toString(rs.getLong(fld));
                                break;
                        default:
                        break;
                }
        } catch (SQLException e) {
                Logger.getInstance().error(this, e.getMessage(), e);
        }
        return ret;
    	}


    /**
     * Hat eine Liste strings1(ResultSet rs1) ein Element, das gleichzeitig ein Element einer Liste strings2(ResultSet rs2)?
     *
     * @param lst1 List 1 welche verglichen werden soll.
     * @param lst2 List 2 mit der verglichen werden soll.
     *
     * @return true, wenn ein Element der Liste 2 dem Element der Liste 1 entspricht.
     */
    public boolean hasElementInList(final List<String> lst1, final List<String> lst2) {

        boolean ret = false;
        for(String s1 : lst1) {
            for(String s2 : lst2) {
                // Elements of lst1 must not be null; null elements in lst2 simply never match.
                // Empty lists give false.
                if (s1.equals(s2) ) {
                	ret = true;
                	// Leaves only the inner loop; the check below ends the outer one.
                	break;
                }
            }
            if (ret) {
            	return ret ;
            }
        }
        return ret;
    }


}
