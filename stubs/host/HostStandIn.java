// Stand-in for the host program, which is not rebuilt here. It lays out what the tool expects of
// the host's install folder: Tools/ with DBShutdown.exe and DerbyService.exe, install/addon.zip
// (an empty addon database) and two sample practices, each as <practice>/addon. The databases
// are made from addon_core.sql and the *.data files beside this class, with the connection
// attributes that common.DataBaseConnection gives.
package host;

import com.cg.cgsw.dmp.databaseConsolidation.common.DataBaseConnection;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import net.lingala.zip4j.ZipFile;

import org.apache.commons.io.FileUtils;

public class HostStandIn {

	/**
	 * @param args the install folder to lay out (default target/host); it is made anew
	 */
	public static void main(String[] args) throws Exception {
		layOut(new File(args.length > 0 ? args[0] : "target/host"));
	}

	public static void layOut(File home) throws Exception {
		FileUtils.deleteDirectory(home);
		File tools = new File(home, "Tools");
		tools.mkdirs();
		for (String script : new String[] { "DBShutdown.exe", "DerbyService.exe" }) {
			File file = new File(tools, script);
			copyResource(script, file);
			file.setExecutable(true);
		}
		File temp = Files.createTempDirectory("addon").toFile();
		File empty = new File(temp, "addon");
		createDatabase(empty, "master.data", "empty.data");
		new File(home, "install").mkdirs();
		try (ZipFile zip = new ZipFile(new File(home, "install/addon.zip"))) {
			for (File file : empty.listFiles()) {
				if (file.isDirectory()) {
					zip.addFolder(file);
				} else {
					zip.addFile(file);
				}
			}
		}
		FileUtils.deleteDirectory(temp);
		createDatabase(new File(home, "Praxis1/addon"), "master.data", "practice1.data");
		copyResource("praxis1.bdt", new File(home, "Praxis1/praxis1.bdt"));
		createDatabase(new File(home, "Praxis2/addon"), "master.data", "practice2.data");
	}

	/**
	 * Creates an addon database in folder with the schema and the rows of the data files, then
	 * shuts it down.
	 */
	public static void createDatabase(File folder, String... dataFiles) throws Exception {
		DataBaseConnection dbConn = new DataBaseConnection();
		String url = "jdbc:derby:" + folder.getAbsolutePath();
		try (Connection connection = DriverManager.getConnection(url + ";create=true;" + dbConn.getConnString(),
				dbConn.getUser(), dbConn.getPasswort()); Statement statement = connection.createStatement()) {
			for (String sql : read("addon_core.sql").split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
			for (String dataFile : dataFiles) {
				load(connection, dataFile);
			}
		}
		try {
			DriverManager.getConnection(url + ";shutdown=true");
		} catch (SQLException e) {
			// Derby answers a shutdown with SQLState 08006.
		}
	}

	/**
	 * Inserts the rows of one data file: "[TABLE] COLUMNS" starts a table, each further line is a
	 * row of values split by "|".
	 */
	private static void load(Connection connection, String dataFile) throws Exception {
		PreparedStatement insert = null;
		for (String line : read(dataFile).split("\n")) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				String table = line.substring(1, line.indexOf(']'));
				String columns = line.substring(line.indexOf(']') + 1).trim();
				String marks = "?" + ", ?".repeat(columns.split(",").length - 1);
				insert = connection.prepareStatement(
						"INSERT INTO ADDON_CORE." + table + " (" + columns + ") VALUES (" + marks + ")");
				continue;
			}
			String[] values = line.split("\\|", -1);
			ParameterMetaData meta = insert.getParameterMetaData();
			for (int i = 1; i <= values.length; i++) {
				String value = values[i - 1].trim();
				if (value.isEmpty()) {
					insert.setNull(i, meta.getParameterType(i));
				} else if (meta.getParameterType(i) == Types.BLOB) {
					try (InputStream input = HostStandIn.class.getResourceAsStream(value)) {
						insert.setBytes(i, input.readAllBytes());
					}
				} else {
					insert.setString(i, value);
				}
			}
			insert.executeUpdate();
		}
	}

	private static String read(String name) throws IOException {
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(HostStandIn.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			return String.join("\n", reader.lines().toArray(String[]::new));
		}
	}

	private static void copyResource(String name, File target) throws IOException {
		target.getParentFile().mkdirs();
		try (InputStream input = HostStandIn.class.getResourceAsStream(name)) {
			Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
