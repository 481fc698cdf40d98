/*
 * Broadcast receiver whose onReceive has an empty body, so a broadcast delivered to it has no
 * effect.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShareActionBroadcastReceiver  extends BroadcastReceiver{
	public ShareActionBroadcastReceiver() {}
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
