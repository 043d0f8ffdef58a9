/*
 * Lets the user pick two addon database folders, reads practice data and counts from each, and
 * decides which one is imported into the other or, in anonymisation mode, prepares an empty target
 * database first. A button press goes through actionPerformed to selectAddonDirectory, which
 * checks the folder and calls setAddon1 or setAddon2, and then to onAnalyseConsolidation, which
 * compares both databases and stores source, destination and a summary in the main control. Every
 * DAO call goes to whichever database setHandlerControll last switched to, so each read must
 * follow the switch for its slot. The per-slot version and standalone fields are shared between
 * loading, analysis and the final version check.
 */
package com.cg.cgsw.dmp.databaseConsolidation.panels.dev;

import com.cg.cgsw.dmp.databaseConsolidation.common.ConsolidationFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.common.ProgressBarDialog;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDAOException;
import com.cg.cgsw.dmp.databaseConsolidation.dao.ConsolidationDaoFunctions;
import com.cg.cgsw.dmp.databaseConsolidation.dto.DtoPracticeShow;
import com.cg.cgsw.dmp.databaseConsolidation.gui.ConsolidationToolDialog;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;
import com.cg.cgsw.utilities.zip.ZipManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ConsolidationViewController implements ActionListener {
	private ConsolidationView view;
	private ConsolidationDaoFunctions daoFunctions = null;
	/**
	 * Per-slot flags filled from the database in setAddon1 and setAddon2, read back through
	 * isStandalone(1 or 2).
	 */
	boolean isStandalone1 = false, isStandalone2 = false;
	/**
	 * The start values 1 and 2 differ on purpose, so the equal-version check fails and
	 * onAnalyseConsolidation stops until both slots have been loaded with a real version.
	 */
	int version1 = 1, version2 = 2;
	/**
	 * zielpfad is the extracted anonymisation target (selected folder plus "addon"), set only in
	 * that flow; bdtPath is the BDT file found next to addon 1, or "".
	 */
	String zielpfad = "", bdtPath = "";
	private boolean hasBdt = false;

	public ConsolidationViewController(ConsolidationView view) {
		this.view = view;
		// Placeholder instance; setHandlerControll replaces it with one bound to the selected
		// database before any query runs.
		daoFunctions = new ConsolidationDaoFunctions();
	}

	public void startConsolidationDialog() {
		ConsolidationToolDialog tool = new ConsolidationToolDialog(view.getMcontrol());
		tool.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Slot 2 for the second add button, slot 1 for everything else, passed on to decide which
		// area gets its counts.
		int val = 1;
		if (e.getSource() == view.getBtnAdd2()) {
			val = 2;
		}
		if (e.getSource() == view.getBtnAdd1() || e.getSource() == view.getBtnAdd2()) {
			// A cancelled or rejected choice ends here, so the analysis only runs after a slot was
			// loaded successfully.
			if (!selectAddonDirectory(e))
				return;
			onAnalyseConsolidation(val);
			view.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			view.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		} else if (e.getSource() == view.getBtnDBShow()) {
			// The consolidation starts only when both loaded databases report the same version.
			if (checkDatabaseForConsolidation())
				view.runConsolidation();
		}
	}

	private boolean selectAddonDirectory(ActionEvent e) {
		boolean ret = false;
		JFileChooser fileChooser = new JFileChooser();
		String selctPath = "";
		File file = null;
		int state = 0;

		// The chooser opens next to the path already shown for addon 1, else addon 2, else
		// "./home" relative to the working directory.
		selctPath = view.getTxtAddon1().getText();
		if ("".equals(selctPath))
			selctPath = view.getTxtAddon2().getText();

		if ("".equals(selctPath))
			selctPath = "./home";

		file = new File(selctPath);
		// Making the path absolute gives getParentFile a real folder even for a relative path such
		// as "home".
		file = new File(file.getAbsolutePath());

		fileChooser.setDialogTitle(e.getActionCommand());
		fileChooser.setCurrentDirectory(file.getParentFile());
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		state = fileChooser.showOpenDialog(view);

		// Hier wird zuerst eine Anonymisierte DB erstellt
		if ((e.getSource() == view.getBtnAdd2()) && view.getMcontrol().anonymisieren() && (state == JFileChooser.APPROVE_OPTION)) {
			String dir = view.getMcontrol().getDmpPath();
			dir += "install" + File.separator + "addon.zip";
			String dest = fileChooser.getSelectedFile().getAbsolutePath();
			dest.replace('\\', '/');
			dest += File.separator + "addon";
			zielpfad = dest;
			try {
				// überprüfen ob addon.zip vorhanden ist und auspacken
				if (!Files.exists(Paths.get(dir))) {
					JOptionPane.showMessageDialog(null, dir + " nicht gefunden");
				} else {
					if (!Files.exists(Paths.get(dest))) {
						Files.createDirectories(Paths.get(dest));
					} else {
						File addonFolder = new File(dest);
						boolean hasEmptyTag = false;
						// A folder that already exists is reused only if it holds the emptyDB.info
						// marker, and the marker is only looked for when it has two to six
						// entries; for example 3 entries with the marker pass, while 8 entries are
						// rejected even with it.
						if (addonFolder.listFiles().length > 1 && addonFolder.listFiles().length <= 6) {
							for (File f : addonFolder.listFiles()) {
								if (f.getName().equals("emptyDB.info")) {
									hasEmptyTag = true;
									break;
								}
							}
						}
						// A folder with zero or one entry counts as empty and is reused without
						// the marker.
						if (!hasEmptyTag && addonFolder.listFiles().length > 1) {
							JOptionPane.showMessageDialog(null, "In dem Verzeichnis: " + dest + "\nist schon eine Datenbank vorhanden. Bitte wählen Sie ein anderes Verzeichnis.", "Hinweis", JOptionPane.ERROR_MESSAGE);
							return false;
						}
					}
					ProgressBarDialog progressBarDialog = new ProgressBarDialog("Lade...", "Anonymisierung wird vorbereitet");
					progressBarDialog.setModal(false);
					progressBarDialog.setVisible(true);
					ZipManager zipManager = new ZipManager();
					// The empty database is unpacked into the chosen folder plus "addon", and the
					// marker written next makes a later pick of the same folder count as still
					// empty.
					zipManager.extractArchive(dir, dest);
					String infoTag = dest + "/emptyDB.info";
					File infoFile = new File(infoTag);
					infoFile.createNewFile();
					progressBarDialog.setVisible(false);
					progressBarDialog.dispose();
				}
			} catch (Exception e1) {
				Logger.getInstance().debug(this, e1);
			}
		}
		// For addon 2 in anonymisation mode this block runs even after a cancel, which is why the
		// null check below is needed.
		if ((state == JFileChooser.APPROVE_OPTION) || ((e.getSource() == view.getBtnAdd2()) && view.getMcontrol().anonymisieren())) {
			// A cancelled chooser has no selected folder, and nothing is opened.
			if (fileChooser.getSelectedFile() == null)
				return ret;
			fileChooser.setCurrentDirectory(file);
			String exportFileName = fileChooser.getSelectedFile().getAbsolutePath();

			// File.separator + "addon" is appended unless the path already ends with "addon".
			if (!exportFileName.endsWith("addon")) {
				exportFileName = exportFileName + File.separator + "addon";
			}
			// For addon 1 the chosen folder itself is the database, so the "addon" suffix added
			// above is dropped again.
			if (e.getSource() == view.getBtnAdd1()) {
				fileChooser.setCurrentDirectory(file);
				exportFileName = fileChooser.getSelectedFile().getAbsolutePath();
				// Cutting six characters turns a path such as "/data/praxis/addon" into
				// "/data/praxis", the folder searched for a BDT file.
				setBdtPath(exportFileName.substring(0, exportFileName.length() - 6));
			}
			File exportFile = new File(exportFileName);

			if (exportFile.exists() && exportFile.isDirectory()) {
				// A folder counts as an addon database only if it contains a "seg0" entry.
				file = new File(exportFileName + File.separator + "seg0");
				if (!file.exists()) {
					JOptionPane.showMessageDialog(null, "In dem Verzeichnis: " + exportFile.getPath() + "\nist keine DMP addon Datenbank!\nBitte eine gültige addon Datenbank wählen.", "Hinweis", JOptionPane.ERROR_MESSAGE);
					return ret;
				}

				if (e.getSource() == view.getBtnAdd1()) {
					// The same database may not be loaded into both slots; the paths are compared
					// as plain strings.
					if (view.getTxtAddon2().getText().equals(exportFileName)) {
						JOptionPane.showMessageDialog(null, "Die Datenbanken wurde schon in der addon 2 geöffnet!", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
					} else {
						ret = setAddon1(exportFileName);
					}
				} else if (e.getSource() == view.getBtnAdd2()) {
					if (view.getTxtAddon1().getText().equals(exportFileName)) {
						JOptionPane.showMessageDialog(null, "Die Datenbanken wurde schon in der addon 1 geöffnet!", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
					} else {
						ret = setAddon2(exportFileName);
					}
				} else if (e.getActionCommand().equals("Praxisdaten")) {
					ret = setAddon2(exportFileName);
				}
			}
		}

		return ret;

	}

	/**
	 * Shows the path, switches the DAO to database 1 and rejects versions below 20 before storing
	 * slot data, so writeAddonInfo only runs for an accepted database.
	 */
	public boolean setAddon1(String path) {
		view.getTxtAddon1().setText(path);
		view.setAddonPath1(path);
		// Without a DAO handler nothing can be read, so the slot stays unset and the caller skips
		// the analysis.
		if (!setHandlerControll(1))
			return false;
		try {
			if (daoFunctions.getDBVersion() < 20) {
				JOptionPane.showMessageDialog(null, "Die Datenbankversion  ist " + daoFunctions.getDMPVersion().trim() + "\nmuss aber mindestens die Version 5.2.9  sein.\nBitte ändern Sie diese über das CGM DMP-ASSIST Update!", "Hinweis",
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}

			setStandalone(daoFunctions.isStandalone(), 1);
			// Stored here and compared later by checkDatabaseForConsolidation and the guard in
			// onAnalyseConsolidation.
			setVersion(daoFunctions.getDBVersion(), 1);
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			return false;
		}
		writeAddonInfo(1);
		return true;
	}

	/**
	 * Same steps as setAddon1 for slot 2.
	 */
	public boolean setAddon2(String path) {
		view.getTxtAddon2().setText(path);
		view.setAddonPath2(path);
		if (!setHandlerControll(2))
			return false;
		try {
			if (daoFunctions.getDBVersion() < 20) {
				JOptionPane.showMessageDialog(null, "Die Datenbankversion  ist " + daoFunctions.getDMPVersion().trim() + "\nmuss aber mindestens die Version 5.2.9  sein.\nBitte ändern Sie dise über das CGM DMP-ASSIST Update!", "Hinweis",
						JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			setStandalone(daoFunctions.isStandalone(), 2);
			setVersion(daoFunctions.getDBVersion(), 2);
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
			return false;
		}
		writeAddonInfo(2);
		return true;
	}

	/**
	 * Rewrites the info area of slot val from whatever database daoFunctions currently points to,
	 * so the caller must switch to that slot first; on a DAO error the area keeps only the lines
	 * written so far.
	 */
	private void writeAddonInfo(int val) {
		int iCount = 1;
		ArrayList<DtoPracticeShow> practiceArry = null;
		try {
			view.getTextAreaAddons(val).setText("");
			practiceArry = daoFunctions.fillArrayListPractice();
			for (DtoPracticeShow practice : practiceArry) {
				// Practices are numbered from 1 in the order the DAO returns them.
				view.getTextAreaAddons(val).append("\nPraxis " + iCount++);
				view.getTextAreaAddons(val).append("\nBSNR: " + practice.getNumber());
				view.getTextAreaAddons(val).append("\nName: " + practice.getPracticeName());
				view.getTextAreaAddons(val).append("\nAdresse: " + practice.getAdress());
			}

			view.getTextAreaAddons(val).append("\nDMP Version: " + daoFunctions.getDMPVersion().trim());
			view.getTextAreaAddons(val).append("\nDatenbank Version: " + daoFunctions.getDBVersion());
			// A services installation shows its AIS line; a standalone one shows "Standalone";
			// otherwise neither line is added.
			if (daoFunctions.isServices())
				view.getTextAreaAddons(val).append("\nAIS: " + daoFunctions.getAIS().trim());
			else if (daoFunctions.isStandalone())
				view.getTextAreaAddons(val).append("\nDMP: Standalone");
		} catch (ConsolidationDAOException e) {
			Logger.getInstance().error(this, e.getMessage(), e);
		}
	}

	public boolean checkDatabaseForConsolidation() {
		// Before both slots are loaded the start values 1 and 2 differ, so this shows the message
		// and returns false.
		if (version1 == version2) {
			return true;
		}

		JOptionPane.showMessageDialog(null, "Die beiden Datenbanken müssen die gleiche Version haben.\nBitte ändern Sie diese über das CGM DMP-ASSIST Update!", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
		return false;
	}

	/**
	 * Any db value other than 1 reads slot 2; setStandalone, getVersion and setVersion follow the
	 * same rule.
	 */
	public boolean isStandalone(int db) {
		if (db == 1) {
			return isStandalone1;
		}
		return isStandalone2;
	}

	public void setStandalone(boolean standalone, int db) {
		if (db == 1) {
			isStandalone1 = standalone;
		} else {
			isStandalone2 = standalone;
		}
	}

	public int getVersion(int db) {
		if (db == 1) {
			return version1;
		}
		return version2;
	}

	public void setVersion(int version, int db) {
		if (db == 1) {
			version1 = version;
		} else {
			version2 = version;
		}
	}

	/**
	 * Tells the main control which database to use, rebuilds its DAO handler and binds a fresh
	 * daoFunctions to it; every later query goes to that database until the next switch.
	 */
	private boolean setHandlerControll(int val) {
		view.getMcontrol().setDb(val);
		view.getMcontrol().resetDAOHandler();
		view.getMcontrol().setDAOHandler();
		if (view.getMcontrol().getDAOHandler() == null)
			return false;
		daoFunctions = new ConsolidationDaoFunctions();
		daoFunctions.setDaoHandler(view.getMcontrol().getDAOHandler());
		return true;
	}

	private void onAnalyseConsolidation(int val) {

		int addon1_Patienten = 0, addon2_Patienten = 0;
		int addon1_Dokus = 0, addon2_Dokus = 0;

		int addon1_Organisation = 0, addon2_Organisation = 0;

		String addon1_Orga_ID = "", addon2_Orga_ID = "";

		List<String> addon1_Lst = null, addon2_Lst = null;
		// Every early return below disposes this dialog so it does not stay open.
		ProgressBarDialog progressBarDialog = new ProgressBarDialog("Lade...", "Anonymisierung wird vorbereitet");
		progressBarDialog.setModal(false);
		progressBarDialog.setVisible(true);

		// Stops while either slot still holds its start version, that is until both databases have
		// been loaded.
		if ((version1 == 1) | (version2 == 2)) {
			progressBarDialog.dispose();
			return;
		}

		// An empty string clears the analysis area before new text is appended.
		writeAnalyse("");
		ConsolidationFunctions func = new ConsolidationFunctions();

		if (!checkDatabaseForConsolidation()) {
			progressBarDialog.dispose();
			return;
		}

		try {
			if (!setHandlerControll(1)) {
				progressBarDialog.dispose();
				return;
			}
			writeAddonInfo(1);
			// Slot 1 is read fully, including its organization id list, before switching to slot
			// 2, since the switch replaces daoFunctions.
			addon1_Organisation = func.rowCount(daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.ORGANIZATION"));
			// The patient and document counts come from system tag values parsed as int, not from
			// counting rows.
			addon1_Patienten = Integer.parseInt(func.getFieldFromRs(daoFunctions.executeQuery(func.getSystemTagQuery("PATIENTID")), "PATIENTID"));
			// A database with organizations but a patient counter of 0 is rejected; one with
			// neither counts as empty and may continue.
			if ((addon1_Organisation > 0) & (addon1_Patienten == 0)) {
				JOptionPane.showMessageDialog(null, "In der 1. addon Datenbank sind keine Patienten vorhanden!", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
				progressBarDialog.dispose();
				return;
			}
			addon1_Dokus = Integer.parseInt(func.getFieldFromRs(daoFunctions.executeQuery(func.getSystemTagQuery("DOCUMENTID")), "DOCUMENTID"));
			addon1_Orga_ID = daoFunctions.getFieldData("ID_ORGANIZATION", "ADDON_CORE.ORGANIZATION", "ID_ORGANIZATION<>''");

			view.getMcontrol().getAddon1_Info().setCntORGANIZATION(addon1_Organisation);
			view.getMcontrol().getAddon1_Info().setCntDOCUMENTATION(addon1_Dokus);
			view.getMcontrol().getAddon1_Info().setCntPATIENT(addon1_Patienten);

			addon1_Lst = func.getListFieldsFromRs(daoFunctions.executeQuery("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION"), "ID_ORGANIZATION");

			if (!setHandlerControll(2)) {
				progressBarDialog.dispose();
				return;
			}
			writeAddonInfo(2);
			addon2_Organisation = func.rowCount(daoFunctions.executeQuery("SELECT * FROM ADDON_CORE.ORGANIZATION"));
			addon2_Patienten = Integer.parseInt(func.getFieldFromRs(daoFunctions.executeQuery(func.getSystemTagQuery("PATIENTID")), "PATIENTID"));
			if ((addon2_Organisation > 0) & (addon2_Patienten == 0)) {
				JOptionPane.showMessageDialog(null, "In der 2. addon Datenbank sind keine Patienten vorhanden!", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
				progressBarDialog.dispose();
				return;
			}

			addon2_Dokus = Integer.parseInt(func.getFieldFromRs(daoFunctions.executeQuery(func.getSystemTagQuery("DOCUMENTID")), "DOCUMENTID"));

			view.getMcontrol().getAddon2_Info().setCntORGANIZATION(addon2_Organisation);
			view.getMcontrol().getAddon2_Info().setCntDOCUMENTATION(addon2_Dokus);
			view.getMcontrol().getAddon2_Info().setCntPATIENT(addon2_Patienten);

			// quotes in the id are doubled so the value stays inside the SQL literal
			addon2_Orga_ID = daoFunctions.getFieldData("ID_ORGANIZATION", "ADDON_CORE.ORGANIZATION", "ID_ORGANIZATION = '" + String.valueOf(addon1_Orga_ID).replace("'", "''") + "'");

			addon2_Lst = func.getListFieldsFromRs(daoFunctions.executeQuery("SELECT ID_ORGANIZATION FROM ADDON_CORE.ORGANIZATION"), "ID_ORGANIZATION");
			// Any organization id present in both databases stops the analysis, because the
			// practices would collide.
			if (func.hasElementInList(addon1_Lst, addon2_Lst)) {
				JOptionPane.showMessageDialog(null, "In der 1. und 2. Datenbank befindet sich eine Praxis mit gleichen Praxisstammdaten!\nDie Zusammenführung kann nicht durchgeführt werden.\nBitte wählen Sie eine andere Datenbank aus!",
						"Hinweis", JOptionPane.INFORMATION_MESSAGE);
				progressBarDialog.dispose();
				return;
			}
		} catch (ConsolidationDAOException e) {
			// After a DAO error the analysis stops, so source, destination and the run button are
			// not set from counts that were not read.
			Logger.getInstance().error(this, e.getMessage(), e);
			progressBarDialog.dispose();
			return;
		}

		// Both areas were written anew above, so in consolidation mode each gets its counts once.
		if ((val == 1) || !view.getMcontrol().anonymisieren()) {
			view.getTextAreaAddons(1).append("\nPatienten: " + addon1_Patienten);
			view.getTextAreaAddons(1).append("\nDokumentationen: " + addon1_Dokus);
		}
		if (!view.getMcontrol().anonymisieren()) {
			view.getTextAreaAddons(2).append("\nPatienten: " + addon2_Patienten);
			view.getTextAreaAddons(2).append("\nDokumentationen:" + addon2_Dokus);
		}

		if (!view.getMcontrol().anonymisieren()) {
			writeAnalyse("In der 1. addon Datenbank sind " + addon1_Dokus + " Dokumentationen.");
			writeAnalyse("\nIn der 2. addon Datenbank sind " + addon2_Dokus + " Dokumentationen.");
		} else {
			writeAnalyse("In der ausgewählten Datenbank sind " + addon1_Dokus + " Dokumentationen.");
		}
		if ((addon1_Organisation == 0) & (addon1_Patienten == 0))
			writeAnalyse("\nDie 1. addon Datenbank ist eine leere Datenbank.");
		if ((addon2_Organisation == 0) & (addon2_Patienten == 0)) {
			if (!view.getMcontrol().anonymisieren())
				writeAnalyse("\nDie 2. addon Datenbank ist eine leere Datenbank.");
		}

		// Slot 2 becomes the source when slot 2 has patients and slot 1 has at least as many
		// documents or no patients; for example 120 against 80 documents with 40 patients in slot
		// 2 imports slot 2 into slot 1, while slot 2 without patients always makes slot 1 the
		// source.
		if (((addon1_Dokus >= addon2_Dokus) || (addon1_Patienten == 0)) & (addon2_Patienten != 0)) {
			if (!view.getMcontrol().anonymisieren()) {
				writeAnalyse("\nDie 2. addon Datenbank wird in die 1. addon Datenbank importiert.");
				writeAnalyse("\nDie neue, zusammengeführte Datenbank wird dann die 1. addon Datenbank sein.");
			}
			// The source area is greyed and the destination area white.
			view.getTextAreaAddons(2).setBackground(Color.LIGHT_GRAY);
			view.getTextAreaAddons(1).setBackground(Color.white);
			view.getMcontrol().setDbSource(2);
			view.getMcontrol().setDbPathSource(view.getAddonPath2());
			view.getMcontrol().setDbDestination(1);
			view.getMcontrol().setDbPathDestination(view.getAddonPath1());
		} else {
			if (!view.getMcontrol().anonymisieren()) {
				writeAnalyse("\nDie 1. addon Datenbank wird in die 2. addon Datenbank importiert.");
				writeAnalyse("\nDie neue, zusammengeführte Datenbank wird dann die 2. addon Datenbank sein.");
			}
			view.getTextAreaAddons(2).setBackground(Color.white);
			view.getTextAreaAddons(1).setBackground(Color.LIGHT_GRAY);
			view.getMcontrol().setDbSource(1);
			view.getMcontrol().setDbPathSource(view.getAddonPath1());
			view.getMcontrol().setDbDestination(2);
			view.getMcontrol().setDbPathDestination(view.getAddonPath2());
		}
		// zielpfad is only set in the anonymisation branch of selectAddonDirectory, so the message
		// names that extracted folder.
		if (view.getMcontrol().anonymisieren())
			writeAnalyse("\nDie neue, anonymisierte Datenbank wird unter " + zielpfad + " gespeichert.");
		// Runs after source and destination are set, because the summary reads the areas by those
		// slot numbers.
		setInfoPraxis();
		// The run button is enabled only when every check above passed.
		view.getBtnDBShow().setEnabled(true);
		progressBarDialog.dispose();
	}

	/**
	 * An empty text clears the analysis area; any other text is appended.
	 */
	private void writeAnalyse(String text) {
		if (text.isEmpty())
			view.getTextAreaAnalyse().setText(text);
		else
			view.getTextAreaAnalyse().append(text);
	}

	/**
	 * Builds the summary as destination info, source info and the analysis text, in that order,
	 * and hands it to the main control.
	 */
	public void setInfoPraxis() {

		StringBuffer sb = new StringBuffer("");

		sb.append("\nZiel Datenbank:\n");

		sb.append(view.getTextAreaAddons(view.getMcontrol().getDbDestination()).getText());
		sb.append("\n\nQuelle Datenbank:\n");
		sb.append(view.getTextAreaAddons(view.getMcontrol().getDbSource()).getText());
		sb.append("\n\nDetails:\n\n");
		sb.append(view.getTextAreaAnalyse().getText());
		sb.append("\n");

		view.getMcontrol().setInfoPraxis(sb);
	}

	public String getDest() {
		return zielpfad;
	}

	/**
	 * Returns the name of the first regular file whose extension is exactly ".bdt", in listing
	 * order; for a path that is no readable folder listFiles returns null and the caught exception
	 * gives "".
	 */
	public String findBdt(String path) {
		try {

			File folder = new File(path);
			for (final File fileEntry : folder.listFiles()) {
				if (!fileEntry.isDirectory()) {
					String temp = fileEntry.getName();
					if (getExtension(temp).equals(".bdt")) {
						return temp;
					}
				}

			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}

	/**
	 * Scans from the end for the last dot and returns it with the rest, so "a.v2.bdt" gives
	 * ".bdt", "README" gives "" and "X.BDT" gives ".BDT", which findBdt does not match.
	 */
	public String getExtension(String fileName) {
		for (int i = fileName.length() - 1; i >= 0; i--) {
			if (fileName.charAt(i) == '.')
				return fileName.substring(i, fileName.length());
		}
		return "";
	}

	private void setBdtPath(String path) {
		path.replace('\\', '/');
		// A folder without a BDT file leaves no BDT file of an earlier choice behind.
		bdtPath = "";
		hasBdt = false;
		String bdtFile = findBdt(path);
		if (bdtFile != null && bdtFile != "") {
			// The file name is joined with "/" regardless of platform, and hasBdt is set together
			// with bdtPath.
			bdtPath = path + "/" + bdtFile;
			hasBdt = true;
			System.out.println(bdtPath);
		}
	}
	
	/**
	 * Holds a value only after addon 1 was chosen from a folder with a BDT file; otherwise "".
	 */
	public String getBdtPath() {
		return bdtPath;
	}
	
	public boolean hasBdt() {
		return hasBdt;
	}
}
