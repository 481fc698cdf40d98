/*
 * Advances the activity's progress bar by one step every 100 ms until cancelled, signalling that a
 * lookup is running without measuring its real progress.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ProgressBarTask extends AsyncTask<Void, Integer, Void> {

	private WeakReference<MainActivity> mParent;

	public ProgressBarTask(MainActivity parent) {
		mParent = new WeakReference<>(parent);
	}

	@Override
	protected Void doInBackground(Void... args) {
		int progress = 1;
		try {
			// cancel(true) interrupts the sleep, which also ends the loop.
			while (!isCancelled()) {
				Thread.sleep(100);
				publishProgress(progress);
				progress += 1;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void onProgressUpdate(Integer... progress) {
		MainActivity parent = mParent.get();
		if (parent != null) {
			parent.getProgressBar().setProgress(progress[0]);
		}
	}
}
