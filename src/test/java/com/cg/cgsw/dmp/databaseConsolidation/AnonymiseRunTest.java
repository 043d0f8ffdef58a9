/*
 * Runs one complete anonymisation in a separate JVM through ToolProcess, once for the whole class,
 * then unpacks the encrypted result zip into a second temporary folder. Each test only reads these
 * shared results: the exit code and output of the process, the files left in Ziel, the unpacked
 * database queried through ToolFixture.rows, and the unpacked anonym.bdt. Because the setup runs
 * only once, no test may change these files.
 */
package com.cg.cgsw.dmp.databaseConsolidation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.ZipFile;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One anonymisation of the first sample practice, run as the user runs it up to its end with
 * System.exit (in a JVM of its own), then its zip unpacked with the password as the code has it.
 */
public class AnonymiseRunTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File home;
	private static File unpacked;
	private static int exitCode;
	private static String output;

	@BeforeClass
	public static void anonymise() throws Exception {
		home = tmp.newFolder("host");
		Process process = ToolProcess.start("anonymise", home);
		// Standard output is read to its end before waitFor, so the child cannot stall on a full
		// pipe. It is kept as the failure message for the exit code check.
		output = new String(process.getInputStream().readAllBytes());
		exitCode = process.waitFor();
		unpacked = tmp.newFolder("unpacked");
		// If the run left no anonym.zip, this setup fails and every test in the class fails with
		// it.
		try (ZipFile zip = new ZipFile(new File(home, "Ziel/anonym.zip"), "<ZIP_PASSWORD>".toCharArray())) {
			zip.extractAll(unpacked.getPath());
		}
	}

	private static List<String> rows(String sql) throws Exception {
		return ToolFixture.rows(new File(unpacked, "addon"), sql);
	}

	@Test
	public void onlyTheEncryptedZipRemainsAndTheOriginalIsUnchanged() throws Exception {
		assertEquals(output, 0, exitCode);
		// Only anonym.zip may remain in Ziel; the database and BDT file exist only inside it.
		assertEquals(Arrays.asList("anonym.zip"), Arrays.asList(new File(home, "Ziel").list()));
		try (ZipFile zip = new ZipFile(new File(home, "Ziel/anonym.zip"))) {
			assertTrue(zip.isEncrypted());
		}
		assertTrue(new File(unpacked, "BerichtDBZusammen.txt").isFile());
		assertTrue(new File(unpacked, "addon/seg0").isDirectory());
		// The original Praxis1 database still holds the old names, so the anonymised data in the
		// zip did not overwrite it.
		assertEquals(Arrays.asList("Anna Lena|Schmidt", "Peter|Becker", "Maria|Koch"), ToolFixture.rows(
				new File(home, "Praxis1/addon"), "SELECT FIRSTNAME, LASTNAME FROM ADDON_CORE.PERSON ORDER BY ID_PERSON"));
	}

	@Test
	public void practiceContactLanrAndTokensAreAnonymised() throws Exception {
		assertEquals(Arrays.asList("100000001|Mustermann, Max|Mustermann, Erika"),
				rows("SELECT BSNR, NAME, NAME2 FROM ADDON_CORE.ORGANIZATION"));
		assertEquals(Arrays.asList("Beispielweg|1|00000|Beispielstadt|", "Beispielweg|1|00000|Beispielstadt|"),
				rows("SELECT STREET, STREETNR, ZIPCODE, RESIDENCE, PHONE FROM ADDON_CORE.CONTACT"));
		assertEquals(Arrays.asList("123456789", "123456789"), rows("SELECT LANR FROM ADDON_CORE.LANR"));
		assertEquals(Arrays.asList("", ""), rows("SELECT TOKEN FROM ADDON_CORE.MEDICALPERSON"));
		// ADDONID runs up to the patient count, 3 for the sample's three patients.
		assertEquals(Arrays.asList("3|3"), rows("SELECT COUNT(*), MAX(ADDONID) FROM ADDON_CORE.PATIENT"));
	}

	@Test
	public void cardsAreNumberedInTheOrderTheyAreRead() throws Exception {
		// Insurance numbers become "A" followed by an eleven-digit counter starting at 0, assigned
		// in the order the cards are read.
		assertEquals(Arrays.asList("A00000000000", "A00000000001", "A00000000002"),
				rows("SELECT INSURANCENR FROM ADDON_CORE.CARD"));
	}

	@Test
	public void bdtPatientGetsTheSameNewValuesInDatabaseAndBdtFile() throws Exception {
		// The join picks PER-P1-001, the patient of the BDT file, with the new name, birthday and
		// insurance number from the database.
		List<String> patient = Arrays.asList(rows("SELECT P.FIRSTNAME, P.LASTNAME, P.BIRTHDAY, C.INSURANCENR "
				+ "FROM ADDON_CORE.PERSON P, ADDON_CORE.PATIENT T, ADDON_CORE.CARD C "
				+ "WHERE T.ID_PERSON = P.ID_PERSON AND T.ID_CARD = C.ID_CARD AND P.ID_PERSON = 'PER-P1-001'").get(0)
				.split("\\|"));
		assertEquals(Arrays.asList("ProblemVorname", "ProblemNachname"), patient.subList(0, 2));
		// Neither of these two birthdays may appear on any other person after the run.
		assertTrue(rows("SELECT BIRTHDAY FROM ADDON_CORE.PERSON WHERE ID_PERSON <> 'PER-P1-001'")
				.stream().noneMatch(Arrays.asList("1950-07-14", "1981-11-02")::contains));

		List<String> bdt = Files.readAllLines(new File(unpacked, "anonym.bdt").toPath(), StandardCharsets.US_ASCII);
		assertEquals("0193101ProblemNachname", bdt.get(2));
		assertEquals("0173102ProblemVorname", bdt.get(3));
		// The BDT birthday after the seven-character prefix may lack leading zeros, as in
		// "1950-3-7". Padding it to "1950-03-07" makes it comparable with the database value.
		String[] birthday = bdt.get(4).substring(7).split("-");
		assertEquals(patient.get(2), String.format("%s-%02d-%02d", birthday[0], Integer.parseInt(birthday[1]),
				Integer.parseInt(birthday[2])));
		assertEquals("0203105" + patient.get(3), bdt.get(5));
	}

	@Test
	public void xmlAttachmentGetsTheFixedValues() throws Exception {
		String xml = rows("SELECT XMLKBVFILE FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS").get(0);
		for (String expected : new String[] { "<GIV V=\"Max\"/>", "<FAM V=\"Mustermann\"/>",
				"<STR V=\"Beispielweg\"/>", "<HNR V=\"1\"/>", "<ZIP V=\"00000\"/>", "<CTY V=\"Musterstadt\"/>",
				"<set_id EX=\"DOC-P1-001\" RT=\"111111111\"/>", "<id EX=\"111111111\" RT=\"111111111\"/>",
				"<id EX=\"999999999\" RT=\"LANR\"/>", "<id EX=\"PAT-P1-001\" RT=\"111111111\"/>",
				"<telecom V=\"tel: (0000)00000000\"/>", "<birth_dttm V=\"1911-11-11\"/>",
				"<sciphox:Versichertennummer V=\"A123456789\"/>" }) {
			assertTrue(expected + " in " + xml, xml.contains(expected));
		}
		// Splitting on the tag and subtracting one counts its occurrences: exactly two.
		assertEquals(2, xml.split("<GIV V=\"Max\"/>").length - 1);
		// Name, street and insurance number of the sample must be gone from the attachment.
		assertTrue(!xml.contains("Schmidt") && !xml.contains("Lindenstrasse") && !xml.contains("K11111111101"));
	}
}
