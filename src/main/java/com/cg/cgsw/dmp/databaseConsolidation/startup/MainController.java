/*
 * Holds the tool's shared state: the two database paths, one DAO handler and addon info per
 * database, the anonymisation flag, and the open dialog and view. selectedDatabase picks the pair:
 * 1 means the first database and any other value the second. setDb must therefore run before
 * setDAOHandler, getDAOHandler, resetDAOHandler or getAddon_Info. closeAll closes both handlers
 * and restarts the database service through an external program.
 */
package com.cg.cgsw.dmp.databaseConsolidation.startup;

import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOFactory;
import com.cg.cgsw.dmp.databaseConsolidation.dao.IConsolidationDAOHandler;
import com.cg.cgsw.dmp.databaseConsolidation.dto.DtoAddonInfo;
import com.cg.cgsw.dmp.databaseConsolidation.gui.ConsolidationToolDialog;
import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

public class MainController {

	/**
	 * Set only by getInstance; MainView builds its controller with the constructor, so that
	 * controller is a different object from this one.
	 */
	private static MainController INSTANCE = null;

	/**
	 * One connection object serves both databases; setDAOHandler points it at the selected path
	 * before each handler is created.
	 */
	private DataBaseConnection dbConn = null;
	private ConsolidationDAOFactory daoFactory = null;
	private IConsolidationDAOHandler daoHandler1 = null;
	private IConsolidationDAOHandler daoHandler2 = null;

	private String dbPath1 = null;
	private String dbPath2 = null;
	private int dbSource = 0;
	private int dbDestination = 0;
	/**
	 * 1 selects the first database; the default 0 and every other value select the second.
	 */
	private int selectedDatabase = 0;

	private DtoAddonInfo addon1_Info = new DtoAddonInfo();
	private DtoAddonInfo addon2_Info = new DtoAddonInfo();

	private String dbPathSource = null;
	private String dbPathDestination = null;

	private ConsolidationToolDialog tool = null;
	StringBuffer infoPraxis = null;
	
	ConsolidationView conView;
	
	Color anonymColor = new Color(150, 35, 35);

	// Anonymisierungstool
	private boolean anonymisieren = true;

	public MainController() {
		daoFactory = new ConsolidationDAOFactory();
		dbConn = new DataBaseConnection();
	}

	public void setDb(int selectedDatabase) {
		this.selectedDatabase = selectedDatabase;
	}

	public int getSelectedDatabase() {
		return selectedDatabase;
	}

