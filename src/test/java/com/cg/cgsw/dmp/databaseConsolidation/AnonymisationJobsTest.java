/*
 * Drives the tool's anonymisation mode through its Swing view, using a ToolFixture over a
 * temporary host folder that is built before and stopped after each test. The tests check the main
 * window's colour and captions and the choice of the original and of a save location, including
 * its refusals. They also check AddPractice's BDT helpers and the results of a full in-process
 * anonymisation. The result tests share anonymiseInProcess: it seeds the original database, walks
 * the view up to the run dialog, closes that dialog, then calls anonymisieren directly and returns
 * the folder to query.
 */
package com.cg.cgsw.dmp.databaseConsolidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cg.cgsw.dmp.databaseConsolidation.dal.AddPractice;
import com.cg.cgsw.dmp.databaseConsolidation.panels.dev.ConsolidationView;
import com.cg.cgsw.dmp.databaseConsolidation.startup.MainView;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Anonymisation mode up to the run, and the rules the anonymisation rests on. */
public class AnonymisationJobsTest {

	/**
	 * Each test gets a new empty folder, deleted afterwards, so databases changed by one test
	 * never reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ToolFixture tool;

	@Before
	public void start() throws Exception {
		// Paths such as Praxis1/addon or Ziel are resolved through tool.file, relative to the
		// fixture built on this host folder.
		tool = new ToolFixture(tmp.newFolder("host"));
	}

	@After
	public void stop() throws Exception {
		// Runs even when a test fails, so whatever the fixture opened is ended before the next
		// test starts.
		tool.stop();
	}

	/**
	 * Walks the component tree depth first and appends the title of every JPanel whose border is a
	 * TitledBorder to the given list, which it then returns. Each Container child is searched
	 * after its own title is taken, so nested panels are found as well.
	 */
	private static List<String> titles(java.awt.Container container, List<String> titles) {
		for (java.awt.Component child : container.getComponents()) {
			if (child instanceof JPanel && ((JPanel) child).getBorder() instanceof TitledBorder) {
				titles.add(((TitledBorder) ((JPanel) child).getBorder()).getTitle());
			}
			if (child instanceof java.awt.Container) {
				titles((java.awt.Container) child, titles);
			}
		}
		return titles;
	}

	@Test
	public void mainWindowInAnonymisationMode() throws Exception {
		// MainView(true) is built on the event thread. Its reference is not kept, so the frame is
		// found among all frames by its title. If several frames match, the last one wins; if none
		// matches, frame stays null and the next line throws.
		SwingUtilities.invokeAndWait(() -> new MainView(true));
		JFrame frame = null;
		for (Frame candidate : Frame.getFrames()) {
			if ("MSF DMP-ASSIST Datenbankanonymisierungstool".equals(candidate.getTitle())) {
				frame = (JFrame) candidate;
			}
		}
		assertEquals(new Color(150, 35, 35), frame.getContentPane().getBackground());
		ConsolidationView view = ToolFixture.find(frame, ConsolidationView.class);
		assertEquals(new Color(150, 35, 35), view.getBackground());
		// containsAll lets the view hold further titled panels; only these two titles are
		// required.
		assertTrue(titles(view, new ArrayList<>()).containsAll(Arrays.asList("original Addon Datenbank", "Speicherort")));
		assertEquals("Suchen 1. addon", view.getBtnAdd1().getText());
		assertEquals("Speicherort wählen", view.getBtnAdd2().getText());
		assertEquals("Datenbank anonymisieren", view.getBtnDBShow().getText());
		frame.dispose();
	}

	@Test
	public void chooseOriginalAndSaveLocation() throws Exception {
		tool.open(true);
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		assertTrue(tool.view.getConsController().hasBdt());
		assertTrue(tool.view.getTextAreaAddons(1).getText().contains("BSNR: 721234500"));

		// The save location must exist before it is chosen. Choosing it creates addon with seg0
		// and emptyDB.info below it, as the assertions after this step check.
		tool.file("Ziel").mkdirs();
		tool.choose(tool.view.getBtnAdd2(), tool.file("Ziel"));

		File addon = tool.file("Ziel/addon");
		assertTrue(new File(addon, "seg0").isDirectory());
		assertTrue(new File(addon, "emptyDB.info").isFile());
		assertEquals(addon.getPath(), tool.view.getTxtAddon2().getText());
		assertTrue(tool.view.getTextAreaAddons(2).getText().contains("Datenbank Version: 21"));
		assertEquals("In der ausgewählten Datenbank sind 3 Dokumentationen."
				+ "\nDie neue, anonymisierte Datenbank wird unter " + addon + " gespeichert.",
				tool.view.getTextAreaAnalyse().getText());
		// Destination 2 means the chosen save location, side two, is the target of the run.
		assertEquals(2, tool.controller.getDbDestination());
		assertTrue(tool.view.getBtnDBShow().isEnabled());
		// An empty list means no message dialog was shown during the whole flow.
		assertEquals(Arrays.asList(), tool.messages);
	}

