/*
 * Collects a contact typed by hand into sixteen text fields and passes it on for saving. A tap on
 * the done button runs validateInput, which checks last name, company and email in that order.
 * Only when all three pass is the keyboard hidden and createContactFromInput run to build a
 * SaveContactObject. That object is stored in the shared DataHolder as the current saving contact,
 * and then TopicsFragment replaces this fragment. The "caller" argument read in onCreate becomes
 * the tag returned for back navigation. The window's soft input mode is set to resize while this
 * screen is resumed and back to pan when it pauses.
 */
package com.elrivan.bcr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elrivan.bcr.Constants;
import com.elrivan.bcr.R;
import com.elrivan.bcr.contacts.Field;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.generalclasses.KeyboardHandler;
import com.elrivan.bcr.interfaces.FragmentChangeListener;
import com.elrivan.bcr.login.BaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import roboguice.inject.InjectView;

public class AddContactFragment extends BaseFragment
{
	@InjectView(R.id.addContactFirstNameView) private EditText fnameView;
	@InjectView(R.id.addContactLastNameView) private EditText lnameView;
	@InjectView(R.id.addContactCompanyView) private EditText companyView;
	@InjectView(R.id.addContactJobTitleView) private EditText jobView;
	@InjectView(R.id.addContactEmailView) private EditText emailView;
	@InjectView(R.id.addContactWebView) private EditText webView;
	@InjectView(R.id.addContactPhoneView) private EditText phoneView;
	@InjectView(R.id.addContactMobileView) private EditText mobileView;
	@InjectView(R.id.addContactFaxView) private EditText faxView;
	@InjectView(R.id.addContactAddressView) private EditText addressView;
	@InjectView(R.id.addContactCityView) private EditText cityView;
	@InjectView(R.id.addContactCountyView) private EditText countyView;
	@InjectView(R.id.addContactStateView) private EditText stateView;
	@InjectView(R.id.addContactZipView) private EditText zipView;
	@InjectView(R.id.addContactCountryView) private EditText countryView;
	@InjectView(R.id.addContactCommentsView) private EditText commentView;
	@InjectView(R.id.addContactDoneButton) private Button doneButton;
	
	/**
	 * Shared singleton that supplies the selected event and receives the built contact.
	 */
	private DataHolder data;
	/**
	 * Replaced in onCreate by the "caller" argument, so arguments must be set before the fragment
	 * is created or getArguments() returns null there.
	 */
	private String precedding = "";
	/**
	 * Set while onClick handles a tap and cleared again before onClick returns.
	 */
	private boolean click = false;
	
	@Override
	public String getPreceddingFragmentTag()
	{
		return precedding;
	}
	
	@Override
	public String getTagString() 
	{
		return "AddContactFragment";
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		data=DataHolder.getInstance();
		
		precedding = getArguments().getString("caller");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.add_contact_layout, container, false);
		return view;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Resize mode lets the long form shrink above the keyboard, so lower fields such as
		// comments can still be scrolled into view.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Restores pan mode so the screens shown after this one do not inherit resize behaviour.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	public void resetInput()
	{
		cityView.setText("");
		stateView.setText("");
		faxView.setText("");
		zipView.setText("");
		fnameView.setText("");
		lnameView.setText("");
		webView.setText("");
		countyView.setText("");
		countryView.setText("");
		jobView.setText("");
		addressView.setText("");
		commentView.setText("");
		companyView.setText("");
		emailView.setText("");
		mobileView.setText("");
		phoneView.setText("");
	}
	
