/*
 * Drives the consolidation dialog: it handles its buttons, backs up the destination database,
 * starts the AddPractice task and, once the run has ended, writes a report. In anonymization mode
 * it then packs the results into an encrypted zip and ends the program. Pressing Start runs
 * onSichereDestinationDb, and startConsolidation runs only if that returns true;
 * consolidationIsFinished is the closing step. The static canExit flag is false while a run is
 * active and true otherwise, and the dialog reads it through canExit(EventObject) when its window
 * is closed.
 */
package com.cg.cgsw.dmp.databaseConsolidation.gui;

import com.cg.cgsw.dmp.databaseConsolidation.dal.AddPractice;
import com.cg.cgsw.dmp.databaseConsolidation.file.FileUtilities;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainController;
import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.EventObject;

import javax.swing.JOptionPane;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.io.FileUtils;
import org.jdesktop.application.Application;

/**
 * Die Controller Klasse des ConsolidationToolDialogs
 *
 */
public class ConsolidationToolController implements Application.ExitListener, ActionListener, PropertyChangeListener
{

	private ConsolidationToolDialog view = null;
	static boolean canExit;// Statusvariable für das Schließen des Dialogs

	private AddPractice addP = null;
	private MainController mainController = null;

	/**
	 * Konstruktor
	 * 
	 * @param view - GUI
	 */
	public ConsolidationToolController(ConsolidationToolDialog view)
	{
		this.view = view;
		canExit = true;
	}

	public void setMainController(MainController mainController)
	{
		this.mainController = mainController;
	}

	
	/**
	 * Hier wird die DB-Zusammenführung oder die Anonymisierung ausgeührt
	 */
	private void startConsolidation()
	{
		try
		{
			// Both buttons are disabled and canExit is cleared before the task starts, so the
			// dialog cannot be closed normally mid-run; the catch below restores all three if
			// AddPractice rejects its arguments.
			view.getBtnStart().setEnabled(false);
			view.getBtnClose().setEnabled(false);
			canExit = false;// Das Tool kann nicht geschlossen werden
			setViewTitle();
			addP = new AddPractice(this.view.getLblStatus(), this.view.getLblTimeRemaining(), this.view.getTextArea(), this.view.getMcontrol());
			// Registered before execute, so progress changes from the task reach propertyChange.
			addP.addPropertyChangeListener(this);
			addP.execute();
			
			if (addP.isCancelled())
			{
				System.out.println("canceled");
			}
			if (addP.isDone())
			{
				System.out.println("doned");
			}
		}
		catch ( IllegalArgumentException e )
		{
			JOptionPane.showMessageDialog( this.view, "Bitte wählen Sie ein gültiges Verzeichnis aus.", "Falsches Verzeichnis", JOptionPane.WARNING_MESSAGE );
			Toolkit.getDefaultToolkit().beep();
			view.getBtnStart().setEnabled(true);
			view.getBtnClose().setEnabled(true);
			canExit = true;// Das Tool kann wieder geschlossen werden
		}

	}