	@Test
	public void cancelledSaveLocationOpensNothing() throws Exception {
		tool.open(true);
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		// The button is clicked without choose supplying a folder, which stands for a cancelled
		// chooser. The path field and the run button must stay untouched.
		SwingUtilities.invokeAndWait(tool.view.getBtnAdd2()::doClick);

		assertEquals("", tool.view.getTxtAddon2().getText());
		assertFalse(tool.view.getBtnDBShow().isEnabled());
	}

	@Test
	public void saveLocationChecks() throws Exception {
		tool.open(true);
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		// The copy of the second sample gives Besetzt an existing addon database, which must be
		// refused as a save location and leave side two's text empty.
		FileUtils.copyDirectory(tool.file("Praxis2/addon"), tool.file("Besetzt/addon"));
		tool.choose(tool.view.getBtnAdd2(), tool.file("Besetzt"));
		assertTrue(tool.said("ist schon eine Datenbank vorhanden"));
		assertEquals("", tool.view.getTextAreaAddons(2).getText());

		tool.messages.clear();
		tool.file("Ziel").mkdirs();
		tool.choose(tool.view.getBtnAdd2(), tool.file("Ziel"));
		// After closing everything and reopening, choosing Ziel again is accepted without any
		// message, although Ziel now holds the database created by the step above.
		tool.controller.closeAll();
		tool.open(true);
		tool.choose(tool.view.getBtnAdd1(), tool.file("Praxis1/addon"));
		tool.choose(tool.view.getBtnAdd2(), tool.file("Ziel"));
		assertEquals(Arrays.asList(), tool.messages);
		assertTrue(tool.view.getBtnDBShow().isEnabled());

		// Without install/addon.zip no new database can be made. The tool names the missing file,
		// and Neu/addon is not created.
		tool.file("install/addon.zip").delete();
		tool.file("Neu").mkdirs();
		tool.choose(tool.view.getBtnAdd2(), tool.file("Neu"));
		assertTrue(tool.said("addon.zip nicht gefunden"));
		assertFalse(tool.file("Neu/addon").exists());
	}

	@Test
	public void bdtParsingAndMatching() throws Exception {
		tool.open(true);
		// Passing null for the first three arguments is enough for the helper methods called
		// below.
		AddPractice practice = new AddPractice(null, null, null, tool.controller);
		ArrayList<String> bdt = new ArrayList<>(Arrays.asList("01380006100", "0193101Schmidt", "0193101Schulz",
				"017310319760223"));

		// Two lines carry field 3101, and the result is the later one: index 2 with the content
		// after the seven leading characters, "Schulz". A field with no line yields two nulls.
		assertEquals(Arrays.asList("2", "Schulz"), Arrays.asList(practice.bdtID(3101, bdt)));
		assertEquals(Arrays.asList(null, null), Arrays.asList(practice.bdtID(3105, bdt)));
		// dateToInt drops the dashes, so "1976-02-23" becomes 19760223. compareDates matches that
		// digit form against the dashed form.
		assertEquals(19760223, practice.dateToInt("1976-02-23"));
		assertTrue(practice.compareDates("19760223", "1976-02-23"));
		assertFalse(practice.compareDates("19760223", "1976-02-24"));
		// Every space is removed, inner and trailing alike.
		assertEquals("AnnaLena", practice.noSpace("Anna Lena "));
		practice.updateBDT(3, "1950-3-7", bdt);
		assertEquals("01731031950-3-7", bdt.get(3));
	}

	/**
	 * Adds persons with names from the lists, one without a name, a card for each and an XML
	 * attachment without the expected tags, opens the sample as the original and anonymises it.
	 */
	private File anonymiseInProcess() throws Exception {
		File original = tool.file("Praxis1/addon");
		// i runs from 10 to 49, which gives 40 persons PER-P1-010 to PER-P1-049. Even i become
		// Peter Becker (m) and odd i become Maria Koch (w). Each also gets a card with the same
		// insurance number, so only the anonymisation can make these numbers distinct.
		for (int i = 10; i < 50; i++) {
			ToolFixture.update(original, "INSERT INTO ADDON_CORE.PERSON (ID_PERSON, FIRSTNAME, LASTNAME, SEX) VALUES "
					+ (i % 2 == 0 ? "('PER-P1-0" + i + "', 'Peter', 'Becker', 'm')" : "('PER-P1-0" + i + "', 'Maria', 'Koch', 'w')"));
			ToolFixture.update(original, "INSERT INTO ADDON_CORE.CARD VALUES ('CRD-P1-0" + i + "', 'K11111111199')");
		}
		// PER-P1-009 sorts before PER-P1-010, so the name checks leave out this person without a
		// name, while the anonymisation still has to cope with the missing columns.
		ToolFixture.update(original, "INSERT INTO ADDON_CORE.PERSON (ID_PERSON, SEX) VALUES ('PER-P1-009', 'm')");
		// read before DOC-P1-001's attachment
		ToolFixture.update(original, "INSERT INTO ADDON_CORE.DOCUMENTATION_ATTACHMENTS VALUES "
				+ "('DOC-P1-002', CAST(X'3C6C6576656C6F6E652F3E' AS BLOB))");
		tool.open(true);
		tool.choose(tool.view.getBtnAdd1(), original);
		tool.file("Ziel").mkdirs();
		tool.choose(tool.view.getBtnAdd2(), tool.file("Ziel"));
		// The run is queued with invokeLater rather than invokeAndWait, so the test thread stays
		// free to wait for the run dialog and press its close button.
		SwingUtilities.invokeLater(() -> tool.controller.runConsolidation(tool.view));
		ToolFixture.waitFor(() -> tool.controller.getTool() != null && tool.controller.getTool().isShowing());
		SwingUtilities.invokeAndWait(tool.controller.getTool().getBtnClose()::doClick);
		// The anonymisation itself runs through a new AddPractice with handler 1 after the dialog
		// is closed. Results are then read from the original folder that is returned.
		AddPractice practice = new AddPractice(null, null, null, tool.controller);
		practice.setHandlerControll(1);
		practice.anonymisieren();
		return original;
	}

