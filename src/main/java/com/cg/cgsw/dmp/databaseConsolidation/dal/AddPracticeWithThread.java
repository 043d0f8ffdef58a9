package com.cg.cgsw.dmp.databaseConsolidation.dal;

import com.cg.cgsw.dmp.databaseConsolidation.common.ConsolidationTimeCalculator;
import com.cg.cgsw.dmp.databaseConsolidation.common.DBConsolidationImpl;
import com.cg.cgsw.dmp.databaseConsolidation.common.EDataBase;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDaoFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;
import com.cg.cgsw.dmp.databaseConsolidation.protocols.ConsolidationProtocol;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

/**
 * Class AddPracticeWithThread 
 * 
 * this class supports functions to consolidate databases with each other
 * 
 *
 */
public class AddPracticeWithThread extends SwingWorker<Void, Void> 
{
	private ConsolidationDaoFunctions daoFunctions = null;
	
	private MainController mainController = null;
	
	private int selectedDatabase = 0;
	
	private boolean isDestEmpty = false;
	
	private int lastPatNum = 0;
	
	private int lastDokuNum = 0;
	
	private int lastCaseCount = 0;
	
	private int lastXMLCount = 0;
	
	/** Maximum row */
	private int max_row = 0;
	
	/** Source database */
	private int addon_quelle = 0;
	
	/** Destination database */
	private int addon_ziel = 0;

	/** steps of the number of row*/
	long STEP_ROW =  1000;

	/** Current number of the row*/
	long rowCounter = 0;    
	
	/** The timecalculator for progress the cousolidation*/
	private ConsolidationTimeCalculator timeCalculator = null;
	
	private ConsolidationProtocol consolidationProtocol = null;

	/** Progress Label */
	private JLabel cLabel;
	
	/** Console area */
	private JTextArea cArea;
	
	/** provide the  progress time */
	private JLabel cTimeLabel;
	
	Map<String, String> dataAcceptances = null;
	

	/**
	 * Source and destination ids are read from mainController once, here, and later changes there
	 * do not reach this worker. mainController must not be null, since it is used before the field
	 * is set.
	 */
	public AddPracticeWithThread(JLabel label, JLabel lblTime, JTextArea area, MainController mainController)
	{
		setConsolidationProtocol(new ConsolidationProtocol(mainController));
		
		setCArea(area);
		
		setCLabel(label);
		
		setCTimeLabel(lblTime);
		
		setMainController(mainController);
		
		setAddon_quelle(mainController.getDbSource());
		
		setAddon_ziel(mainController.getDbDestination());
		

	}

	/**
	 * Selects the database and creates new DAO functions for its handler
	 * 
	 * @param val selected database
	 * @throws SQLException
	 * @throws ConsolidationDAOException
	 */
	public void setHandlerControll(int val) throws SQLException, ConsolidationDAOException
	{

		// Order matters: setDb must run before getDAOHandler so the handler belongs to the
		// selected database. Every query method here needs this call first, else daoFunctions is
		// null.
		this.selectedDatabase = val;
		
		getMainController().setDb(this.selectedDatabase);
		
		daoFunctions = new ConsolidationDaoFunctions();
		daoFunctions.setDaoHandler(getMainController().getDAOHandler());
		

	}

	public ConsolidationDaoFunctions getDAOFunctions()
	{
		return this.daoFunctions;
	}

	/**
	 * Get result set of database table
	 * 
	 * @param table EDataBase
	 * 
	 * @return ResultSet
	 * 
	 * @throws ConsolidationDAOException
	 */
	private ResultSet getRsTable(EDataBase table) throws ConsolidationDAOException 
	{
		// SELECT * FROM <Tabelle>
		return daoFunctions.executeQuery("SELECT * FROM " + table.getTable());
	}