	private void setViewTitle()
	{
		// Only merge mode adds a suffix; in anonymization mode the title is set to itself.
		if (mainController.anonymisieren())
		{
			view.setTitle(view.getTitle());
		}
		else
		{
			view.setTitle(view.getTitle() + " (2 zusammenzuführende Praxen)");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		if ( e.getActionCommand().equals( "btnDetails" ) )
		{
			view.showOrHideDetails();
		}

		if ( e.getActionCommand().equals( "btnClose" ) )
		{
			view.exit();
		}

		if ( e.getActionCommand().equals( "btnStart" ) )
		{
			// Nothing is started unless the backup of the destination succeeded.
			if ( onSichereDestinationDb() )
			{
				startConsolidation();
			}
			else
			{
				JOptionPane.showMessageDialog( this.view, "Die Zieldatenbank konnte nicht gesichert werden.", "Datenbanksicherung", JOptionPane.WARNING_MESSAGE );
			}
		}
	}

	/**
	 * Application Methoden
	 */
	public boolean canExit(EventObject eventObject)
	{
		// An enabled Start button means no run has begun, so exit is allowed whatever the flag
		// holds.
		if ( view.getBtnStart().isEnabled() )
			canExit = true;
		return canExit;
	}

	public void willExit(EventObject eventObject)
	{
		System.out.println( "\nwillExit\n" );
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ( "progress" == evt.getPropertyName() )
		{
			int progress = (Integer) evt.getNewValue();
			view.getProgressBar().setValue( progress );
		}
	}

	public void consolidationIsFinished(final boolean conStatus)
	{
		// Order matters: the report is written before mainController.closeAll(). In anonymization
		// mode createZip runs after the report exists so it can be packed, and System.exit(0)
		// means the canExit reset at the end is only reached in merge mode.
		Toolkit.getDefaultToolkit().beep();
		setEndText(conStatus);
		view.getBtnClose().setEnabled( true );
		writeReport();
		mainController.closeAll();
		if (mainController.anonymisieren())
		{
			createZip();
			
			try
			{
				String dir = mainController.getDestination();
				// Strips the trailing "addon" to open its parent folder, e.g. "C:\Praxis\addon"
				// becomes "C:\Praxis\".
				dir = dir.substring(0, dir.length()-"addon".length());
				Desktop.getDesktop().open(new File(dir));
			}
			catch (IOException e)
			{
				Logger.getInstance().error(this, e.getMessage(), e);
			}
			System.exit(0);
		}
		canExit = true; // Nachdem alles bearbeitet wurde, darf das Tool wieder geschlossen werden
	}

	public void setEndText(final boolean conStatus)
	{
		if (conStatus)
		{
			if (mainController.anonymisieren())
			{
				view.getLblTimeRemaining().setText("Ende Anonymisierung.");
			}
			else
			{
				view.getLblTimeRemaining().setText("Ende Datenbankzusammenführung.");
			}
		}
		else
		{
			if (mainController.anonymisieren())
			{
				view.getLblTimeRemaining().setText("Die Anonymisierung wurde abgebrochen.");
			}
			else
			{
				view.getLblTimeRemaining().setText("Die Datenbankzusammenführung wurde abgebrochen!");
			}
		}
	}

	public void writeReport()
	{
		FileUtilities fileU = new FileUtilities();
		File file;
		StringBuffer sb = new StringBuffer();

		// The report is the practice info followed by the whole log text shown in the dialog.
		sb.append( this.view.getMcontrol().getInfoPraxis() );
		sb.append( this.view.getTextArea().getText() );

		file = new File( this.view.getMcontrol().getDbPathDestination() );
		// The report lies next to the destination folder, e.g. "C:\Praxis\db" gives
		// "C:\Praxis\BerichtDBZusammen.txt", joined with the platform's separator.
		fileU.writeFile( file.getParent() + File.separator + "BerichtDBZusammen.txt", sb.toString() );
		this.view.getTextArea().append( "\nDer Bericht wurde geschrieben in:\n" + file.getParent() + File.separator + "BerichtDBZusammen.txt" );
	}

	/**
	 * The backup goes to the first free name "<destination>_Sicherung_<n>" with n from 1. If
	 * "db_Sicherung_1" exists, "db_Sicherung_2" is used. The database folder is copied inside it.
	 * An IOException, or a destination that is no directory, is logged and gives false.
	 */
	private boolean onSichereDestinationDb()
	{
		FileUtilities fileU = new FileUtilities();
		File file = null;
		int cnt = 1;
		boolean ret = false;

		try
		{
			file = new File( this.view.getMcontrol().getDbPathDestination() + "_Sicherung_" + cnt );

			while ( file.exists() )
			{
				cnt++;
				file = new File( this.view.getMcontrol().getDbPathDestination() + "_Sicherung_" + cnt );
			}

			// copyRootDirectory is true, so the database folder ends up as a subfolder of the
			// numbered backup folder; the message is only written in merge mode.
			fileU.copyAllFilesInDirectory( this.view.getMcontrol().getDbPathDestination(), file.getAbsolutePath(), true );
			if (!mainController.anonymisieren())
			{
				this.view.getTextArea().append( "Die Datenbank: " + this.view.getMcontrol().getDbPathDestination() + "\nwurde in: " + file.getAbsolutePath() + " gesichert.\n" );
			}
			// Success is judged only by whether the backup folder exists after the copy.
			ret = file.exists();
		}
		catch ( IOException | IllegalArgumentException e )
		{
			Logger.getInstance().error(this, e.getMessage(), e);
		}

		return ret;
	}

	public void createZip()
	{
		String path = mainController.getDestination();
		// Drops the last six characters of the destination path to get the folder that holds the
		// files to pack.
		path = path.substring(0, path.length()-6);
		
		try
		{
			File bdt = new File(path + "/anonym.bdt");
			File bericht = new File(path + "/BerichtDBZusammen.txt");
			File addon = new File(path + "/addon");

			// getAnonymZip picks a zip name not used yet, so earlier archives are kept.
			ZipFile zipFile = getAnonymZip(path);
			zipFile.setPassword("<ZIP_PASSWORD>".toCharArray());

			// Every entry uses these settings: DEFLATE at normal level with standard zip
			// encryption under the password set above.
			ZipParameters parameters = new ZipParameters();
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			parameters.setCompressionLevel(CompressionLevel.NORMAL);
			parameters.setEncryptFiles(true);
			parameters.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD); 
			
			if (zipFile != null)
			{
				// Originals are deleted only after all three additions, so an exception from zip4j
				// skips the deletions and leaves the source files in place.
				addFileToZip(bdt, zipFile, parameters);
				addFileToZip(bericht, zipFile, parameters);
				addFolderToZip(addon, zipFile, parameters);
				// Dateien löschen
				Files.deleteIfExists(bdt.toPath());
				Files.deleteIfExists(bericht.toPath());
				// Ordner löschen
				deleteFolder(addon);
				deleteFolder(new File(path + "/addon_Sicherung_1"));
			}
		}
		catch (Exception e)
		{
			Logger.getInstance().error(this, e);
		}

	}

