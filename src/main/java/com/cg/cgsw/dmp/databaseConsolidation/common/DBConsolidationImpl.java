/*
 * Copies rows from a source result set into an updatable destination result set, one table per
 * call, and skips rows whose unique-key values already exist in the destination. When the
 * destination already holds data, it shifts numbering and remaps references. State is shared
 * across calls: dataAcceptances must be loaded by fillHasMapDataacceptance before addTable meets
 * tables that carry ID_DATAACCEPTANCE, and dataLANR fills up during LANR imports for
 * upTableWith2LANR to apply afterwards. Progress and messages go to the AddPractice add-on. SQL
 * runs through ConsolidationDaoFunctions, which setDaoHandler wires to the DAO handler.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.dal.AddPractice;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDaoFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.dao.IConsolidationDAOHandler;
import com.cg.cgsw.dmp.databaseConsolidation.protocols.ConsolidationProtocol;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

public class DBConsolidationImpl {

	private  	ConsolidationDaoFunctions daoFunctions = new ConsolidationDaoFunctions();
	private IConsolidationDAOHandler daoHandler = null;
	private 	AddPractice 	consolidationAddon = null;
	/**
	 * Keyed by the source ID_DATAACCEPTANCE; the value is written into the destination row in its
	 * place. It stays null until fillHasMapDataacceptance runs.
	 */
	Map<String, String> dataAcceptances = null;
	/**
	 * Keyed by the source ID_LANR. Each array holds the destination ID_LANR, ID_MEDICALPERSON,
	 * ID_MEDICALSPECIALIST and ID_VERIFICATION, then the source ID_MEDICALPERSON,
	 * ID_MEDICALSPECIALIST and ID_VERIFICATION; upTableWith2LANR reads indexes 0, 1, 4 and 6.
	 */
	Map<String, String[]> dataLANR = new HashMap<String, String[]>();
	
	  /**
	   * prepareEmptyDestinationDB calls this handler directly for some deletes, so it must be set
	   * before that method runs.
	   */
	  public void setDaoHandler(IConsolidationDAOHandler daoHandler) {
		    this.daoHandler = daoHandler;
		    this.daoFunctions.setDaoHandler(daoHandler);
		  }
	  
	private IConsolidationDAOHandler daoHandler2 = null;
	public DBConsolidationImpl(	AddPractice 	caddon){
		consolidationAddon=caddon;
	}
	
	/**
	 * Inserts each rs2 row that has no match in rs1 and returns how many were inserted. rs1 must
	 * be updatable, since rows are built on its insert row. Both result sets are closed before the
	 * method returns, including on the abort path.
	 */
	public int addTable(ResultSet rs1,ResultSet rs2) throws ConsolidationDAOException, SQLException {
		int colCountRs1 = daoFunctions.colCount(rs1);
		int rowCounter = 0;
		String rs2Val =null,colName="";
		
		// The row counter restarts for each table, and each source row then reports one progress
		// step.
		consolidationAddon.setRowCounter(0);
		while (rs2.next())
		{
			int j=0;
			consolidationAddon.setMyProgress(1);
			// isUniqueIntoRs1 returns true when a matching destination row exists, so only
			// unmatched rows are inserted.
			if(!isUniqueIntoRs1(rs1, rs2))
			{
				try
				{
					rs1.moveToInsertRow();
					// Columns are read from rs2 by index up to rs1's column count and written by
					// name, so both result sets must list the same columns in the same order.
					// Columns of types not handled below stay unset.
					for( j=1;j<=colCountRs1;j++)
					{
						colName = daoFunctions.colName(rs2, j);
						switch (daoFunctions.colTypeNum(rs2, j))
						{
						 	case Types.TIMESTAMP:
						 		rs1.updateTimestamp(colName,rs2.getTimestamp(j));
								// rs2Val keeps only column 1's value; it identifies the failing
								// row in the error message.
								if(j==1)
									rs2Val=rs2.getTimestamp(j)+"";
							break;
							case Types.CHAR:
								// A null CHAR value is not written, which leaves that column unset
								// in the insert row.
								if (rs2.getString(j) != null)
									rs1.updateString(colName,rs2.getString(j));
								if(j==1)
								rs2Val=rs2.getString(j)+"";
								break;
							case Types.INTEGER:
								// This compares the destination column's type name, not its name.
								// When it equals ADDONID, the value comes from generateADDONID.
								if(daoFunctions.colTypeName(rs1, j).equals("ADDONID"))
									rs1.updateInt(colName,daoFunctions.generateADDONID(rs1, rs2.getInt(j)));
								else
									rs1.updateInt(colName,rs2.getInt(j));
								if(j==1)
								rs2Val=rs2.getInt(j)+"";
								break;
							case Types.DATE:
								rs1.updateDate(colName,rs2.getDate(j));
								if(j==1)
									rs2Val=rs2.getDate(j)+"";
								break;
							case Types.BLOB:
								rs1.updateBlob(colName, rs2.getBlob(j));
								if(j==1)
									rs2Val="BLOB";
								break;
							default:
								break;
							}
						}
					
					// Adjust numbering and references when merging into a non-empty destination
					if(!consolidationAddon.isDestEmpty()){
						// The table is taken from rs2's first column. Its name must match an
						// EDataBase constant, or valueOf throws IllegalArgumentException. For
						// PATIENT, a source ADDONID of 5 with a last patient number of 120 becomes
						// 125; DOCUMENTID is shifted the same way.
						switch(EDataBase.valueOf(daoFunctions.getTablename(rs2, 1)))
						{
							case PATIENT:
								rs1.updateInt("ADDONID", rs2.getInt("ADDONID")+consolidationAddon.getLastPatNum());
								break;
							case DOCUMENTATION_SHORT:
								rs1.updateInt("DOCUMENTID", rs2.getInt("DOCUMENTID")+consolidationAddon.getLastDokuNum());
								// Only an ID_DATAACCEPTANCE that has a mapping is replaced; any
								// other id is copied unchanged. This needs dataAcceptances to be
								// non-null.
								if(!dataAcceptances.isEmpty() && dataAcceptances.get(rs2.getString("ID_DATAACCEPTANCE"))!=null)
								rs1.updateString("ID_DATAACCEPTANCE", dataAcceptances.get(rs2.getString("ID_DATAACCEPTANCE")));
								break;
							case DOCUMENTATIONDISPATCH:
							case ORGANIZATION_2_DATAACCEPTANCE:
								if(!dataAcceptances.isEmpty() && dataAcceptances.get(rs2.getString("ID_DATAACCEPTANCE"))!=null)
									rs1.updateString("ID_DATAACCEPTANCE", dataAcceptances.get(rs2.getString("ID_DATAACCEPTANCE")));
								break;
							case DATAACCEPTANCE:
								rs1.updateString("MANUALLY", "1");
								break;
							case USERLIST:
								// rs2Val is reused to hold the possibly renamed login. The notice
								// is written only when the name actually changed.
								rs2Val=generateUserName(rs2.getString("LOGINNAME"));
								rs1.updateString("LOGINNAME", rs2Val);
								if(  !rs2Val.trim().equals(rs2.getString("LOGINNAME").trim()) )
								consolidationAddon.getCArea().append("Die doppelte Benutzername "+rs2.getString("LOGINNAME").trim()+" wurde in "+rs2Val.trim()+" geendert.\n");
								break;
							case LANR:
								// The row is still inserted; if the destination already has the
								// same LANR number, both id sets are recorded for
								// upTableWith2LANR.
								fillHasMapLANR(rs1, rs2);
								break;
							default:
							break;					
						}
					}
					// A row is counted only after insertRow succeeds.
					rs1.insertRow();
					rowCounter++;
				}catch (SQLException e) {
					// The first SQLException aborts the whole table. The error names the table,
					// column 1's name and type, and rs2Val. The consolidation is ended and the
					// rows inserted so far are returned, without the summary line.
					consolidationAddon.getCArea().append("\nFehler beim importieren aus der Tabelle: "+ EDataBase.valueOf(daoFunctions.getTablename(rs2, 1))+".\n" +
							"Meldung: "+e.getMessage()+"\n"+ daoFunctions.getTablename(rs2, 1)+" / "+
							daoFunctions.colName(rs2, 1)+" / "+daoFunctions.colTypeName(rs2, 1)+" / "+rs2Val+"\n");
					rs1.close();
					rs2.close();
					consolidationAddon.doneConsolidation();
					return rowCounter;
				}
			}
		}
		if(rs1 != null)
			try {
				rs1.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		if(rs2 != null)
			try {
				rs2.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		consolidationAddon.getCArea().append("Es wurde "+rowCounter+" Zeilen importiert.\n");
		
		return rowCounter;
	}
	/**
	 * Appends a counter until the name is free. If "anna" is taken it tries "anna_1"; if that is
	 * taken too it tries "anna_1_2", because each suffix is added to the previous candidate. On
	 * error the last candidate is returned.
	 */
	private String generateUserName(String user) {
		ResultSet rs = null;
		String retVal = "";
		int cntUser=1;
		retVal=user;
		try {
			rs = daoFunctions.executeQuery("select * from addon_core.userlist where LOGINNAME='"+user.trim().replace("'", "''")+"'");
			// Append a counter until the login name is no longer taken
			while (rs.next()) {
				retVal=retVal.trim()+"_"+cntUser;

				rs.close();
				rs = daoFunctions.executeQuery("select * from addon_core.userlist where LOGINNAME='"+retVal.trim().replace("'", "''")+"'");
				cntUser++;
			}
			rs.close();
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		return retVal.trim();
	}

	/**
	 * Sets MEDICALPERSONID to each row's 1-based position, so ids become 1..n in result-set order.
	 * rs must be updatable, and it is closed afterwards.
	 */
	public	void 	onUPMedicalPerson(ResultSet rs){
		try {
			while(rs.next()){
				rs.updateInt("MEDICALPERSONID", rs.getRow());			
				rs.updateRow();
			}
		} catch (Exception e) {
			Logger.getInstance().error(this, e);
		}
		finally
		{
			if(rs != null)
				try {
					rs.close();
				} catch (SQLException e) {
				}
		}
	}
	
	/**
	 * Returns true when the destination already has a row whose unique columns equal those of
	 * rs2's current row; SQL errors are logged and yield false, so the row counts as new. The
	 * WHERE clause is built from the destination's unique columns: INTEGER values go in unquoted,
	 * others quoted with single quotes doubled, and a null string becomes the literal 'null'.
	 */
	private  boolean isUniqueIntoRs1(ResultSet rsData1,ResultSet rsData2)
	{
		String sqlWhere=null;
		boolean isUnique = false;
		Statement stm = null;
		ResultSet rs = null;
		ResultSet rsUniques = null;
		try {
			// A separate statement on rs1's connection keeps rs1's own cursor open while the
			// lookup runs.
			stm = rsData1.getStatement().getConnection().createStatement();
			rsUniques = daoFunctions.getUniqueCols(rsData1);
			while(rsUniques.next())
			{	
				if(daoFunctions.colTypeNum(rsData1, rsData1.findColumn(rsUniques.getString("COLUMN_NAME")))==Types.INTEGER)
				{
					if(sqlWhere == null)
						sqlWhere = rsUniques.getString("COLUMN_NAME")+"="+rsData2.getInt(rsUniques.getString("COLUMN_NAME"))+"";
					else
						sqlWhere += " AND "+rsUniques.getString("COLUMN_NAME")+"="+rsData2.getInt(rsUniques.getString("COLUMN_NAME"))+"";
				}
				else
				{
					if(sqlWhere == null)
						sqlWhere = rsUniques.getString("COLUMN_NAME")+"='"+String.valueOf(rsData2.getString(rsUniques.getString("COLUMN_NAME"))).replace("'", "''")+"'";
					else
						sqlWhere += " AND "+rsUniques.getString("COLUMN_NAME")+"='"+String.valueOf(rsData2.getString(rsUniques.getString("COLUMN_NAME"))).replace("'", "''")+"'";
				}
			}
			sqlWhere="SELECT * FROM "+ rsData1.getMetaData().getSchemaName(1)+"."+daoFunctions.getTablename(rsData1, 1)+" WHERE "+sqlWhere;
			rs = stm.executeQuery(sqlWhere);
			isUnique = rs.next();
			if(isUnique)
			{
				// Duplicates in the listed lookup tables are skipped silently; any other table's
				// duplicate is logged to the protocol as DOPPELT together with the row contents.
				switch(EDataBase.valueOf(daoFunctions.getTablename(rsData2, 1)))
				{
					case DATAACCEPTANCE:
					case COSTUNIT:
					case VERIFICATION:
					case COUNTRY:
					case PROFILECOLOR:
					case IK:
					case PROFILE:
					case USERSESSION:
					case CONTACT:
					break;
					default :
					consolidationAddon.getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.DOPPELT,"Doppelte Daten in der Tabelle \""+ EDataBase.valueOf(daoFunctions.getTablename(rsData2, 1))+"\".\n"+daoFunctions.rsToString(rsData2)+".\n",consolidationAddon);
					break;
				}
				
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		finally
		{
			try {
				if(rs != null)
					rs.close();
				if(rsUniques != null)
					rsUniques.close();
				if(stm != null)
					stm.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		}
		

		return isUnique;
	}

	private boolean isDoppeltValue(ResultSet rs1,ResultSet rs2)
	{
		try {
			switch(EDataBase.valueOf(daoFunctions.getTablename(rs2, 1)))
			{
				default :
				break;
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		return false;
	}
	
	
	/**
	 * CONTACT and the DATAACCEPTANCE_* tables are cleared before DATAACCEPTANCE. The first failure
	 * logs the error, skips the remaining deletes and returns false.
	 */
	public boolean  prepareEmptyDestinationDB()
	{
		try {
			daoFunctions.execute("delete from "+EDataBase.CONTACT.getTable());
			daoHandler.execute("delete from "+EDataBase.DATAACCEPTANCE_2_COSTGROUP.getTable());
			daoHandler.execute("delete from "+EDataBase.DATAACCEPTANCEMODUL.getTable());
			daoHandler.execute("delete from "+EDataBase.DATAACCEPTANCEAREA.getTable());
			daoFunctions.execute("delete from "+EDataBase.DATAACCEPTANCE.getTable());
			daoFunctions.execute("delete from "+EDataBase.SYSTEM.getTable());
			daoFunctions.execute("delete from "+EDataBase.SOFTWARE.getTable());
			return true;
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
		return false;
	}
	
	/**
	 * The non-short-circuit & advances both result sets. Each counter becomes the sum of both
	 * databases, for example DOCUMENTID 40 and 25 become 65. MEDICALPERSONID becomes the
	 * destination's row count, matching the 1..n numbering of onUPMedicalPerson. Returns the
	 * number of updated rows, or 0 if either result set is empty.
	 */
	public int upSystem(ResultSet rs1,ResultSet rs2) throws ConsolidationDAOException,SQLException
	{
		int ret = 0;
		int MEDICALPERSONID = 0;
		ResultSet rs = null;
		if(rs1.next() & rs2.next())
		{
			int DOCUMENTID = rs1.getInt("DOCUMENTID")+rs2.getInt("DOCUMENTID") ;
			int PATIENTID  = rs1.getInt("PATIENTID")+rs2.getInt("PATIENTID") ;
			int DMPCASECOUNTER  = rs1.getInt("DMPCASECOUNTER")+rs2.getInt("DMPCASECOUNTER") ;
			int XMLCOUNTER  = rs1.getInt("XMLCOUNTER")+rs2.getInt("XMLCOUNTER") ;
			rs = daoFunctions.executeQuery("select count(MEDICALPERSONID) as MEDICALPERSONID from addon_core.MEDICALPERSON");
			if(rs.next())
				MEDICALPERSONID=rs.getInt("MEDICALPERSONID");
			rs.close();
			ret = daoFunctions.executeUpdate("update addon_core.system set DOCUMENTID="+DOCUMENTID+", PATIENTID="+PATIENTID+", DMPCASECOUNTER="+DMPCASECOUNTER+", XMLCOUNTER="+XMLCOUNTER+", MEDICALPERSONID="+MEDICALPERSONID);
		}
		
		return ret;
	}
	
	/**
	 * Deletes each mapped source data acceptance along with its CONTACT and DATAACCEPTANCEAREA
	 * rows. A failure is logged and the loop moves on to the next key, so the method returns true
	 * even when some deletes failed.
	 */
	public boolean upDataacceptance()
	{
		for (Map.Entry<String, String> dat : dataAcceptances.entrySet()) {
			try {						
				String key = escapeLiteral(dat.getKey());
				daoFunctions.execute("delete from addon_core.CONTACT where ID_DATAACCEPTANCE='"+key+"'");
				daoFunctions.execute("delete from addon_core.DATAACCEPTANCEAREA where ID_DATAACCEPTANCE='"+key+"'");
				daoFunctions.execute("delete from addon_core.DATAACCEPTANCE where ID_DATAACCEPTANCE='"+key+"'");
			} catch (ConsolidationDAOException e) {
				Logger.getInstance().error(this, e.getMessage(), e);

			}
		}
		return true;
	}
		
	/**
	 * The map is loaded only once; later calls reuse it. Returns whether it is available.
	 */
	public 	boolean 	fillHasMapDataacceptance() throws ConsolidationDAOException {
		if (dataAcceptances == null)
			dataAcceptances = daoFunctions.fillHasMapDataacceptance();
		return dataAcceptances!=null;
	}

	/**
	 * Looks up the destination LANR row with the source row's LANR number and records both id sets
	 * under the source ID_LANR; a repeated key replaces the earlier entry. Errors are logged only
	 * at debug level.
	 */
	private void fillHasMapLANR(ResultSet rsData1, ResultSet rsData2) {
		 try {
			Connection connection = rsData1.getStatement().getConnection();
		
		String query="SELECT * FROM ADDON_CORE.LANR WHERE LANR = ?";
		try (PreparedStatement ps = connection.prepareStatement(query)) {
			ps.setString(1, rsData2.getString("LANR"));
	        try (ResultSet rs = ps.executeQuery()) {
	        	if (rs.next()) 
					{
						String[] arrData = { rs.getString("ID_LANR"),
								rs.getString("ID_MEDICALPERSON"),
								rs.getString("ID_MEDICALSPECIALIST"),
								rs.getString("ID_VERIFICATION"),
								rsData2.getString("ID_MEDICALPERSON"),
								rsData2.getString("ID_MEDICALSPECIALIST"),
								rsData2.getString("ID_VERIFICATION") };
						dataLANR.put(rsData2.getString("ID_LANR"), arrData);
					}
				}
			}
		} catch (SQLException e) {
			Logger.getInstance().debug(this, e);
		}
	}
	
	public boolean isLANR() {
		  return !dataLANR.isEmpty();
	}

	/**
	 * For each recorded LANR, it first points LANR_2_ORGANIZATION and DOCUMENTATION_SHORT at the
	 * destination ids, then deletes the source LANR, medical person and verification rows. Doing
	 * the updates before the deletes keeps the references from being lost. Failures are logged per
	 * entry.
	 */
	public boolean upTableWith2LANR()
	{
		for (Map.Entry<String, String[]> dat : dataLANR.entrySet()) {
			try {						
				String[] val=dat.getValue();
				String key = escapeLiteral(dat.getKey());
				daoFunctions.execute("UPDATE addon_core.LANR_2_ORGANIZATION SET ID_LANR='"+escapeLiteral(val[0])+"' where ID_LANR='"+key+"'");
				// Only documentation rows that also carry the source medical person (val[4]) are
				// moved to the destination person.
				daoFunctions.execute("UPDATE addon_core.DOCUMENTATION_SHORT SET ID_LANR='"+escapeLiteral(val[0])+"', ID_MEDICALPERSON='"+escapeLiteral(val[1])+"'  where ID_LANR='"+key+"' AND ID_MEDICALPERSON='"+escapeLiteral(val[4])+"'");
				daoFunctions.execute("delete from addon_core.LANR where ID_LANR='"+key+"'");
				daoFunctions.execute("delete from addon_core.MEDICALPERSON where ID_MEDICALPERSON='"+escapeLiteral(val[4])+"'");
				daoFunctions.execute("delete from addon_core.VERIFICATION where ID_VERIFICATION='"+escapeLiteral(val[6])+"'");
				
			} catch (ConsolidationDAOException e) {
				Logger.getInstance().error(this, e.getMessage(), e);

			}
		}
		
		return true;
	}

	/**
	 * Doubles single quotes so the value fits in a SQL string literal; null becomes "null" through
	 * String.valueOf.
	 */
	private static String escapeLiteral(Object value) {
		return String.valueOf(value).replace("'", "''");
	}
}