	/**
	 * Get result set of database table
	 * 
	 * @param table
	 * 
	 * @return ResultSet
	 * 
	 * @throws ConsolidationDAOException
	 */
	private ResultSet getRsTable(String table) throws ConsolidationDAOException 
	{
		// The name is appended as given after the schema prefix, so "PATIENT" yields SELECT * FROM
		// ADDON_CORE.PATIENT.
		return daoFunctions.executeQuery("SELECT * FROM ADDON_CORE." + table);
	}


	public void setProgressPercentage(int percentage) 
	{
		// SwingWorker.setProgress throws IllegalArgumentException outside 0..100, so such values
		// are dropped without notice.
		if (percentage >= 0 && percentage <= 100) 
		{
			setProgress(percentage);
		}
	}

	/**
	 * Set the last <code>Patient</code> id number <br>
	 * <code>Dokumentation</code> id number
	 * <code>DmpCaseCount</code> id number
	 * <code>XmlCount</code> id number
	 * 
	 * @param rs ResultSet - result set of Tabele System
	 */
	private void getSystemDestination(ResultSet rs)
	{
		try 
		{

			// Only the first SYSTEM row is read. With no row the four counters keep their values,
			// 0 unless set before. An SQLException is logged and not rethrown, so some counters
			// may be set and others not.
			if (rs.next()) 
			{
				setLastPatNum(rs.getInt("PATIENTID"));
				setLastDokuNum(rs.getInt("DOCUMENTID"));
				setLastCaseCount(rs.getInt("DMPCASECOUNTER"));
				setLastXMLCount(rs.getInt("XMLCOUNTER"));
			}

		} 
		catch (SQLException e) 
		{
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	public boolean isDestEmpty()
	{
		return isDestEmpty;
	}

	public void setDestEmpty(boolean destEmpty) 
	{
		this.isDestEmpty = destEmpty;
	}

	/**
	 * 
	 * Get result set of database table
	 * 
	 * @param table EDataBase
	 * @return ResultSet
	 * @throws ConsolidationDAOException
	 */
	private ResultSet getRsTableForAddPractice(final EDataBase table)throws ConsolidationDAOException 
	{
		ResultSet rs = null;
		// Patients are read joined to their verification row, ordered by ADDONID, then DELETEUSER
		// descending, then CREATEDATE. The inner join leaves out patients without a matching
		// verification row.
		if ( table == EDataBase.PATIENT) 
		{
			rs = daoFunctions
					.executeQuery("select ADDON_CORE.patient.* from ADDON_CORE.patient inner join ADDON_CORE.verification on ADDON_CORE.patient.ID_VERIFICATION=ADDON_CORE.verification.ID_VERIFICATION "
							+ " order by  ADDON_CORE.patient.ADDONID "
							+ ", ADDON_CORE.verification.DELETEUSER desc"
							+ ", ADDON_CORE.verification.CREATEDATE");
		} else 
		{
			rs = getRsTable(table);
		}

		return rs;
	}
	
	@Override
	protected Void doInBackground() throws Exception 
	{
		return null;
	}

	/**
	 * core function for database consolidation
	 * 
	 * @param dbImpl implementation interface
	 * 
	 * @return boolean value for success database consolidation
	 */
	private boolean onConsolidateAllTable(final DBConsolidationImpl dbImpl)
	{
		return false;
	}
	
	/**
	 * This function for analytic the consolidation context
	 */
	private void onAnalyseConsolidation()
	{
	}
	
	public void setMyProgress(int rowCnt) 
	{
		
		// rowCnt is added unchecked, so a negative value moves the counter back. Once the counter
		// reaches max_row, progress stays at its last value, and with max_row 0 it never updates,
		// avoiding division by zero.
		setRowCounter(getRowCounter() + rowCnt);

		// Fortschritt nur innerhalb der maximalen Zeilenanzahl setzen
		if ((getMax_row() > getRowCounter()) & (getRowCounter() >= 0)) 
		{
			// The product is a long and cannot overflow int, and the division truncates: 1250 rows
			// of max_row 5000 give 125000 / 5000 = 25.
			setProgress((int) ((getRowCounter() * 100) / getMax_row()));
		}
	}

	@Override
	protected void done() 
	{
		// get() rethrows a failure of doInBackground wrapped in ExecutionException, or
		// CancellationException after cancel. done runs on the event dispatch thread, so writing
		// to cArea here is allowed.
		try 
		{
			get();
		} 
		catch (Exception e) 
		{
			cArea.append("Bei der Datenbankzusammenführung ist ein Fehler aufgetreten.\nDie Datenbankzusammenführung muss abgebrochen werden.");

			// write error stack to the log
			Logger.getInstance().error(this, e);

			cArea.append(e.getMessage());
		}
	}

	/**
	 * Loads the data acceptances once
	 * 
	 * @throws ConsolidationDAOException
	 */
	private boolean fillHasMapDataacceptance() throws ConsolidationDAOException
	{
		// The map is loaded from the DAO only while it is null. A null result leaves it unloaded,
		// so this call returns false and the next one tries again. setHandlerControll does not
		// clear it, so it keeps the map of the database that loaded it.
		if ( this.dataAcceptances == null ) 
		{
			this.dataAcceptances = daoFunctions.fillHasMapDataacceptance();
		}
		
		return ( this.dataAcceptances != null );
	}
	
	
	
	public MainController getMainController()
	{
		return mainController;
	}

	public void setMainController(MainController mainController)
	{
		this.mainController = mainController;
	}

	public void setLastPatNum(int lastPatNum)
	{
		this.lastPatNum = lastPatNum;
	}

	public int getLastPatNum()
	{
		return lastPatNum;
	}

	public void setLastDokuNum(int lastDokuNum)
	{
		this.lastDokuNum = lastDokuNum;
	}

	public int getLastDokuNum()
	{
		return lastDokuNum;
	}

	public void setLastCaseCount(int lastCaseCount)
	{
		this.lastCaseCount = lastCaseCount;
	}

	public int getLastCaseCount()
	{
		return lastCaseCount;
	}

	public void setLastXMLCount(int lastXMLCount)
	{
		this.lastXMLCount = lastXMLCount;
	}

	public int getLastXMLCount()
	{
		return lastXMLCount;
	}

	public void setMax_row(int max_row)
	{
		this.max_row = max_row;
	}

	public int getMax_row()
	{
		return max_row;
	}

	public void setAddon_quelle(int addon_quelle)
	{
		this.addon_quelle = addon_quelle;
	}

	public int getAddon_quelle()
	{
		return addon_quelle;
	}

	public void setAddon_ziel(int addon_ziel)
	{
		this.addon_ziel = addon_ziel;
	}

	public int getAddon_ziel()
	{
		return addon_ziel;
	}
	
	public void setRowCounter(long rowCounter)
	{
		this.rowCounter = rowCounter;
	}
	
	public long getRowCounter()
	{
		return rowCounter;
	}
	
	
	public ConsolidationProtocol getConsolidationProtocol()
	{
		return consolidationProtocol;
	}

	public void setConsolidationProtocol(ConsolidationProtocol consolidationProtocol)
	{
		this.consolidationProtocol = consolidationProtocol;
	}
	
	public JLabel getCLabel() 
	{
		return cLabel;
	}

	public void setCLabel(JLabel cLabel) 
	{
		this.cLabel = cLabel;
	}

	/**
	 * 
	 * @return the text area for information
	 */
	public JTextArea getCArea() 
	{
		return cArea;
	}
	
	public void setCArea(JTextArea cArea) 
	{
		this.cArea = cArea;
	}
	
	/**
	 * set the progress time
	 * 
	 * @param cTimeLabel
	 */
	public void setCTimeLabel(JLabel cTimeLabel) 
	{
		this.cTimeLabel = cTimeLabel;
	}

	/**
	 * get the time value 
	 * @return
	 */
	public JLabel getCTimeLabel() 
	{
		return cTimeLabel;
	}

	public Map<String, String> getDataAcceptances()
	{
		return dataAcceptances;
	}

	
}
