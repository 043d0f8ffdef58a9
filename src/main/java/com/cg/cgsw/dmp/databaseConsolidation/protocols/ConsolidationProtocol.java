/*
 * Writes consolidation progress entries into the text area that the AddPractice object supplies.
 * When that object has no area, it prints them to standard output with the progress percentage
 * instead. The entry layout depends on the CProtocolType: START and END add a timestamp, END reads
 * the controller's anonymisation flag to name the run that ended, and the other types get a
 * banner.
 */
package com.cg.cgsw.dmp.databaseConsolidation.protocols;

import com.cg.cgsw.dmp.databaseConsolidation.dal.AddPractice;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsolidationProtocol {
	private boolean setCursorToEnd = true;
	private MainController mainController;

	public ConsolidationProtocol(MainController mainController) {
		this.mainController = mainController;
	}

	/**
	 * Konsolidierungsprotokoll (Datenbankzusammenführung)
	 */
	public void addToProtocol(CProtocolType type, String message, AddPractice consTool) {
		// Without an area the type is ignored and only progress and message are printed, for
		// example "40% message".
		if (consTool.getCArea() != null) {
			switch (type) {
			case EMPTY:
				consTool.getCArea().append(message + "\n");
				break;
			case START:
				consTool.getCArea().append(getActualDate() + "\n");
				consTool.getCArea().append("Der Import von Tabellen aus der Datenbank wird gestartet.\n");
				break;
			case END:
				if (mainController.anonymisieren()) {
					consTool.getCArea().append("Ende der Datenbankanonymisierung.\n" + type + ": " + message);
				} else {
					consTool.getCArea().append("Ende der Datenbankzusammenführung.\n" + type + ": " + message);
				}
				consTool.getCArea().append(getActualDate() + "\n");
				break;
			default:
				consTool.getCArea()
						.append("-----------" + type + "-----------\n" + "Meldung: " + message );
				consTool.getCArea().append("\n");
				// Only entries from this branch move the caret to the end, so the newest banner
				// stays in view.
				if (setCursorToEnd) {
					consTool.getCArea().setCaretPosition(consTool.getCArea().getText().length());
				}
				break;
			}
		} else {
			System.out.println(consTool.getProgress() + "% " + message);
		}
	}

	public enum CProtocolType {
		ERFOLGREICH, WARNUNG, INFO, FEHLER, START, END, EMPTY, DOPPELT
	}
	
	/**
	 * Day.month.four-digit year, the literal word "um", then 24-hour time; a new formatter is
	 * built on each call.
	 */
	private String getActualDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'um' HH:mm:ss");
		Date currentTime = new Date();
		return formatter.format(currentTime);
	}
}
