/*
 * Holds the path, user, password and connection attributes that DatabaseController uses to open an
 * embedded database. The constructor sets a fixed user, a password and attributes that turn on
 * data encryption with a boot password. The path stays null until setPath, so it must be set
 * before the controller is built.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

public class DataBaseConnection {

	private String					path;
	private String					user;
	private String					passwort;
	private String					connString;

	public DataBaseConnection()
	{
		initConnection();
	}

	private void initConnection() {
		setUser("addonuser");
		setPasswort("<DB_PASSWORD>");
		setConnString("dataEncryption=true;"
				+ "dataEncryption=true;"
				+"bootPassword=<BOOT_PASSWORD>;");
	}


	public String getPath() {
		return path;
	}


	public String getUser() {
		return user;
	}


	public String getPasswort() {
		return passwort;
	}

	public String getConnString() {
		return connString;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPasswort(String passwort) {
		this.passwort = passwort;
	}

	public void setConnString(String connString) {
		this.connString = connString;
	}
}
