/*
 * Lists key topics as rows with a label and a selection icon, and tracks which topics the user has
 * picked in a separate list. Rows, counts and items come from the adapter's own data copy, which
 * updateDataSet replaces. Whether a row counts as selected is decided by comparing label and value
 * with each picked topic, so equal topics from other sources still match. Each change to data or
 * selection triggers notifyDataSetChanged so that the icons are redrawn.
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
import com.elrivan.bcr.events.KeyTopic;

import java.util.ArrayList;
import java.util.List;

public class SubValuesListAdapter extends ArrayAdapter<KeyTopic> {
	private LayoutInflater inflater;
	/**
	 * Rows shown by this adapter; the list passed to the superclass is only read at construction.
	 */
	private List<KeyTopic> data = new ArrayList<KeyTopic>();
	/**
	 * Picked topics; matched against rows by label and value, not by reference.
	 */
	private List<KeyTopic> selected = new ArrayList<KeyTopic>();
	public SubValuesListAdapter(Context context, int resource,
			List<KeyTopic> ids) {
		super(context, resource, ids);
		data.addAll(ids);
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public KeyTopic getItem(int position) {
		// Out-of-range positions return an empty topic instead of throwing.
		if(position >= 0 && position < data.size())
		return data.get(position);
		else
			return new KeyTopic();
	}
	
	public void setSelected(List<KeyTopic> topics){
		selected.clear();
		// A null argument only clears the selection; either way the rows are redrawn.
		if(null != topics){
		selected.addAll(topics);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Null is replaced by an empty list, so the rows are cleared rather than left unchanged.
	 */
	public void updateDataSet(List<KeyTopic> topics){
		data.clear();
		List<KeyTopic> list = topics;
		if(null == topics){
			list = new ArrayList<KeyTopic>();
			}
		data.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Missing labels or values compare as empty strings; the method returns false if either topic
	 * is null.
	 */
	private boolean isEqual(KeyTopic first,KeyTopic second){
		boolean flag = false;
		if(first!= null && second != null){
			String value1 = (first.getLabel() == null)?"":first.getLabel();
			String value2 = (second.getLabel() == null)?"":second.getLabel();
			String value3 = (first.getValue() == null)?"":first.getValue();
			String value4 = (second.getValue() == null)?"":second.getValue();
			if(value1.equals(value2) && value3.equals(value4)){
				flag = true;
			}
		}
		return flag;
	}
	/**
	 * Adds the row's topic if unselected, otherwise removes the matching selected entry.
	 */
	public void onClickOperation(int pos){
		int index = isAlreadSelected(pos);
		if(-1 == index){
			selected.add(data.get(pos));
		}else{
			selected.remove(index);
		}
		notifyDataSetChanged();
	}
	/**
	 * Returns the stored selected topic rather than the row's item, or null when the row is not
	 * selected.
	 */
	public KeyTopic getSelectedKeyTopic(int position){
		for(int i = 0 ; i < selected.size() ; i ++){
			if(isEqual(selected.get(i),data.get(position))){
				return selected.get(i);
			}
		}
		return null;
	}
	/**
	 * A topic with children replaces an already matched entry, keeping the row selected with its
	 * new children; one with none removes it. An unselected row is always added, children or not.
	 */
	public void onClickOperation(KeyTopic topic,int pos){
		int index = isAlreadSelected(pos);
		if(-1 == index){
			selected.add(topic);
		}else{
			
			if(topic.getChildren().size() == 0){
				selected.remove(index);	
			}else{
				selected.set(index, topic);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	static class ViewHolderItem {
		TextView textView;
		ImageView imageView;
	}
	/**
	 * Linear scan; the result is an index into selected, or -1.
	 */
	public int isAlreadSelected(int pos){
		for(int i = 0 ; i < selected.size() ; i++){
			if(isEqual(selected.get(i),data.get(pos))){
				return i;
			}
		}
		return -1;
	}
	/**
	 * Hands out the live selection list itself, so edits to it alter the checked rows.
	 */
	public List<KeyTopic> getSelectedTopics(){
		return selected;
	}
	public boolean isCurrentViewHaveChild(int position){
		if (data.get(position).getChildren().size() > 0 )
			return true;
		else 
			return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		ViewHolderItem holder;
		// The row is inflated once and its holder stored as the tag, so findViewById runs only for
		// new rows.
		if (row == null) {
			row = inflater.inflate(R.layout.topics_item_layout, parent, false);
			holder = new ViewHolderItem();
			holder.textView = (TextView) row.findViewById(R.id.topicItemTextView);
			holder.imageView = (ImageView) row.findViewById(R.id.topicsItemImageView);
			row.setTag(holder);
		} else {
			holder = (ViewHolderItem) row.getTag();
		}
		// A recycled row is reset to white before being styled.
		row.setBackgroundColor(Color.WHITE);
		holder.textView.setText(data.get(position).getLabel().toString());
		
		if (isAlreadSelected(position) !=-1) {
			holder.imageView.setImageResource(R.drawable.select_sub_action_image);
		}else{
			holder.imageView.setImageResource(R.drawable.unselected_sub_action);
		}
		return row;
	}

}
