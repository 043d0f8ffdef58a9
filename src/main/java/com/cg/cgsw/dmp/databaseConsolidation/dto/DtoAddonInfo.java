/*
 * Holds the organization, patient and documentation counts of one addon database; each stays 0
 * until a setter stores a value.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dto;

/**
 * Counts of one addon database, as the analysis reads them.
 */
public class DtoAddonInfo {

	private int cntORGANIZATION = 0;
	private int cntPATIENT = 0;
	private int cntDOCUMENTATION = 0;

	public void setCntORGANIZATION(int cntORGANIZATION) {
		this.cntORGANIZATION = cntORGANIZATION;
	}

	public int getCntPATIENT() {
		return cntPATIENT;
	}

	public void setCntPATIENT(int cntPATIENT) {
		this.cntPATIENT = cntPATIENT;
	}

	public int getCntDOCUMENTATION() {
		return cntDOCUMENTATION;
	}

	public void setCntDOCUMENTATION(int cntDOCUMENTATION) {
		this.cntDOCUMENTATION = cntDOCUMENTATION;
	}
}
