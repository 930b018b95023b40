/*
 * Lets the user pick contact filter values in five categories and then apply them. Each category
 * row opens a dialog through showValues, which lists DataHolder's values with the current
 * selection marked. The dialog's Done button writes the adapter's selection back to the matching
 * DataHolder filter list. The filter button calls DataHolder.filterContacts and opens the contacts
 * page with the "filter" flag set. All selections live in the DataHolder singleton, so they carry
 * over between visits to this screen.
 */
package com.elrivan.bcr.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrivan.bcr.R;
import com.elrivan.bcr.adapter.FiltersValuesAdapter;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.util.List;

import roboguice.inject.InjectView;

public class FilterContactFragment extends BaseFragment {
	
	@InjectView(R.id.companyFilter)
	private RelativeLayout companyView;
	@InjectView(R.id.eventFilter)
	private RelativeLayout eventsView;
	@InjectView(R.id.topicsFilter)
	private RelativeLayout topicsView;
	@InjectView(R.id.followupactionsFilter)
	private RelativeLayout followupActionsView;
	@InjectView(R.id.jobFilter)
	private RelativeLayout jobView;
	
	@InjectView(R.id.filterContactButton)
	private Button filterContactButton;
	
	/**
	 * Guards onClick the same way as in the edit screen: it is true while a click is being
	 * handled, and other clicks are dropped.
	 */
	private volatile boolean click =false;
	/**
	 * These category codes are passed to showValues and switched on in its Done handler, so each
	 * must stay distinct.
	 */
	public static final int JobTitle = 1;
	public static final int FollowupActions = 2;
	public static final int KeyTopics = 3;
	public static final int Companies = 4;
	public static final int Events =5;


	@Override
	public String getPreceddingFragmentTag() {
		// Back navigation from this screen always targets the contacts list tag, whoever opened
		// it.
		return "ContactsFragment";
	}

	@Override
	public boolean showTopBar() {
		return true;
	}

	@Override
	public boolean showCameraButton() {
		return true;
	}

	@Override
	public String getTagString() {
		return "FilterContactFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.filter_contacts_layout, container,false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		 
		// All six clickable views share this fragment's onClick.
		eventsView.setOnClickListener(this);
		topicsView.setOnClickListener(this);
		followupActionsView.setOnClickListener(this);
		jobView.setOnClickListener(this);
		companyView.setOnClickListener(this);
		filterContactButton.setOnClickListener(this);
		 
	}

	private void showContactFragment(){
		BaseFragment fr = new ContactsPageFragment();
		Bundle b = new Bundle();
		b.putString("caller", getTagString());
		// The "filter" flag is passed to ContactsPageFragment as true, set just after
		// DataHolder.filterContacts has run in onClick.
		b.putBoolean("filter", true);
		fr.setArguments(b);
		FragmentChangeListener fc = (FragmentChangeListener)getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	@SuppressLint("InflateParams")
	public void showValues(List<String> values, List<String> selectedValues,final int type){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		View view = getActivity().getLayoutInflater().inflate(R.layout.subtopicslayout, null);
		builder.setView(view);
		
		final Dialog dialog=builder.create();
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	             return false;
	            // Return false so other keys can be processed later
	        }

	    });    
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
		
		// The list is filled after show(); this works because the layout was inflated and attached
		// to the dialog beforehand.
		ListView list =  (ListView)view.findViewById(R.id.subListView);
		final FiltersValuesAdapter subAdapter =new FiltersValuesAdapter(getActivity(),R.layout.topics_item_layout,values);
		subAdapter.setSelected(selectedValues);
		
		list.setAdapter(subAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Hands the tapped position to the adapter, which keeps track of the selection
				// that Done later reads.
				subAdapter.setSelected(position);
			}
		});
		
		Button doneButton =  (Button) view.findViewById(R.id.subDoneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An unrecognised type writes no filter, but the dialog is still dismissed.
				switch(type){
					case JobTitle : DataHolder.getInstance().setJobsFilter(subAdapter.getSelected());
									break;
					case FollowupActions : DataHolder.getInstance().setActionsFilter(subAdapter.getSelected());
									break;
					case KeyTopics : DataHolder.getInstance().setTopicsFilter(subAdapter.getSelected());
									break;
					case Companies : DataHolder.getInstance().setCompaniesFilter(subAdapter.getSelected());
									break;
					case Events:	DataHolder.getInstance().setEventsFilter(subAdapter.getSelected());
									break;		
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(!click){
			click=true;
			switch(v.getId()){
				case R.id.companyFilter:
									showValues(DataHolder.getInstance().getAllCompanies(), DataHolder.getInstance().getCompaniesFilter(),Companies);
									break;
				case R.id.jobFilter: 
									showValues(DataHolder.getInstance().getJobsTitle(), DataHolder.getInstance().getJobsFilter(),JobTitle);
									break;
				case R.id.eventFilter:
									showValues(DataHolder.getInstance().getEventsName(), DataHolder.getInstance().getEventsFilter(),Events);
									break;
				case R.id.topicsFilter:
									showValues(DataHolder.getInstance().getKeyTopicsName(), DataHolder.getInstance().getTopicsFilter(),KeyTopics);
									break;
				case R.id.followupactionsFilter:
									showValues(DataHolder.getInstance().getFollowUpActionsName(), DataHolder.getInstance().getActionsFilter(),FollowupActions);
									break;
				case R.id.filterContactButton:
									// The chosen filters are applied to DataHolder before the
									// contacts page is opened.
									DataHolder.getInstance().filterContacts();
									showContactFragment();
									break;
			}
		// Cleared after every click, including ones that only open a dialog.
		click=false;
		}
	}

}
