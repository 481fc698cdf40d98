/*
 * Prints the app's screen after searches, as a manual check. It starts or reuses the server
 * through MainActivityTest.startAmet, builds one MainActivity, and searches each comma-separated
 * cedula from the cedulas property on that same activity. For each search it prints the query,
 * name, count, total, every list row, the latest toast and whether share is visible.
 */
package com.lordenia.mobile.android.multaconsulta;

import static com.lordenia.mobile.android.multaconsulta.MainActivityTest.text;

import android.widget.ListView;
import android.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, its host here: mvn test -Dtest=StartApp -Dcedulas=CEDULA,CEDULA...
 * launches MainActivity against the AMET stand-in, searches each cedula and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		MainActivityTest.startAmet();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without the property, splitting "" yields one empty string, so one empty search is made.
		for (String cedula : System.getProperty("cedulas", "").split(",")) {
			ShadowToast.reset();
			// Trimming allows spaces after the commas.
			MainActivityTest.search(activity, cedula.trim());
			System.out.println("Busqueda: " + ((SearchView) activity.findViewById(R.id.search_view_input)).getQuery());
			System.out.println("Nombre: " + text(activity, R.id.person_name));
			System.out.println("Cantidad de multas: " + text(activity, R.id.traffic_tickets_amount));
			System.out.println("Total: " + text(activity, R.id.total_amount_to_pay));
			for (int i = 0; i < ((ListView) activity.findViewById(R.id.tickets_list_view)).getAdapter().getCount(); i++) {
				System.out.println("  " + MainActivityTest.row(activity, i));
			}
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			System.out.println("Compartir visible: " + MainActivityTest.shareVisible(activity) + "\n");
		}
	}
}
