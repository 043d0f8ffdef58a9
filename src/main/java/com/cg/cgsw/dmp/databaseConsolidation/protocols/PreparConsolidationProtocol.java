/*
 * Appends database analysis entries to the analysis text area of a ConsolidationView, each after a
 * separator line and labelled "type: message". Its CProtocolType is a separate enum from the one
 * in ConsolidationProtocol and has no EMPTY value.
 */
package com.cg.cgsw.dmp.databaseConsolidation.protocols;

import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PreparConsolidationProtocol {
	private boolean setCursorToEnd = true;

	/**
	 * Füge Konsolidierungsinfos (Datenbankinformationen) zum Protokoll hinzu
	 */
	public void addToProtocol(CProtocolType type, String message, ConsolidationView consTool) {
		consTool.getTextAreaAnalyse()
				.append("------------------------------------------------------------------\n" + type + ": " + message);
		consTool.getTextAreaAnalyse().append("\n");
		if (setCursorToEnd) {
			consTool.getTextAreaAnalyse().setCaretPosition(consTool.getTextAreaAnalyse().getText().length());
		}
		// For START the start notice and "type: message" are appended a second time, after the
		// caret was moved and without a closing newline.
		switch (type) {
		case START:
			consTool.getTextAreaAnalyse()
					.append("Der Import von Tabellen aus der Datenbank wird gestartet.\n" + type + ": " + message);
			break;
		default:
			break;
		}
	}

	public enum CProtocolType {
		ERFOLGREICH, WARNUNG, INFO, FEHLER, START, END, DOPPELT
	}
	
	private String getActualDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy 'um' HH:mm:ss");
		Date currentTime = new Date();
		return formatter.format(currentTime);
	}
}