	/**
	 * Reads a resource from the anonymization package next to AddPractice as UTF-8 and splits it
	 * on \n. With \r\n line endings, each entry would keep its trailing \r and would no longer
	 * match database values.
	 */
	private static List<String> lines(String resource) throws IOException {
		return Arrays.asList(new String(AddPractice.class.getResourceAsStream(
				"/com/cg/cgsw/dmp/databaseConsolidation/anonymization/" + resource).readAllBytes(),
				StandardCharsets.UTF_8).split("\n"));
	}

	@Test
	public void newNamesDifferFromTheOldOnesAndFollowTheSex() throws Exception {
		File anonymised = anonymiseInProcess();
		List<String> male = lines("vornamenM.txt");
		List<String> female = lines("vornamenW.txt");
		List<String> surnames = lines("nachnamen.txt");
		// The string comparison ID_PERSON >= 'PER-P1-010' selects exactly the 40 added persons.
		// ToolFixture.rows returns each row as its columns joined by |.
		for (String row : ToolFixture.rows(anonymised,
				"SELECT FIRSTNAME, LASTNAME, SEX FROM ADDON_CORE.PERSON WHERE ID_PERSON >= 'PER-P1-010'")) {
			String[] person = row.split("\\|");
			// The name list is picked by sex: 'w' uses the female list and anything else the male
			// list. The new names must also differ from the seeded ones.
			assertTrue(row, (person[2].equals("w") ? female : male).contains(person[0]));
			assertNotEquals(row, person[2].equals("w") ? "Maria" : "Peter", person[0]);
			assertTrue(row, surnames.contains(person[1]));
			assertNotEquals(row, person[2].equals("w") ? "Koch" : "Becker", person[1]);
		}
	}

	@Test
	public void everyCardAndTheGoodAttachmentsAreAnonymised() throws Exception {
		File anonymised = anonymiseInProcess();

		// 43 cards means the 40 added plus the three of the sample, as AnonymiseRunTest counts
		// them. Equal counts mean every insurance number is now distinct, although the 40 added
		// cards shared one number.
		assertEquals(Arrays.asList("43|43"), ToolFixture.rows(anonymised,
				"SELECT COUNT(*), COUNT(DISTINCT INSURANCENR) FROM ADDON_CORE.CARD"));
		// DOC-P1-001's attachment must still be anonymised, even though the attachment read before
		// it lacks the expected tags.
		assertTrue(ToolFixture.rows(anonymised, "SELECT XMLKBVFILE FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS "
				+ "WHERE ID_DOCUMENTATION = 'DOC-P1-001'").get(0).contains("<FAM V=\"Mustermann\"/>"));
	}

	@Test
	public void bdtPatientMissingFromTheDatabaseIsReported() throws Exception {
		File bdt = tool.file("Praxis1/praxis1.bdt");
		// The file is read and written as US-ASCII, and only the insurance number is replaced, so
		// the BDT patient no longer matches any card.
		Files.write(bdt.toPath(), new String(Files.readAllBytes(bdt.toPath()), StandardCharsets.US_ASCII)
				.replace("K11111111101", "K99999999999").getBytes(StandardCharsets.US_ASCII));
		anonymiseInProcess();

		assertTrue(tool.said("Der Patient aus der BDT Datei ist nicht in der Datenbank vorhanden"));
		// Instead of BDT lines, anonym.bdt then holds only the message text.
		assertEquals("Der Patient aus der BDT Datei ist nicht in der Datenbank vorhanden",
				new String(Files.readAllBytes(tool.file("Ziel/anonym.bdt").toPath()), StandardCharsets.UTF_8));
	}
}
