/*
 * Tests ConsolidationDaoFunctions against a real database. Before each test, the database is built
 * from master.data and practice1.data in a temporary folder of its own. A DAO handler from the
 * factory is bound to that database, and the functions object sends its queries through the
 * handler. Results are checked either through the functions' own readers or through
 * ToolFixture.rows on a separate connection. @After closes the handler.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cg.cgsw.dmp.databaseConsolidation.ToolFixture;
import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;
import com.cg.cgsw.dmp.databaseConsolidation.dto.DtoPracticeShow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import host.HostStandIn;

public class ConsolidationDaoFunctionsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File database;
	private IConsolidationDAOHandler handler;
	/**
	 * JUnit makes a new test instance for every test, so each test gets a new functions object,
	 * which openDatabase then binds to that test's handler.
	 */
	private ConsolidationDaoFunctions functions = new ConsolidationDaoFunctions();

	@Before
	public void openDatabase() throws Exception {
		database = new File(tmp.getRoot(), "addon");
		// The call creates the database and shuts it down again, so the handler opens it as a
		// closed database.
		HostStandIn.createDatabase(database, "master.data", "practice1.data");
		DataBaseConnection dbConn = new DataBaseConnection();
		// The path must be set before the factory builds the handler from dbConn.
		dbConn.setPath(database.getAbsolutePath());
		handler = new ConsolidationDAOFactory().createConsolidationDAO(dbConn);
		functions.setDaoHandler(handler);
	}

	@After
	public void close() {
		handler.close();
	}

	@Test
	public void updateQueryBindsStringAndBlob() throws Exception {
		byte[] xml = "<levelone/>".getBytes(StandardCharsets.UTF_8);
		// The list order follows the placeholders: the BLOB is bound to the first ?, the id to the
		// second.
		ArrayList<DaoSqlField> fields = new ArrayList<>(Arrays.asList(
				new DaoSqlField(DaoSqlField.ESqlType.daoBlob, new ByteArrayInputStream(xml)),
				new DaoSqlField(DaoSqlField.ESqlType.daoString, "DOC-P1-001")));

		int rows = functions.updateQuery(
				"UPDATE ADDON_CORE.DOCUMENTATION_ATTACHMENTS SET XMLKBVFILE = ? WHERE ID_DOCUMENTATION = ?", fields);

		assertEquals(1, rows);
		// The handler is closed here, before the written row is read back over a new connection.
		handler.close();
		// ToolFixture.rows turns the BLOB column back into text. The table holds only this one
		// row.
		assertEquals(Arrays.asList("DOC-P1-001|<levelone/>"), ToolFixture.rows(database,
				"SELECT * FROM ADDON_CORE.DOCUMENTATION_ATTACHMENTS"));
	}

	@Test
	public void practiceWithoutPhoneAndFaxIsListed() throws Exception {
		functions.executeUpdate("UPDATE ADDON_CORE.CONTACT SET PHONE = NULL, FAX = NULL");

		ArrayList<DtoPracticeShow> practices = functions.fillArrayListPractice();
		// The practice is still listed when both its phone and fax are null.
		assertEquals(1, practices.size());
		assertEquals("721234500", practices.get(0).getNumber());
	}

	@Test
	public void varcharAndBigintValuesAreRead() throws Exception {
		// The first call reads column V of every row. The second reads one value from a BIGINT
		// column as the text "3". The third takes a column expression, a table and a condition,
		// where "1=1" matches every row.
		assertEquals(Arrays.asList("721234500"), functions.getListFieldsFromRs(functions.executeQuery(
				"SELECT CAST(BSNR AS VARCHAR(9)) AS V FROM ADDON_CORE.ORGANIZATION"), "V"));
		assertEquals("3", functions.getFieldFromRs(functions.executeQuery(
				"SELECT CAST(PATIENTID AS BIGINT) AS P FROM ADDON_CORE.SYSTEM"), "P"));
		assertEquals("721234500", functions.getFieldData("CAST(BSNR AS VARCHAR(9))", "ADDON_CORE.ORGANIZATION", "1=1"));
	}

	@Test
	public void updateQueryWrapsFailureWithItsQuery() throws Exception {
		ArrayList<DaoSqlField> fields = new ArrayList<>(
				Arrays.asList(new DaoSqlField(DaoSqlField.ESqlType.daoString, "x")));
		try {
			// The table does not exist, so the statement fails. fail() is reached only if no
			// exception is thrown.
			functions.updateQuery("UPDATE ADDON_CORE.NOTABLE SET A = ?", fields);
			fail();
		} catch (ConsolidationDAOException e) {
			// The wrapping exception's message ends with the query, and the SQLException is kept
			// as its cause.
			assertTrue(e.getMessage().endsWith("UPDATE ADDON_CORE.NOTABLE SET A = ?"));
			assertTrue(e.getCause() instanceof java.sql.SQLException);
		}
	}
}
