/*
 * Runs one full merge once for the whole class and then only reads what it left behind. A fresh
 * host folder is laid out by ToolFixture, a backup folder addon_Sicherung_1 is created beside the
 * destination, both sample practices are opened with Praxis1 on side 1, and the run is started and
 * awaited. Each test reads one result of that single run: the dialog's labels and protocol text,
 * the report file, or rows queried from the merged Praxis1 database. All tests share that state
 * and none of them writes, so their order does not matter.
 */
package com.cg.cgsw.dmp.databaseConsolidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cg.cgsw.dmp.databaseConsolidation.gui.ConsolidationToolDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One merge of the second sample practice into the first (a backup folder _Sicherung_1 already
 * stands), and the rules it rests on, read from the merged database.
 */
public class MergeTest {

	/**
	 * A class rule, so one folder is made before merge() runs and is kept until after stop() has
	 * run.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static ToolFixture tool;
	private static ConsolidationToolDialog dialog;
	private static File merged;

	@BeforeClass
	public static void merge() throws Exception {
		tool = new ToolFixture(tmp.newFolder("host"));
		// This folder must exist before the run, so that the backup has to take the next number,
		// _Sicherung_2.
		tool.file("Praxis1/addon_Sicherung_1").mkdirs();
		// The destination database, the one the tests query.
		merged = tool.file("Praxis1/addon");
		// false turns anonymisation off, so the merged rows keep their source values.
		tool.open(false);
		tool.openBoth();
		// Returns only once the run has closed its connections, so the tests below can open the
		// database themselves.
		dialog = tool.run();
	}

	@AfterClass
	public static void stop() throws Exception {
		// Stops the dialog watcher, closes the controller's connections and disposes every window
		// before the rule removes the folder.
		tool.stop();
	}

	/**
	 * Each call opens its own connection and returns every row as its trimmed columns joined by
	 * "|".
	 */
	private static List<String> rows(String sql) throws Exception {
		return ToolFixture.rows(merged, sql);
	}

