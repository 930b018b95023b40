/*
 * Shows a list of strings as a multi-select list with a selected or unselected image on each row.
 * The selection is held as positions into the adapter's own copy. setSelected(int) toggles one
 * position. setSelected(List) selects by value. updateDataSet carries selected values across to a
 * new list.
 */
package com.elrivan.bcr.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrivan.bcr.R;

import java.util.ArrayList;
import java.util.List;

public class FiltersValuesAdapter extends ArrayAdapter<String> {
	private List<String> data = new ArrayList<String>();
	private LayoutInflater inflater;
	/**
	 * Holds positions, not values, so it has to be remapped whenever data is replaced.
	 */
	private List<Integer> selectedItem = new ArrayList<Integer>();

	public FiltersValuesAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		data.clear();

		data.addAll(objects);
		selectedItem.clear();

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The values selected before stay selected where the new list holds them.
	 */
	public void updateDataSet(List<String> contact) {
		// Selected values are read before data changes, because the stored positions refer to the
		// old list.
		List<String> selected = getSelected();
		data.clear();
		data.addAll(contact);
		// Values missing from the new list drop out of the selection. This call also refreshes the
		// list.
		setSelected(selected);
	}

	public List<String> getSelected() {
		List<String> result = new ArrayList<String>();
		for (int i : selectedItem) {
			result.add(data.get(i));
		}
		return result;
	}

	public void setSelected(List<String> values) {
		selectedItem.clear();
		if(values != null){
			for(int i = 0; i < values.size(); i++){
				for(int j = 0; j < data.size(); j++){
					if(data.get(j).equals(values.get(i))){
						selectedItem.add(j);
						// Setting j to the size ends the inner loop, so a value that appears twice
						// selects only its first position.
						j = data.size();
					}	
				}
			}
			// Only a non-null list refreshes. Null just clears the selection without redrawing.
			notifyDataSetChanged();
		}
	}

	public void setSelected(int position) {
		if (selectedItem.contains(position)) {
			// Removes by the index found in the list, because remove with an int argument removes
			// by index, not by value.
			selectedItem.remove(selectedItem.indexOf(position));
			notifyDataSetChanged();
		} else {
			selectedItem.add(position);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	static class ViewHolderItem {
		TextView textview;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		ViewHolderItem viewHolder;
		if (row == null) {
			row = inflater.inflate(R.layout.topics_item_layout, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.textview = (TextView) row.findViewById(R.id.topicItemTextView);
			viewHolder.imageView = (ImageView) row.findViewById(R.id.topicsItemImageView);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}

		// Resets the background on every bind, including recycled rows.
		row.setBackgroundColor(Color.WHITE);
		viewHolder.textview.setText(data.get(position));

		if (selectedItem.contains(position)) {
			viewHolder.imageView.setImageResource(R.drawable.select_sub_action_image);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.unselected_sub_action);
		}
		return row;
	}
}
