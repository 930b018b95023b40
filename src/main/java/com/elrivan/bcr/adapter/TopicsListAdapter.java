/*
 * Lists key topics as rows with highlighting for selected entries and an arrow on topics that have
 * children. Its own data copy drives the rows, and a separate selection list is matched to rows by
 * label and value. The two-argument onClickOperation only adds topics that carry children, while a
 * childless selected topic is removed, so the selection there holds only topics with children.
 * After every data or selection change, notifyDataSetChanged makes getView restyle the background,
 * text color and arrow.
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

public class TopicsListAdapter extends ArrayAdapter<KeyTopic> {
	private LayoutInflater inflater;
	private List<KeyTopic> data = new ArrayList<KeyTopic>();
	private List<KeyTopic> selected = new ArrayList<KeyTopic>();
	
	/**
	 * Kept so that getView can resolve color resources.
	 */
	private Context context;

	public TopicsListAdapter(Context context, int resource, List<KeyTopic> ids) {
		super(context, resource, ids);
		// Copies the entries; later updates change only this list, which getCount and getItem
		// read.
		data.addAll(ids);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	private boolean isEqual(KeyTopic topic1,KeyTopic topic2){
		boolean flag = false;
		if(topic1 != null && topic2 != null){
		String value1 = (topic1.getLabel() == null)?"":topic1.getLabel();
		String value2 = (topic2.getLabel() == null)?"":topic2.getLabel();
		String value3 = (topic1.getValue() == null)?"":topic1.getValue();
		String value4 = (topic2.getValue() == null)?"":topic2.getValue();
		if(value1.equals(value2) && value3.equals(value4)){
			flag = true;
		}
		}
		return flag;
	}
	

	@Override
	public KeyTopic getItem(int pos) {
		// Out-of-range positions return an empty topic rather than throwing.
		if (pos >= 0 && pos < data.size())
			return data.get(pos);
		else
			return new KeyTopic();
	}
	
	public void setSelected(List<KeyTopic> topics){
		selected.clear();
		// Null just clears the selection; the rows are redrawn either way.
		if(null != topics){
		selected.addAll(topics);
		}
		notifyDataSetChanged();

	}
	
	public void updateDataSet(List<KeyTopic> list){
		data.clear();
		// A null list is swapped for an empty one, which empties the rows.
		if(null == list){
			list = new ArrayList<KeyTopic>();
			}
		data.addAll(list);
		notifyDataSetChanged();
	}
	
	/**
	 * Plain toggle of the row's own topic, with no check on children.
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
	 * Unlike the other adapters, an unselected row gets the topic only when it has children, so a
	 * childless topic on an unselected row changes nothing but a redraw. On a selected row, a
	 * topic with children replaces the entry and one with none removes it.
	 */
	public void onClickOperation(KeyTopic topic,int pos){
		int index = isAlreadSelected(pos);
		if(-1 == index){
			if(topic.getChildren().size() > 0 )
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
	 * Returns the position in selected of the first entry with the row's label and value, or -1.
	 */
	public int isAlreadSelected(int pos){
		for(int i = 0 ; i < selected.size() ; i++){
			if(isEqual(selected.get(i),data.get(pos))){
				return i;
			}
		}
		return -1;
	}
	public List<KeyTopic> getSelectedTopics(){
		return selected;
	}
	/**
	 * Returns an empty topic instead of null when the row is not selected.
	 */
	public KeyTopic getSelectedKeyTopic(int position){
		for(int i = 0 ; i < selected.size() ; i ++){
			if(isEqual(selected.get(i),data.get(position))){
				return selected.get(i);
			}
		}
		return new KeyTopic();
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
		// New rows are inflated once and keep their view holder as the tag for reuse.
		if (row == null) {
			row = inflater.inflate(R.layout.topics_item_layout, parent, false);
			holder = new ViewHolderItem();
			holder.textView = (TextView) row
					.findViewById(R.id.topicItemTextView);
			holder.imageView = (ImageView) row
					.findViewById(R.id.topicsItemImageView);
			row.setTag(holder);
		} else {
			holder = (ViewHolderItem) row.getTag();
		}
		holder.textView.setText(data.get(position).getLabel().toString());
		// Each branch sets the arrow's visibility, the background and the text color, because a
		// recycled row may still carry another row's styling.
		if (data.get(position).getChildren() != null && data.get(position).getChildren().size() > 0) {
			holder.imageView.setVisibility(View.VISIBLE);

			if (isAlreadSelected(position) != -1) {
				row.setBackgroundResource(R.drawable.selected_item_background);
				holder.textView.setTextColor(Color.WHITE);
				holder.imageView.setImageResource(R.drawable.green_select_field_arrow);
			} else {
				row.setBackgroundResource(R.drawable.list_item_click_green);
				// The unselected text color comes from the app's color resources, hence the stored
				// context.
				holder.textView.setTextColor(context.getResources().getColor(R.color.contactUsBlueColor));
				holder.imageView.setImageResource(R.drawable.light_gray_select_field_arrow);
			}
		} else {
			holder.imageView.setVisibility(View.GONE);
			
			if (isAlreadSelected(position)  != -1) {
				row.setBackgroundResource(R.drawable.selected_item_background);
				holder.textView.setTextColor(Color.WHITE);
			} else {
				row.setBackgroundResource(R.drawable.list_item_click_green);
				holder.textView.setTextColor(context.getResources().getColor(R.color.contactUsBlueColor));
			}
		}

		return row;
	}

}
