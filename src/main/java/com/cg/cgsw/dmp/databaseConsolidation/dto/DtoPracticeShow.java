/*
 * Carries one practice's master and contact data as plain strings filled through setters, and
 * joins the address parts into one display line. Of these values, only the practice name, the
 * number and that address line can be read back.
 */
package com.cg.cgsw.dmp.databaseConsolidation.dto;

/**
 * One practice with its contact data, as it is shown in the addon areas.
 */
public class DtoPracticeShow {

	private String practiceType;
	private String practiceName;
	private String practiceName2;
	private String kvnr;
	private String kvarea;
	private String email;
	private String street;
	private String streetnr;
	private String country;
	private String phone;
	private String phonePrefix;
	private String fax;
	private String faxPrefix;
	private String zipcode;
	private String residence;
	private String number;
	private String oldNumber;

	/**
	 * @return street, house number, zip code and residence as one line
	 */
	public String getAdress() {
		// Example: "Lindenstrasse", "12", "80331", "Muenchen" give "Lindenstrasse 12, 80331
		// Muenchen". A part that was never set comes out as the text "null", because string
		// concatenation renders null that way.
		return street + " " + streetnr + ", " + zipcode + " " + residence;
	}

	public void setPracticeType(String practiceType) {
		this.practiceType = practiceType;
	}

	public String getPracticeName() {
		return practiceName;
	}

	public void setPracticeName(String practiceName) {
		this.practiceName = practiceName;
	}

	public void setPracticeName2(String practiceName2) {
		this.practiceName2 = practiceName2;
	}

	public void setKvnr(String kvnr) {
		this.kvnr = kvnr;
	}

	public void setKvarea(String kvarea) {
		this.kvarea = kvarea;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setStreetnr(String streetnr) {
		this.streetnr = streetnr;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhonePrefix(String phonePrefix) {
		this.phonePrefix = phonePrefix;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setFaxPrefix(String faxPrefix) {
		this.faxPrefix = faxPrefix;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public void setResidence(String residence) {
		this.residence = residence;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOldNumber(String oldNumber) {
		this.oldNumber = oldNumber;
	}
}
