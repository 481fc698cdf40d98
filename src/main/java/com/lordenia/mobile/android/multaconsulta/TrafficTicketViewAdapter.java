/*
 * Backs the tickets ListView with an in-memory list of TrafficTicket objects. MainActivity fills
 * it through add and empties it through removeAll, and each call notifies the view to redraw.
 * getView inflates a row layout only when no recycled row is offered and reuses that row's text
 * views through a ViewHolder.
 */
package com.lordenia.mobile.android.multaconsulta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TrafficTicketViewAdapter extends BaseAdapter {

	/**
	 * Caches one row's text views in the row tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView number;
		TextView actNumber;
		TextView dateGiven;
		TextView description;
		TextView fine;
	}

	private LayoutInflater inflater = null;
	private List<TrafficTicket> trafficTicketList = new ArrayList<>();

	public TrafficTicketViewAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return trafficTicketList.size();
	}

	@Override
	public Object getItem(int position) {
		return trafficTicketList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View newView = convertView;
		ViewHolder holder;
		TrafficTicket currentTrafficTicket = trafficTicketList.get(position);
		// A null convertView means there is no row to recycle: inflate one and store its text
		// views in the tag. Otherwise reuse the stored holder.
		if (convertView == null) {
			holder = new ViewHolder();
			newView = inflater.inflate(R.layout.traffic_list_view, null);
			holder.number = newView.findViewById(R.id.traffic_ticket_number);
			holder.actNumber = newView.findViewById(R.id.act_number);
			holder.dateGiven = newView.findViewById(R.id.date_given);
			holder.description = newView.findViewById(R.id.description);
			holder.fine = newView.findViewById(R.id.fine);
			newView.setTag(holder);
		} else {
			holder = (ViewHolder)newView.getTag();
		}
		// The shown number is 1-based: position 0 displays 1.
		holder.number.setText(String.valueOf(position + 1));
		holder.actNumber.setText(currentTrafficTicket.getActNumber());
		holder.dateGiven.setText(currentTrafficTicket.getDateGiven());
		holder.description.setText(currentTrafficTicket.getDescription());
		holder.fine.setText(currentTrafficTicket.getFine());
		return newView;
	}

	public void add(TrafficTicket trafficTicket) {
		trafficTicketList.add(trafficTicket);
		// Force refresh of View.
		notifyDataSetChanged();
	}

	public void removeAll() {
		trafficTicketList.clear();
		// Force refresh of View.
		notifyDataSetChanged();		
	}
}
