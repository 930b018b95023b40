/*
 * Models a captured contact that Jackson reads from and writes to JSON, together with local state
 * such as insertId and isOpened. Named values like FirstName or City arrive as a list of Field
 * name/value pairs. setFields copies the recognised ones into plain string fields, whose getters
 * turn null into an empty string. The string appContactId property is parsed into the int
 * app_ContactId, with -1 for missing or bad input. isUnrecognizedBarcode derives an error code
 * from status, sourceSystemId and barCode, and compareTo orders contacts by open state and then by
 * name.
 */
package com.elrivan.bcr.contacts;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.events.FollowUpAction;
import com.elrivan.bcr.events.KeyTopic;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;

@JsonPropertyOrder({
    "id",
    "appContactId",
    "eventId",
    "fields",
    "imageId",
    "imageUrl",
    "status",
    "followUpAction",
    "keyTopics"
    , "email"
    , "leadScore"
    , "leadStatus"
    , "businessCardReceived"
    , "badgeScanned"
    , "sourceSystemId"
    ,"barCode"
})
public class Contact implements Comparable<Contact> {

	@JsonProperty("email")
	private String email;
	@JsonProperty("leadScore")
	private String leadScore;
	@JsonProperty("leadStatus")
	private String leadStatus;
	@JsonProperty("fields")
	private List<Field> fields = new ArrayList<Field>();
	// Both flags start false, but a setter or a JSON null can still make them null, and unboxing
	// that null throws.
	@JsonProperty("businessCardReceived")
	private Boolean businessCardReceived = false;
	@JsonProperty("badgeScanned")
	private Boolean badgeScanned = false;
	@JsonProperty("barCode")
	private String barCode = null;
	
	// Left true by the no-arg constructor and set false by the SaveContactObject constructor;
	// compareTo sorts false before true.
	private boolean isOpened = true;
	// Stays -1 until setInsertId stores a value, because neither constructor reads it from input.
	private long insertId = -1;
	
	// These are filled only by setFields or their setters. Each getter replaces null with "" in
	// the field itself, so after a get the field is no longer null.
	private String LastName = null;
	private String FirstName = null;
	private String Email = null;
	private String Company = null;
	private String Phone = null;
	private String Mobile = null;
	private String OfficeAddress = null;
	private String City = null;
	private String State = null;
	private String County = null;
	private String ZipCode = null;
	private String Country = null;
	private String Title = null;
	private String Website = null;
	private String Fax = null;
	private String Twitter = null;
	private String Comments = null;
	
	@JsonProperty("id")
	private int id;
	// Int form of appContactId, kept in step by setStrAppContactId; -1 means none or unparsable.
	private int app_ContactId;
	@JsonProperty("appContactId")
	private String appContactId;
	@JsonProperty("eventId")
	private int eventId;
	@JsonProperty("status")
	private String status;
	@JsonProperty("imageId")
	private String imageId;
	@JsonProperty("imageUrl")
	private String imageUrl;
	@JsonProperty("sourceSystemId")
	private String sourceSystemId;
	// The no-arg constructor starts both lists empty. The SaveContactObject constructor and JSON
	// store whatever list they are given, which may be null.
	@JsonProperty("keyTopics")
	private List<KeyTopic> keyTopics;
    @JsonProperty("followUpAction")
    private List<FollowUpAction> followUpAction;
	
	// Defaults for a new contact: the ids are -1 (the string id "-1"), eventId is 0, status and
	// the image fields are "", and the lists are empty. barCode, email, leadScore and leadStatus
	// still start null.
	public Contact(){
		insertId = -1;
		id = -1;
		isOpened = true;
		app_ContactId = -1;
		appContactId = "-1";
		eventId = 0;
		
		badgeScanned = false;
		businessCardReceived = false;
		
		status = "";
		imageId = "";
		imageUrl = "";
		
		fields.clear();
		
		sourceSystemId = "";
		keyTopics = new ArrayList<KeyTopic>();
		followUpAction = new ArrayList<FollowUpAction>();
	}
	
