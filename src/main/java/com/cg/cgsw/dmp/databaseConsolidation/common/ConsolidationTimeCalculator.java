package com.cg.cgsw.dmp.databaseConsolidation.common;

import com.cg.cgsw.dmp.databaseConsolidation.dal.AddPractice;

/**
* Calculates the remaining Time of the current import by comparing the number of patients and
* the current patient in context to the summed patient and documentation count.
* With this comparison a current status in percent is calculated also. If the time label exists
* then it is updated.
*/
public class ConsolidationTimeCalculator {
	
	/**
	* Number of patients in current import.
	*/
	private int importPatientCount = 0;
	
	/**
	* Number of the documentations in all patients.
	*/
	private int importDocumentationCount = 0;
	
	/**
	* Current position of the import.
	*/
	private int importCurrent = 0;
	
	/**
	* Calculated end time in milliseconds.
	*/
	private long importEndTime = 0;
	
	/**
	* Calculated total time in milliseconds.
	*/
	private long importTotalTime = 0;
	
	/**
	* Time string of the end time.
	*/
	private String importTimeString = "";
	
	/**
	* Default time in miliseconds of time for one patient.
	*/
	private final long DEFAULT_PATIENT = 10;
	
	/**
	* Default time in miliseconds of time for one documentation.
	*/
	private final long DEFAULT_DOCUMENTATION = 50;
	
	/**
	 * Receives the progress percentage and label text; it must not be null once a total time has
	 * been set.
	 */
	private AddPractice cdTool = null;
	
	/**
	* Constructor with the practice import to update.
	*/
	public ConsolidationTimeCalculator(AddPractice cdTool) {
		this.cdTool = cdTool;
	}
	
	/**
	* Calculates the end time in milliseconds and creates the time string.
	* Ends with calculating the new percent for the progress bar.
	*/
	public void calculateTime() {
		long time = 0;
		// While patients remain, all documentations still count as pending, e.g. 100 docs, 20
		// patients, current 5: 100*50 + 15*10 = 5150 ms.
		if (importCurrent < importPatientCount) {
			time += importDocumentationCount * DEFAULT_DOCUMENTATION;
			time += (importPatientCount - importCurrent) * DEFAULT_PATIENT;
		} else {
			// Past the patient count, importCurrent also counts documentations, e.g. (20 + 100 -
			// 70) * 50 = 2500 ms.
			time += (importPatientCount + importDocumentationCount - importCurrent) * DEFAULT_DOCUMENTATION;
		}
		importEndTime = time;
		importTimeString = createTimeString();
		calculatePercent();
	}
	
	/**
	* Creates a string for the estimated waiting time of the current import. It alternates
	* between seconds and minutes.
	* @return String containing the estimated waiting time.
	*/
	private String createTimeString() {
		if (importEndTime <= 0) {
			return "0";
		}
		String timeString = "";
		// Minutes are shown only above 60 whole seconds: 61000 ms gives "1 Min.", while 60999 ms
		// gives "60 Sek.".
		if (importEndTime / 1000 > 60) {
			timeString = String.valueOf(importEndTime / 1000 / 60) + " Min.";
		} else {
			timeString = String.valueOf(importEndTime / 1000) + " Sek.";
		}
		return timeString;
	}
	
	/**
	* Calculates the percent of current progress. The percent is the comperator
	* of endtime to total time. While the end time is not 0 the percent is capped at 99%,
	* and a finished end time also reports 99%.
	*/
	private void calculatePercent() {
		if (importTotalTime == 0){ // Avoid dividing by zero
			return;
		}
		if (importEndTime <= 0) {
			cdTool.setProgressPercentage(99);
		} else {
			// Integer percent, e.g. 5150 left of 5200 ms total: 100 - 99 = 1.
			int percent = 100 - (int)(importEndTime * 100 / importTotalTime);
			if ((importEndTime > 0) && (percent >= 100)) {
				percent = 99; // Manually change 100% to 99%
			}
			if (cdTool.getCTimeLabel() != null) {
				cdTool.getCTimeLabel().setText("geschätzte Restdauer dieser Praxis: " + importTimeString);
			}
			cdTool.setProgressPercentage(percent);
		}
	}

	public void setImportDocumentationCount(final int importDocumentationCount) {
		this.importDocumentationCount = importDocumentationCount;
	}

	/**
	* Increment the current postion of the current import. Later for calculation of end time.
	*/
	public void incrementCounter() {
		importCurrent++;
	}
	
	/**
	* Calculate the summed time in milliseconds for the start time.
	*/
	public void calculateStartTime() {
		// Call this only after both counts are set; otherwise importTotalTime stays 0 and
		// calculatePercent does nothing.
		importTotalTime = importDocumentationCount * DEFAULT_DOCUMENTATION + importPatientCount * DEFAULT_PATIENT;
	}
	
	/**
	* Set the number of current patient count.
	* @param patientCount the actual patient count.
	*/
	public void setImportPatientCount(final int patientCount) {
		this.importPatientCount = patientCount;
	}
}
