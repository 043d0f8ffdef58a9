/*
 * Collects fixed German-language message texts as public static final String constants. They cover
 * database connection and version checks, SQL and XML reading errors, practice, patient and
 * physician lookups, login, printer settings and profile names. Nothing else is declared, so the
 * class is only a shared place to look these texts up by name.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

/**
 * It extends nothing, so it is not a Throwable and cannot itself be thrown; only its constants
 * carry anything.
 */
public class CDalException {

	public static final String DATABASE_ERROR = "Fehler beim Aufbauen der Datenbankverbindung!";
	public static final String PROPERTY_FILE_NOT_EXIST = "Die Property Datei wurde nicht gefunden oder ist fehlerhaft!";
	public static final String FIRST_RUN = "Die Anwendung wurde zum ersten mal gestartet!";
	public static final String CONNECTIONPOOL = "Fehler beim erstellen des ConnectionPools!";
	public static final String ROLLBACK = "Die Transaction wurde rueckgaengig gemacht!";
	public static final String INCONCLUSIVE = "ResultSet liefert uneindeutiges Ergebnis!";
	public static final String SQL = "Fehler beim Verwenden von SQL Objekten!";
	public static final String PATIENT_NOT_EXIST = "Patient nicht gefunden!";
	/**
	 * Same text as LOGIN_PRACTICE, and as compile-time constants both refer to one interned
	 * String, so the text alone cannot show which constant was used.
	 */
	public static final String PRACTICE_NOT_EXIST = "Praxis nicht gefunden!";
	public static final String PRACTICE_EXIST = "Diese Praxis existiert bereits!";
	/**
	 * Likewise shares its exact text with LOGIN_MEDICALPERSON.
	 */
	public static final String MEDICALPERSON_NOT_EXIST = "Arzt nicht gefunden!";
	public static final String XPATH = "Fehler beim auslesen der XPath Anweisung!";
	public static final String FILE_ERROR = "Fehler beim auslesen der XML Datei!";
	public static final String NUMBER_FORMAT = "Fehler konventieren eines Strings!";
	public static final String LOGIN_PRACTICE = "Praxis nicht gefunden!";
	public static final String LOGIN_LICENCE = "Lizenz nicht gefunden!";
	public static final String LOGIN_MEDICALPERSON = "Arzt nicht gefunden!";
	public static final String NO_PRINTER = "Keine Druckereinstellungen in der Datenbank gefunden!";
	public static final String PATIENT_NAME_EXIST = "Der Patientenname wurde gefunden!";
	public static final String PATIENT_INCURANCENR_EXIST = "Diese Versicherungsnummer existiert bereits!";
	public static final String DATABASE_NEEDS_UPDATE = "Die Datenbank muss geupdated werden.";
	public static final String DATABASE_VERSION_TOO_OLD = "Die Datenbank liegt nicht in der aktuellen Version vor!";
	/**
	 * From here on the texts use real umlauts instead of ue/ae spellings, so the file must be
	 * compiled with its actual source encoding or these characters come out wrong.
	 */
	public static final String DATABASE_VERSION_TOO_NEW = "Die Datenbank ist höher als die Version des DMP-Assist!";
	public static final String DATABASE_VERSION_NOT_FOUND = "Die Datenbankversion konnte nicht ermittelt werden!";
	public static final String QUARTER_CHANGED = "Es liegt ein Quartalswechsel seit dem letzten DMP-Assist Start vor!";
	public static final String PATIENT_SAME = "Die übergebenen Patienten sind die gleichen. Bitte wählen Sie unterschiedliche aus!";
	public static final String PATIENT_INSURANCE_DATA_CHANGED = "Die Versichertendaten des Patienten wurden geändert! Es wird automatisch ein Patient Join ausgeführt.";
	public static final String PROFILE_ALREADY_EXIST = "Das Benutzerprofil mit dem gewählten Namen ist bereits vorhanden. Bitte wählen Sie einen anderen.";

}
