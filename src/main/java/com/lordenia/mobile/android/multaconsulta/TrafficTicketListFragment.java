/*
 * List fragment whose onCreateView returns null, so it supplies no view of its own to any layout
 * that hosts it.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TrafficTicketListFragment extends ListFragment {
	public TrafficTicketListFragment() {}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstance) {
		return null;
	}
}
