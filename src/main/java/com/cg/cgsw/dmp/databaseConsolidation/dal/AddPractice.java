package com.cg.cgsw.dmp.databaseConsolidation.dal;

import com.cg.cgsw.dmp.databaseConsolidation.dao.DaoSqlField;
import com.cg.cgsw.dmp.databaseConsolidation.common.ConsolidationTimeCalculator;
import com.cg.cgsw.dmp.databaseConsolidation.common.DBConsolidationImpl;
import com.cg.cgsw.dmp.databaseConsolidation.common.EDataBase;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDaoFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;
import com.cg.cgsw.dmp.databaseConsolidation.protocols.ConsolidationProtocol;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.Writer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Scanner;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

import org.apache.commons.io.FileUtils;

/**
 * Diese Klasse ist f&uuml;r die Zusammenf&uuml;hrung von zwei Datenbanken zust&auml;ndig. Au&szlig;erdem
 * wird dazu die Klasse "DBConsolidationImpl" ben&ouml;tigt. Die Methode
 * "doInBackground()" f&uuml;hrt alle Arbeitsschritte durch. "done()" wird
 * hingegen aufgerufen, sobald fertig.
 */
public class AddPractice extends SwingWorker<Void, Void> {

    private ConsolidationDaoFunctions daoFunctions = null;        // dao-Functions

	private MainController mainController = null;            // main controller

	private int selectedDatabase = 0;

	private boolean isDestEmpty = false;

	private int lastPatNum = 0;
	private int lastDokuNum = 0;
	private int lastCaseCount = 0;
	private int lastXMLCount = 0;

	private int max_row = 0;				// Zeilenzahl der Quell-Tabelle
	private int addon_quelle = 0;    // Quelldatenbank
	private int addon_ziel = 0;    // Zieldatenbank



    long rowCounter = 0;                // Zeile die gerade verarbeitet wird
    private ConsolidationTimeCalculator timeCalculator = null;    // Zeitberechner

    private ConsolidationProtocol consolidationProtocol = null;

	private JLabel cLabel;	// Label zur Anzeige
	private JTextArea cArea;	//TextArea zur anzeige
	private JLabel cTimeLabel;

	Map<String, String> dataAcceptances = null;

	private boolean blnRetConsolidation = true;

	Random ran = new Random();


	/**
	 * Konstruktor setzt das JLabel, JTextArea,  und MainController
     *
	 * @param label label zur anzeige.
	 * @param lblTime
	 * @param area
	 * @param mainController  referenz des MainControllers.
	 */
	public AddPractice(JLabel label, final JLabel lblTime, final JTextArea area, MainController mainController) {

		setConsolidationProtocol(new ConsolidationProtocol(mainController));

		setCArea(area);
		setCLabel(label);
		setCTimeLabel(lblTime);
		setMainController(mainController);
		// Source and destination ids are read once, here. Later changes in mainController do not
		// reach this worker.
		setAddon_quelle(mainController.getDbSource());
		setAddon_ziel(mainController.getDbDestination());
	}


	/**
	 * The int is passed on to mainController.setDb, and a new daoFunctions instance replaces the
	 * old one. Callers have to fetch getDAOFunctions() again after a switch.
	 */
	public void setHandlerControll(int i) {
		// durch Parameter die gewuenschte Verbindung zu den Datenbanken festelegen
		selectedDatabase = i;
		mainController.setDb(selectedDatabase);

		// die Dao-Funktionen initialisieren
		daoFunctions = new ConsolidationDaoFunctions();


		daoFunctions.setDaoHandler(mainController.getDAOHandler());


	}



	public ConsolidationDaoFunctions getDAOFunctions(){
		return this.daoFunctions;
	}


	/**
	 * Methode gibt ResultSet zurueck
     *
	 * @param table. EDatabase-Tabelle (nach EDatabase.valueOf(String)
	 * @return result. Das ResultSet wird zur&uuml;ckgegeben.
	 * @throws ConsolidationDAOException
	 */
	private ResultSet getRsTable(EDataBase table) throws ConsolidationDAOException {

		// The table name comes from the enum, and the other overload adds the ADDON_CORE prefix
		// itself.
		return daoFunctions.executeQuery("SELECT * FROM " + table.getTable());
	}


	private ResultSet getRsTable(String table) throws ConsolidationDAOException {

		return daoFunctions.executeQuery("SELECT * FROM ADDON_CORE." +
				table);
	}



	public void setProgressPercentage(int percentage) {
		// falls der parameter gut ist, setze er et Fortschrittsanzeige
		if (percentage >= 0 && percentage <= 100) {
			// SwingWorker.setProgress throws IllegalArgumentException outside 0 to 100, so values
			// out of range are dropped silently.
			setProgress(percentage);
		}
	}


