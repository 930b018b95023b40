/*
 * Feeds a spinner of events from its own copy of the list. The closed view shows only the event
 * name in grey with a dropdown arrow. Dropdown rows hide the arrow and show the name, the launch
 * date reformatted for display, and the city, state and country. Both views use one layout and
 * cache their child views in a holder stored in the row's tag. updateData replaces the copy and
 * refreshes.
 */
package com.elrivan.bcr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.events.Event;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class EventDropdownAdapter extends ArrayAdapter<Event> {
	private List<Event> data = new ArrayList<Event>();
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Parses launch dates written as year-month-day, with four digits, then two, then two.
	 */
	private SimpleDateFormat inputFormat;
	/**
	 * Formats dates as the full month name, a two-digit day, a comma and the four-digit year, with
	 * the month name in the device's default locale.
	 */
	private SimpleDateFormat outputFormat;

	public EventDropdownAdapter(Context context, int resource, List<Event> objects) {
		super(context, resource, objects);
		
		inputFormat = new SimpleDateFormat("yyyy-MM-dd");
		outputFormat = new SimpleDateFormat("MMMM dd, yyyy");

		this.context = context;
		data.addAll(objects);
		inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public Event getItem(int position) {
		// Returns null for negative positions and for positions at or past the end.
		return (position >= 0 && position < data.size()) ? data.get(position) : null;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class ViewHolderItem{
		ImageView image;
		TextView upperTextView;
		TextView middleTextView;
		TextView lowerTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolderItem viewHolder;
		// A new row gets inflated once and its child views are looked up and stored in the tag. A
		// recycled row reuses them from the tag.
		if(row == null){
			row = inflater.inflate(R.layout.events_item_layout, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.image = (ImageView)row.findViewById(R.id.eventItemImageView);
			viewHolder.upperTextView = (TextView)row.findViewById(R.id.eventItemTitleView);
			viewHolder.lowerTextView = (TextView)row.findViewById(R.id.eventItemLowerView);
			viewHolder.middleTextView = (TextView)row.findViewById(R.id.eventItemMiddleView);
			row.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderItem)row.getTag();
		}
		// The same layout serves the dropdown, where these lines are shown, so they are hidden
		// again for the closed view.
		viewHolder.lowerTextView.setVisibility(View.GONE);
		viewHolder.middleTextView.setVisibility(View.GONE);
		// A null event name shows the Default string resource.
		String nameValue = context.getResources().getString(R.string.Default);
		if(data.get(position).getName()!=null){
			nameValue = data.get(position).getName();
		}
		viewHolder.upperTextView.setText(nameValue);
		viewHolder.upperTextView.setTextColor(context.getResources().getColor(R.color.eventDropdownGrey));
		viewHolder.image.setVisibility(View.VISIBLE);
		viewHolder.image.setImageResource(R.drawable.light_gray_select_field_arrow);
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolderItem viewHolder;
		if(row == null){
			row = inflater.inflate(R.layout.events_item_layout, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.image = (ImageView)row.findViewById(R.id.eventItemImageView);
			viewHolder.upperTextView = (TextView)row.findViewById(R.id.eventItemTitleView);
			viewHolder.lowerTextView = (TextView)row.findViewById(R.id.eventItemLowerView);
			viewHolder.middleTextView = (TextView)row.findViewById(R.id.eventItemMiddleView);
			row.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolderItem)row.getTag();
		}
		String nameValue = context.getResources().getString(R.string.Default);
		if(data.get(position).getName()!=null){
			nameValue = data.get(position).getName();
		}
		viewHolder.upperTextView.setText(nameValue);
		// The arrow belongs only to the closed view, so it is hidden in dropdown rows.
		viewHolder.image.setVisibility(View.GONE);
		
		// Each present part after the city is appended with a leading comma. City "C" and state
		// "S" give "C, S". A null city with state "S" gives ", S". All three null give an empty
		// line.
		String location = "";
		if(data.get(position).getLocationCity()!=null)
			location = data.get(position).getLocationCity();
		if(data.get(position).getLocationState()!=null)
			location += ", " + data.get(position).getLocationState();
		if(data.get(position).getLocationCountry()!=null)
			location += ", " + data.get(position).getLocationCountry();
		
		
		// date is replaced only after a successful parse and format, so a missing or unparsable
		// launch date shows the Default string.
		String date = context.getResources().getString(R.string.Default);
		if(data.get(position).getLaunchDate() != null){
			try{
				Date d = inputFormat.parse(data.get(position).getLaunchDate());
				date = outputFormat.format(d) ;
			}catch(Exception e){
				// The full stack trace is logged at SEVERE through the application logger and the
				// exception is also sent to BugSense. The row is still drawn.
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				MyApplication.logger.log(Level.SEVERE, "********************************");
				MyApplication.logger.log(Level.SEVERE, sw.toString());
				BugSenseHandler.sendException(e);
			}
			
		}
		viewHolder.middleTextView.setText(date);
		viewHolder.lowerTextView.setText(location);
		return row;
	}

	/**
	 * Replaces the copy and refreshes, so later positions index the new list.
	 */
	public void updateData(List<Event> events) {
		data.clear();
		data.addAll(events);
		notifyDataSetChanged();
	}
}