	/**
	 * The checks stop at the first failure, so only one toast appears. For example, with both last
	 * name and email empty, only the last-name message is shown. Phone, address and the remaining
	 * fields are not checked at all.
	 */
	private boolean validateInput()
	{
		boolean valid = true;
		
		if(lnameView.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterLastNameMessage), Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else
		if(companyView.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterCompanyNameMessage), Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else
		if(emailView.getText().toString().length() == 0)
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEnterEmailMessage), Toast.LENGTH_SHORT).show();
			valid = false;
		}
		else
		if(!validateEmail(emailView.getText().toString()))
		{
			Toast.makeText(getActivity(), getResources().getString(R.string.AddContactEmailInvalidMessage), Toast.LENGTH_SHORT).show();
			valid = false;
		}

		return valid;
	}
	
	public boolean validateEmail(String mail) 
	{ 
		String EMAIL_PATTERN =  "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
		Pattern p = Pattern.compile(EMAIL_PATTERN); 
		Matcher m = p.matcher(mail); 
		
		return m.matches();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		super.onViewCreated(view, savedInstanceState);
		doneButton.setOnClickListener(this);
	}
	
	private void saveContact()
	{
		
		// The contact is stored before navigation so that TopicsFragment can pick it up from
		// DataHolder.
		data.setCurrentSavingContact(createContactFromInput());
		
		BaseFragment fr = new TopicsFragment();
		Bundle b = new Bundle();
		// MANUAL_SAVE and this fragment's tag tell the next screen which operation it is
		// performing and where it was opened from.
		b.putInt("operation", Constants.MANUAL_SAVE);
		b.putString("caller", getTagString());
		fr.setArguments(b);
		
		FragmentChangeListener fc = (FragmentChangeListener) getActivity();
		fc.replaceFragment(fr, fr.getTagString());
	}
	
	private SaveContactObject createContactFromInput()
	{
		SaveContactObject contact = new SaveContactObject();

		// Every hand-entered contact gets id 0 and app contact id -1. The event id comes from the
		// selected event, which must be set or this step throws.
		contact.setId(0);
		contact.setAppContactId(-1);
		contact.setEventId(data.getSelectedEvent().getId());
		// Every field is added in a fixed order even when empty, so an untouched field becomes an
		// empty string value rather than being left out.
		List<Field> fields = new ArrayList<Field>();
		
		Field field = new Field("FirstName", fnameView.getText().toString());
		fields.add(field);
		field = new Field("LastName", lnameView.getText().toString());
		fields.add(field);
		field = new Field("Email", emailView.getText().toString());
		fields.add(field);
		field = new Field("Phone", phoneView.getText().toString());
		fields.add(field);
		field = new Field("Mobile", mobileView.getText().toString());
		fields.add(field);
		field = new Field("OfficeAddress", addressView.getText().toString());
		fields.add(field);
		field = new Field("City", cityView.getText().toString());
		fields.add(field);
		field = new Field("State", stateView.getText().toString());
		fields.add(field);
		field = new Field("County", countyView.getText().toString());
		fields.add(field);
		field = new Field("ZipCode", zipView.getText().toString());
		fields.add(field);
		field = new Field("Country", countryView.getText().toString());
		fields.add(field);
		field = new Field("Title", jobView.getText().toString());
		fields.add(field);
		field = new Field("Company", companyView.getText().toString());
		fields.add(field);
		field = new Field("Website", webView.getText().toString());
		fields.add(field);
		field = new Field("Fax", faxView.getText().toString());
		fields.add(field);
		String commentsStr = commentView.getText().toString();
		field = new Field("Comments", commentsStr);
		fields.add(field);
		// The comment text is also kept in DataHolder as the previous note, separately from the
		// contact's field list.
		DataHolder.getInstance().setPreviousCurrentNote(commentsStr);
		contact.setFields(fields);
		
		return contact;
	}
		
	@Override
	public boolean showTopBar() 
	{
		return true;
	}

	@Override
	public boolean showCameraButton() 
	{
		return true;
	}
	
	@Override
	public void onClick(View v) 
	{
		if(!click)
		{
			click = true;
			
			switch(v.getId())
			{
				case R.id.addContactDoneButton:
				{
					// On failure validateInput has already shown its toast, and the form stays as
					// entered for correction.
					if(validateInput())
					{
						KeyboardHandler.hideKeyboard(getActivity());
						saveContact();
					}
					break;
				}
			}
			click = false;
		}
	}
}
