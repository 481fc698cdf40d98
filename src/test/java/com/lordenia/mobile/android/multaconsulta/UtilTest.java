/*
 * Plain JUnit tests, without Robolectric, of Util's cedula check and HTML reader and of
 * TrafficTicketsInfo.getShareableString, all on inline inputs.
 */
package com.lordenia.mobile.android.multaconsulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilTest {

	@Test
	public void validarCedulaChecksLengthDigitsAndCheckDigit() {
		// Products 0,0,1,2,2,6,4,10→1,6,14→5 sum to 27, and (10 - 7) % 10 = 3, the last digit.
		assertTrue(Util.validarCedula("00112345673".toCharArray()));
		assertTrue(Util.validarCedula("40200123459".toCharArray())); // a doubled digit over 9
		// The same first ten digits with 4 as check digit must fail.
		assertFalse(Util.validarCedula("00112345674".toCharArray()));
		// Lengths 10 and 12 fail before any digit is looked at.
		assertFalse(Util.validarCedula("0011234567".toCharArray()));
		assertFalse(Util.validarCedula("001123456733".toCharArray()));
		// A letter fails whether it is in the check-digit place or among the summed digits.
		assertFalse(Util.validarCedula("0011234567a".toCharArray()));
		assertFalse(Util.validarCedula("00112a45673".toCharArray()));
	}

	@Test
	public void parseTrafficTicketsReadsNameTotalAndRows() {
		// The page mixes a th header row, a tag inside a cell, attributes on tr, padded cell text
		// and &amp;, so one call covers each cleaning step.
		TrafficTicketsInfo info = Util.parseTrafficTickets("<html><body><form id=\"aspnetForm\">"
				+ "<span id=\"ctl00_ContentPlaceHolder1_LabelNombre\">Ana  Diaz</span>"
				+ "<span id=\"ctl00_ContentPlaceHolder1_LabelTotal\">Total a pagar: RD$ 2,000.00</span>"
				+ "<table id=\"ctl00_ContentPlaceHolder1_GridViewMultas\" cellspacing=\"0\">"
				+ "<tr><th>Acta</th><th>Fecha</th><th>Infraccion</th><th>Monto</th></tr>"
				+ "<tr><td>A-1</td><td>01/02/2016</td><td><b>Luz roja</b></td><td>1500.00</td></tr>"
				+ "<tr style=\"x\"><td> A-2 </td><td>03/04/2016</td><td>Sin casco &amp; licencia</td><td>500.00</td></tr>"
				+ "</table></form></body></html>");
		// The inner double space is kept: text trims only at the ends.
		assertEquals("Ana  Diaz", info.getPersonName());
		assertEquals("Total a pagar: RD$ 2,000.00", info.getTotalAmountToPay());
		// Only the two td rows count; the th header row yields no ticket.
		assertEquals(2, info.getTrafficTicketList().size());
		TrafficTicket second = info.getTrafficTicketList().get(1);
		assertEquals("Luz roja", info.getTrafficTicketList().get(0).getDescription());
		assertEquals("A-2|03/04/2016|Sin casco & licencia|500.00",
				second.getActNumber() + "|" + second.getDateGiven() + "|" + second.getDescription() + "|" + second.getFine());
	}

	@Test
	public void parseTrafficTicketsOfTheErrorPageGivesNoTickets() {
		// The error page has neither the name span nor the table, so the name is null and the list
		// is empty, not null.
		TrafficTicketsInfo info = Util.parseTrafficTickets("<html><body><form id=\"aspnetForm\">"
				+ "<span id=\"ctl00_ContentPlaceHolder1_LabelError\">ERROR</span></form></body></html>");
		assertNull(info.getPersonName());
		assertTrue(info.getTrafficTicketList().isEmpty());
	}

	@Test
	public void shareableStringIsEmptyWhileNameListOrTotalIsMissing() {
		// Only the name is set, so the result is ""; then the total is set but the list is nulled,
		// and it must still be "".
		TrafficTicketsInfo info = new TrafficTicketsInfo();
		info.setPersonName("Ana Diaz");
		assertEquals("", info.getShareableString());
		info.setTotalAmountToPay("Total a pagar: RD$ 0.00");
		info.setTrafficTicketList(null);
		assertEquals("", info.getShareableString());
	}
}
