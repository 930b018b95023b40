/*
 * Holds one offline request as a mutable record: an operation code, a request body, an optional
 * server contact id, and the user, company and auth key that QueueManager stamps on it before
 * persisting. Optional fields carry image paths, old image ids and previous bodies for delete and
 * resubmit operations. Identity rests only on the database id given after the record is stored;
 * equals compares nothing else.
 */
package com.elrivan.bcr.offlinemanager;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

public class OfflineOperation {
	private long operationDBId = -1;//database id of the operation, -1 until assigned
	private long contactInsertId;//ContactInsertId
	private int ContactId =-123;//Contactid received from server
	/**
	 * Operation code compared against Constants values such as MANUAL_EDIT or DELETE.
	 */
	private int Operation ;
	private String authKey ;
	private int userId ;
	private String imagePath;
	private String oldImageId;
	private String oldCardBody;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public long getContactInsertId() {
		return contactInsertId;
	}

	public void setContactInsertId(long contactInsertId) {
		this.contactInsertId = contactInsertId;
	}

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * Declared here, among the accessors, but used like the other stamped fields.
	 */
	private int companyId;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getOldImageId() {
		return oldImageId;
	}

	public void setOldImageId(String oldImageId) {
		this.oldImageId = oldImageId;
	}

	public String getOldCardBody() {
		return oldCardBody;
	}

	public void setOldCardBody(String oldCardBody) {
		this.oldCardBody = oldCardBody;
	}



	private String body;
	//1Mannual Submit
	//2 Multiple Card Submit
	//3 Contacts Delete Submit
	//4 Edit Contact
	//6 Resubmit Card
	public OfflineOperation(int operation,String body){
		ContactId=-123;
		Operation=operation;
		this.body=body;

	}	public OfflineOperation(int contactId,int operation,String data){
		this.Operation=operation;
		this.body=data;

		this.ContactId=contactId;

	}
	public int getContactId() {
		return ContactId;
	}
	public void setContactId(int contactId) {
		this.ContactId = contactId;
	}
	public int getOperation() {
		return Operation;
	}
	public void setOperation(int operation) {
		this.Operation = operation;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}	public void setOperationDBId(long operationDBId) {
		this.operationDBId = operationDBId;
	}	public long getDbId(){
		return operationDBId;
	}
	@Override
	public boolean equals(Object another)
	{
		boolean result = false;
		if(another instanceof OfflineOperation)
		{
			MyApplication.logger.log(Level.INFO,"Comparing OfflineOperations");
			// Only database ids are compared, so two operations never given an id (both -1) count
			// as equal, while operations with ids 7 and 7 match even when their bodies differ;
			// List.remove(Object) in QueueManager relies on this.
			result = ((this.operationDBId == ((OfflineOperation)another).getDbId()));
		}
		return result;
	}
}
