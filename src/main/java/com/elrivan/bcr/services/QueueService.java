/*
 * Works through the queue of offline operations that were stored while the device could not reach
 * the server. onHandleIntent loads every stored operation through the QueueManager singleton, then
 * keeps taking the next one and passing it to executeOperation until the manager hands back null.
 * executeOperation chooses a perform method by operation type. Those methods send the request
 * either as JSON through a Spring RestTemplate or as an Apache multipart POST. They report the
 * result back with removeOperation, passing true for success and false for failure. For the
 * signed-in user, successful saves and edits are also written to the local DataSource and to the
 * in-memory DataHolder, whose observers are then notified.
 */
package com.elrivan.bcr.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.Urls;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.ContactJsonMapper;
import com.elrivan.bcr.contacts.Contacts;
import com.elrivan.bcr.contacts.ContactsRequestBody;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.nrf.NRFRequest;
import com.elrivan.bcr.offlinemanager.OfflineOperation;
import com.elrivan.bcr.offlinemanager.QueueManager;
import com.elrivan.bcr.saveresponse.ContactResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class QueueService extends IntentService {

	/**
	 * The tag is prepended to log messages with no separator between it and the text.
	 */
	private final String TAG = QueueService.class.getSimpleName();
	
	/**
	 * This is assigned in onHandleIntent before any operation runs, and every perform method
	 * relies on it already being set.
	 */
	QueueManager queueManager;
	public QueueService() {
		// IntentService uses this name for its worker thread, and that thread handles queued
		// intents one at a time.
		super("QueueService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		MyApplication.logger.log(Level.INFO, TAG+"Starting");
		try{
	
			// The crash-reporting session is started before any queue work so that exceptions sent
			// from the perform methods have a session to report into.
			BugSenseHandler.initAndStartSession(QueueService.this,getResources().getString(R.string.bugSenseAPI));
			queueManager=QueueManager.getInstance();
		// All operations must be loaded before the first getOperation call, or the loop would
		// start with whatever the manager held before.
		queueManager.loadAllOperations(QueueService.this);
		OfflineOperation operation=null;
		operation=queueManager.getOperation(QueueService.this);
		// The loop ends only when the queue manager returns null. It continues as long as the
		// perform methods, through removeOperation, leave the manager with another operation to
		// hand out.
		while (operation!=null) {
			executeOperation(operation);			
			operation=queueManager.getOperation(QueueService.this);
		}
		}
		catch(Exception e)
		{
			// Any exception that escapes the loop ends processing for this intent; it is reported
			// and its full stack trace is logged at SEVERE.
			BugSenseHandler.sendException(e);
			MyApplication.logger.log(Level.INFO, "Queue Exception");
			  StringWriter sw=new StringWriter();
		      PrintWriter pw=new PrintWriter(sw);
		      e.printStackTrace(pw);
		      MyApplication.logger.log(Level.SEVERE, "********************************");
		      MyApplication.logger.log(Level.SEVERE, sw.toString());			
		}	
	}

	@Override
	public void onDestroy() {
		MyApplication.logger.log(Level.INFO, TAG+"OnDestroy");
		super.onDestroy();
	}

	public void executeOperation(OfflineOperation operation) {

		// Operations queued for the user who is signed in now take the auth key currently stored
		// in preferences. Operations belonging to another user keep the key they were queued with.
		if(operation.getUserId()==PreferencesHandler.getUserId(QueueService.this)){
			
			MyApplication.logger.log(Level.INFO, "Updating Auth");
			operation.setAuthKey(PreferencesHandler.getAuth(QueueService.this));
			
		}

		// Each operation type maps to one perform method. The two resubmit types reuse the NRF
		// submit and the image upload paths.
		switch (operation.getOperation()) {
		case Constants.MANUAL_SAVE:
			performSaveOperation(operation);
			break;
		case Constants.CARD_UPLOAD:
			MyApplication.logger.log(Level.INFO, "executeOperation: CARD UPLOAD");
			performUploadImageSaveOperation(operation);
			break;
		case Constants.DELETE:
			performDeleteContactOperation(operation);
			break;
		case Constants.MANUAL_EDIT:
			performEditOperation(operation);
			break;
		case Constants.CARD_RESUBMIT:
			performResubmitCardOperation(operation);
			break;
		case Constants.NRF:
			performNRFCardSubmitOperation(operation);
			break;
		case Constants.NRF_RESUBMIT:
			performNRFResubmitOperation(operation);
			break;

		// An operation whose type matches no case is neither executed nor passed to
		// removeOperation here.
		default:
			break;
		}

	}
	
	/**
	 * Parses the queued body into an NRFRequest, attaches the auth key and posts it to the NRF URL
	 * for the operation's user and company. Returns true only after the post and the success
	 * removal both complete. A body that fails to parse returns false without calling
	 * removeOperation. A failed request calls removeOperation with false. If that call also
	 * throws, the inner catch logs the problem and still returns false.
	 */
	private boolean performNRFCardSubmitOperation(
		OfflineOperation operation) {

		try{		
			  String urlNrf="";
			  urlNrf=Urls.getNRFUrl(operation.getUserId(),operation.getCompanyId());
			  MyApplication.logger.log(Level.INFO, "NRFUrl: "+urlNrf);
		      RestTemplate template=new RestTemplate();
		      // The Jackson converter lets RestTemplate write the request object as a JSON body
		      // and read the reply into the response class.
		      template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		      					      	      
		      NRFRequest contact=null;
		      ObjectMapper mapper= new ObjectMapper();
		      try{
			      contact= mapper.readValue(operation.getBody(), NRFRequest.class);	
		      }		catch(Exception e){
				  BugSenseHandler.sendException(e);
					  StringWriter sw=new StringWriter();
				      PrintWriter pw=new PrintWriter(sw);
				      e.printStackTrace(pw);
				      MyApplication.logger.log(Level.SEVERE, "********************************");
				      MyApplication.logger.log(Level.SEVERE, sw.toString());
					 
				     return false;
		            }
			  MyApplication.logger.log(Level.INFO, "JSONOBJECT#1---"+ operation.getBody());
			  contact.setAuth(operation.getAuthKey());
			  MyApplication.logger.log(Level.INFO, "JSONOBJECT#2---");
		      // The reply object is never read. Success means only that postForObject returned
		      // without throwing.
		      Contact contacts=	template.postForObject(urlNrf, contact, Contact.class);
		      queueManager.removeOperation(QueueService.this, operation, true);
		      return true;
		    }
		    catch(Exception e)
		    {
		    	try{
		    		BugSenseHandler.sendException(e);
					  StringWriter sw=new StringWriter();
				      PrintWriter pw=new PrintWriter(sw);
				      e.printStackTrace(pw);
				      MyApplication.logger.log(Level.SEVERE, "********************************");
				      MyApplication.logger.log(Level.SEVERE, sw.toString());	
				      queueManager.removeOperation(QueueService.this, operation, false);
					  return false;
		    }
		    catch(Exception ne){
		    	BugSenseHandler.sendException(e);
				  StringWriter sw=new StringWriter();
			      PrintWriter pw=new PrintWriter(sw);
			      e.printStackTrace(pw);
			      MyApplication.logger.log(Level.SEVERE, "********************************");
			      MyApplication.logger.log(Level.SEVERE, sw.toString());
				  return false;
		    }
		   }	
	}

	/**
	 * Parses the queued body into a ContactJsonMapper, attaches the auth key and posts it to the
	 * save URL. The first contact in the reply is then handed to removeOperation. A body that
	 * fails to parse returns without calling removeOperation, and any later failure marks the
	 * operation failed.
	 */
	private void performSaveOperation(OfflineOperation operation) {
		try {
			
			String url=Urls.getSaveContactUrl(operation.getCompanyId(), operation.getUserId());
			MyApplication.logger.log(Level.INFO, TAG+"-URL"+url);
			RestTemplate template=new RestTemplate();
			template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
			ObjectMapper mapper= new ObjectMapper();
		      ContactJsonMapper contact=null;
                       try{
					      contact= mapper.readValue(operation.getBody(), ContactJsonMapper.class);	
				    	   
				      }	
                       
	                    catch(Exception e){
	                     BugSenseHandler.sendException(e);
						  StringWriter sw=new StringWriter();
					      PrintWriter pw=new PrintWriter(sw);
					      e.printStackTrace(pw);
					      MyApplication.logger.log(Level.SEVERE, "********************************");
					      MyApplication.logger.log(Level.SEVERE, sw.toString());
						  return ;
	                    	}
				     MyApplication.logger.log(Level.INFO, TAG+" JSONOBJECT#1=="+ operation.getBody());
				    
				      contact.setAuthKey(operation.getAuthKey());
				      MyApplication.logger.log(Level.INFO, TAG+ " JSONOBJECT#2==");
					      ContactResponse con=template.postForObject(url, contact, ContactResponse.class);
					      // Before the user check, the first returned contact gets the queued
					      // operation's contact id as its insert id. Because of this, the contact
					      // passed to removeOperation carries an id even when nothing is stored
					      // locally.
					      con.getContacts().get(0).setInsertId(operation.getContactId());
					      
					      int authUserId=PreferencesHandler.getUserId(QueueService.this);
					      // Only the signed-in user's contacts are stored locally. Operations
					      // queued for other users are just removed from the queue.
					      if(authUserId==operation.getUserId())
					      {
					    
					      if(con!=null && con.getContacts()!=null && con.getContacts().size()>0){
					    	  Contact cont=con.getContacts().get(0);
					    	  cont.setOpened(false);
					    	  // saveContact returns the new local row id, which replaces the
					    	  // insert id set above on the same object. For the signed-in user,
					    	  // removeOperation therefore receives the local database id.
					    	  long id=DataSource.getInstance(QueueService.this).saveContact(cont);
					    	cont.setInsertId(id);
					    	  DataHolder.getInstance().getContacts().add(cont);
					    	  // One queued card has now finished processing, so the pending count
					    	  // goes down by one.
					    	  this.decrementPendingAndNotify();
					      }					      
					      }
					      
					      // This is the success removal. It passes the saved contact so the queue
					      // manager can use the server's version of it.
					      queueManager.removeOperation(QueueService.this, operation, true,con.getContacts().get(0));
		} catch (Exception e) {
			  BugSenseHandler.sendException(e);
				  StringWriter sw=new StringWriter();
			      PrintWriter pw=new PrintWriter(sw);
			      e.printStackTrace(pw);
			      MyApplication.logger.log(Level.SEVERE, "********************************");
			      MyApplication.logger.log(Level.SEVERE, sw.toString());
			      // Any failure after parsing, including network errors and a reply with no
			      // contacts, marks the operation failed.
			      queueManager.removeOperation(QueueService.this, operation, false);
				}
	}
	
	/**
	 * Lowers the in-memory count of cards in processing, notifies the observers, then writes the
	 * new count to preferences so the stored value matches memory.
	 */
	public void decrementPendingAndNotify(){
		
		DataHolder.getInstance().decrementCardInProcessing();
  	  DataHolder.getInstance().notifyAllObservers();
      PreferencesHandler.setPendingContactsCount(this, DataHolder.getInstance().getCardsInProcessing());
      
	}
	/**
	 * Follows the same steps as performSaveOperation against the edit URL, but updates an existing
	 * contact instead of inserting one. The edited contact is marked as opened. A body that fails
	 * to parse returns without calling removeOperation.
	 */
	private void performEditOperation(OfflineOperation operation) {
		try {
		      String url=Urls.getEditContactUrl(operation.getCompanyId(), operation.getUserId());
		      MyApplication.logger.log(Level.INFO, TAG+"-Edit Operation"+url+"::"+operation.getBody());
		      RestTemplate template=new RestTemplate();
		      template.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
		      ObjectMapper mapper= new ObjectMapper();
		      ContactJsonMapper contact=null;
              try{
			      contact= mapper.readValue(operation.getBody(), ContactJsonMapper.class);	
		    	   
		      }	
               
               catch(Exception e){
                BugSenseHandler.sendException(e);
				  StringWriter sw=new StringWriter();
			      PrintWriter pw=new PrintWriter(sw);
			      e.printStackTrace(pw);
			      MyApplication.logger.log(Level.SEVERE, "********************************");
			      MyApplication.logger.log(Level.SEVERE, sw.toString());
				  return ;
             	}
		 
		      contact.setAuthKey(operation.getAuthKey());
		      MyApplication.logger.log(Level.INFO, "later: ");
			    ContactResponse con=template.postForObject(url, contact, ContactResponse.class);
			     int authUserId=PreferencesHandler.getUserId(QueueService.this);
			    // The local update needs both the signed-in user and a non-empty contact list in
			    // the reply. If either is missing, the operation is still removed as a success.
			    if(authUserId==operation.getUserId() && con!=null && con.getContacts()!=null && con.getContacts().size()>0)
			    {		
			    	 
			    	Contact contacts= con.getContacts().get(0);
			    	contacts.setOpened(true);
			    	 // The in-memory holder is updated first, then the database. Observers are
			    	 // notified only after both hold the new values.
			    	 DataHolder.getInstance().updateContact(contacts);
			    	 DataSource.getInstance(this).updateContact(contacts);
			    	 DataHolder.getInstance().notifyAllObservers();
				     
			    }	      
			    queueManager.removeOperation(QueueService.this, operation, true);			
	} catch (Exception e) {
		BugSenseHandler.sendException(e);
		  StringWriter sw=new StringWriter();
	      PrintWriter pw=new PrintWriter(sw);
	      e.printStackTrace(pw);
	      MyApplication.logger.log(Level.SEVERE, "********************************");
	      MyApplication.logger.log(Level.SEVERE, sw.toString());
	      
			 queueManager.removeOperation(QueueService.this, operation, false);
		}
  }

	/**
	 * Uploads the card image together with its JSON body as a multipart request.
	 * 
	 * @param operation
	 * @return true if the server answered with status 200 and the image id was read
	 */
	public boolean performUploadImageSaveOperation(OfflineOperation operation )
	{
		boolean status=false;
		// A new client is created for each call, and the finally block shuts down its connection
		// manager on every path, including failures.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			String imagePath = operation.getImagePath();
			String jsonString = operation.getBody();
			String serverResponse="";
			String imageId="";
			// The auth key travels in the upload URL, not in the multipart body.
			String url = Urls.getUploadImageUrl(operation.getCompanyId(), operation.getUserId(), operation.getAuthKey());
			MyApplication.logger.log(Level.INFO, "Upload----"+jsonString);
			File file = new File(imagePath);
			
		    MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    ContentBody cbFile = new FileBody(file, "application/octet");
		    // "content" and "eventJSON" are the part names the upload endpoint reads. The image
		    // goes first as raw bytes, followed by the JSON body.
		    mpEntity.addPart("content", cbFile);
		    mpEntity.addPart("eventJSON", new StringBody(jsonString,"application/json",null));
		    HttpPost httppost=new HttpPost(url);
		    httppost.setEntity(mpEntity);
		    HttpResponse response = httpclient.execute(httppost);
		    
		   // Only status 200 counts as success. Every other status, including other 2xx codes,
		   // goes to the failure branch.
		   if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
			   // status is set before the reply is parsed. If parsing throws, the catch block sets
			   // it back to false.
			   status=true;
			   BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	           // Only the first line of the reply is read, so the JSON must fit on one line. For
	           // example, a body of {"imageId":"a1"} gives imageId "a1".
	           serverResponse+= rd.readLine();
			   JSONObject imageJsonObject= new JSONObject(serverResponse);
			    imageId=imageJsonObject.getString("imageId");
	          // The server's image id goes to the queue manager with the success removal.
	          queueManager.removeOperation(QueueService.this, operation, true,imageId);
	           MyApplication.logger.log(Level.INFO, "Upload Successfull---"+response.getStatusLine().getStatusCode()+" = "+serverResponse);
		   }
		   else{
			   MyApplication.logger.log(Level.INFO, "Upload Failed---"+response.getStatusLine().getStatusCode()+" = "+response.getStatusLine().getReasonPhrase()+" = "+jsonString);
	           queueManager.removeOperation(QueueService.this, operation, false);
		   }
		}catch (Exception e) {
			
			BugSenseHandler.sendException(e);
			  StringWriter sw=new StringWriter();
		      PrintWriter pw=new PrintWriter(sw);
		      e.printStackTrace(pw);
		      MyApplication.logger.log(Level.SEVERE, "********************************");
		      MyApplication.logger.log(Level.SEVERE, sw.toString());
		      
				   queueManager.removeOperation(QueueService.this, operation, false);
				   status=false;
			}
		finally {
			httpclient.getConnectionManager().shutdown();
		}
		return status;
	}

	/**
	 * This method deletes Contacts in a Background task
	 * 
	 * @param operation
	 */
	public void performDeleteContactOperation(OfflineOperation operation) {

		try {
			RestTemplate restTemplate = new RestTemplate();
		restTemplate.getMessageConverters().add(new MappingJacksonHttpMessageConverter());
	 String url=Urls.getDeleteContactUrl(operation.getCompanyId(), operation.getUserId());
	 MyApplication.logger.log(Level.INFO, "url: "+url+" body: "+operation.getBody());
      ObjectMapper mapper= new ObjectMapper();
       // A body that fails to parse here throws into the outer catch. Unlike the save and edit
       // paths, the operation is then marked failed.
       ContactsRequestBody contacts=mapper.readValue(operation.getBody(), ContactsRequestBody.class);		
       contacts.setAuthKey(operation.getAuthKey());
       // The reply is discarded. Success means only that the post returned without throwing.
       restTemplate.postForObject(url, contacts,Contacts.class);
       queueManager.removeOperation(QueueService.this, operation, true);
        MyApplication.logger.log(Level.INFO, "Delete Successfull");
		} catch (Exception e) {
			BugSenseHandler.sendException(e);
			  StringWriter sw=new StringWriter();
		      PrintWriter pw=new PrintWriter(sw);
		      e.printStackTrace(pw);
		      MyApplication.logger.log(Level.SEVERE, "********************************");
		      MyApplication.logger.log(Level.SEVERE, sw.toString());
		      queueManager.removeOperation(QueueService.this, operation, false);
		}			
		
	}

	/**
	 * Delegates to the NRF submit path. Both outcomes end with the same log line, and no further
	 * work depends on the result.
	 */
	private void performNRFResubmitOperation(
			OfflineOperation operation) {
			if(	performNRFCardSubmitOperation(operation))
		      {
				  MyApplication.logger.log(Level.INFO, "Delete Performing on Rescan");
		      }
		  MyApplication.logger.log(Level.INFO, "Rescan Finish");
		
	}

	/**
	 * Uploads the replacement card image. The old card is queued for deletion only after the
	 * upload returns true, so a failed upload leaves the old card in place.
	 */
	private void performResubmitCardOperation(OfflineOperation operation) {
		    if(performUploadImageSaveOperation(operation))
		    {
		      MyApplication.logger.log(Level.INFO, "Delete Performing on Rescan");
		      Contact contact=new Contact();
		      contact.setImageId(operation.getOldImageId());
		      contact.setId(operation.getContactId());
		      // The delete operation is built from the old card body and a contact carrying the
		      // old image id and the contact id, then added to the queue. The while loop in
		      // onHandleIntent can then pick it up in the same run.
		      queueManager.addDeleteContactOperation(QueueService.this, operation.getOldCardBody(), contact);
		    }
		MyApplication.logger.log(Level.INFO, "Rescan Finish");
	}
	
	public static boolean isServiceProcessing(Context context) {
	    // Reports whether a service with this class's name appears among the running services the
	    // ActivityManager returns. Integer.MAX_VALUE asks for the whole list rather than a capped
	    // number of entries.
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (QueueService.class.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
}
