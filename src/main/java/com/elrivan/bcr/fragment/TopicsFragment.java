/*
 * Lets the user pick key topics for the contact being saved: the selected event's topics are
 * copied, sorted by label ignoring case, and shown with the contact's earlier picks marked.
 * Tapping a topic without children toggles it in the adapter. A topic with children opens a modal
 * dialog whose Done button writes the chosen sub-topics back into that row. Next stores the
 * adapter's selection on DataHolder's current saving contact and moves to FollowUpFragment,
 * passing on the caller tag and the operation code. The showingSubtopics flag, shared by the list
 * listener and the dialog, keeps at most one sub-topic dialog open.
 */
package com.elrivan.bcr.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.R;
import com.elrivan.bcr.adapter.SubValuesListAdapter;
import com.elrivan.bcr.adapter.TopicsListAdapter;
import com.elrivan.bcr.events.KeyTopic;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class TopicsFragment extends BaseFragment {

	/**
	 * Holds references to the event's own KeyTopic objects, so replacing their children in
	 * sortData changes those shared objects too.
	 */
	private List<KeyTopic> topics = new ArrayList<KeyTopic>();
	private ListView list;
	private TopicsListAdapter adapter;
	private Button next;
	private volatile boolean showingSubtopics = false;
	private int currentOperation;
	/**
	 * Caller tag from the arguments, returned as the preceding fragment tag.
	 */
	private String precedding = "";

	@Override
	public String getPreceddingFragmentTag() {
		return precedding;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments must be non-null here; a missing operation falls back to CARD_UPLOAD.
		precedding = getArguments().getString("caller");
		currentOperation = getArguments().getInt("operation", Constants.CARD_UPLOAD);

		// With no selected event or no topic list, topics stays empty and the adapter starts with
		// no rows.
		if (DataHolder.getInstance().getSelectedEvent() != null && DataHolder.getInstance().getSelectedEvent().getKeyTopics() != null) {
			topics.addAll(DataHolder.getInstance().getSelectedEvent().getKeyTopics());
		}
		sortData();
		adapter = new TopicsListAdapter(getActivity(), R.layout.topics_item_layout,
				topics);
		// Marks as selected the topics already stored on the contact, so returning to this screen
		// shows the earlier picks.
		adapter.setSelected(DataHolder.getInstance().getCurrentSavingContact().getKeyTopics());
	}

	/**
	 * For each slot i, it swaps in any later topic whose label compares lower ignoring case, so
	 * after pass i the smallest remaining label sits there; e.g. ["beta","Alpha"] becomes
	 * ["Alpha","beta"] on the first pass. Each topic's children are sorted once its slot is
	 * settled.
	 */
	private void sortData() {
		for (int i = 0; i < topics.size(); i++) {
			for (int j = i; j < topics.size(); j++) {
				if (topics.get(i).getLabel().compareToIgnoreCase(topics.get(j).getLabel()) > 0) {
					KeyTopic topic = topics.get(i);
					topics.set(i, topics.get(j));
					topics.set(j, topic);
					MyApplication.logger.log(Level.INFO, "Sorting Starts");
				}
			}
			topics.get(i).setChildren(sortChildren(topics.get(i).getChildren()));
		}
	}

	/**
	 * Sorts the given list in place with the same swap scheme and returns it; a null or empty list
	 * comes back as a new empty list, so every topic's children support size() afterwards.
	 */
	private List<KeyTopic> sortChildren(List<KeyTopic> list) {
		if (list != null && list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = i; j < list.size(); j++) {
					if (list.get(i).getLabel()
							.compareToIgnoreCase(list.get(j).getLabel()) > 0) {
						KeyTopic child = list.get(i);
						list.set(i, list.get(j));
						list.set(j, child);
						MyApplication.logger.log(Level.INFO, "Sorting Starts");
					}
				}
			}
		} else {
			list=new ArrayList<KeyTopic>();
		}
		return list;
	}

	@Override
	public String getTagString() {
		return "TopicsFragment";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.topic_layout, container, false);
		list = (ListView) view.findViewById(R.id.topicPageListView);
		next = (Button) view.findViewById(R.id.topicsPageNextButton);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Leaf topics toggle directly, while parents open the dialog; the flag check skips
				// taps while a dialog is already showing.
				if (adapter.getItem(position).getChildren().size() == 0) {
					adapter.onClickOperation(position);
				} else {
					if (!showingSubtopics) {
						showSubTopics(position, topics.get(position));
					}
				}

			}
		});

		next.setOnClickListener(this);
	}

	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return false;
	}

	/**
	 * The dialog can't be cancelled by an outside touch or the back key, so only Done dismisses it
	 * and clears showingSubtopics.
	 */
	public void showSubTopics(final int position, KeyTopic original) {
		if (!showingSubtopics) {
			showingSubtopics = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.subtopicslayout, null);
			builder.setView(view);
			final Dialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int arg1,
						KeyEvent arg2) {
					return false;
				}
			});
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			ListView sublist = (ListView) view.findViewById(R.id.subListView);
			final SubValuesListAdapter subAdapter = new SubValuesListAdapter(
					getActivity(), R.layout.topics_item_layout,
					original.getChildren());
			// Pre-checks the children already chosen for this row, taken from the adapter's
			// selected entry at the same position.
			subAdapter.setSelected(adapter.getSelectedKeyTopic(position).getChildren());
			sublist.setAdapter(subAdapter);

			sublist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Here position is the sub-list row; the outer position, which still names the
					// parent row, is used only by Done.
					subAdapter.onClickOperation(position);

				}
			});

			Button doneButton = (Button) view.findViewById(R.id.subDoneButton);
			doneButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					MyApplication.logger.log(Level.INFO, "Size"+subAdapter.getSelectedTopics().size());
					// The parent row is cloned and given only the chosen sub-topics as children
					// before the adapter records it for this position; e.g. picking 2 of 5
					// children passes a copy holding those 2.
					KeyTopic topic = adapter.getItem(position).clone();
					topic.setChildren(subAdapter.getSelectedTopics());
					adapter.onClickOperation(topic, position);
					dialog.dismiss();
					showingSubtopics = false;
				}
			});

		}
	}

	/**
	 * Set while a click is handled so that a nested call during navigation is ignored; it is
	 * cleared at the end so that later clicks still work.
	 */
	private volatile boolean click=false;
	@Override
	public void onClick(View v) {
		if(!click){
			click=true;
			switch (v.getId()) {
			case R.id.topicsPageNextButton:
				// The selection is written to the contact before navigating, because
				// SubmitConfirmationFragment's upload later reads the key topics from that same
				// contact.
				DataHolder.getInstance().getCurrentSavingContact().setKeyTopics(adapter.getSelectedTopics());
				BaseFragment fr=new FollowUpFragment();
				Bundle bundle = new Bundle();
				bundle.putString("caller", getTagString());
				// Passing the operation on keeps the edit or upload mode across the following
				// screens.
				bundle.putInt("operation", currentOperation);
				fr.setArguments(bundle);
				FragmentChangeListener fc=(FragmentChangeListener) getActivity();
				fc.replaceFragment(fr,fr.getTagString());
				break;
	
			default:
				break;
			}
			click=false;
		}
	}

}
