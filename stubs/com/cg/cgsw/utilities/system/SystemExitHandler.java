// Stand-in for the maker's utility class of the same name, which is not available here.
// Written from its one caller (MainView): it ends the program with the given code.
package com.cg.cgsw.utilities.system;

public class SystemExitHandler {

	public static void exit(int code) {
		System.exit(code);
	}
}
