/*
 * Shows follow-up actions as rows with a label and a selection icon, and keeps a separate list of
 * the actions the user has picked. Rows and lookups read the adapter's own copy of the data rather
 * than the list given to the superclass, and updateDataSet replaces that copy. Selection is
 * matched by label and value, not by object identity, so an action built elsewhere with the same
 * pair still marks its row. Every change to data or selection calls notifyDataSetChanged so that
 * getView redraws the icons.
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
import com.elrivan.bcr.events.FollowUpAction;

import java.util.ArrayList;
import java.util.List;

public class SubValueFollowUpListAdapter extends ArrayAdapter<FollowUpAction> {
	private LayoutInflater inflater;
	/**
	 * Rows on display; getCount, getItem, getView and the selection lookups all read this list.
	 */
	private List<FollowUpAction> data = new ArrayList<FollowUpAction>();
	/**
	 * Picked actions; a row whose label and value match any entry here shows the selected icon.
	 */
	private List<FollowUpAction> selected = new ArrayList<FollowUpAction>();
	public SubValueFollowUpListAdapter(Context context, int resource,
			List<FollowUpAction> ids) {
		super(context, resource, ids);
		data.addAll(ids);
		inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
	}

	@Override
	public FollowUpAction getItem(int position) {
		// A position outside the data yields a fresh empty action instead of throwing.
		if(position >= 0 && position <data.size())
		return data.get(position);
		else
			return new FollowUpAction();
	}
	
	public void setSelected(List<FollowUpAction> actions){
		selected.clear();
		if(null == actions){
			notifyDataSetChanged();
		}else{
		selected.addAll(actions);
		notifyDataSetChanged();
		}
	}
	
	/**
	 * A null list is treated as empty, which clears every row; the selection is left as it was.
	 */
	public void updateDataSet(List<FollowUpAction> list){
		data.clear();
		if(null == list){
			list = new ArrayList<FollowUpAction>();
			}
		data.addAll(list);
		notifyDataSetChanged();
	}
	/**
	 * Toggles the row at pos: adds its action when no selected entry matches it, otherwise removes
	 * the matching entry.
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
	 * When the row is already selected, an action with children replaces the matched entry so its
	 * children are kept, and an action with no children deselects the row. For example, a selected
	 * row clicked with two children stays selected with the new object, and with zero children it
	 * is removed.
	 */
	public void onClickOperation(FollowUpAction action,int pos){
		int index = isAlreadSelected(pos);
		if(-1 == index){
			selected.add(action);
		}else{
			
			if(action.getChildren().size() == 0){
				selected.remove(index);	
			}else{
				selected.set(index, action);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}
	static class ViewHolderItem {
		public TextView textView;
		public ImageView imageView;
	}
	/**
	 * The index returned is a position in selected, not in data, or -1 when nothing matches.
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
	 * Null labels and values count as empty strings, so a null label matches "", while a null
	 * argument never matches.
	 */
	private boolean isEqual(FollowUpAction first,FollowUpAction second){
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
	 * Returns the adapter's own list, so a caller's edits change which rows show as selected at
	 * the next redraw.
	 */
	public List<FollowUpAction> getSelectedActions(){
		return selected;
	}
	/**
	 * Returns the stored selected object, which may hold children set by onClickOperation, rather
	 * than the row's own item; null when the row is not selected.
	 */
	public FollowUpAction getSelectedFollowUpAction(int position){
		for(int i = 0 ; i < selected.size() ; i ++){
			if(isEqual(selected.get(i),data.get(position))){
				return selected.get(i);
			}
		}
		return null;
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
		if (row == null) {
			row = inflater.inflate(R.layout.topics_item_layout, parent, false);
			holder = new ViewHolderItem();
			holder.textView = (TextView) row.findViewById(R.id.topicItemTextView);
			holder.imageView = (ImageView) row.findViewById(R.id.topicsItemImageView);
			row.setTag(holder);
		} else {
			holder = (ViewHolderItem) row.getTag();
		}
		// Recycled rows are reset to white so that no earlier styling carries over.
		row.setBackgroundColor(Color.WHITE);
		holder.textView.setText(data.get(position).getLabel().toString());
		if (isAlreadSelected(position) != -1) {
			holder.imageView.setImageResource(R.drawable.select_sub_action_image);
		}else{
			holder.imageView.setImageResource(R.drawable.unselected_sub_action);
		}
		return row;
	}

}
