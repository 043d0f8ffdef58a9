/*
 * Covers consolidation mode: each test gets a fresh ToolFixture over a temporary host folder, with
 * the tool already opened in consolidation mode. Tests choose the two sample databases through the
 * view's buttons, sometimes after altering a sample with SQL through ToolFixture.update. They then
 * check the texts, colours, controller sides and messages that follow. Later tests press the run
 * button and check the run dialog, the rows that reach the destination, and the abort path. The
 * last test starts a separate JVM to check closing the main window.
 */
package com.cg.cgsw.dmp.databaseConsolidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cg.cgsw.dmp.databaseConsolidation.gui.ConsolidationToolDialog;

import java.awt.Color;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.HostStandIn;

/** Consolidation mode, as a user works through it on the two sample practices. */
public class ConsolidationJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ToolFixture tool;

	@Before
	public void start() throws Exception {
		tool = new ToolFixture(tmp.newFolder("host"));
		// Opening in @Before means every test starts in consolidation mode with no database
		// chosen.
		tool.open(false);
	}

	@After
	public void stop() throws Exception {
		tool.stop();
	}

	@Test
	public void openDatabaseShowsItsPractices() throws Exception {
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis2/addon"));

		String area1 = tool.view.getTextAreaAddons(1).getText();
		// The info block starts with a newline and shows the address line built from street,
		// number, zip code and residence.
		assertTrue(area1, area1.startsWith("\nPraxis 1\nBSNR: 721234500\nName: Praxis Dr. Lange"
				+ "\nAdresse: Lindenstrasse 12, 80331 Muenchen\nDMP Version: 5.3.0\nDatenbank Version: 21"
				+ "\nDMP: Standalone"));
		assertTrue(tool.view.getTextAreaAddons(2).getText().contains("BSNR: 381234500\nName: Praxis Dr. Berg"));
		assertTrue(tool.view.getTextAreaAddons(2).getText().contains("\nAIS: Praxissoftware Beispiel"));
		// The BDT path is found next to the chosen database, in the folder above addon.
		assertEquals(tool.file("Praxis1/praxis1.bdt").getPath(), tool.view.getConsController().getBdtPath());
		assertEquals(Arrays.asList(), tool.messages);
	}

	@Test
	public void openDatabaseRefusals() throws Exception {
		// An empty folder named addon is refused as not being a DMP addon database.
		tool.file("Leer/addon").mkdirs();
		tool.choose(tool.view.getBtnAdd1(), tool.file("Leer/addon"));
		assertTrue(tool.said("ist keine DMP addon Datenbank"));

		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		// The same database cannot be opened on both sides.
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis1/addon"));
		assertTrue(tool.said("schon in der addon 1 geöffnet"));

		// With DATABASEVERSION 19 side two is refused, the message states the minimum, and the run
		// stays disabled.
		ToolFixture.update(tool.file("Praxis2/addon"), "UPDATE ADDON_CORE.SYSTEM SET DATABASEVERSION = 19");
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis2/addon"));
		assertTrue(tool.said("muss aber mindestens die Version 5.2.9  sein"));
		assertFalse(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void analysisOfBothDatabases() throws Exception {
		tool.openBoth();

		assertTrue(tool.view.getTextAreaAddons(1).getText().endsWith("\nPatienten: 3\nDokumentationen: 3"));
		// Side two's text has no space after "Dokumentationen:", and the assertion depends on that
		// exact text.
		assertTrue(tool.view.getTextAreaAddons(2).getText().endsWith("\nPatienten: 2\nDokumentationen:2"));
		assertEquals("In der 1. addon Datenbank sind 3 Dokumentationen."
				+ "\nIn der 2. addon Datenbank sind 2 Dokumentationen."
				+ "\nDie 2. addon Datenbank wird in die 1. addon Datenbank importiert."
				+ "\nDie neue, zusammengeführte Datenbank wird dann die 1. addon Datenbank sein.",
				tool.view.getTextAreaAnalyse().getText());
		// The grey side is the source that gets imported. Side one has 3 documentations against 2,
		// so side two is the source and side one the destination.
		assertEquals(Color.LIGHT_GRAY, tool.view.getTextAreaAddons(2).getBackground());
		assertEquals(2, tool.controller.getDbSource());
		assertEquals(1, tool.controller.getDbDestination());
		assertTrue(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void analysisImportsIntoTheDatabaseWithMoreDocumentations() throws Exception {
		// Raising DOCUMENTID on side two to 9 makes it the larger side and reverses the direction,
		// so the count the analysis compares tracks this column.
		ToolFixture.update(tool.file("Praxis2/addon"), "UPDATE ADDON_CORE.SYSTEM SET DOCUMENTID = 9");
		tool.openBoth();

		assertTrue(tool.view.getTextAreaAnalyse().getText()
				.contains("Die 1. addon Datenbank wird in die 2. addon Datenbank importiert."));
		assertEquals(Color.LIGHT_GRAY, tool.view.getTextAreaAddons(1).getBackground());
		assertEquals(1, tool.controller.getDbSource());
	}

	@Test
	public void analysisRefusesSamePracticeAndPracticeWithoutPatients() throws Exception {
		// The copy has the same practice master data as the original, which the analysis refuses.
		FileUtils.copyDirectory(tool.file("Praxis1/addon"), tool.file("Kopie/addon"));
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		tool.choose(tool.view.getBtnAdd2(), tool.file("Kopie/addon"));
		assertTrue(tool.said("Praxis mit gleichen Praxisstammdaten"));
		assertFalse(tool.view.getBtnDBShow().isEnabled());

		// With PATIENTID 0 on side two, the analysis reports no patients and keeps the run
		// disabled.
		ToolFixture.update(tool.file("Praxis2/addon"), "UPDATE ADDON_CORE.SYSTEM SET PATIENTID = 0");
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis2/addon"));
		assertTrue(tool.said("In der 2. addon Datenbank sind keine Patienten vorhanden!"));
		assertFalse(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void analysisStopsWhenADatabaseCannotBeRead() throws Exception {
		// Without ORGANIZATION side two cannot be read. The analysis then writes nothing and
		// leaves the run disabled.
		ToolFixture.update(tool.file("Praxis2/addon"), "DROP TABLE ADDON_CORE.ORGANIZATION");
		tool.openBoth();

		assertEquals("", tool.view.getTextAreaAnalyse().getText());
		assertFalse(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void movedDestinationIsReportedWhenStartIsPressed() throws Exception {
		tool.openBoth();
		// The destination is moved away after the analysis, so the failure only shows when the run
		// tries to back it up, and Start stays enabled for another try.
		assertTrue(tool.file("Praxis1/addon").renameTo(tool.file("Praxis1/verschoben")));
		ConsolidationToolDialog dialog = tool.run();

		assertTrue(tool.said("Die Zieldatenbank konnte nicht gesichert werden."));
		assertTrue(dialog.getBtnStart().isEnabled());
	}

	@Test
	public void differentVersionsAreRefusedAlsoWhenTheRunButtonIsPressed() throws Exception {
		tool.openBoth();
		// The version is changed after both sides were opened. Choosing side two again shows the
		// message, and pressing the run button afterwards is refused too, without creating a run
		// dialog.
		ToolFixture.update(tool.file("Praxis2/addon"), "UPDATE ADDON_CORE.SYSTEM SET DATABASEVERSION = 22");
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis2/addon"));
		assertTrue(tool.said("Die beiden Datenbanken müssen die gleiche Version haben."));

		tool.messages.clear();
		SwingUtilities.invokeAndWait(tool.view.getBtnDBShow()::doClick);
		assertTrue(tool.said("Die beiden Datenbanken müssen die gleiche Version haben."));
		assertEquals(null, tool.controller.getTool());
	}

	@Test
	public void intoAnEmptyDestinationMasterTablesAreReplacedAndAllIsCopied() throws Exception {
		// HostStandIn builds side two from two data files as an empty database. The analysis must
		// recognise it as empty, so the run replaces its master tables and copies everything from
		// side one.
		HostStandIn.createDatabase(tool.file("Leer/addon"), "master.data", "empty.data");
		ToolFixture.update(tool.file("Praxis1/addon"), "UPDATE ADDON_CORE.SOFTWARE SET VERSION = '5.4.1'");
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		tool.choose(tool.view.getBtnAdd2(), tool.file("Leer/addon"));
		assertTrue(tool.view.getTextAreaAnalyse().getText().contains("Die 2. addon Datenbank ist eine leere Datenbank."));
		assertEquals("Ende Datenbankzusammenführung.", tool.run().getLblTimeRemaining().getText());

		File copy = tool.file("Leer/addon");
		assertEquals(Arrays.asList("dmp|5.4.1"), ToolFixture.rows(copy, "SELECT * FROM ADDON_CORE.SOFTWARE"));
		// After the copy, SYSTEM's counters match the copied data: three documentations and three
		// patients.
		assertEquals(Arrays.asList("3|3|3|1|2|standalone"), ToolFixture.rows(copy,
				"SELECT DOCUMENTID, PATIENTID, DMPCASECOUNTER, XMLCOUNTER, MEDICALPERSONID, INSTALLTYPE FROM ADDON_CORE.SYSTEM"));
		assertEquals(Arrays.asList("PAT-P1-001|1", "PAT-P1-002|2", "PAT-P1-003|3"),
				ToolFixture.rows(copy, "SELECT ID_PATIENT, ADDONID FROM ADDON_CORE.PATIENT ORDER BY 1"));
		assertEquals(Arrays.asList("DAC-NORD01|0", "DAC-SUED01|0"),
				ToolFixture.rows(copy, "SELECT ID_DATAACCEPTANCE, MANUALLY FROM ADDON_CORE.DATAACCEPTANCE ORDER BY 1"));
		// Attachments must arrive byte for byte, row for row, in the same order as in side one.
		assertEquals(ToolFixture.rows(tool.file("Praxis1/addon"), "SELECT * FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS"),
				ToolFixture.rows(copy, "SELECT * FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS"));
	}

	@Test
	public void choosingSideTwoAgainKeepsSideOneOpenForTheRun() throws Exception {
		tool.openBoth();
		// Choosing side two a second time must not close side one; the run still imports side
		// two's patients into Praxis1.
		tool.choose(tool.view.getBtnAdd2(), tool.file("Praxis2/addon"));
		assertEquals("Ende Datenbankzusammenführung.", tool.run().getLblTimeRemaining().getText());

		assertEquals(Arrays.asList("PAT-P2-001", "PAT-P2-002"), ToolFixture.rows(tool.file("Praxis1/addon"),
				"SELECT ID_PATIENT FROM ADDON_CORE.PATIENT WHERE ID_PATIENT LIKE 'PAT-P2%' ORDER BY 1"));
	}

	@Test
	public void refusedRowEndsTheRunWithTheAbortText() throws Exception {
		// The new check constraint rejects a side-two person named Wagner during the PERSON
		// import. The run must stop there with the abort text and the database message in the
		// protocol, before MEDICALPERSON is reached.
		ToolFixture.update(tool.file("Praxis1/addon"),
				"ALTER TABLE ADDON_CORE.PERSON ADD CONSTRAINT CK_NO_WAGNER CHECK (LASTNAME <> 'Wagner')");
		tool.openBoth();
		ConsolidationToolDialog dialog = tool.run();

		assertEquals("Die Datenbankzusammenführung wurde abgebrochen!", dialog.getLblTimeRemaining().getText());
		String protocol = dialog.getTextArea().getText();
		assertTrue(protocol.contains("Fehler beim importieren aus der Tabelle: PERSON.\n"));
		assertTrue(protocol, protocol.contains("Meldung: The check constraint 'CK_NO_WAGNER' was violated"));
		assertTrue(protocol.contains("Die Datenbankzusammenführung muss abgebrochen werden."));
		assertFalse(protocol.contains("Der Import von Tabelle MEDICALPERSON."));
	}

	@Test
	public void runDialogControls() throws Exception {
		tool.openBoth();
		// The dialog is opened through invokeLater, so the test thread is not held while it shows
		// and can wait for it.
		SwingUtilities.invokeLater(tool.view.getBtnDBShow()::doClick);
		ToolFixture.waitFor(() -> tool.controller.getTool() != null && tool.controller.getTool().isShowing());
		ConsolidationToolDialog dialog = tool.controller.getTool();

		SwingUtilities.invokeAndWait(ToolFixture.button(dialog, "Details >>")::doClick);
		assertTrue(dialog.getTextArea().isShowing());
		SwingUtilities.invokeAndWait(ToolFixture.button(dialog, "Details <<")::doClick);
		assertFalse(dialog.getTextArea().isShowing());

		SwingUtilities.invokeAndWait(ToolFixture.button(dialog, "Schließen")::doClick);
		assertFalse(dialog.isDisplayable());
		// Closing a dialog that never started a run enables the run button again.
		assertTrue(tool.view.getBtnDBShow().isEnabled());

		SwingUtilities.invokeLater(tool.view.getBtnDBShow()::doClick);
		ToolFixture.waitFor(() -> tool.controller.getTool() != dialog && tool.controller.getTool().isShowing());
		ConsolidationToolDialog second = tool.controller.getTool();
		// The answer NO to the question shown on closing during a running run keeps the dialog
		// open until the run ends.
		tool.answer = JOptionPane.NO_OPTION;
		SwingUtilities.invokeAndWait(() -> {
			second.getBtnStart().doClick();
			second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING));
		});
		assertTrue(tool.said("wurde noch nicht vollständig beendet"));
		ToolFixture.waitFor(() -> second.getBtnClose().isEnabled());
		assertTrue(second.isShowing());

		tool.answer = JOptionPane.YES_OPTION;
		SwingUtilities.invokeAndWait(() -> second.dispatchEvent(new WindowEvent(second, WindowEvent.WINDOW_CLOSING)));
		assertFalse(second.isDisplayable());
		// After a confirmed close during a run, the run button stays disabled, unlike the close
		// without a run above.
		assertFalse(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void closingTheMainWindowAsksThenEndsTheProgram() throws Exception {
		// A separate JVM is used because closing the main window ends the program. Its exit code 0
		// and the confirmation question in its output are checked.
		Process process = ToolProcess.start("close", tmp.newFolder("closing"));
		String output = new String(process.getInputStream().readAllBytes());

		assertEquals(0, process.waitFor());
		assertTrue(output, output.contains("wirklich beenden?"));
	}
}
