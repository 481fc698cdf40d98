package com.lordenia.mobile.android.multaconsulta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Path;

import amet.AmetServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static final String HOST = "multaconsulta.host";

	@BeforeClass
	public static void startAmet() throws Exception {
		// A host given beforehand, for instance with -Dmultaconsulta.host on the command line, is
		// kept, and no local server is started.
		if (System.getProperty(HOST) == null) {
			// Port 0 lets the system pick a free port, and the chosen port is read back from the
			// server's address.
			int port = AmetServer.start(0, Path.of(AmetServer.DATA)).getAddress().getPort();
			System.setProperty(HOST, "http://127.0.0.1:" + port + "/");
		}
	}

	/** Types the text in the search box, submits it and waits for AMET's answer to be shown. */
	static MainActivity search(MainActivity activity, String text) throws InterruptedException {
		((SearchView) activity.findViewById(R.id.search_view_input)).setQuery(text, true);
		return await(activity);
	}

	/** Searches with the app pointed at a local port in place of AMET. */
	static void searchAt(int port, MainActivity activity, String text) throws InterruptedException {
		// This relies on startAmet having set the property; it is restored in finally, so a failed
		// search does not leave later tests pointed at the wrong port.
		String ametHost = System.getProperty(HOST);
		System.setProperty(HOST, "http://127.0.0.1:" + port + "/");
		try {
			search(activity, text);
		} finally {
			System.setProperty(HOST, ametHost);
		}
	}

	static MainActivity await(MainActivity activity) throws InterruptedException {
		// The loop polls at most 400 times 50 ms, about 20 s, and stops as soon as the bar is no
		// longer visible. It does not fail on a timeout: the caller's assertions do. Idling the
		// main looper runs whatever was posted to it in the meantime.
		for (int i = 0; i < 400 && activity.getProgressBar().getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	static String text(MainActivity activity, int id) {
		TextView view = activity.findViewById(id);
		// A hidden view reads as "", so tests can check a field is blank whether it was cleared or
		// hidden.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	static String row(MainActivity activity, int position) {
		ListView list = activity.findViewById(R.id.tickets_list_view);
		// The row view is built straight from the adapter, so it works even though the list is
		// never laid out. Its cells are joined in view order as "1 | A-10234 | ...".
		View row = list.getAdapter().getView(position, null, list);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[]{R.id.traffic_ticket_number, R.id.act_number, R.id.date_given, R.id.description, R.id.fine}) {
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}

	static boolean shareVisible(MainActivity activity) {
		return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).isVisible();
	}

	private MainActivity start() {
		// setup drives the activity through create, start and resume before the test uses it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void searchShowsTheTicketsOfACedula() throws Exception {
		// The cedula is typed without dashes; the assertion below shows the box then holds it
		// formatted with them.
		MainActivity activity = search(start(), "00112345673");
		assertEquals("001-1234567-3", ((SearchView) activity.findViewById(R.id.search_view_input)).getQuery().toString());
		assertEquals("Juan Perez Almonte", text(activity, R.id.person_name));
		assertEquals("3", text(activity, R.id.traffic_tickets_amount));
		assertEquals("Total a pagar: RD$ 3,500.00", text(activity, R.id.total_amount_to_pay));
		assertEquals(3, ((ListView) activity.findViewById(R.id.tickets_list_view)).getAdapter().getCount());
		// The first column is the row's 1-based position, so row index 2 shows 3.
		assertEquals("1 | A-10234 | 12/03/2016 | Exceso de velocidad | 1500.00", row(activity, 0));
		assertEquals("3 | B-20017 | 21/07/2016 | Hablar por celular conduciendo | 1000.00", row(activity, 2));
		new GetTrafficTicketsTask(null).onPostExecute(new TrafficTicketsInfo()); // its screen is gone: the answer is dropped
	}

	@Test
	public void errorsAreShown() throws Exception {
		// The check digit of 0011234567 is 3, so a final 4 fails validation; every error message
		// appears in the total view.
		MainActivity activity = search(start(), "001-1234567-4");
		assertEquals("Cedula no es valida.", text(activity, R.id.total_amount_to_pay));
		// The check digit is valid (weighted sum 46 gives 4), so this reaches the server, and the
		// assertion expects its no-tickets message.
		search(activity, "031-0987654-4");
		assertEquals("Cedula introducida no tiene multas asociadas.", text(activity, R.id.total_amount_to_pay));
		assertEquals("", text(activity, R.id.person_name));
		// The socket is bound but never accepts or reads, so the request gets no answer.
		try (ServerSocket silent = new ServerSocket(0)) { // it never answers
			searchAt(silent.getLocalPort(), activity, "00112345673");
		}
		assertEquals("AMET no esta disponible, favor intentar mas tarde.", text(activity, R.id.total_amount_to_pay));
		// A socket is bound and closed only to learn a port number that nothing listens on once
		// the try block ends.
		int closed;
		try (ServerSocket refusing = new ServerSocket(0)) {
			closed = refusing.getLocalPort();
		}
		searchAt(closed, activity, "40200123459"); // nothing listens: the connection is refused
		assertEquals("AMET no esta disponible, favor intentar mas tarde.", text(activity, R.id.total_amount_to_pay));
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the assertion expects a toast; reset clears earlier toasts so
		// the latest one comes from this search.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ShadowToast.reset();
		search(activity, "00112345673");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error de conexion a Internet"));
	}

	/** The platform's part: the search box's suggestions come from the activity's searchable meta-data. */
	private Cursor suggestions(MainActivity activity, int atLeast) throws Exception {
		// The SearchableInfo is built from the activity's meta-data and attached to the
		// SearchView. Its suggestions are then queried with an empty query. With atLeast 0 the
		// first cursor is returned as it is.
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
		SearchableInfo searchable = SearchableInfo.getActivityMetaData(activity, info, 0);
		((SearchView) activity.findViewById(R.id.search_view_input)).setSearchableInfo(searchable);
		SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
		Cursor cursor = searchManager.getSuggestions(searchable, "");
		for (int i = 0; i < 100 && cursor.getCount() < atLeast; i++) { // saveRecentQuery writes on a thread of its own
			Thread.sleep(50);
			cursor = searchManager.getSuggestions(searchable, "");
		}
		return cursor;
	}

	@Test
	public void recentSearchIsSuggestedAndSearchedAgain() throws Exception {
		MainActivity activity = search(start(), "00112345673");
		search(activity, "40200123459");
		// Two searches give two suggestions. Position 1 holds the earlier one, stored in its
		// dashed form.
		Cursor cursor = suggestions(activity, 2);
		assertEquals(2, cursor.getCount());
		cursor.moveToPosition(1);
		assertEquals("001-1234567-3", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		SearchView searchView = activity.findViewById(R.id.search_view_input);
		// Handing the cursor to the suggestions adapter and calling the item listener of the
		// framework's search_src_text box at position 1 acts as a tap on that suggestion; await
		// then waits for the search it starts.
		searchView.getSuggestionsAdapter().changeCursor(cursor);
		AutoCompleteTextView box = searchView.findViewById(activity.getResources().getIdentifier("search_src_text", "id", "android"));
		box.getOnItemClickListener().onItemClick(null, null, 1, 1);
		await(activity);
		assertEquals("Juan Perez Almonte", text(activity, R.id.person_name));
	}

	@Test
	public void menuClearsHistoryAndScreen() throws Exception {
		MainActivity activity = search(start(), "00112345673");
		assertEquals(1, suggestions(activity, 1).getCount());
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
		assertEquals("Historial de busqueda borrado.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, suggestions(activity, 0).getCount());
		assertEquals("", text(activity, R.id.person_name));
		assertEquals(0, ((ListView) activity.findViewById(R.id.tickets_list_view)).getAdapter().getCount());
		assertFalse(shareVisible(activity));
	}

	@Test
	public void shareItemSharesTheResult() throws Exception {
		MainActivity activity = search(start(), "40200123459");
		assertTrue(shareVisible(activity));
		// The provider hands its intent to its (package-private) ActivityChooserModel.
		Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
		// setAccessible is needed because the class is package-private, even though these methods
		// are public. get with the provider's default history file name returns the model that
		// holds the shared intent.
		Method get = model.getMethod("get", Context.class, String.class), getIntent = model.getMethod("getIntent");
		get.setAccessible(true);
		getIntent.setAccessible(true);
		Intent intent = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Multas a nombre de: Maria Rodriguez\nCantidad de multas: 1\n"));
		// This cedula is valid (weighted sum 11 gives 9); after its search the share item is
		// expected to be hidden.
		search(activity, "22300000019");
		assertFalse(shareVisible(activity));
	}
}
