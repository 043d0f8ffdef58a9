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
	 * @param deleteRootDir Schalter fuer das Loeschen
	 */
	public void deleteTree(File dir, boolean deleteRootDir);

	/**
	 * Copies a single file to a single target; failures are reported as IOException.
	 */
	public void copyFile(File sourceFile, File targetFile) throws IOException;
	/**
	 * Kopiert alle Dateien im Quellpfad in den Zielordner.
	 * @param sourceDirectory
	 * @param targetDirectory
	 * @param copyRootDirectory
	 * @throws IOException
	 */
	public void copyAllFilesInDirectory(String sourceDirectory, String targetDirectory, boolean copyRootDirectory) throws IOException, IllegalArgumentException;
}