	@Test
	public void mergeEndsWithProtocolAndReport() throws Exception {
		assertEquals("Ende Datenbankzusammenführung.", dialog.getLblTimeRemaining().getText());
		assertEquals(100, dialog.getProgressBar().getValue());
		String protocol = dialog.getTextArea().getText();
		assertTrue(protocol.contains("Ende der Datenbankzusammenführung."));
		String report = new String(Files.readAllBytes(tool.file("Praxis1/BerichtDBZusammen.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(report.startsWith("\nZiel Datenbank:\n\nPraxis 1\nBSNR: 721234500"));
		assertTrue(report.contains("\n\nQuelle Datenbank:\n\nPraxis 1\nBSNR: 381234500"));
		assertTrue(report.contains("Es wurde 2 Zeilen importiert."));
		// The three destination patients, followed by the two imported from the source.
		assertEquals(Arrays.asList("PAT-P1-001", "PAT-P1-002", "PAT-P1-003", "PAT-P2-001", "PAT-P2-002"),
				rows("SELECT ID_PATIENT FROM ADDON_CORE.PATIENT ORDER BY ID_PATIENT"));
		// After the run, the database holds exactly these three foreign keys.
		assertEquals(Arrays.asList("FK_COSTUNIT_2", "FK_COSTUNIT_3", "FK_PATIENT_4"),
				rows("SELECT CONSTRAINTNAME FROM SYS.SYSCONSTRAINTS WHERE TYPE = 'F' ORDER BY 1"));
	}

	@Test
	public void backupTakesTheNextFreeName() throws Exception {
		assertTrue(dialog.getTextArea().getText().contains("wurde in: " + merged + "_Sicherung_2 gesichert."));
		// The backup holds the destination as it was before the merge, so only the three Praxis1
		// patients are in it.
		assertEquals(Arrays.asList("PAT-P1-001", "PAT-P1-002", "PAT-P1-003"), ToolFixture.rows(
				tool.file("Praxis1/addon_Sicherung_2/addon"), "SELECT ID_PATIENT FROM ADDON_CORE.PATIENT ORDER BY 1"));
	}

	@Test
	public void duplicateKeysAreSkippedAndReportedButNotForMasterTables() throws Exception {
		String protocol = dialog.getTextArea().getText();
		assertTrue(protocol.contains("Doppelte Daten in der Tabelle \"USERGROUP\".\nID_USERGROUP=GRP-000001;"));
		// Counts the occurrences of the phrase: one occurrence splits the text into two pieces,
		// and 2 - 1 = 1.
		assertEquals(1, protocol.split("Doppelte Daten").length - 1);
		assertEquals(Arrays.asList("GRP-000001"), rows("SELECT * FROM ADDON_CORE.USERGROUP"));
		// COSTUNIT keeps its two rows, and with the count above at one, no duplicate is reported
		// for it.
		assertEquals(Arrays.asList("CUN-000001", "CUN-000002"), rows("SELECT ID_COSTUNIT FROM ADDON_CORE.COSTUNIT ORDER BY 1"));
	}

	@Test
	public void sourceNumbersAreShiftedByTheDestinationCounters() throws Exception {
		// The destination's patient counter is 3, so the source numbers 1 and 2 become 3+1=4 and
		// 3+2=5.
		assertEquals(Arrays.asList("PAT-P2-001|4", "PAT-P2-002|5"),
				rows("SELECT ID_PATIENT, ADDONID FROM ADDON_CORE.PATIENT WHERE ID_PATIENT LIKE 'PAT-P2%' ORDER BY 1"));
		assertEquals(Arrays.asList("DOC-P1-003|3", "DOC-P2-001|4", "DOC-P2-002|5"), rows(
				"SELECT ID_DOCUMENTATION, DOCUMENTID FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE DOCUMENTID > 2 ORDER BY 1"));
		// No medical person comes over from the source, and the numbers of the destination's own
		// medical persons stay 1 and 2.
		assertEquals(Arrays.asList("MPS-P1-001|1", "MPS-P1-002|2"),
				rows("SELECT ID_MEDICALPERSON, MEDICALPERSONID FROM ADDON_CORE.MEDICALPERSON ORDER BY 1"));
	}

	@Test
	public void existingLoginNameIsRenamedAndReported() throws Exception {
		// The source user's login "admin" already exists in the destination, so it receives the
		// suffix _1.
		assertEquals(Arrays.asList("USR-P1-001|admin", "USR-P1-002|lange", "USR-P2-001|admin_1"),
				rows("SELECT * FROM ADDON_CORE.USERLIST ORDER BY 1"));
		assertTrue(dialog.getTextArea().getText().contains("Die doppelte Benutzername admin wurde in admin_1 geendert."));
	}

	@Test
	public void manualDataAcceptanceIsMappedToTheAutomaticOneAndDeleted() throws Exception {
		assertEquals(Arrays.asList("DAC-NORD01|Datenannahme Nord|0", "DAC-SUED01|Datenannahme Sued|0"),
				rows("SELECT * FROM ADDON_CORE.DATAACCEPTANCE ORDER BY 1"));
		assertEquals(Arrays.asList("DOC-P2-001|DAC-NORD01", "DOC-P2-002|DAC-SUED01"), rows(
				"SELECT ID_DOCUMENTATION, ID_DATAACCEPTANCE FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE ID_PATIENT LIKE 'PAT-P2%' ORDER BY 1"));
		assertEquals(Arrays.asList("DIS-P1-001|DAC-NORD01", "DIS-P2-001|DAC-NORD01"),
				rows("SELECT * FROM ADDON_CORE.DOCUMENTATIONDISPATCH ORDER BY 1"));
		assertEquals(Arrays.asList("ORG-P2-001|DAC-NORD01"),
				rows("SELECT * FROM ADDON_CORE.ORGANIZATION_2_DATAACCEPTANCE WHERE ID_ORGANIZATION = 'ORG-P2-001'"));
		// After the merge, no contact refers to a data acceptance any more.
		assertEquals(Arrays.asList(), rows("SELECT * FROM ADDON_CORE.CONTACT WHERE ID_DATAACCEPTANCE IS NOT NULL"));
	}

	@Test
	public void lanrThatStandsAlreadyIsMerged() throws Exception {
		// Only the destination's LANR rows remain, so the source's LANR was matched to LNR-P1-001
		// instead of being inserted.
		assertEquals(Arrays.asList("LNR-P1-001|111111100", "LNR-P1-002|222222200"),
				rows("SELECT ID_LANR, LANR FROM ADDON_CORE.LANR ORDER BY 1"));
		assertEquals(Arrays.asList("LNR-P1-001|ORG-P1-001", "LNR-P1-001|ORG-P2-001", "LNR-P1-002|ORG-P1-001"),
				rows("SELECT * FROM ADDON_CORE.LANR_2_ORGANIZATION ORDER BY 1, 2"));
		// There is no ORDER BY here, and both expected rows are equal, so the order the rows come
		// back in cannot matter.
		assertEquals(Arrays.asList("LNR-P1-001|MPS-P1-001", "LNR-P1-001|MPS-P1-001"), rows(
				"SELECT ID_LANR, ID_MEDICALPERSON FROM ADDON_CORE.DOCUMENTATION_SHORT WHERE ID_PATIENT LIKE 'PAT-P2%'"));
		assertEquals(Arrays.asList(), rows("SELECT * FROM ADDON_CORE.VERIFICATION WHERE ID_VERIFICATION = 'VER-P2-004'"));
	}

	@Test
	public void systemCountersAreAddedUp() throws Exception {
		// SYSTEM has one row. The document and patient counters are 3 + 2 = 5, and MEDICALPERSONID
		// stays 2 because no medical person was added.
		assertEquals(Arrays.asList("5|5|5|2|2|standalone|21"), rows("SELECT DOCUMENTID, PATIENTID, DMPCASECOUNTER, "
				+ "XMLCOUNTER, MEDICALPERSONID, INSTALLTYPE, DATABASEVERSION FROM ADDON_CORE.SYSTEM"));
	}
}
