/*
 * Checked exception that wraps the I/O failure that ended a ticket lookup.
 */
package com.lordenia.mobile.android.multaconsulta;

public class MultaConsultaTimeOutException extends Exception {
	public MultaConsultaTimeOutException(Throwable throwable) {
		super(throwable);
	}
}
