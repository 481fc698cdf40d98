/*
 * Shows a search box for an identity document, runs the ticket lookup and fills a summary, a
 * ticket list and a share action with the result. performSearch checks connectivity and the
 * document, then starts a ProgressBarTask and a GetTrafficTicketsTask. That task calls
 * receiveTrafficTickets on the UI thread, which stops the progress task and picks an error, empty
 * or result display. The share item is obtained in onCreateOptionsMenu and used by clear and
 * receiveTrafficTickets, so those rely on the menu already being inflated. Each accepted search is
 * saved as a recent suggestion, and clicking a suggestion reruns performSearch.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity {

	private SearchRecentSuggestions suggestions; 
	private SearchView searchView;
	private ShareActionProvider mShareActionProvider;
	private TextView mTotalAmountToPay;
	private TrafficTicketsInfo mTrafficTicketsInfo;
	private TextView mPersonName;
	private TextView mPersonNameLabel;
	private TextView mTrafficTicketsAmount;
	private TextView mTrafficTicketsAmountLabel;
	private TrafficTicketViewAdapter trafficTicketViewAdapter = null;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * Created for each search before the lookup starts and cancelled in receiveTrafficTickets when
	 * the result arrives.
	 */
	private ProgressBarTask progressBarTask;
	/**
	 * The share action item; it is shown only after a search returns at least one ticket.
	 */
	private MenuItem menuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);		
		searchView = findViewById(R.id.search_view_input);
		listView = findViewById(R.id.tickets_list_view);
		trafficTicketViewAdapter = new TrafficTicketViewAdapter(this);			
		listView.setAdapter(trafficTicketViewAdapter);
		progressBar = findViewById(R.id.progress_bar);
		mPersonNameLabel = findViewById(R.id.person_name_label);
		mPersonName = findViewById(R.id.person_name);
		mTotalAmountToPay = findViewById(R.id.total_amount_to_pay);
		mTrafficTicketsAmountLabel = findViewById(R.id.traffic_tickets_amount_label);
		mTrafficTicketsAmount = findViewById(R.id.traffic_tickets_amount);
		suggestions = new SearchRecentSuggestions(this, TrafficTicketSearchSuggestionProvider.AUTHORITY, TrafficTicketSearchSuggestionProvider.MODE);
		searchView.setSubmitButtonEnabled(true);
		// performSearch always returns true, which tells the SearchView the query was handled, so
		// it skips its default search action.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String identificationDocument) {
				return performSearch(identificationDocument);
			}
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		// Keyboard selection of a suggestion is swallowed; a click reads the first text column,
		// which holds a saved query, and searches it.
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			public boolean onSuggestionSelect(int position) {
				return true;
			}
			public boolean onSuggestionClick(int position) {
				CursorAdapter cursorAdapter = searchView.getSuggestionsAdapter();
				Cursor cursor = (Cursor) cursorAdapter.getItem(position);
				String identificationDocument = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				return performSearch(identificationDocument);
			}
		});		
		AdView adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	/**
	 * Dashes are stripped first so typed ids and saved ones (saved with dashes) validate alike. An
	 * accepted id is sent without dashes but shown and saved with them.
	 */
	private boolean performSearch(String identificationDocument) {
		if (!isNetworkAvailable()) {
			Toast toast = Toast.makeText(MainActivity.this, "Error de conexion a Internet, verifique su conexion y trate de nuevo...", Toast.LENGTH_LONG);
			toast.show();
		} else {
			String newIdentificationDocument = identificationDocument.replace("-", "");
			if (newIdentificationDocument != null && Util.validarCedula(newIdentificationDocument.toCharArray())) {
				StringBuilder sb = new StringBuilder(newIdentificationDocument);
				// For an 11-character id such as 00112345678, inserting at 3 gives 001-12345678
				// and then at 11 gives 001-1234567-8.
				sb.insert(3, "-");
				sb.insert(11, "-");
				String idToSave = sb.toString();
				trafficTicketViewAdapter.removeAll();
				progressBarTask = new ProgressBarTask(this);
				// progressBarTask is assigned before the lookup starts because
				// receiveTrafficTickets cancels it.
				new GetTrafficTicketsTask(this).execute(newIdentificationDocument);
				// Start task so the user know is searhcing for something.
				progressBarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				searchView.clearFocus();
				progressBar.setVisibility(View.VISIBLE);
				// clear hides the previous result; setQuery passes submit false so showing the
				// formatted id does not trigger another search.
				clear();
				suggestions.saveRecentQuery(idToSave, null);
				searchView.setQuery(idToSave, false);				
			} else {
				clear();
				mTotalAmountToPay.setVisibility(View.VISIBLE);
				mTotalAmountToPay.setText("Cedula no es valida.");
				Toast toast = Toast.makeText(MainActivity.this, "Cedula no es valida", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
		return true;
	}

	/**
	 * The timeout check must come first: an error result still carries its default empty list and
	 * would otherwise be reported as having no tickets. A null result and a null or empty list
	 * share the no-tickets message.
	 */
	public void receiveTrafficTickets(TrafficTicketsInfo trafficTicketsInfo) {
		mTrafficTicketsInfo = trafficTicketsInfo;
		Log.d("multaconsulta-app", "public void receiveTrafficTickets(TrafficTicketsInfo trafficTicketsInfo)" + trafficTicketsInfo);
		progressBar.setVisibility(View.GONE);
		progressBarTask.cancel(true);
		if (trafficTicketsInfo != null && "CONNECTION_TIMEOUT_ERROR".equals(trafficTicketsInfo.getErrorMsg())) {
			Toast toast = Toast.makeText(MainActivity.this, "Ha ocurrido un error de conexion, favor de intentar mas tarde.", Toast.LENGTH_SHORT);
			toast.show();
			mTotalAmountToPay.setText("AMET no esta disponible, favor intentar mas tarde.");
			mTotalAmountToPay.setVisibility(View.VISIBLE);
			menuItem.setVisible(false);
		} else if (trafficTicketsInfo == null || trafficTicketsInfo.getTrafficTicketList() == null || trafficTicketsInfo.getTrafficTicketList().isEmpty()) {
			Toast toast = Toast.makeText(MainActivity.this, "Cedula introducida no tiene multas asociadas.", Toast.LENGTH_SHORT);
			toast.show();				
			mTotalAmountToPay.setText("Cedula introducida no tiene multas asociadas.");
			mTotalAmountToPay.setVisibility(View.VISIBLE);
			menuItem.setVisible(false);
		} else {			
			mPersonName.setText(trafficTicketsInfo.getPersonName());
			mTrafficTicketsAmount.setText(String.valueOf(trafficTicketsInfo.getTrafficTicketList().size()));
			mTotalAmountToPay.setText(trafficTicketsInfo.getTotalAmountToPay());
			mPersonNameLabel.setVisibility(View.VISIBLE);
			mPersonName.setVisibility(View.VISIBLE);
			mTrafficTicketsAmountLabel.setVisibility(View.VISIBLE);
			mTrafficTicketsAmount.setVisibility(View.VISIBLE);
			mTotalAmountToPay.setVisibility(View.VISIBLE);
			// Each add notifies the list view, so rows appear as they are added.
			for (TrafficTicket t : trafficTicketsInfo.getTrafficTicketList()) {
				trafficTicketViewAdapter.add(t);
			}
			// When we have the traffic tickets, make the actionItem share visible.
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, mTrafficTicketsInfo.getShareableString());
			shareIntent.setType("text/plain");
			mShareActionProvider.setShareIntent(shareIntent);	
			menuItem.setVisible(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		// The share item starts hidden with a placeholder send intent whose text is empty;
		// receiveTrafficTickets replaces it once tickets arrive.
		menuItem = menu.findItem(R.id.action_share);
		menuItem.setVisible(false);
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
		if (mShareActionProvider != null) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "");
			shareIntent.setType("text/plain");
			mShareActionProvider.setShareIntent(shareIntent);		
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		// This item wipes every saved search query and resets the display and the query text.
		if (id == R.id.action_settings) {
			suggestions.clearHistory();
			clear();
			searchView.setQuery("", false);
			Toast toast = Toast.makeText(MainActivity.this, "Historial de busqueda borrado.", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Empties the list, blanks and hides the result fields and hides the share item; called before
	 * each search, on an invalid id and after clearing history.
	 */
	private void clear() {
		trafficTicketViewAdapter.removeAll();
		mPersonNameLabel.setVisibility(View.GONE);
		mPersonName.setVisibility(View.GONE);
		mPersonName.setText("");
		mTrafficTicketsAmountLabel.setVisibility(View.GONE);
		mTrafficTicketsAmount.setVisibility(View.GONE);
		mTrafficTicketsAmount.setText("");
		mTotalAmountToPay.setVisibility(View.GONE);
		mTotalAmountToPay.setText("");
		menuItem.setVisible(false);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	/**
	 * True only when an active network reports itself connected; the remote host is not contacted
	 * here.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}	
}
