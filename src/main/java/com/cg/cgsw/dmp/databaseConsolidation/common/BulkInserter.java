package com.cg.cgsw.dmp.databaseConsolidation.common;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Haelt den zuletzt uebergebenen Bulk Insert
 *
 */
public class BulkInserter {


	/**
	 * Single shared instance created when the class loads; the private constructor prevents any
	 * other.
	 */
	private static final BulkInserter INSTANCE = new BulkInserter();
	private String s;
	BufferedWriter out = null;

	private BulkInserter() {
	}

	public static BulkInserter getInstance() {

		return INSTANCE;

	}

	public void insertString(String s){
		this.s = s;
	}


	public String getString(){
		return s;
	}

	/**
	 * Jede Query wird als aktueller String gespeichert.
	 * @param query
	 */
	public  void insert(String query) {
		// Only the most recent query is kept; every call overwrites the previous one.
		insertString(query);
	}


	/**
	 * Requires out to be assigned first, since it starts as null.
	 */
	private void appendToFile(String query) throws IOException {
		out.write(query);
	}
}