	// Builds a closed contact (isOpened false) with insertId -1. The string appContactId is not
	// set here, so it stays null while app_ContactId takes sk's int. The lists are assigned
	// without copying here, and barCode and the lead values stay null.
	public Contact(SaveContactObject sk){
		
		insertId = -1;
		isOpened = false;
		
		businessCardReceived = sk.isBusinessCardReceived();
		badgeScanned = sk.isBadgeScanned();

		id = sk.getId();
		app_ContactId = sk.getAppContactId();
		eventId = sk.getEventId();
		status = sk.getStatus();
		imageId = sk.getImageId();
		imageUrl = sk.getImageUrl();
		keyTopics = sk.getKeyTopics();
		followUpAction = sk.getFollowUpAction();
		// Called through setFields rather than by direct assignment, so the name and address
		// fields are filled from sk's fields as well.
		setFields(sk.getFields());
		
		sourceSystemId = sk.getSourceSystemId();
	}
	
	public String getTwitter(){
		if(Twitter == null){
			Twitter = "";
		}
		return Twitter;
	}
	
	public void setTwitter(String tw){
		Twitter = tw;
	}
	
	public String getComments(){
		if(Comments == null){
			Comments = "";
		}
		return Comments;
	}
	
	public void setComments(String comments){
		Comments = comments;
	}
	
	public void setOpened(boolean isOpened)
	{
		this.isOpened = isOpened;
	}
	
	public String getLastName() {
		if(LastName == null){
			LastName = "";
		}
		return LastName;
	}

	public void setLastName(String lastName) {
		LastName = lastName;
	}

	public String getFirstName() {
		if(FirstName == null){
			FirstName = "";
		}
		return FirstName;
	}

	public void setFirstName(String firstName) {
		FirstName = firstName;
	}

	public String getCompany() {
		if(Company == null){
			Company = "";
		}
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}
	
	public String getZipCode() {
		if(ZipCode == null){
			ZipCode = "";
		}
		return ZipCode;		
	}
	
	public void setZipCode(String zc){
		ZipCode = zc;
	}
	
	public String getWebsite() {
		if(Website == null){
			Website = "";
		}
		return Website;
	}
	
	public void setWebsite(String web){
		Website = web;
	}

