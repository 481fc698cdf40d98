/*
 * Static helpers for a cedula look-up: a check-digit test for the typed cedula, a builder for the
 * form body, and a regex reader that turns AMET's answer HTML into a TrafficTicketsInfo. The
 * reader finds the name and total spans and the tickets table by their element ids. It then cuts
 * the table into rows and cells, and cleans each piece of text through text. The class holds no
 * state but its compiled patterns, which are immutable, so the methods can be called in any order.
 */
package com.lordenia.mobile.android.multaconsulta;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	private static final Pattern NAME = Pattern.compile("id=\"ctl00_ContentPlaceHolder1_LabelNombre\"[^>]*>(.*?)</span>");
	private static final Pattern TOTAL = Pattern.compile("id=\"ctl00_ContentPlaceHolder1_LabelTotal\"[^>]*>(.*?)</span>");
	private static final Pattern TABLE = Pattern.compile("<table[^>]*id=\"ctl00_ContentPlaceHolder1_GridViewMultas\".*?</table>");
	private static final Pattern ROW = Pattern.compile("<tr[^>]*>(.*?)</tr>");
	private static final Pattern CELL = Pattern.compile("<td[^>]*>(.*?)</td>");

	/**
	 * A cedula is 11 digits; the last one is the check digit of the first ten (weights 1,2,1,2...).
	 */
	public static boolean validarCedula(char[] cedula) {
		// The length check comes before the loop, so cedula[10] is always in range at the return.
		if (cedula.length != 11) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < cedula.length; i++) {
			// The test covers all eleven characters, including the check digit, which is not
			// summed.
			if (!Character.isDigit(cedula[i])) {
				return false;
			}
			if (i < 10) {
				// Even indexes weigh 1 and odd ones 2; a product of 10 to 18 is cut by 9 to its
				// digit sum. For 40200123459 the products are 4,0,2,0,0,2,2,6,4,10→1, which sum to
				// 21.
				int product = (cedula[i] - '0') * (i % 2 + 1);
				sum += product > 9 ? product - 9 : product;
			}
		}
		// The outer % 10 turns a sum that is a multiple of 10 into check digit 0, not 10. For a
		// sum of 21 the digit is (10 - 1) % 10 = 9, which matches the last 9.
		return (10 - sum % 10) % 10 == cedula[10] - '0';
	}

	/**
	 * Form body name=value&name=value...; the values are sent as they are given.
	 */
	public static String getUrlParametersString(List<NameValuePair> parameters) {
		// The '&' goes only between pairs, so [(a,1),(b,2)] gives "a=1&b=2" and an empty list
		// gives "". Names, like values, are not encoded.
		StringBuilder sb = new StringBuilder();
		for (NameValuePair pair : parameters) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pair.getName()).append('=').append(pair.getValue());
		}
		return sb.toString();
	}

	/**
	 * Reads the person's name, the total to pay and the tickets table from AMET's answer page.
	 */
	public static TrafficTicketsInfo parseTrafficTickets(String html) {
		TrafficTicketsInfo info = new TrafficTicketsInfo();
		// A missing span leaves the field null, since find returns null when nothing matches.
		info.setPersonName(find(NAME, html));
		info.setTotalAmountToPay(find(TOTAL, html));
		// Only the first matching table is read.
		Matcher table = TABLE.matcher(html);
		if (table.find()) {
			Matcher row = ROW.matcher(table.group());
			while (row.find()) {
				Matcher cell = CELL.matcher(row.group(1));
				String[] cells = new String[4];
				int n = 0;
				// At most four cells are read; further cells in the row are ignored.
				while (n < cells.length && cell.find()) {
					cells[n++] = text(cell.group(1));
				}
				// Rows with fewer than four td cells add no ticket, such as the header row, whose
				// cells are th.
				if (n == cells.length) {
					info.getTrafficTicketList().add(new TrafficTicket(cells[0], cells[1], cells[2], cells[3]));
				}
			}
		}
		return info;
	}

	private static String find(Pattern pattern, String html) {
		Matcher m = pattern.matcher(html);
		return m.find() ? text(m.group(1)) : null;
	}

	private static String text(String html) {
		// Tags are stripped first, then entities are decoded with &amp; last, so "&amp;nbsp;" ends
		// as the literal "&nbsp;" and not a space. Trimming comes last so that a leading &nbsp; is
		// trimmed as well. Any other entity stays as it is.
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").trim();
	}
}
