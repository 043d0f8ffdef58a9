// Stand-in for the maker's base class of the same name, which is not available here.
// Written from its one subclass (AnonymizeXML): it writes a BLOB column of the current row
// into a file.
package com.cg.cgsw.addon.dal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CommonFunctions {

	public void readBlob(ResultSet resultSet, String column, File target) throws IOException, SQLException {
		try (InputStream input = resultSet.getBinaryStream(column)) {
			Files.copy(input, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
