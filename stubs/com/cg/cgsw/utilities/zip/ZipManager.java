// Stand-in for the maker's utility class of the same name, which is not available here.
// Written from its one caller (ConsolidationViewController): it extracts a zip archive into a
// folder, handing the work on to zip4j.
package com.cg.cgsw.utilities.zip;

import java.io.IOException;

import net.lingala.zip4j.ZipFile;

public class ZipManager {

	public void extractArchive(String archive, String destination) throws IOException {
		try (ZipFile zipFile = new ZipFile(archive)) {
			zipFile.extractAll(destination);
		}
	}
}