	public String getPhone() {
		if(Phone == null){
			Phone = "";
		}
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getMobile() {
		if(Mobile == null){
			Mobile = "";
		}
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getOfficeAddress() {
		if(OfficeAddress == null){
			OfficeAddress = "";
		}
		return OfficeAddress;
	}
	
	// Returns 7 when the status counts as unset or active and sourceSystemId is present but does
	// not parse to a non-zero int. Returns 8 when the status is rejected and barCode is valid, and
	// -1 otherwise. E.g. status "" with sourceSystemId "abc" fails the parse, so id stays 0 and
	// the result is 7. "0" also gives 7, "42" gives -1, and a missing sourceSystemId ("", "na",
	// "n/a", "null") gives -1.
	public int isUnrecognizedBarcode()
	{
		int barcodeStatus = -1; // -1 means no error with barcode
		// Null, empty, the text "null", "na", "n/a" and "active" all count as no status, in any
		// letter case. A null status is caught here, before the else branch calls equalsIgnoreCase
		// on it.
		if(status == null || status.length() == 0 || status.equalsIgnoreCase("null") || status.equalsIgnoreCase("na") || status.equalsIgnoreCase("n/a") || status.equalsIgnoreCase("active")){
			if(sourceSystemId != null && !sourceSystemId.equalsIgnoreCase("na") && !sourceSystemId.equalsIgnoreCase("n/a") && !sourceSystemId.equalsIgnoreCase("null") && sourceSystemId.length() > 0)
			{
				
				int id = 0;
				try
				{
					// A parse failure is logged and leaves id at 0, so it takes the same path as a
					// literal zero. This local id shadows the field id, which is left untouched.
					id = Integer.parseInt(sourceSystemId);
				}
				catch(Exception e)
				{
		            StringWriter sw = new StringWriter(); 
			        PrintWriter pw = new PrintWriter(sw); 
			        e.printStackTrace(pw);
			        MyApplication.logger.log(Level.SEVERE, "********************************");
			        MyApplication.logger.log(Level.SEVERE, sw.toString());
				}
							
				if(id == 0)
				{
					return 7;
				}
			}
		}
		else if(status.equalsIgnoreCase("rejected"))
		{
			if(isHaveValidBarCode())
			{
				return 8;
			}
		}
		
		return barcodeStatus;
	}

	public void setOfficeAddress(String officeAddress) {
		OfficeAddress = officeAddress;
	}

	public String getCity() {
		if(City == null){
			City = "";
		}
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public String getState() {
		if(State == null){
			State = "";
		}
		return State;
	}

	public void setState(String state) {
		State = state;
	}
	
	public String getCounty() {
		if(County == null){
			County = "";
		}
		return County;
	}

	public void setCounty(String county) {
		County = county;
	}
	
	public String getCountry() {
		if(Country == null){
			Country = "";
		}
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	public String getTitle() {
		if(Title == null){
			Title = "";
		}
		return Title;
	}

	@JsonProperty("barCode")
	public void setBarCode(String barCode)
	{
		this.barCode = barCode;
	}
	
	@JsonProperty("barCode")
	public String getBarCode()
	{
		return barCode;
	}
	
	public void setTitle(String title) {
		Title = title;
	}

	public String getFax() {
		if(Fax == null){
			Fax = "";
		}
		return Fax;
	}

	public void setFax(String fax) {
		Fax = fax;
	}
	
	public void setInsertId(long id) {
		insertId = id;
	}
	
	public long getInsertId() {
		return insertId;
	}
	
	// Accessors for the Email parsed from fields, kept apart from the serialized "email" property
	public String getemail() {
		return Email;
	}
	
	public void setemail(String email) {
		if(email == null){
			Email = email;
		}
		Email = email;
	}
	
	@JsonProperty("email")
	public String getDummyEmail() {
		return email;
	}
	
	@JsonProperty("email")
	public void setDummyEmail(String email) {
		this.email = email;
	}
		
	@JsonProperty("leadStatus")
	public String getLeadStatus(){
		return leadStatus;
	}
	
	@JsonProperty("leadStatus")
	public void setLeadStatus(String leadStatus){
		this.leadStatus = leadStatus;
	}
	
	@JsonProperty("leadScore")
	public String getLeadScore()
	{
		return leadScore;
	}
	
	@JsonProperty("leadScore")
	public void setLeadScore(String leadScore)
	{
		this.leadScore = leadScore;
	}
	
	public boolean isOpened()
	{
		return isOpened;
	}
	
	@JsonProperty("id")
	public int getId() {
		return id;
	}

	/**
	 * 
	 * @param id
	 *     The id
	 */
	@JsonProperty("id")
	public void setId(int id) {
		this.id = id;
	}
	
	public int getAppContactId() {
		return app_ContactId;
	}
	
	// Changes only the int; the string returned by getStrAppContactId, which is what JSON writes,
	// is not updated.
	public void setAppContactId(int id) {
		app_ContactId = id;
	}
	
	/**
	 * 
	 * @return
	 *     The appContactId
	 */
	@JsonProperty("appContactId")
	public String getStrAppContactId() {
		return appContactId;
	}

	/**
	 * 
	 * @param appContactId
	 *     The appContactId
	 */
	@JsonProperty("appContactId")
	public void setStrAppContactId(String appContactId) {
		this.appContactId = appContactId;
		
		// The string is kept as given even when parsing fails; only the int copy falls back to -1.
		// E.g. "15" gives 15; null, "" or "null" gives -1; and "x15" is logged and gives -1.
		try{
			if(appContactId!= null && !appContactId.isEmpty() && !appContactId.equalsIgnoreCase("null"))
			{
				int id = Integer.parseInt(this.appContactId);
				setAppContactId(id);
			} else {
				setAppContactId(-1);
			}
			
		}catch(Exception e){
            StringWriter sw = new StringWriter(); 
	        PrintWriter pw = new PrintWriter(sw); 
	        e.printStackTrace(pw);
	        MyApplication.logger.log(Level.SEVERE, "********************************");
	        MyApplication.logger.log(Level.SEVERE, sw.toString());
			setAppContactId(-1);
		}
	}

	/**
	 * 
	 * @return
	 *     The eventId
	 */
	@JsonProperty("eventId")
	public int getEventId() {
		return eventId;
	}

	/**
	 * 
	 * @param eventId
	 *     The eventId
	 */
	@JsonProperty("eventId")
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	/**
	 * 
	 * @return
	 *     The fields
	 */
	@JsonProperty("fields")
	public List<Field> getFields() {
		return fields;
	}

	/**
	 * 
	 * @param fields
	 *     The fields
	 */
	@JsonProperty("fields")
	public void setFields(List<Field> fields) {
		// A new empty list replaces the current one, so no list held elsewhere (the caller's, or
		// an earlier caller's) is emptied. With null input it stays empty, and the name fields
		// keep their earlier values.
		this.fields = new ArrayList<Field>();
		if(fields != null)
		{
			// The caller's list becomes this contact's list, so later changes to it show up in
			// getFields. The name fields, however, keep only what is read now.
			this.fields = fields;
			
			// Fields are read in order, so when a name repeats, the last usable value wins. Values
			// that are null, "n/a", "na" or "null" (any case) are skipped and leave the earlier
			// value. Names match case-sensitively, and unknown names stay only in the list.
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				if(f.getFieldName()!=null && f.getValue()!=null && !f.getValue().equalsIgnoreCase("n/a") && !f.getValue().equalsIgnoreCase("na") && !f.getValue().equalsIgnoreCase("null"))
				{
					if(f.getFieldName().equals("LastName"))
					{
						LastName = f.getValue();
					}
					else if(f.getFieldName().equals("FirstName"))
					{
						FirstName = f.getValue();
					}
					else if(f.getFieldName().equals("Email"))
					{
						Email = f.getValue();
					}
					else if(f.getFieldName().equals("Phone"))
					{
						Phone = f.getValue();
					}
					else if(f.getFieldName().equals("Mobile"))
					{
						Mobile = f.getValue();
					}
					else if(f.getFieldName().equals("OfficeAddress"))
					{
						OfficeAddress = f.getValue();
					}
					else if(f.getFieldName().equals("City"))
					{
						City = f.getValue();
					}
					else if(f.getFieldName().equals("State"))
					{
						State = f.getValue();
					}
					else if(f.getFieldName().equals("County"))
					{
						County = f.getValue();
					}
					else if(f.getFieldName().equals("ZipCode"))
					{
						ZipCode = f.getValue();
					}
					else if(f.getFieldName().equals("Country"))
					{
						Country = f.getValue();
					}
					else if(f.getFieldName().equals("Title"))
					{
						Title = f.getValue();
					}
					else if(f.getFieldName().equals("Company"))
					{
						Company = f.getValue();
					}
					else if(f.getFieldName().equals("Website"))
					{
						Website = f.getValue();
					}
					else if(f.getFieldName().equals("Fax"))
					{
						Fax = f.getValue();
					}
					else if(f.getFieldName().equals("Comments"))
					{
						Comments = f.getValue();
					}
				}
			}
		}
	}

	/**
	 * 
	 * @return
	 *     The imageId
	 */
	@JsonProperty("imageId")
	public String getImageId() {
		// Replaces null with "" in the field itself, so JSON written through this getter shows ""
		// rather than null.
		if(imageId == null)
		{
			imageId = "";
		}
		return imageId;
	}

	/**
	 * 
	 * @param imageId
	 *     The imageId
	 */
	@JsonProperty("imageId")
	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	/**
	 * 
	 * @return
	 *     The imageUrl
	 */
	@JsonProperty("imageUrl")
	public String getImageUrl() {
		if(imageUrl == null)
		{
			imageUrl = "";
		}
		return imageUrl;
	}

	/**
	 * 
	 * @param imageUrl
	 *     The imageUrl
	 */
	@JsonProperty("imageUrl")
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * 
	 * @return
	 *     The status
	 */
	@JsonProperty("status")
	public String getStatus() {
		// Unlike imageId and imageUrl, a status set to null is returned as null.
		return status;
	}

	/**
	 * 
	 * @param status
	 *     The status
	 */
	@JsonProperty("status")
	public void setStatus(String status) {
		this.status = status;
	}
	
	@JsonProperty("followUpAction")
    public List<FollowUpAction> getFollowUpAction() {
        return followUpAction;
    }

	@JsonProperty("followUpAction")
    public void setFollowUpAction(List<FollowUpAction> followUpAction) {
        this.followUpAction = followUpAction;
    }
	
	@JsonProperty("keyTopics")
	public List<KeyTopic> getKeyTopics(){
		return keyTopics;
	}
	
	@JsonProperty("keyTopics")
	public void setKeyTopics(List<KeyTopic> keyTopics){
		this.keyTopics = keyTopics;
	}
	
	// Closed contacts sort before open ones. Within the same state, first name and last name are
	// joined and compared ignoring case, e.g. "Ann"+"Lee" gives "AnnLee". The getters are read, so
	// a name never set counts as empty.
	@Override
	public int compareTo(Contact another) {
		// Starts at 1, but every branch assigns a new value. A null argument throws
		// NullPointerException when another.isOpened is read.
		int result = 1;
		if(isOpened == false && another.isOpened == true)
		{
			result = -1;
		}
		else if(another.isOpened == false && isOpened == true)
		{
			result = 1;
		}
		else
		{
			String myName = getFirstName() + getLastName();
			String otherName = another.getFirstName() + another.getLastName();
			
			// Differs only by case gives 0, e.g. "AnnLee" against "annlee"; otherwise the sign
			// follows the first differing character.
			result = myName.compareToIgnoreCase(otherName);
		}
		return result;
	}
	
    @JsonProperty("businessCardReceived")
    public Boolean getBusinessCardReceived() {
        return businessCardReceived;
    }

    @JsonProperty("businessCardReceived")
    public void setBusinessCardReceived(Boolean businessCardReceived) {
        this.businessCardReceived = businessCardReceived;
    }

    @JsonProperty("badgeScanned")
    public Boolean getBadgeScanned() {
        return badgeScanned;
    }

    @JsonProperty("badgeScanned")
    public void setBadgeScanned(Boolean badgeScanned) {
        this.badgeScanned = badgeScanned;
    }
    
    // isUnrecognizedBarcode reads this as an int, so non-numeric text counts the same as zero
    // there.
    @JsonProperty("sourceSystemId")
    public String getSourceSystemId() {
        return sourceSystemId;
    }

    @JsonProperty("sourceSystemId")
    public void setSourceSystemId(String sourceSystemId) {
        this.sourceSystemId = sourceSystemId;
    }
	
	// True only for a non-empty imageId that is not "n/a", "na" or "null" in any case.
	public boolean isHaveValidImageId()
	{
		boolean isHaveValidImageId = false;
		if(imageId != null && imageId.length() > 0)
		{
			if(!imageId.equalsIgnoreCase("n/a") && !imageId.equalsIgnoreCase("na") && !imageId.equalsIgnoreCase("null"))
			{
				isHaveValidImageId = true;
			}
		}

		return isHaveValidImageId;
	}
	
	// Applies the same rule to barCode. isUnrecognizedBarcode uses it for rejected contacts, where
	// e.g. "NA" counts as invalid and gives -1.
	public boolean isHaveValidBarCode()
	{
		boolean isHaveValidBarCode = false;
		if(barCode != null && barCode.length() > 0)
		{
			if(!barCode.equalsIgnoreCase("n/a") && !barCode.equalsIgnoreCase("na") && !barCode.equalsIgnoreCase("null"))
			{
				isHaveValidBarCode = true;
			}
		}

		return isHaveValidBarCode;
	}
}
