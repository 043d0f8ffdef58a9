/*
 * Builds a digit string from today's date: the two-digit year plus 8, the month's last digit plus
 * 7, and the day's last digit plus 9.
 */
package com.cg.cgsw.dmp.databaseConsolidation.common;

import java.util.Date;

public class DayPassword {
	public static String getCurrentDayPassword() {
		String pass = String.format("%td.%<tm.%<tY", new Date());
		String[] sp = pass.split("\\.");
		// For 05.03.2024 this gives 24+8, 3+7 and 5+9, so the result is "321014".
		pass = (Integer.valueOf(sp[2].substring(2, 4)) + 8) + ""
				+ (Integer.valueOf(sp[1].substring(1, 2)) + 7) + ""
				+ (Integer.valueOf(sp[0].substring(1, 2)) + 9);
		return pass;
	}
}
