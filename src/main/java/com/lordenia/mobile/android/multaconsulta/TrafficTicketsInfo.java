/*
 * Holds one lookup result (the person's name, the total to pay, the ticket list and an error
 * marker) and formats it as shareable text. The list starts empty rather than null, so an object
 * with only errorMsg set still has an empty list.
 */
package com.lordenia.mobile.android.multaconsulta;

import java.util.ArrayList;
import java.util.List;

public class TrafficTicketsInfo {

	private String personName;
	private String totalAmountToPay;
	private List<TrafficTicket> trafficTicketList = new ArrayList<>();
	/**
	 * Set to CONNECTION_TIMEOUT_ERROR by GetTrafficTicketsTask when a lookup fails; MainActivity
	 * compares against that exact string.
	 */
	private String errorMsg;

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getTotalAmountToPay() {
		return totalAmountToPay;
	}

	public void setTotalAmountToPay(String totalAmountToPay) {
		this.totalAmountToPay = totalAmountToPay;
	}

	public List<TrafficTicket> getTrafficTicketList() {
		return trafficTicketList;
	}

	public void setTrafficTicketList(List<TrafficTicket> trafficTicketList) {
		this.trafficTicketList = trafficTicketList;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getShareableString() {
		StringBuilder result = new StringBuilder();
		String s;
		// Returns an empty string unless name, list and total are all set. Otherwise, for two
		// tickets, the text has three header lines, a blank line and a Multas: line. Then, per
		// ticket, come five numbered lines and two dashed separator lines.
		if (personName == null || trafficTicketList == null || totalAmountToPay == null) {
			s = result.toString();
		} else {
			result.append("Multas a nombre de: ").append(personName).append("\n");
			result.append("Cantidad de multas: ").append(trafficTicketList.size()).append("\n");
			result.append(totalAmountToPay).append("\n\n");
			result.append("Multas: ").append("\n");

			for (int i = 0; i < trafficTicketList.size(); i++) {
				TrafficTicket trafficTicket = trafficTicketList.get(i);
				result.append("Multa: ").append((i + 1)).append("\n");
				result.append("Acta: ").append(trafficTicket.getActNumber()).append("\n");
				result.append("Fecha: ").append(trafficTicket.getDateGiven()).append("\n");
				result.append("Infraccion: ").append(trafficTicket.getDescription()).append("\n");
				result.append("Monto: ").append(trafficTicket.getFine()).append("\n");
				result.append("---------------------------------------------------").append("\n");
				result.append("---------------------------------------------------").append("\n");
			}
			s = result.toString();
		}		
		return s;
	}
}
