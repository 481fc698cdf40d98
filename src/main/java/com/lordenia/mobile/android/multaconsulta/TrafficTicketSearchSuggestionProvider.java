/*
 * Stores and serves recent search queries; AUTHORITY and MODE must match the values MainActivity
 * passes to SearchRecentSuggestions when saving and clearing queries.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.content.SearchRecentSuggestionsProvider;

public class TrafficTicketSearchSuggestionProvider extends SearchRecentSuggestionsProvider {
	public final static String AUTHORITY = "com.lordenia.mobile.android.multaconsulta.TrafficTicketSearchSuggestionProvider";
	public final static int MODE = DATABASE_MODE_QUERIES;

	public TrafficTicketSearchSuggestionProvider() {
		setupSuggestions(AUTHORITY, MODE);
	}
}