	/**
	 * Contents go first because File.delete removes only empty directories; a plain file or a
	 * missing path falls straight through to the final delete.
	 */
	private void deleteFolder(File file)
	{

		if (file.isDirectory())
		{
			for (File subfile : file.listFiles())
			{
				if (subfile.isDirectory())
				{
					deleteFolder(subfile);
				}
				else if (subfile.isFile())
				{
					// muss einzeln gelöscht werden
					subfile.delete();
				}
			}
		}
		// Jetzt ist der Ordner leer, kann auch gelöscht werden
		file.delete();
	}

	/**
	 * Tries anonym.zip, then anonym_1.zip up to anonym_100.zip, and returns a ZipFile for the
	 * first free name, or null when all 101 names are taken.
	 */
	private ZipFile getAnonymZip(final String path)
	{
		String prefix = path + "/anonym";
		String ending = ".zip";
		String suffix = "";
		ZipFile anonymZip = null;

		int counter = 0;
		while (counter < 100 && new File(prefix + suffix + ending).exists())
		{
			counter++;
			suffix = "_" + counter;
		}
		
		// existiert die Datei noch nicht, dann lege sie an
		if (!new File(prefix + suffix + ending).exists())
		{
			anonymZip = new ZipFile(prefix + suffix + ending);
			
		}
		
		return anonymZip;
	}

	/**
	 * FileUtils.forceDelete also removes a directory with all its contents; the exists check skips
	 * a path that is not there.
	 */
	public void deleteFileIfExists( final File file ) throws IOException
	{
		if ( file.exists() )
		{
			FileUtils.forceDelete( file );
		}
	}

	public void addFolderToZip(final File addon, final ZipFile zipFile, final ZipParameters parameters) throws ZipException
	{
		// Only an existing directory is added, so a missing addon folder is left out of the
		// archive.
		if (addon.isDirectory())
		{
			zipFile.addFolder(addon, parameters);
		}
	}

	public void addFileToZip(final File file, final ZipFile zipFile, final ZipParameters parameters) throws ZipException
	{
		// A file that does not exist is skipped, so the archive holds only the files actually
		// present.
		if (file.exists())
		{
			zipFile.addFile(file, parameters);
		}
	}

}
