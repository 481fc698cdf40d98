/*
 * Immutable record of one ticket's act number, date, description and fine, kept as the trimmed
 * cell texts of one table row; Util.parseTrafficTickets builds one for each row with four cells.
 */
package com.lordenia.mobile.android.multaconsulta;

/**
 * One traffic ticket as AMET lists it.
 */
public class TrafficTicket {

	private final String actNumber;
	private final String dateGiven;
	private final String description;
	private final String fine;

	public TrafficTicket(String actNumber, String dateGiven, String description, String fine) {
		this.actNumber = actNumber;
		this.dateGiven = dateGiven;
		this.description = description;
		this.fine = fine;
	}

	public String getActNumber() {
		return actNumber;
	}

	public String getDateGiven() {
		return dateGiven;
	}

	public String getDescription() {
		return description;
	}

	public String getFine() {
		return fine;
	}
}
