/*
 * Keeps its own copy of the contacts, sorted by Contact's natural order, and draws one row per
 * contact. The row at the long-pressed position becomes an options row whose save and delete
 * buttons pass that contact to HomeScreen's confirmation dialog. Every other row shows either a
 * barcode or status message, or the contact's name and company. Every refresh goes through the
 * overridden notifyDataSetChanged, which re-sorts first, so positions always index the sorted
 * copy.
 */
package com.elrivan.bcr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrivan.bcr.R;
import com.elrivan.bcr.activity.HomeScreen;
import com.elrivan.bcr.contacts.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<Contact>{
	/**
	 * getCount, getItem and getView read this private copy, not the list handed to super, so
	 * changes must go through the methods below to be shown.
	 */
	private List<Contact> data = new ArrayList<Contact>();
	/**
	 * -1 means no row is in option mode; holding a single position means at most one row shows
	 * options at a time.
	 */
	private int longPressedItem = -1;
	private LayoutInflater inflater;
	private Context context;
	private int operation = -1;
	
	public int getOperation(){
		return operation;
	}
	public void resetOperation(){
		operation = 0;
	}
	public ContactListAdapter(Context context, int resource, List<Contact> objects){
		super(context, resource, objects);
		data.clear();
		data.addAll(objects);
		longPressedItem = -1;
		Collections.sort(data);
		inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);			
		this.context = context;
	}

	
	/**
	 * The long-press mark is cleared because old positions no longer match the new list;
	 * notifyDataSetChanged then sorts it.
	 */
	public void updateDataSet(List<Contact> contact){
		data.clear();
		data.addAll(contact);
		longPressedItem = -1;
		notifyDataSetChanged();
	}
	
	public void setLongPressedItem(int position){
		longPressedItem = position;
	}
	
	public void resetLongPressedItem(){
		longPressedItem = -1;
	}
	
	public boolean isLongPressedItem(int position){
		return longPressedItem == position;
	}
	
	/**
	 * A position at or past the end is ignored, but the list still refreshes; the opened flag
	 * hides the "new" marker in getView.
	 */
	public void setItemOpened(int position){
		if(position < data.size())
			data.get(position).setOpened(true);
		notifyDataSetChanged();
	}

	public void removeItem(Contact object){
		data.remove(object);
		notifyDataSetChanged();
	}
	
	public void addItem(Contact object){
		data.add(object);
		notifyDataSetChanged();
	}

	@Override
	public Contact getItem(int position) {
		// Returns null instead of throwing when the position is at or past the end.
		return (position < data.size()) ? data.get(position) : null; 
	}

	@Override
	public int getCount() {
		return data.size();
	}
	
	static class ViewHolderItem{
		TextView title;
		TextView description;
		ImageView image;
		RelativeLayout save;
		boolean isOptionLayout = false;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = null;
		// The options row uses a separate layout, so the normal contact row is not drawn at this
		// position.
		if(longPressedItem == position){
			row = inflater.inflate(R.layout.item_option_layout, parent, false);
			RelativeLayout save = (RelativeLayout) row.findViewById(R.id.saveParentView);
			save.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((HomeScreen)context).showConfirmationDialog(data.get(position), true);
					// Clearing the mark and refreshing turns this row back into a normal contact
					// row.
					longPressedItem = -1;
					notifyDataSetChanged();
				}
			});
			ImageView delete = (ImageView) row.findViewById(R.id.contactItemDeleteImage);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((HomeScreen)context).showConfirmationDialog(data.get(position), false);
					longPressedItem = -1;
					notifyDataSetChanged();
				}
			});
		}else{
			Contact c = data.get(position);
			row = inflater.inflate(R.layout.contacts_item_layout, parent, false);
			TextView Title = (TextView)row.findViewById(R.id.contactItemTitleView);
			TextView Description = (TextView)row.findViewById(R.id.contactItemDescriptionView);
			ImageView newImage = (ImageView) row.findViewById(R.id.contactItemNewImage);
			if(c.isOpened())
				newImage.setVisibility(View.GONE);
			else
				newImage.setVisibility(View.VISIBLE);
			int barcodeStatus ;
			// Any positive status shows the unreadable title; status 7 shows the source system id
			// and every other positive value shows the barcode.
			if((barcodeStatus=c.isUnrecognizedBarcode())>0){
				Title.setText("Barcode Unreadable");
				if(barcodeStatus==7)
					Description.setText(""+c.getSourceSystemId());
				else 
					Description.setText(""+c.getBarCode());
				return row;
			}
			// Compared ignoring case; any other status falls through to the name display.
			if(c.getStatus()!=null){
				if(c.getStatus().equalsIgnoreCase("Expired")){
					Title.setText("Expired");
					Description.setText("");
					return row;
				}else if(c.getStatus().equalsIgnoreCase("BadImage")){
					Title.setText("Bad Image");
					Description.setText("");
					return row;
				}else if(c.getStatus().equalsIgnoreCase("Rejected")){
					Title.setText("Rejected");
					Description.setText("");
					return row;
				}
			}
			
			// First and last names are joined with one space when both exist: "A" and "B" give "A
			// B", null and "B" give "B"; with neither, the Default string is shown.
			String s = "";
			if(c.getFirstName()!=null){
				s = c.getFirstName();
			}
			if(c.getLastName()!=null){
				if(s.length()>0)
					s+=" "+c.getLastName();
				else
					s = c.getLastName();
			}
			if(s.length() == 0)
				s = context.getResources().getString(R.string.Default);
			Title.setText(s);
			
			String work = "";
			if(c.getCompany()!=null)
				work = c.getCompany();
			Description.setText(work);
		}
		return row;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Sorting before the base refresh keeps added items and changed contacts in sorted
		// position.
		Collections.sort(data);
		super.notifyDataSetChanged();
	}
}
