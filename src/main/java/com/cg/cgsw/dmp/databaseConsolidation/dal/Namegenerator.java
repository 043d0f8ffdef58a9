package com.cg.cgsw.dmp.databaseConsolidation.dal;

import com.cg.cgsw.dmp.databaseConsolidation.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

/**
 * Loads word lists from classpath resources and returns random entries from them.
 */
public class Namegenerator {

	private ArrayList<String> vornamenMListe = new ArrayList<>();
	private ArrayList<String> vornamenWListe = new ArrayList<>();
	private ArrayList<String> nachnamenListe = new ArrayList<>();
	private ArrayList<String> strassenListe = new ArrayList<>();
	private ArrayList<String> stadtListe = new ArrayList<>();

	private Random ran = new Random();

	/**
	 * Constructor
	 */
	public Namegenerator() {
		// Lists load in this order. The first missing file stops loading, leaves later lists
		// empty, and is logged only at debug level. A getter on an empty list throws
		// IllegalArgumentException from nextInt(0).
		try {
			readNames("vornamenM", vornamenMListe);
			readNames("vornamenW", vornamenWListe);
			readNames("nachnamen", nachnamenListe);
			readNames("strassen", strassenListe);
			readNames("stadt", stadtListe);
		} catch (IOException e) {
			Logger.getInstance().debug(this, e);
		}
	}

	/**
	 * @param name
	 *            name
	 * @param list
	 *            list
	 * @throws IOException
	 *             io
	 */
	private void readNames(String name, ArrayList<String> list) throws IOException {

		// read file with path and name and check if it is found and set as list
		String fileString = "/com/cg/cgsw/dmp/databaseConsolidation/anonymization/" + name + ".txt";
		// Absolute classpath path, e.g. "stadt" resolves to
		// /com/cg/cgsw/dmp/databaseConsolidation/anonymization/stadt.txt.
		InputStream input = this.getClass().getResourceAsStream(fileString);
		if (input == null) {
			throw new IOException("Pseudonmization file could not be found: " + fileString);
		}

		// add curLine as entry
		Scanner scanner = new Scanner(input);
		// hasNext stops once only whitespace remains, so trailing blank lines are skipped. Blank
		// lines between entries are added as empty strings.
		while (scanner.hasNext()) {
			String curLine = scanner.nextLine();
			list.add(curLine);
		}
		// closes the resource stream as well
		scanner.close();
	}

	/**
	 * @return String
	 */
	public String getVorname() {
		// Male and female lists are chosen 50/50 whatever their sizes.
		if (ran.nextBoolean()) {
			return vornamenMListe.get(ran.nextInt(vornamenMListe.size()));
		} else {
			return vornamenWListe.get(ran.nextInt(vornamenWListe.size()));
		}
	}

	/**
	 * @return String
	 */
	public String getVornameW() {
		return vornamenWListe.get(ran.nextInt(vornamenWListe.size()));
	}

	/**
	 * @return String
	 */
	public String getVornameM() {
		return vornamenMListe.get(ran.nextInt(vornamenMListe.size()));
	}

	/**
	 * @return String
	 */
	public String getNachname() {
		return nachnamenListe.get(ran.nextInt(nachnamenListe.size()));
	}

	/**
	 * @return String
	 */
	public String getStrasse() {
		return strassenListe.get(ran.nextInt(strassenListe.size()));
	}

	/**
	 * @return String
	 */
	public String getStadt() {
		return stadtListe.get(ran.nextInt(stadtListe.size()));
	}

	/**
	 * main method
	 * @param args
	 *            args
	 */
	public static void main(String[] args) {
		// Only loads the lists; a missing file shows up in the debug log alone.
		new Namegenerator();
	}

}