	/**
	 * Methode finds last Rows in destination database
     *
	 * @param rs ResultSet, um die letzten Daten der Ziel-Datenbank herauszubekommen.
	 */
	private void getSystemDestination(ResultSet rs) {
		try {
			// Only the first SYSTEM row is read. With no row, all four counters stay 0. On an
			// SQLException, any values already set are kept.
			if (rs.next()) {
				setLastPatNum(rs.getInt("PATIENTID"));
				setLastDokuNum(rs.getInt("DOCUMENTID"));
				setLastCaseCount(rs.getInt("DMPCASECOUNTER"));
				setLastXMLCount(rs.getInt("XMLCOUNTER"));
			}
		} catch (SQLException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}



	public boolean isDestEmpty() {
		return isDestEmpty;
	}



	public void setDestEmpty(boolean destEmpty) {
		isDestEmpty = destEmpty;
	}



	/**
	 * methode gibt ein ResultSet fuer die Hauptmethode doInBackground() zurueck
     *
	 * @param table. Der Tabellenname
	 * @return result. Das ResultSet wird zur&uuml;ckgegeben.
	 */
	private ResultSet getRsTableForAddPractice(EDataBase table) throws ConsolidationDAOException {

		ResultSet rs = null;

		String sql = "";

		switch (table) {




			// Rows reach addTable in exactly this order. Tables without a case here come through
			// getRsTable without ORDER BY.
			case PATIENT:
				sql = "select ADDON_CORE.patient.* from ADDON_CORE.patient " +
						"inner join ADDON_CORE.verification on " +
						"ADDON_CORE.patient.ID_VERIFICATION=ADDON_CORE.verification.ID_VERIFICATION  order by " +
						" ADDON_CORE.patient.ADDONID , ADDON_CORE.verification.CREATEDATE,ADDON_CORE.verification.MODIFYDATE," +
						"ADDON_CORE.patient.JOINDATE desc";
				break;


			case COSTUNIT:
				sql = "SELECT * FROM addon_core.COSTUNIT " +
						" order by ID_COSTUNIT_NEW desc, id_costunit, VALIDITYUPTO desc";
				break;
			case DOCUMENTATION_SHORT:
				sql = "select * from ADDON_CORE.DOCUMENTATION_SHORT" +
						" order by DOCUMENTID, ID_DOCUMENTATIONBEFORE desc, DOCVERSION";
				break;
			default:
				rs = getRsTable(table);
				break;
		}

		// An empty sql string means the default branch has already filled rs.
		if (!sql.isEmpty()) {
			rs = daoFunctions.executeQuery(sql);
		}

		System.out.println(table + ": " + sql + "\n");
		return rs;
	}

	@Override
	protected Void doInBackground() throws Exception {

		// ResultSet
		boolean blnFlag = false;
		ResultSet rs1 = null;
		ResultSet rs2 = null;		
		

		// erstelle Zeitobjekt und setze es auf die Dokumentation
		timeCalculator = new ConsolidationTimeCalculator(this);
		// The counts are doubled for the first estimate. The loop below lowers them to the single
		// count and then to 0 as the documentation tables are passed.
		timeCalculator.setImportDocumentationCount(mainController.getAddon_Info().getCntDOCUMENTATION() * 2);
		timeCalculator.calculateStartTime();

		// um erste Uhrzeit-Daten zu bekommen
		timeCalculator.setImportPatientCount(mainController.getAddon_Info().getCntPATIENT() * 2);
		timeCalculator.calculateTime();

		// Impelementationsobjekt
		DBConsolidationImpl dbImpl = new DBConsolidationImpl(this);

		setHandlerControll(getAddon_ziel());

		getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.START, "Der Import von Tabellen in der Ziel-Datenbank" +
				"\n"+daoFunctions.getDBPfad()+" wird gestartet.", this);

		// erste ResultSet
		rs1 = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.SYSTEM");

		// This must run before the loop, while the handler still points to the destination, so the
		// last numbers come from the destination SYSTEM row.
		getSystemDestination(rs1);
		rs1.close();

		getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY, "-----------------------------------------------------", this);
		
		// finde out if patient is null, so we are dealing with an empty specified destination database
		if (mainController.getAddon_Info().getCntPATIENT() == 0) {

			// A source info patient count of 0 marks the destination as empty. That flag also
			// decides which config tables get copied and whether the post-processing below runs.
			dbImpl.setDaoHandler(mainController.getDAOHandler());
			dbImpl.prepareEmptyDestinationDB();
			setDestEmpty(true);
		}

		// The three constraints are dropped before any table is copied and restored only after the
		// loop. FK_COSTUNIT_2 and FK_PATIENT_4 point back into their own table, so rows can be
		// inserted before the rows they reference exist. Both calls run on the destination handler
		// set just above.
		dropCostunitForeignKey();
		dropPatientForeignKey();

