/*
 * Looks up the traffic tickets for one identity document off the UI thread and hands the outcome
 * back to MainActivity. doInBackground posts a fixed web form plus the document id, reads the
 * whole HTML reply and has Util.parseTrafficTickets turn it into a TrafficTicketsInfo. Timeouts
 * and other I/O failures become a MultaConsultaTimeOutException, which doInBackground turns into
 * an error marker on an otherwise empty result. onPostExecute runs on the UI thread and passes the
 * result to receiveTrafficTickets, replacing null with an empty result first.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronous task to get multas from html parameters provided via docId.
 */
public class GetTrafficTicketsTask extends AsyncTask<String, Void, TrafficTicketsInfo> {

	// HTTP POST request.
	private static final String USER_AGENT = "Mozilla/5.0";
	private static final String POST = "POST";
	private static final String HOST = "http://consultas.amet.gob.do";

	/**
	 * Held weakly so a pending request does not keep a destroyed activity alive; once the activity
	 * is collected, the callback is skipped.
	 */
	private WeakReference<MainActivity> mParent;

	public GetTrafficTicketsTask(MainActivity parent) {
		mParent = new WeakReference<>(parent);
	}

	/**
	 * Return a TrafficTicketsInfo object with only one attribute 'errorMsg' if there is an error connecting to host.
	 */
	protected TrafficTicketsInfo doInBackground(String... params) {
		// Start from an empty result so the timeout branch has an object to mark; on success it is
		// replaced by the parsed result, which can be null.
		TrafficTicketsInfo result = new TrafficTicketsInfo(); // Returned result.
		try {			
			result = getTrafficTickets(params[0]);
		} catch (MultaConsultaTimeOutException e) {
			result.setErrorMsg("CONNECTION_TIMEOUT_ERROR");
		}
		return result;
	}

	/**
	 * Returns null when the URL or request method is rejected, because those cases are only
	 * logged. Otherwise it returns what the parser gives. Every other I/O failure, whether a
	 * timeout or not, is rethrown as MultaConsultaTimeOutException.
	 */
	private TrafficTicketsInfo getTrafficTickets(String documentId) throws MultaConsultaTimeOutException {
		Log.d("multaconsulta-app", documentId);
		TrafficTicketsInfo trafficTicketsInfo = null;
		try {
			URL url = new URL(System.getProperty("multaconsulta.host", HOST));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// Connect and read waits are each capped at 15000 ms, so a stalled server raises
			// SocketTimeoutException after 15 seconds in either phase.
			con.setConnectTimeout(15000);
			con.setReadTimeout(15000);
			con.setRequestMethod(POST);
			// add request header
			con.setRequestProperty("User-Agent", USER_AGENT);
			con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

			// The following 'post' standing for post parameters.
			List<NameValuePair> urlParametersList = new ArrayList<>();
			// Field names and fixed values are already percent-encoded; only the document id comes
			// from the caller.
			urlParametersList.add(new NameValuePair("__LASTFOCUS",""));
			urlParametersList.add(new NameValuePair("__VIEWSTATE","%2FwEPDwULLTE2MDE0ODIxNTIPZBYCZg9kFgICAw9kFgICAw9kFgQCCw8PFgIeBFRleHQFP0VSUk9SOiBSZXZpc2UgRWwgTsO6bWVybyBEZSBDw6lkdWxhIG8gTm8gVGllbmUgTXVsdGEgUmVnaXN0cmFkYWRkAg8PPCsAEQIADxYEHgtfIURhdGFCb3VuZGceC18hSXRlbUNvdW50ZmQBEBYAFgAWAGQYAgUeX19Db250cm9sc1JlcXVpcmVQb3N0QmFja0tleV9fFgIFJmN0bDAwJENvbnRlbnRQbGFjZUhvbGRlcjEkQm90b25WYWxpZGFyBSZjdGwwMCRDb250ZW50UGxhY2VIb2xkZXIxJEJvdG9uTGltcGlhcgUoY3RsMDAkQ29udGVudFBsYWNlSG9sZGVyMSRHcmlkVmlld011bHRhcw88KwAMAQhmZF25nzmcJJPFTPrfx%2BJEm6FTItbb6nUSSPA7%2FUMZtCRj"));
			urlParametersList.add(new NameValuePair("__VIEWSTATEGENERATOR","C687F31A"));
			urlParametersList.add(new NameValuePair("__EVENTTARGET",""));
			urlParametersList.add(new NameValuePair("__EVENTARGUMENT",""));
			urlParametersList.add(new NameValuePair("__EVENTVALIDATION","%2FwEWBAKjm5TmBgLQmq2WBQLa3%2Bu5AgLlgJveDbFGmiOwVjxnUYw%2Fzo55F5TxBDT9ebxY1b2seojPIojh"));
			urlParametersList.add(new NameValuePair("ctl00%24ContentPlaceHolder1%24Cedula", documentId));
			urlParametersList.add(new NameValuePair("ctl00%24ContentPlaceHolder1%24BotonValidar.x","59"));
			urlParametersList.add(new NameValuePair("ctl00%24ContentPlaceHolder1%24BotonValidar.y","19"));
			String urlParameters= Util.getUrlParametersString(urlParametersList);
			Log.d("multaconsulta-app", "Post parameters : " + urlParameters);

			// Send post request
			con.setDoOutput(true);
			// setDoOutput(true) must come before getOutputStream; writeBytes keeps only the low
			// byte of each char.
			DataOutputStream wr = new DataOutputStream(con.getOutputStream());
			wr.writeBytes(urlParameters);
			wr.flush();
			wr.close();

			// getResponseCode sends the request and waits for the status, which is only logged; an
			// error status makes getInputStream below throw, ending in the IOException path.
			int responseCode = con.getResponseCode();
			Log.d("multaconsulta-app","Sending 'POST' request to URL (host) : " + HOST);
			Log.d("multaconsulta-app","Response Code : " + responseCode);

			BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuilder response = new StringBuilder();

			// Lines are joined with no separator, so the parser sees the page as a single line.
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			String htmlPage = response.toString();

			trafficTicketsInfo = Util.parseTrafficTickets(htmlPage);
		} catch (MalformedURLException e) {
			// Caught ahead of IOException, its superclass, so this case only logs and the method
			// returns null.
			Log.e("multaconsulta-app","Error in MalformedURLException",e);
		} catch (ProtocolException e) {
			Log.e("multaconsulta-app","Error in ProtocolException",e);
		} catch (SocketTimeoutException e) { // Handle timeout stuff here...
			// Also an IOException subclass, so it must come before the generic handler; both
			// rethrow the same way.
			Log.d("multaconsulta-app","Connection timeout...",e);
			throw new MultaConsultaTimeOutException(e);
		}  catch (IOException e) {
			Log.e("multaconsulta-app","Error in IOException",e);
			throw new MultaConsultaTimeOutException(e);
		}
		return trafficTicketsInfo;
	}

	/**
	 * Runs on the UI thread after doInBackground; with no live activity the result is dropped.
	 */
	@Override
	protected void onPostExecute(TrafficTicketsInfo trafficTicketsInfo) {
		// Hand the result (never null) back to the activity.
		if (trafficTicketsInfo == null) {
			trafficTicketsInfo = new TrafficTicketsInfo();
		}
		MainActivity parent = mParent.get();
		if (parent != null) {
			parent.receiveTrafficTickets(trafficTicketsInfo);
		}
	}
}
