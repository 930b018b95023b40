/*
 * Renders a list of follow-up actions and tracks which ones are selected. Normal actions count as
 * selected when a matching entry is in the selected list, compared by label and value. Notes and
 * free-text actions count as selected when DataHolder holds text for them that differs from their
 * default. isAlreadSelected then returns 1024. The click handlers update the selected list, and
 * the first one also updates DataHolder, then refresh. getView colours each row and shows or hides
 * its arrow from that state.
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

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.generalclasses.DataHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class FollowUpActionAdapter extends ArrayAdapter<FollowUpAction> {
	private List<FollowUpAction> data = new ArrayList<FollowUpAction>();
	/**
	 * Entries are matched to data by isEqual on label and value, not by reference.
	 */
	private List<FollowUpAction> selected = new ArrayList<FollowUpAction>();
	private LayoutInflater inflater;
	private Context context;

	public FollowUpActionAdapter(Context context, int resource, List<FollowUpAction> objects) {
		super(context, resource, objects);
		data.addAll(objects);
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public FollowUpAction getItem(int position) {
		// Outside the range this returns a new blank FollowUpAction rather than null.
		return (position >= 0 && position < data.size()) ? data.get(position) : new FollowUpAction();
	}

	/**
	 * A null list just clears the selection. Both branches refresh.
	 */
	public void setSelected(List<FollowUpAction> actions) {
		selected.clear();
		if (actions == null) {
			notifyDataSetChanged();
		} else {
			selected.addAll(actions);
			notifyDataSetChanged();
		}
	}

	/**
	 * A null list is treated as empty.
	 */
	public void updateDataSet(List<FollowUpAction> actions) {
		data.clear();
		if (actions == null) {
			actions = new ArrayList<FollowUpAction>();
		}
		data.addAll(actions);
		notifyDataSetChanged();
	}

	public void onClickOperation(int position) {
		// index is -1 when not selected, 1024 for a note or free-text item with its own text, or
		// otherwise the position of the match in selected.
		int index = isAlreadSelected(position);

		if (index == -1) {
			// Not selected
			selected.add(data.get(position));
			DataHolder.getInstance().updatedSelectedFollowUpAction(data.get(position));
		} else {
			// Already selected; 1024 marks a notes or free-text item, which selected does not hold
			if (index != 1024) {
				selected.remove(index);
			}
			// DataHolder is told to drop the action in both cases, including the 1024 case.
			DataHolder.getInstance().removeUpdatedFollowoupAction(data.get(position));
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds only actions that are neither notes nor free text and that have children. An already
	 * selected action with no children is removed; otherwise the stored entry is replaced by
	 * topic, except for notes and free text, which selected never holds.
	 */
	public void onClickOperation(FollowUpAction topic, int position) {
		int index = isAlreadSelected(position);
		if (index == -1) {
			// Not selected
			if (!(topic.getType().equalsIgnoreCase("notes") || topic.getType().equalsIgnoreCase("Free Text"))) {
					if(topic.getChildren() != null &&topic.getChildren().size() > 0){
						selected.add(topic);
				}
			}
		} else {
			// Already selected
			if(topic.getChildren() != null && topic.getChildren().size() == 0){
				if (!(topic.getType().equalsIgnoreCase("notes") || topic.getType().equalsIgnoreCase("Free Text"))) {
					selected.remove(index);
				}
			}else if (index != 1024){
				// Lookup uses the action at position in data, not topic. A selected entry is
				// overwritten with topic when topic's children are null or non-empty. For example,
				// null children with a match at index 2 replace selected[2].
				selected.set(index, topic);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	public int isAlreadSelected(int position) {
		// Type must be non-null, and type matching ignores case.
		boolean isNote = data.get(position).getType().equalsIgnoreCase("notes");
		boolean isFreeText = data.get(position).getType().equalsIgnoreCase("Free Text");

		if (isNote) {
			// A note counts as selected only when the current note is non-empty and differs from
			// the item's default text. An empty note, or one equal to the default, gives -1.
			if (DataHolder.getInstance().getCurrentNote().length() > 0) {
				if (!(DataHolder.getInstance().getCurrentNote().equals(data.get(position).getDefaultText())))
				{
					MyApplication.logger.log(Level.INFO,"Action Note");
					return 1024;
				}
				else
				{
					return -1;
				}

			} else {
				return -1;
			}
		} else if (isFreeText) {
			// Same rule as for notes, using the free-text value that DataHolder stores under this
			// item's label.
			String value = DataHolder.getInstance().getFreeTextValueByLabel(data.get(position).getLabel());
			if (value.length() > 0) {
				if (!(value.equals(data.get(position).getDefaultText())))
				{
					MyApplication.logger.log(Level.INFO,"Action FreeText");
					return 1024;
				}
				else
				{
					return -1;
				}
			} else {
				return -1;
			}
		} else {
			// Linear search. The first entry equal by label and value wins.
			for (int i = 0; i < selected.size(); i++) {
				if (isEqual(selected.get(i), data.get(position))) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Case-insensitive match on type and label. When several entries match, the last one's value
	 * is returned; with no match, the result is an empty string.
	 */
	private String getValueByLabel(FollowUpAction action) {
		String value = "";
		for (FollowUpAction actions : selected) {
			if (action.getType().equalsIgnoreCase(actions.getType()) && action.getLabel().equalsIgnoreCase(actions.getLabel()))
				value = actions.getValue();
		}
		return value;
	}

	/**
	 * Null labels and values count as empty strings, so label "A" with a null value equals label
	 * "A" with value "". The comparison is case-sensitive, and a null action is never equal to
	 * anything.
	 */
	private boolean isEqual(FollowUpAction first, FollowUpAction second)
	{
		if ((first != null) && (second != null))
		{
			String aLabel = null, aValue = null, bLabel = null, bValue = null;
			aLabel = (first.getLabel() == null) ? "" : (first.getLabel());
			bLabel = (second.getLabel() == null) ? "" : (second.getLabel());
			aValue = (first.getValue() == null) ? "" : (first.getValue());
			bValue = (second.getValue() == null) ? "" : (second.getValue());
			if (aLabel.equals(bLabel) && aValue.equals(bValue))
			{
				return true;
			}
			else
			{

				return false;
			}
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the adapter's own list, so changes made by the caller change the selection that
	 * getView draws.
	 */
	public List<FollowUpAction> getSelectedActions() {
		return selected;
	}

	/**
	 * Returns the first selected entry equal by label and value to the action at position.
	 */
	public FollowUpAction getSelectedFollowUpAction(int position) {
		FollowUpAction action;

		for(int i = 0; i < selected.size(); i++)
		{
			if(isEqual(selected.get(i), data.get(position)))
			{
				action = selected.get(i);
				return action;
			}
		}

		//if no matching FollowUpAction was found, return a blank one
		action = new FollowUpAction();
		return action;
	}


	public boolean isCurrentViewHaveChild(int position)
	{
		// Children must be non-null here, or the call throws NullPointerException.
		return data.get(position).getChildren().size() > 0 ? true : false;
	}

	static class ViewHolderItem {
		TextView textView;
		ImageView imageView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolderItem viewHolder;
		if (row == null) {
			row = inflater.inflate(R.layout.topics_item_layout, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.textView = (TextView) row.findViewById(R.id.topicItemTextView);
			viewHolder.imageView = (ImageView) row.findViewById(R.id.topicsItemImageView);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) row.getTag();
		}
		viewHolder.textView.setText(data.get(position).getLabel().toString());

		// Only actions with children show the arrow. Selected rows get the selected background and
		// white text either way.
		if(data.get(position).getChildren() != null && data.get(position).getChildren().size() > 0){
			viewHolder.imageView.setVisibility(View.VISIBLE);	
			if(isAlreadSelected(position) != -1){
				row.setBackgroundResource(R.drawable.selected_item_background);
				viewHolder.textView.setTextColor(Color.WHITE);
				viewHolder.imageView.setImageResource(R.drawable.green_select_field_arrow);
			}else{
				row.setBackgroundResource(R.drawable.list_item_click_green);
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.contactUsBlueColor));
				viewHolder.imageView.setImageResource(R.drawable.light_gray_select_field_arrow);
			}
		}else{
			viewHolder.imageView.setVisibility(View.GONE);
			if(isAlreadSelected(position) != -1){
				row.setBackgroundResource(R.drawable.selected_item_background);
				viewHolder.textView.setTextColor(Color.WHITE);
			}else{
				row.setBackgroundResource(R.drawable.list_item_click_green);
				viewHolder.textView.setTextColor(context.getResources().getColor(R.color.contactUsBlueColor));
			}
		}
		return row;
	}
}