		//for every Database Table
		for (EDataBase table : EDataBase.values()) {
			
			blnFlag = false;
			setRowCounter(0);
			setProgress(0);

			// These five tables are copied only into an empty destination. Every other table is
			// merged on every run, in the declaration order of EDataBase.
			switch (table) {
				case DATAACCEPTANCEAREA:
				case SOFTWARE:
				case DATAACCEPTANCE_2_COSTGROUP:
				case SYSTEM:
				case DATAACCEPTANCEMODUL:
					if (isDestEmpty()) blnFlag = true;
					break;
				default:
					blnFlag = true;
					break;
			}

			if (blnFlag) {

				// read data from source database
				cArea.append("Der Import von Tabelle " + table + ".\n");
				getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
						"-----------------------------------------------------", this);

				// Each switch replaces daoFunctions and changes the database in mainController.
				// dbImpl has to be given the new handler right after, or it keeps working on the
				// other database.
				setHandlerControll(getAddon_quelle());

				dbImpl.setDaoHandler(mainController.getDAOHandler());

				rs2 = getRsTableForAddPractice(table);
				
				// max_row is counted on the source set, so setMyProgress reports progress against
				// the source row count.
				setMax_row(daoFunctions.rowCount(rs2));

				// read data from destination database
				setHandlerControll(getAddon_ziel());
				dbImpl.setDaoHandler(mainController.getDAOHandler());
				rs1 = getRsTable(table);

				// essential comparison between datasets in source and destination database
				if (rs1.getConcurrency() == ResultSet.CONCUR_UPDATABLE && getMax_row() > 0) {

					if (!mainController.anonymisieren()) {
						getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
								"Starte Zusammenführung in der Tabelle " + table, this);
						getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
								"Zeilenzahl in der Ziel-Tabelle: " + daoFunctions.rowCount(rs1), this);
						getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
								"Zeilenzahl in der Quelle-Tabelle: " + getMax_row(), this);
					}

					// Methode ueber die Uebertragung in die Zieldatenbank
					dbImpl.addTable(rs1, rs2);
					if (!isBlnRetConsolidation()) {
						return null;
					}

					if (!mainController.anonymisieren()) {
						getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
								"Ende Zusammenführung in der Tabelle " + table, this);
						getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.EMPTY,
								"-----------------------------------------------------", this);
					}

				}

			}

			// These steps run whether or not the table was copied. After DOCUMENTATION_SHORT the
			// estimate drops from twice to once the documentation count, and after
			// DOCUMENTATION_2_PERMANENTMEDICAMENT it drops to 0. Lookups for later tables come
			// from fillHasMapDataacceptance, and only on a non-empty destination.
			switch (table) {
				case DOCUMENTATION_SHORT:
                    timeCalculator.setImportDocumentationCount(mainController.getAddon_Info().getCntDOCUMENTATION());
					timeCalculator.calculateStartTime();
					break;
				case DATAACCEPTANCE:
					if (!isDestEmpty()) {
						dbImpl.fillHasMapDataacceptance();
					}
					break;
				case DOCUMENTATION_2_PERMANENTMEDICAMENT:
					timeCalculator.setImportDocumentationCount(0);
					timeCalculator.calculateTime();
					break;
				default:
					break;
			}

			rs1.close();
			rs2.close();
			
		}
		

		// The daoFunctions handler is back on the destination here, since every loop pass ends
		// with setHandlerControll(getAddon_ziel()). Adding the keys fails if the copied rows break
		// them.
		addCostunitForeignKey();
		addPatientForeignKey();

		// Nachbearbeitung nur bei nicht leerer Ziel-Datenbank
		if (!isDestEmpty()) {

            setProgress(10);

            setHandlerControll(getAddon_ziel());
            dbImpl.setDaoHandler(mainController.getDAOHandler());

			if (dbImpl.isLANR()) {
				// 2xLANR in MedicalPerson
				dbImpl.upTableWith2LANR();
			}

            setProgress(30);

			// MedicalPerson
            rs1 = getRsTable("MEDICALPERSON");
			dbImpl.onUPMedicalPerson(rs1);
            rs1.close();

            setProgress(40);
			
			// SYSTEM Datensatz
            setHandlerControll(getAddon_quelle());
            dbImpl.setDaoHandler(mainController.getDAOHandler());
			rs2 = getRsTable("SYSTEM");

            setHandlerControll(getAddon_ziel());
            dbImpl.setDaoHandler(mainController.getDAOHandler());
			rs1 = getRsTable("SYSTEM");

			dbImpl.upSystem(rs1, rs2);

            setProgress(70);

			// Aktualisiere DATAACCEPTANCE
			dbImpl.upDataacceptance();

			rs1.close();
            rs2.close();

            setProgress(100);
			
		}

		getConsolidationProtocol().addToProtocol(ConsolidationProtocol.CProtocolType.END, "", this);

        setProgress(100);

		mainController.getTool().getLblTimeRemaining().setText("Ende Datenbankzusammenführung.");

		onFinishConsolidation();

		return null;
	}


    /**
     * Setzt den Fortschritt
     * @param rowCnt
     */
    public void setMyProgress(int rowCnt) {
        setRowCounter(getRowCounter() + rowCnt);
        // rowCounter is a long, so the product is taken before the cast. For example, 50 of 200
        // rows gives 25. This needs max_row above 0, and doInBackground calls addTable only after
        // checking that.
        setProgress((int) (getRowCounter() * 100 / getMax_row()));
    }


	/**
	 * fertig mit Zusammenfuehrung
	 */
	public void doneConsolidation() {
		// This does the same as the catch branch in done(), on the worker thread, which then
		// stops. done() runs by itself once doInBackground has returned.
		cArea.append("Bei der Datenbankzusammenführung ist ein Fehler aufgetreten.\nDie Datenbankzusammenführung muss abgebrochen werden.");
		setProgress(0);
		setBlnRetConsolidation(false);

		onFinishConsolidation();
	}


	/**
	 * Ueberprueft aus dem doInBackground Fehler
	 */
	@Override
	protected void done() {
		// get() rethrows a failure from doInBackground wrapped in ExecutionException, and a
		// cancelled worker throws CancellationException. Either way the run is marked failed and
		// finished once more.
		try {
			get();
		} catch (Exception e) {
			cArea.append("Bei der Datenbankzusammenführung ist ein Fehler aufgetreten.\nDie Datenbankzusammenführung muss abgebrochen werden.");
			Logger.getInstance().error(this, e);
			cArea.append(e.getMessage());
			setProgress(0);
			setBlnRetConsolidation(false);
			cancel(true);

			onFinishConsolidation();
		}
	}


	/**
	 * Entfernt die ForeignKeys FK_COSTUNIT_2 und FK_COSTUNIT_3 der Tabelle COSTUNIT.
	 */
	private void dropCostunitForeignKey() throws ConsolidationDAOException {
		daoFunctions.execute("ALTER TABLE ADDON_CORE.COSTUNIT DROP CONSTRAINT FK_COSTUNIT_2");
		daoFunctions.execute("ALTER TABLE ADDON_CORE.COSTUNIT DROP CONSTRAINT FK_COSTUNIT_3");


	}


	/**
	 * Stellt die ForeignKeys FK_COSTUNIT_2 und FK_COSTUNIT_3 der Tabelle COSTUNIT wieder her.
	 */
	private void addCostunitForeignKey() throws ConsolidationDAOException {
		// This rebuilds the same two keys that dropCostunitForeignKey removes, and COSTUNIT data
		// must satisfy both.
		daoFunctions.execute("ALTER TABLE ADDON_CORE.COSTUNIT " +
				"ADD CONSTRAINT FK_COSTUNIT_2 FOREIGN KEY (ID_COSTUNIT_NEW) " +
				"REFERENCES ADDON_CORE.COSTUNIT (ID_COSTUNIT)");
		daoFunctions.execute("ALTER TABLE ADDON_CORE.COSTUNIT " +
				"ADD CONSTRAINT FK_COSTUNIT_3 FOREIGN KEY (ID_COSTGROUP) " +
				"REFERENCES ADDON_CORE.COSTGROUP (ID_COSTGROUP)");

	}


	/**
	 * Methode zum Loeschen eines bestimmten ForeignKeys, deren Tabellen bearbeitet werden.
	 */
	private void dropPatientForeignKey() throws ConsolidationDAOException {
		daoFunctions.execute("ALTER TABLE ADDON_CORE.PATIENT DROP CONSTRAINT FK_PATIENT_4");
	}


	/**
	 * Stellt den ForeignKey wieder her.
	 */
	private void addPatientForeignKey() throws ConsolidationDAOException {
		daoFunctions.execute("ALTER TABLE ADDON_CORE.PATIENT  ADD CONSTRAINT FK_PATIENT_4 " +
				"     FOREIGN KEY (ID_PATIENTOLD)      REFERENCES ADDON_CORE.PATIENT (ID_PATIENT)");
	}


	/**
	 * Wenn Import Thread fertig ist
	 */
	private void onFinishConsolidation() {

		// Anonymisation runs before the controller is told the run is over. It works through the
		// current daoFunctions, which doInBackground left on the destination.
		if (mainController.anonymisieren()) {
			System.out.println("begin anonymisation");
			anonymisieren();
		}

		mainController.getTool().getController().consolidationIsFinished(isBlnRetConsolidation());
	}


	/**
	 * W&auml;hrend der Zusammenf&uuml;hrung werden die wichtigen Daten anonymisiert
	 */
	public void anonymisieren() {
		//Get the information if a bdt file exists
		boolean hasBdt = mainController.getConView().getConsController().hasBdt();
		boolean patientInDB = false;

		//get new names
		Namegenerator ng = new Namegenerator();

		//save information from bdt file
		String [] bdtNachname = new String[2];
		String [] bdtVorname = new String[2];
		String [] bdtBirthday = new String[2];
		String [] bdtVersichtennr = new String[2];

		//temp String to save the card id of the bdt person
		String bdtCardID = "";

		//get bdt information
		//List of bdt information
		ArrayList<String> bdtFile = new ArrayList<String>();
		//if there is a bdt file mark down all the information
		if(hasBdt){
			//get bdt file
			bdtFile = bdtEinlesen();
			//determine information
			//index 0 = position of given information in list
			//index 1 = information
			bdtNachname =bdtID(3101,bdtFile);
			bdtVorname = bdtID(3102,bdtFile);
			bdtBirthday = bdtID(3103,bdtFile);
			bdtVersichtennr = bdtID(3105,bdtFile);
		}

		//get old names to compare
		try {
			ResultSet rs = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.PERSON");
			try {
				// Each PERSON row gets a new first name, last name and birthday. Rows whose name
				// could not be read keep their old data, because of the null check further down.
				while(rs.next()) {
					//save old names in string
					String curVorname = "";
					String curNachname = "";
					String curBday = "";

					String sex = "";
					String anonymNachname = ng.getNachname();

					//get ID of PERSON
					String id = "";
					try{
						//get the name and sex of the person
						curVorname = rs.getString("FIRSTNAME");
						curNachname = rs.getString("LASTNAME");
						sex = rs.getString("SEX");
						curBday = rs.getString("BIRTHDAY");

						//get id of person to identify him
						id = rs.getString("ID_PERSON");
					}catch (SQLException e) {
						Logger.getInstance().error(this, e.getMessage(), e);

					}

					//choose a random name depending on his sex
					String anonymVorname;
					// Only "w" picks from the female list, and null or any other value picks from
					// the male list. Both loops repeat until the new name differs from the current
					// one without its CHAR padding, and Objects.equals allows null.
					if("w".equals(sex)) {
						do {
							anonymVorname = ng.getVornameW();
						} while (Objects.equals(anonymVorname, trim(curVorname)));
					}else {
						do {
							anonymVorname = ng.getVornameM();
						} while (Objects.equals(anonymVorname, trim(curVorname)));
					}

					//choose a random surname that differs from the current one
					while(Objects.equals(trim(curNachname), anonymNachname)) {
						anonymNachname = ng.getNachname();
					}

					//Generate random birthday
					String date =  (ran.nextInt(99) + 1916) + "-" + (1+ran.nextInt(12)) + "-" + (1+ran.nextInt(28)); //make secure date (no 29 February in a common year)

					//Boolean to control if the person is from bdt file
					boolean birthdayMatches = false;
					boolean nachnameMatches= false;
					boolean vornameMatches = false;
					boolean versichertennrMatches = false;

					//Temp String to save the card ID
					String cardId = "";

					if(hasBdt) {

						//Get the person from bdt in list
						ResultSet rsPatient = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.PATIENT");

						// With a BDT file, PATIENT and CARD are scanned in full for every person.
						// When several rows match, the last one wins.
						while(rsPatient.next()) {
							try {
								if (rsPatient.getString("ID_PERSON").equals(id)) {
									cardId = rsPatient.getString("ID_CARD");
								}

							} catch (SQLException e) {
								Logger.getInstance().error(this, e.getMessage(), e);
							}
						}
						rsPatient.close();

						//get the card id and compare to bdt
						ResultSet rsCard = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.CARD");
						String versichertennr = "";
						while(rsCard.next()) {
							try {
								if(rsCard.getString("ID_CARD").equals(cardId)) {
									versichertennr = rsCard.getString("INSURANCENR");
								}
							} catch (SQLException e) {
								Logger.getInstance().error(this, e.getMessage(), e);
							}
						}
						rsCard.close();
						//get the name and remove all spaces
						curNachname = noSpace(curNachname);
						curVorname = noSpace(curVorname);

						//compare all informations
						birthdayMatches = compareDates(bdtBirthday[1], curBday);
						nachnameMatches = compareStrings(curNachname, bdtNachname[1]);
						vornameMatches = compareStrings(curVorname, bdtVorname[1]);
						versichertennrMatches = compareStrings(versichertennr,bdtVersichtennr[1]);

					}

					//if the person is in bdt change names and insert them into bdt as well
					if(birthdayMatches && nachnameMatches &&
							vornameMatches && versichertennrMatches) {

						// A person counts as the BDT patient only if birthday, surname, first name
						// and insurance number all match. If several match, the card id of the
						// last one is kept. The fixed names and the new birthday are written into
						// the BDT list lines found by bdtID.
						bdtCardID = cardId;

						//erzeuge einen Vornamen
						anonymVorname = "ProblemVorname";
						anonymNachname = "ProblemNachname";

						//safe new Rownames in bdt file
						updateBDT(Integer.parseInt(bdtVorname[0]),anonymVorname,bdtFile);
						updateBDT(Integer.parseInt(bdtNachname[0]),anonymNachname,bdtFile);
						updateBDT(Integer.parseInt(bdtBirthday[0]),date,bdtFile);
						System.out.println("BDT patient in db gefunden");

						patientInDB = true;
					}

					//If person is in database
					if(curVorname != null && curNachname != null) {

						//DaoSqlField
						ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<DaoSqlField>();
						// The parameters follow the placeholder order: first name, last name,
						// birthday, then ID_PERSON in the WHERE clause.
						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, anonymVorname));

						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, anonymNachname));
						// date is a year from 1916 to 2014, a month from 1 to 12 and a day from 1
						// to 28, without zero padding, for example "1950-3-7".
						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, date));
						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, id));

						//Query
						String query = "UPDATE ADDON_CORE.PERSON " +
								"SET FIRSTNAME = ? , LASTNAME = ? , ADDITIONALNAME = '', BIRTHDAY = ? , TITLE = '', HEAD_WORD = ''" +
								" WHERE ID_PERSON = ?";
						try {
							//update
							daoFunctions.updateQuery(query, sqlFieldArray);
						} catch (Exception e) {
							Logger.getInstance().error(this, e);
						}

					}
				}
				rs.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}

		//anonymize other tables
		anonymizePraxis();
        anonymizeContact();
		anonymizeLANR();

		AnonymizeXML anonymizeXML = new AnonymizeXML(mainController);
		anonymizeXML.anonymizeXML();

		try {
			daoFunctions.execute("UPDATE ADDON_CORE.MEDICALPERSON SET TOKEN = ''");
		} catch (final Exception e) {
			Logger.getInstance().error(this, e);
		}


		//anonymize Card with request to bdt
		anonymizeCard(bdtVersichtennr, bdtCardID, bdtFile);

		//if there is a bdt file the saveBDT method will save a new bdt file
		//with the new informations from the anonymisized person(s)
		if(hasBdt) {
			saveBDT(bdtFile, patientInDB);
		}
	}


    /**
     * Change person contact
     */
    private void anonymizeContact() {
        try {
            ResultSet rs = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.CONTACT");

            try {
                while(rs.next()) {
                    //get ID of person
                    String idPerson = "";
                    String idOrganization = "";

                    try{
                        idPerson = rs.getString("ID_PERSON");
                        idOrganization = rs.getString("ID_ORGANIZATION");
                    }catch (SQLException e) {
                        Logger.getInstance().error(this, e.getMessage(), e);
                    }

                    // A contact is rewritten by its person id and again by its organization id
                    // when both are set. This affects every CONTACT row that shares the id.
                    if(idPerson != null) {
                        //add SqlField
                        ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<DaoSqlField>();
                        sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, idPerson));

                        //Query
                        String query = "UPDATE ADDON_CORE.CONTACT " +
                                "SET STREET = 'Beispielweg', RESIDENCE = 'Beispielstadt', " +
                                "EMAIL = '', STREETNR = '1', ZIPCODE = '00000', PHONE = '', " +
                                "MOBILE = '', FAX = '', ADDRESS_LINE = '', " +
                                "POST_BOX_ZIPCODE = '', POST_BOX_ZIPNUMBER = '', " +
                                "POST_BOX_RESIDENCE = '', POST_BOX_COUNTRYCODE = '' " +
                                "WHERE ID_PERSON = ?";

                        try {
                            //update
                            daoFunctions.updateQuery(query, sqlFieldArray);
                        } catch (Exception e) {
                            Logger.getInstance().error(this, e);
                        }
                    }

                    if(idOrganization != null) {
                        //add SqlField
                        ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<DaoSqlField>();
                        sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, idOrganization));

                        //Query
                        String query = "UPDATE ADDON_CORE.CONTACT " +
                                "SET STREET = 'Beispielweg', RESIDENCE = 'Beispielstadt', " +
                                "EMAIL = '', STREETNR = '1', ZIPCODE = '00000', PHONE = '', " +
                                "MOBILE = '', FAX = '', ADDRESS_LINE = '', " +
                                "POST_BOX_ZIPCODE = '', POST_BOX_ZIPNUMBER = '', " +
                                "POST_BOX_RESIDENCE = '', POST_BOX_COUNTRYCODE = '' " +
                                "WHERE ID_ORGANIZATION = ?";

                        try {
                            //update
                            daoFunctions.updateQuery(query, sqlFieldArray);
                        } catch (Exception e) {
                            Logger.getInstance().error(this, e);
                        }
                    }


                }
                rs.close();
            } catch (SQLException e) {
                Logger.getInstance().error(this, e.getMessage(), e);
            }
        } catch (ConsolidationDAOException e) {
            Logger.getInstance().error(this, e.getMessage(), e);
        }
    }


	/**
	 * Method to change all card numbers in database
	 * and bdt file if needed
	 * @param bdtVersichtennr String[] with all information to a card number from bdt file
	 * @param bdtCardID ID of the card that is in bdt file
	 * @param bdtFile list of string like the bdt file
	 */
	private void anonymizeCard(String[] bdtVersichtennr, String bdtCardID, ArrayList<String> bdtFile) {
		try {
			ResultSet rs = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.CARD");
			//contains the number for the card (starts with A)
			char prefix = 'A';
			//max value of card number
			double maxZahl = 99999999999.0;
			//current number of card
			double curNum = 0;

			try {
				while(rs.next()) {
					//ID of Card
					String id = "";

					//Variable for temp number
					StringBuilder v_nr;

					//get ID of Card
					try{
						id = rs.getString("ID_CARD");
					} catch (SQLException e) {
						Logger.getInstance().error(this, e.getMessage(), e);

					}
					// The number is the prefix, then curNum padded with zeros on the left up to 12
					// characters. For example, curNum 0 gives "A00000000000" and curNum 5 gives
					// "A00000000005". Cards are numbered in the order the rows are read.
					v_nr = new StringBuilder(prefix + "");
					DecimalFormat df = new DecimalFormat("#");
					df.setMaximumFractionDigits(11);
					v_nr.append(df.format(curNum));
					while(v_nr.length() < 12){ //fill up 0
						v_nr.insert(1, "0");
					}
					curNum ++;
					// After 99999999999 the counter starts again at 0 with the next letter, 'B'.
					if(curNum > maxZahl){
						curNum = 0;
						prefix++;
					}

					//change infos in bdt file
					if(id.equals(bdtCardID)){
						// The card found in the BDT file gets the same new number in the file as
						// in the database.
						updateBDT(Integer.parseInt(bdtVersichtennr[0]),v_nr.toString(),bdtFile);
					}

					//If card id is set
					if(id != null && !id.isEmpty()) {

						//DaoSqlField
						ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<DaoSqlField>();
						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, v_nr.toString()));
						sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, id));

						//Query
						String query = "UPDATE ADDON_CORE.CARD " +
								"SET INSURANCENR = ? WHERE ID_CARD = ?";
						try {
							//update
							daoFunctions.updateQuery(query, sqlFieldArray);
						} catch (Exception e) {
							Logger.getInstance().error(this, e);
						}
					}
				}
				rs.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}


    private void anonymizePraxis(){
        ArrayList<String> resultList = new ArrayList<>();

        try {
            ResultSet idOrganization = daoFunctions.executeQuery("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION");
            while(idOrganization.next()){
                // The ids are trimmed before they are bound as WHERE parameters.
                String ids = idOrganization.getString("ID_ORGANIZATION").trim();
                resultList.add(ids);
            }
            idOrganization.close();
        } catch (ConsolidationDAOException | SQLException e) {
            Logger.getInstance().error(this, e.getMessage(), e);
        }

        try {
            // BSNR values count up from 100000001, one for each organization, in the order they
            // were read.
            int count = 100000000;
            for(String s: resultList){
                count ++;
                ArrayList<DaoSqlField> sqlFieldArray = new ArrayList<>();
                sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, Integer.toString(count)));
                sqlFieldArray.add(new DaoSqlField(DaoSqlField.ESqlType.daoString, s));

                String query = "UPDATE ADDON_CORE.ORGANIZATION SET BSNR = ? , NAME = 'Mustermann, Max', " +
                        "NAME2 = 'Mustermann, Erika' WHERE ID_ORGANIZATION = ?";

                try {
                    daoFunctions.updateQuery(query, sqlFieldArray);
                } catch (Exception e) {
                    Logger.getInstance().error(this, e.getMessage(), e);
                }

            }
        } catch (Exception e){
            Logger.getInstance().error(this, e);
        }


    }


	/**
	 * method to anonymize the LANR
	 */
	private void anonymizeLANR() {
		try {
			ResultSet rs = daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.LANR");

			try {
				while(rs.next()) {

					String lanr = "";

					try {
						lanr = rs.getString("ID_LANR");
					} catch (SQLException e) {
						Logger.getInstance().error(this, e.getMessage(), e);
					}

					if(lanr != null) {
						// The statement has no WHERE clause, so it rewrites every LANR row. Later
						// iterations write the same value again.
						daoFunctions.execute("UPDATE ADDON_CORE.LANR SET LANR = '123456789'");
					}
				}
				rs.close();
			} catch (SQLException e) {
				Logger.getInstance().error(this, e.getMessage(), e);
			}
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}


	private static String trim(String s) {
		return s == null ? null : s.trim();
	}


	//REMOVE ALL SPACES FROM A STRING; null stays null
	public String noSpace(String s) {
		if (s == null)
			return null;
		StringBuilder result = new StringBuilder();
		for(int i = 0;i < s.length();i++) {
			if(s.charAt(i) != ' ') {
				result.append(s.charAt(i));
			}
		}

		return result.toString();
	}


	//read bdt data
	public ArrayList<String> bdtEinlesen() {
		ArrayList<String> list = new ArrayList<String>();
		String curLine;

		File file = new File(mainController.getBdtPath());

		try(
				Scanner input = new Scanner(file);
		){
			// Scanner.hasNext() looks for a token, so trailing blank lines are not read. A missing
			// file gives an empty list.
			while(input.hasNext()){
				curLine = input.nextLine();
				list.add(curLine);
			}
		}catch (FileNotFoundException e) {
			System.err.format("bdt file not found\n");
		}
		return list;
	}


	//get the index of bdt for given attribute
	//index 0 position in list
	//index 1 information
	public String[] bdtID(int id,ArrayList<String> list) {
		String[] info = new String[2];
		// The loop does not stop early, so the last matching line wins. With no match, both
		// entries stay null.
		for(int i = 0; i<list.size();i++) {
			String temp = list.get(i);
			// Each line must have four digits at positions 3 to 6, and a shorter or non-numeric
			// line throws. For "abc3101XYZ" the field is 3101 and the value is "XYZ".
			if(Integer.parseInt(temp.substring(3,7)) == id) {
				info[0] = i + "";
				info[1] = temp.substring(7);
			}
		}
		return info;
	}


	//compare dates from bdt and anonyme attribute
	public boolean compareDates(String firstDate, String secondDate) {
		return (dateToInt(firstDate) == dateToInt(secondDate));
	}


	public boolean compareStrings(String first,String second) {
		// A null first or second just gives false.
		return first != null && first.equals(second);

	}

	//Function to convert dates like 1976-02-23 into int
	public int dateToInt(String date) {
		StringBuilder digits = new StringBuilder();
		// Two null dates both give -1, so they count as equal.
		if(date == null)
			return -1;
		for(int i = 0;i<date.length();i++) {
			if(date.charAt(i)!= '-') {
				digits.append(date.charAt(i));
			}
		}
		// "1976-02-23" becomes 19760223. Any character other than '-' must be a digit.
		return Integer.parseInt(digits.toString());
	}


	/**
	 * method to change the bdt information to anonymise them
	 * @param index gives the position of the varibel that have to be changed
	 * @param value gives the information to overwrite the old information
	 * @param list is the bdt file as list
	 */
	public void updateBDT(int index, String value, ArrayList<String> list) {
		String temp = list.get(index);

		// The first seven characters, the prefix and field code, are kept and the value is
		// replaced. "abc3101XYZ" with "Neu" becomes "abc3101Neu".
		list.set(index, temp.substring(0, 7) + value);
	}


	//Save the new bdt file
	public void saveBDT(ArrayList<String> list,boolean patientInDB) {

		StringBuilder content = new StringBuilder();
		// The full edited file is written only if a BDT patient was found. Otherwise the file
		// holds only the message, and the dialog is shown as well.
		if(patientInDB) {
			for (String s : list) {
				content.append(s).append("\n");
			}
		}
		else {
			content.append("Der Patient aus der BDT Datei ist nicht in der Datenbank vorhanden");
			JOptionPane.showMessageDialog(null, "Der Patient aus der BDT Datei ist nicht in der Datenbank vorhanden");
		}

		String path = mainController.getDestination();
		// The last six characters of the destination path are removed. For example, "/x/abcdef"
		// becomes "/x/", and the file is written at "/x//anonym.bdt".
		path = path.substring(0,path.length()-6);
		File file = new File(path + "/anonym.bdt");

		try (
				Writer output = new BufferedWriter(new FileWriter(file));
		) {
			output.write(content.toString());
			Logger.getInstance().debug(this, path + "/anonym.bdt"); //$NON-NLS-1$
		} catch (Exception e) {
			Logger.getInstance().error(this, e);
		}
	}


	public void cleanRestData() {
		String path = mainController.getDestination();
		// The same six-character cut as in saveBDT. Only the addon_Sicherung_1 directory is
		// deleted.
		path = path.substring(0,path.length()-6);
		File file = new File(path + "/addon_Sicherung_1");
		try {
			FileUtils.deleteDirectory(file);
		} catch (Exception e) {
			Logger.getInstance().error(this, e);
		}
	}


	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public int getLastPatNum() {
		return lastPatNum;
	}

	public void setLastPatNum(int lastPatNum) {
		this.lastPatNum = lastPatNum;
	}

	public int getLastDokuNum() {
		return lastDokuNum;
	}

	public void setLastDokuNum(int lastDokuNum) {
		this.lastDokuNum = lastDokuNum;
	}

	public int getLastCaseCount() {
		return lastCaseCount;
	}

	public void setLastCaseCount(int lastCaseCount) {
		this.lastCaseCount = lastCaseCount;
	}

	public int getLastXMLCount() {
		return lastXMLCount;
	}

	public void setLastXMLCount(int lastXMLCount) {
		this.lastXMLCount = lastXMLCount;
	}

	public int getMax_row() {
		return max_row;
	}

	public void setMax_row(int max_row) {
		this.max_row = max_row;
	}

	public int getAddon_quelle() {
		return addon_quelle;
	}

	public void setAddon_quelle(int addon_quelle) {
		this.addon_quelle = addon_quelle;
	}

	public int getAddon_ziel() {
		return addon_ziel;
	}

	public void setAddon_ziel(int addon_ziel) {
		this.addon_ziel = addon_ziel;
	}

	public void setRowCounter(long rowCounter) {
		this.rowCounter = rowCounter;
	}

	public long getRowCounter() {
		return rowCounter;
	}

	public ConsolidationProtocol getConsolidationProtocol() {
		return consolidationProtocol;
	}

	public void setConsolidationProtocol(ConsolidationProtocol consolidationProtocol) {
		this.consolidationProtocol = consolidationProtocol;
	}

	public void setCLabel(JLabel cLabel) {
		this.cLabel = cLabel;
	}

	public JTextArea getCArea() {
		return cArea;
	}

	public void setCArea(JTextArea cArea) {
		this.cArea = cArea;
	}

	public JLabel getCTimeLabel() {
		return cTimeLabel;
	}

	public void setCTimeLabel(JLabel cTimeLabel) {
		this.cTimeLabel = cTimeLabel;
	}

	public Map<String, String> getDataAcceptances() {
		return dataAcceptances;
	}

	public void setBlnRetConsolidation(boolean blnRetConsolidation) {
		this.blnRetConsolidation = blnRetConsolidation;
	}

	public boolean isBlnRetConsolidation() {
		return blnRetConsolidation;
	}
}
