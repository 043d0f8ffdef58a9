package com.cg.cgsw.dmp.databaseConsolidation.common;

import java.io.File;

/**
 * enum EPath 
 * 
 *
 */
public enum EPath {
	
	/** Path für Image */
	PATH_IMAGE_LARGE						("com/cg/cgsw/dmp/databaseConsolidation/pictures/"),
	
	/** Path für Image */
	PATH_IMAGE							("/com/cg/cgsw/dmp/databaseConsolidation/pictures/"),
	
	/** Path für Icon */
	PATH_ICON_RESOURCES					("/com/cg/cgsw/dmp/databaseConsolidation/pictures/"),
	
	/** Path temp Dir */
	PATH_TMP							(System.getProperty("java.io.tmpdir")),
	
	/** Path Assist Dir */
	PATH_DMP_ASSIST_DIRECTORY			(System.getProperty("user.dir") + File.separator),
	
	/** Path für Archive */
	PATH_BACKUP_ARCHIVE					(PATH_DMP_ASSIST_DIRECTORY.getPath() 
															+ "BackupArchiv" 
															+ File.separator),
	
	/** Standart Pfad Logger Property Datei */
	PATH_LOGGER_PROPERTY_FILE				("./src/main/resources/log4j.properties"),
	
	/** Standart Pfad für die lokale Datenbank */
	PATH_DATABASE							("");
	
	/** Variable für den Pfad **/
	private String path;
	
	/**
	 * Default Konstruktor
	 * 
	 * @param path Pfad
	 */
	EPath(String path) {
		// Values are fixed when the enum class initializes, so java.io.tmpdir and user.dir are
		// read once and later property changes are not seen. A constant built from another, as
		// PATH_BACKUP_ARCHIVE from PATH_DMP_ASSIST_DIRECTORY, must be declared after it.
		this.path = path;
	}
	
	/**
	 * liefert den Pfad zurück
	 * 				 
	 * @return Pfad
	 */
	public String getPath() {
		return path;
	}
	
}
