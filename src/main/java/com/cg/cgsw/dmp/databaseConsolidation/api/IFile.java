package com.cg.cgsw.dmp.databaseConsolidation.api;

import java.io.File;
import java.io.IOException;

/**
 * Contract for deleting a directory tree and copying files.
 */
public interface IFile {
	/**
	 * Loescht den Pfad rekursiv.
	 * @param dir  Pfad
	 * @param name1 Schalter fuer das Loeschen
	 */
	public void deleteTree(File dir, boolean name1);

	/**
	 * Copies a single file to a single target; failures are reported as IOException.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException;
	/**
	 * Kopiert alle Dateien im Quellpfad in den Zielordner.
	 * @param sourceDirectory
	 * @param targetDirectory
	 * @param override
	 * @throws IOException
	 */
	public void copyAllFilesInDirectory(String sourceDirectory, String targetDirectory, boolean override) throws IOException, IllegalArgumentException;
}