	/**
	 * Singleton accessor
	 * 
	 * @return instance of MainController
	 */
	public static MainController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new MainController();
		}
		return INSTANCE;
	}

	public Color getAnonymColor() {
		return anonymColor;
	}

	public boolean anonymisieren() {
		return anonymisieren;
	}

	public void setAnonymisieren(boolean anonym) {
		this.anonymisieren = anonym;
	}
	/*******************************************************************************/

	public String getDbPath1() {
		return dbPath1;
	}

	public void setDbPath1(String dbPath1) {
		this.dbPath1 = dbPath1;
	}

	public String getDbPath2() {
		return dbPath2;
	}

	public void setDbPath2(String dbPath2) {
		this.dbPath2 = dbPath2;
	}

	/**
	 * Create new instance of DAO Handler
	 */
	public void setDAOHandler() {
		// A handler is created only while its slot is empty, so repeated calls reuse it;
		// resetDAOHandler must clear it before a new path takes effect.
		if (selectedDatabase == 1) {
			if (daoHandler1 == null) {
				dbConn.setPath(dbPath1);
				daoHandler1 = daoFactory.createConsolidationDAO(dbConn);
				try {
					// A handler without a connection is dropped so a later call retries; if
					// getConnection throws, the error is logged and the handler stays set.
					if (daoHandler1.getConnection() == null) {
						daoHandler1 = null;
					}
				} catch (ConsolidationDAOException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				}
			}
		} else {
			if (daoHandler2 == null) {
				dbConn.setPath(dbPath2);
				daoHandler2 = daoFactory.createConsolidationDAO(dbConn);
				try {
					if (daoHandler2.getConnection() == null) {
						daoHandler2 = null;
					}
				} catch (ConsolidationDAOException e) {
					Logger.getInstance().error(this, e.getMessage(), e);
				}

			}
		}

	}

	public void resetDAOHandler() {
		// The statement is closed before the connection; if closeStatement throws, the connection
		// stays open and the field keeps its handler.
		if (selectedDatabase == 1) {
			try {
				if (daoHandler1 != null) {
					daoHandler1.closeStatement();
					daoHandler1.closeConnection();
					daoHandler1 = null;
				}
			} catch (ConsolidationDAOException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		} else {
			try {
				if (daoHandler2 != null) {
					daoHandler2.closeStatement();
					daoHandler2.closeConnection();
					daoHandler2 = null;
				}
			} catch (ConsolidationDAOException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		}
	}

	/**
	 * Get DAO Handler
	 * 
	 * @return IConsolidationDAOHandler
	 */
	public IConsolidationDAOHandler getDAOHandler() {
		// Null before setDAOHandler has run or when its connection attempt gave no connection.
		if (selectedDatabase == 1) {
			return daoHandler1;
		} else {
			return daoHandler2;
		}
	}

	/**
	 * JOptionPane Error message
	 * 
	 * @param message
	 */
	public void showError(String message) {
		JOptionPane.showMessageDialog(null, message, "Fehler beim Ausführen des DMP-Datenbankzusammenführungstool",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Konsolidierung durchführen
	 */
	public void runConsolidation(ConsolidationView conView) {
		// Stored so that getBdtPath and getDestination can reach the view; before this has run,
		// both fail with a NullPointerException.
		this.conView = conView;
		startConsolidationDialog();
	}

	/**
	 * @return the conView
	 */
	public ConsolidationView getConView() {
		return conView;
	}
	
	/**
	 * Releases statement, prepared statement and connection of each open handler, then starts
	 * DerbyService.exe from the Tools folder under getDmpPath.
	 */
	public void closeAll() {
		// close DB connections
		try {
			// A null handler is passed over, so the other one is still closed; the service restart
			// below runs in any case.
			if (daoHandler1 != null) {
				daoHandler1.closeStatement();
				daoHandler1.closePreparedStatement();
				daoHandler1.closeConnection();
			}
			if (daoHandler2 != null) {
				daoHandler2.closeStatement();
				daoHandler2.closePreparedStatement();
				daoHandler2.closeConnection();
			}
		} catch (NullPointerException e) {
			// do nothing
		} catch (ConsolidationDAOException e1) {
			Logger.getInstance().debug(this, e1.getMessage(), e1);
		}

		// restart DB service
		try {
			String dbStartPath = getDmpPath() + "Tools" + File.separator + "DerbyService.exe";
			// start() returns without waiting for the program; an IOException, such as a missing
			// file, is logged at debug level.
			new ProcessBuilder(dbStartPath).start();
		} catch (IOException ex) {
			Logger.getInstance().debug(this, ex.getMessage(), ex);
		}
	}

	public int getDbSource() {
		return this.dbSource;
	}

	public void setDbSource(int dbSource) {
		this.dbSource = dbSource;
	}

	public int getDbDestination() {
		return this.dbDestination;
	}

	public void setDbDestination(int dbDestination) {
		this.dbDestination = dbDestination;
	}

	public void startConsolidationDialog() {
		tool = new ConsolidationToolDialog(this);
		tool.setVisible(true);

	}

	public DtoAddonInfo getAddon1_Info() {
		return addon1_Info;
	}

	public void setAddon1_Info(DtoAddonInfo addon1_Info) {
		this.addon1_Info = addon1_Info;
	}

	public DtoAddonInfo getAddon2_Info() {
		return addon2_Info;
	}

	public void setAddon2_Info(DtoAddonInfo addon2_Info) {
		this.addon2_Info = addon2_Info;
	}

	public DtoAddonInfo getAddon_Info() {
		if (selectedDatabase == 1) {
			return addon1_Info;
		} else {
			return addon2_Info;
		}
	}

	public String getDbPathSource() {
		return dbPathSource;
	}

	public void setDbPathSource(String dbPathSource) {
		this.dbPathSource = dbPathSource;
	}

	public String getDbPathDestination() {
		return dbPathDestination;
	}

	public void setDbPathDestination(String dbPathDestination) {
		this.dbPathDestination = dbPathDestination;
	}

	public StringBuffer getInfoPraxis() {
		return infoPraxis;
	}

	public void setInfoPraxis(StringBuffer infoPraxis) {
		this.infoPraxis = infoPraxis;
	}

	public ConsolidationToolDialog getTool() {
		return tool;
	}

	public void setTool(ConsolidationToolDialog tool) {
		this.tool = tool;
	}

	public String getBdtPath() {
		return getConView().getConsController().getBdtPath();
	}
	
	public String getDestination() {
		return getConView().getConsController().getDest();
	}

	public String getDmpPath() {
		// Returns the folder above Tools with a trailing separator: a working directory "X\Tools"
		// gives "X\", and any other directory falls back to the fixed Tools path, cut the same
		// way.
		String dir = System.getProperty("user.dir");
		// The check is on text only, so a folder named "MyTools" also passes and yields "My".
		if (!dir.endsWith("Tools")) {
			dir = "C:\\CGM\\DMP-Assist\\Tools";
		}
		dir = dir.substring(0, dir.length() - "Tools".length());
		return dir;
	}
}
