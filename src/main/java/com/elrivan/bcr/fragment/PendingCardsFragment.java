/*
 * Shows the pending card images from DataHolder in a grid, opens a tapped image in a full-screen
 * dialog, and goes back to the calling fragment when close is pressed. onCreate reads the caller's
 * tag from the caller argument. That tag serves both as the preceding tag and as the key for
 * finding the fragment to return to. Progress is shown while the grid is built and stopped at the
 * end of onViewCreated.
 */
package com.elrivan.bcr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.elrivan.bcr.R;
import com.elrivan.bcr.adapter.PendingCardsListAdapter;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;
import com.elrivan.dialog.CardsFullScreenDialog;

import roboguice.inject.InjectView;

/**
 * * Class contains functionality for pending back cards display fragment.
 * 
 *
 */
public class PendingCardsFragment extends BaseFragment
{
	@InjectView(R.id.cardspendingCloseButton)
	private Button closeButton;
	@InjectView(R.id.cardsPendingGridView)
	GridView gridView;
	/**
	 * The adapter's items are image path strings.
	 */
	private PendingCardsListAdapter adapter;
	/**
	 * Tag of the fragment that opened this one, from the caller argument; it is null if the
	 * argument was not supplied.
	 */
	private String precedding;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requires an attached activity that implements FragmentChangeListener, because
		// showProgress casts getActivity().
		showProgress();
		precedding = getArguments().getString("caller");
	}
	
	@Override
	public String getPreceddingFragmentTag()
	{
		return precedding;
	}

	@Override
	public String getTagString()
	{
		return "PendingCardsFragment";
	}

	@Override
	public boolean showTopBar()
	{
		return true;
	}

	@Override
	public boolean showCameraButton()
	{
		return false;
	}
	
	private void showProgress()
	{
		((FragmentChangeListener) getActivity()).showProgress();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		showProgress();
		adapter = new PendingCardsListAdapter(getActivity(), R.layout.cards_pending_item_layout, DataHolder.getInstance().getPendingCardContacts());
		gridView.setAdapter(adapter);
		gridView.setFastScrollEnabled(true);
		gridView.setScrollingCacheEnabled(false);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// The item at the tapped position is the image path, passed straight to the
				// full-screen dialog.
				String imageUrl = adapter.getItem(position);
				showImageOnFullScreen(imageUrl);
			}
		});
		
		// The close button is routed to this fragment's onClick, which tells it apart by view id.
		closeButton.setOnClickListener(this);
		
		stopProgress();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cards_pending_layout, container,
				false);
		return view;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cardspendingCloseButton:
				showContactPageFragment();
				break;
				
			default:
				break;
		}
	}

	private void showContactPageFragment()
	{
		// Reuses the fragment already registered under the caller's tag instead of creating a new
		// one; if none is found, null is passed to replaceFragment.
		BaseFragment basefragment = (BaseFragment) getFragmentManager()
				.findFragmentByTag(precedding);
		((FragmentChangeListener) getActivity()).replaceFragment(basefragment, precedding);
	}
	
	private void showImageOnFullScreen(String imagepath)
	{
		CardsFullScreenDialog fullScreenDialog = new CardsFullScreenDialog(getActivity(), imagepath);
		fullScreenDialog.show();
	}
	
	private void stopProgress()
	{
		((FragmentChangeListener) getActivity()).stopProgress();
	}
}
