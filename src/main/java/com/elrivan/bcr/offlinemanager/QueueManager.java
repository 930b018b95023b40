/*
 * Sends offline contact and card changes through a persistent Queue and, while the queue service
 * is running, mirrors new operations in a static in-memory list. Each add method builds an
 * OfflineOperation, and addOperation stamps it with user, company and auth from preferences and
 * persists it. When the device is online, it either appends the operation to the list, if the
 * service is already processing, or starts QueueService. getOperation hands out the head of the
 * list and removeOperation drops an entry by database id, also deleting or updating the stored row
 * when lock is set. The add methods also update the local contacts database, the shared DataHolder
 * and its observers, and the pending-card counter.
 */
package com.elrivan.bcr.offlinemanager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.Constants;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.broadcastreceiver.NetworkStatusReceiver;
import com.elrivan.bcr.contacts.Contact;
import com.elrivan.bcr.contacts.SaveContactObject;
import com.elrivan.bcr.database.DataSource;
import com.elrivan.bcr.database.Queue;
import com.elrivan.bcr.generalclasses.DataHolder;
import com.elrivan.bcr.saveresponse.ContactResponse;
import com.elrivan.bcr.services.QueueService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class QueueManager
{
	private static final String TAG = QueueManager.class.getSimpleName();
	/**
	 * Created lazily on first getInstance call.
	 */
	private static QueueManager instance = null;
	/**
	 * Static and shared by every caller; it mirrors only part of the persistent Queue and is
	 * matched by database id.
	 */
	private static final List<OfflineOperation> operations = new ArrayList<OfflineOperation>();
	
	private QueueManager()
	{
		
	}
	
	public static QueueManager getInstance()
	{
		if(instance == null)
		{
			instance = new QueueManager();
		}
		return instance;
	}
	
	/**
	 * When the contact has fields, or lacks them but has a source system id, queues a MANUAL_SAVE
	 * keyed by contact id and bumps the pending counter; otherwise it returns without queueing.
	 */
	public void addManualSaveOperation(Context context, String data, SaveContactObject contact)
	{
		Contact object = new Contact(contact);
		if(object.getFields()==null || object.getFields().size()==0)
		{
			// without fields the contact is only queued when it has a source system id
			if (object.getSourceSystemId()==null || object.getSourceSystemId().length()==0) {
				return;
			}
			MyApplication.logger.log(Level.INFO, TAG + "Unrecognized Field");
		}
		addOperation(context,object.getId(),data,Constants.MANUAL_SAVE);
		incrementPendingsAndNotify(context);
		MyApplication.logger.log(Level.INFO, TAG + "Notifying Save Operation");
	}
	
	/**
	 * Keeps only the newest edit per contact: it drops stored and in-memory MANUAL_EDIT operations
	 * for the contact, queues the new one, then writes the contact, marked opened, to the database
	 * and DataHolder.
	 */
	public void addManualEditContactOperation(Context context, String data, SaveContactObject contact,long contactInsertId)
	{
		Contact c = new Contact(contact);
		// The insert id lets the Queue lookup find operations for this contact.
		c.setInsertId(contactInsertId);
		
		List<OfflineOperation> pendings = Queue.getInstance(context).getPendingOperationsOfContact(PreferencesHandler.getUserId(context),c);
		
		if(pendings.size() > 0)
		{
			for(OfflineOperation o : pendings)
			{
				MyApplication.logger.log(Level.INFO,"Pending Operations Found");
				if(o.getOperation() == Constants.MANUAL_EDIT)
				{
					Queue.getInstance(context).removeOperation(o);
					// Removal by equals, so this matches a list entry with the same database id.
					operations.remove(o);
				}
			}
		}
		
		addOperation(context, contact.getId(), data, Constants.MANUAL_EDIT);
		Contact object = new Contact(contact);
		object.setOpened(true);
		updateToContactsDatabase(context, object);
		DataHolder.getInstance().updateContact(object);
		DataHolder.getInstance().notifyAllObservers();
	}
	
	/**
	 * Pending MANUAL_EDIT operations are dropped because the contact is going away; other pending
	 * kinds for the contact stay queued.
	 */
	public void addDeleteContactOperation(Context context, String data, Contact contact)
	{
		List<OfflineOperation> pendings = Queue.getInstance(context).getPendingOperationsOfContact(PreferencesHandler.getUserId(context),contact);
		
		if(pendings.size() > 0)
		{
			MyApplication.logger.log(Level.INFO,"Pending Operations Found");
			for(OfflineOperation o : pendings)
			{
				if(o.getOperation() == Constants.MANUAL_EDIT)
				{
					Queue.getInstance(context).removeOperation(o);
					operations.remove(o);
				}
			}
		}
		OfflineOperation temp=new OfflineOperation(contact.getId(), Constants.DELETE, data);
		// The contact's barcode travels in the image path field and its current image id is kept
		// alongside it.
		temp.setImagePath(contact.getBarCode());
		temp.setOldImageId(contact.getImageId());
		addOperation(context,temp);
		removeFromContactsDatabase(context, contact);
		MyApplication.logger.log(Level.INFO,TAG + "1231231231---"+contact.getImageId()+"-"+contact.getId());
		// DataHolder removal and observer notification run on an AsyncTask worker thread, after
		// the database delete.
		new removeAndNotifyAtBackground().execute(contact);
	}


	/**
	 * Queues a CARD_RESUBMIT carrying the new image path, the previous body and the contact's
	 * current image id.
	 */
	public void addReSubmitCardOperation(Context context,String data, String path, final String oldCardBody, Contact contact)
	{
		OfflineOperation temp=new OfflineOperation(contact.getId(),  Constants.CARD_RESUBMIT,data);
		temp.setImagePath(path);
		temp.setOldCardBody(oldCardBody);
		temp.setOldImageId(contact.getImageId());
		addOperation(context,  temp);

		incrementPendingsAndNotify(context);
	}

	public void addUploadCardSaveOperation(Context context, String data, String path)
	{
		// No contact id is given, so the operation keeps the -123 marker.
		OfflineOperation temp=new OfflineOperation(  Constants.CARD_UPLOAD,data);
		temp.setImagePath(path);
		addOperation(context,  temp);
		incrementPendingsAndNotify(context);

	}
	public void addNRFResubmitOperation(Context context, String data, String prevOfflineBody)
	{
		OfflineOperation temp=new OfflineOperation(Constants.NRF_RESUBMIT,data);
		temp.setOldCardBody(prevOfflineBody);
		addOperation(context,  temp);
		incrementPendingsAndNotify(context);

	}


	public void addNRFSubmitOperation(Context context,String data)
	{
		OfflineOperation temp=new OfflineOperation( Constants.NRF,data);
		addOperation(context,  temp);
		incrementPendingsAndNotify(context);

	}


	/**
	 * When the service is processing and the device is online, the operation gets its database id
	 * and joins the in-memory list. When online but idle, only the service is started. When
	 * offline, the operation is only persisted, its database id stays -1 and it is absent from the
	 * list until loadAllOperations reloads from Queue.
	 */
	private void addOperation(Context context,OfflineOperation temp) {
		MyApplication.logger.log(Level.INFO, TAG + "Adding");
		long insertId = -1;
		Queue queue = Queue.getInstance(context);
		int userId = PreferencesHandler.getUserId(context);
		int companyid = PreferencesHandler.getCompanyId(context);
		String auth = PreferencesHandler.getAuth(context);
		temp.setAuthKey(auth);
		temp.setCompanyId(companyid);
		temp.setUserId(userId);

		insertId = queue.addOperation(temp);
		boolean connectivity = NetworkStatusReceiver.isNetworkAvailable(context);
		if(QueueService.isServiceProcessing(context) && connectivity)
		{
			MyApplication.logger.log(Level.INFO, TAG + "Processing");
			temp.setOperationDBId(insertId);
			operations.add(temp);
		}
		else if(connectivity)
		{
			MyApplication.logger.log(Level.INFO, TAG + "Starting");
			Intent i = new Intent(context, QueueService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
		}
	}
	
	/**
	 * Counts only the in-memory list, not everything persisted in Queue.
	 */
	public int getPendingOperationsLength()
	{
		return operations.size();
	}
	
	/**
	 * Same flow as the other addOperation, but it builds the operation from a contact id, body and
	 * code.
	 */
	private void addOperation(Context context, int contactId, String data, int opeartion)
	{
		MyApplication.logger.log(Level.INFO, TAG + "Adding");
		long insertId = -1;
		Queue queue = Queue.getInstance(context);
		OfflineOperation temp = new OfflineOperation(contactId, opeartion, data);
		int userId = PreferencesHandler.getUserId(context);
		int companyid = PreferencesHandler.getCompanyId(context);
		String auth = PreferencesHandler.getAuth(context);
		temp.setAuthKey(auth);
		temp.setCompanyId(companyid);
		temp.setUserId(userId);
		
		insertId = queue.addOperation(temp);
		boolean connectivity = NetworkStatusReceiver.isNetworkAvailable(context);
		if(QueueService.isServiceProcessing(context) && connectivity)
		{
			MyApplication.logger.log(Level.INFO, TAG + "Processing");
			temp.setOperationDBId(insertId);
			operations.add(temp);
		}
		else if(connectivity)
		{
			MyApplication.logger.log(Level.INFO, TAG + "Starting");
			Intent i = new Intent(context, QueueService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
		}
	}
	
	/**
	 * Returns -1 when saving throws; the exception is sent to BugSense and logged, not rethrown.
	 */
	public Long addToContactsDatabase(Context context, Contact c)
	{
		Long insertId = -1l;
		try
		{
			MyApplication.logger.log(Level.INFO, TAG + "Try Saving Successful");
			DataSource ds = DataSource.getInstance(context);
			insertId = ds.saveContact(c);
		}
		catch(Exception e)
		{
			BugSenseHandler.sendException(e);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}

		return insertId;
	}
	
	/**
	 * Failures are reported and logged, so callers cannot tell whether the update happened.
	 */
	public void updateToContactsDatabase(Context context, Contact c)
	{
		try
		{
			DataSource ds = DataSource.getInstance(context);
			ds.updateContact(c);
		}
		catch(Exception e)
		{
			BugSenseHandler.sendException(e);

			MyApplication.logger.log(Level.INFO,"Updating Failed");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}
	}
	
	public void removeFromContactsDatabase(Context context, Contact c)
	{
		try
		{
			DataSource ds = DataSource.getInstance(context);
			ds.deleteContact(c);
			MyApplication.logger.log(Level.INFO,TAG+"Deleted From Database");
		}
		catch(Exception e)
		{
			BugSenseHandler.sendException(e);

			MyApplication.logger.log(Level.INFO,"Delete Failed");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}
	}
	
	public void loadAllOperations(Context context)
	{
		// Cleared first so that reloading never duplicates entries.
		operations.clear();
		Queue queue = Queue.getInstance(context);
		operations.addAll(queue.getAllOperation());
	}
	
	/**
	 * Peeks at the head without removing it and returns null when the list is empty; context is
	 * unused.
	 */
	public OfflineOperation getOperation(Context context)
	{
		if(operations.size() > 0)
		{
			return operations.get(0);
		}
		return null;
	}
	
	/**
	 * Uses the same start condition as addOperation, without queueing anything.
	 */
	public void startService(Context context)
	{
		boolean connectivity = NetworkStatusReceiver.isNetworkAvailable(context);
		if(QueueService.isServiceProcessing(context) && connectivity)
		{
			MyApplication.logger.log(Level.INFO, "Service already Running");
		}
		else if(connectivity)
		{
			Intent i = new Intent(context, QueueService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
		}
	}
	
	/**
	 * Only the in-memory list is cleared; persisted operations remain in Queue.
	 */
	public void clearOperationsAndStopService(Context context)
	{
		operations.clear();
		Intent i = new Intent(context, QueueService.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.stopService(i);
	}
	
	/**
	 * Unlike updateToContactsDatabase, this leaves the contact's opened state as stored.
	 */
	private void updateContactToDatabase(Context context, Contact currentContact)
	{
		try
		{
			DataSource ds = DataSource.getInstance(context);
			ds.updateContactWithoutChangingOpen(currentContact);
			MyApplication.logger.log(Level.INFO,"Manager DataSource Updation Successfull");
		}
		catch(Exception e)
		{
			BugSenseHandler.sendException(e);

			MyApplication.logger.log(Level.INFO,"Manager DataSource Updation Failed");
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}
	}
	
	/**
	 * The contact is written to the database only when lock is set, before the operation is
	 * removed.
	 */
	public void removeOperation(Context context, OfflineOperation o, boolean lock, Contact currentContact)
	{
		if(lock)
		{
			updateContactToDatabase(context, currentContact);
		}
		removeOperation(context, o, lock);
	}
	
	/**
	 * With lock, the stored row is deleted as well; without it, only the in-memory entry goes. An
	 * index of -1 means not in the list, and the Queue delete still runs under lock.
	 */
	public void removeOperation(Context context, OfflineOperation o, boolean lock)
	{
		int i = operationIndex(o);
		if(lock)
		{
			if(i >= 0)
			{
				operations.remove(i);
			}
			Queue.getInstance(context).removeOperation(o);
		}
		else if(i >= 0)
		{
			operations.remove(i);
		}
	}
	/**
	 * With lock, the stored row is updated with oldOptionId instead of deleted.
	 */
	public void removeOperation(Context context, OfflineOperation o, boolean lock, String oldOptionId)
	{
		int i = operationIndex(o);
		if(lock)
		{
			if(i >= 0)
			{
				operations.remove(i);
			}
			Queue.getInstance(context).updateOperation(o,oldOptionId);
		}
		else if(i >= 0)
		{
			operations.remove(i);
		}
	}

	/**
	 * Linear scan by database id, the same key equals uses; returns -1 when nothing matches or the
	 * scan throws.
	 */
	public int operationIndex(OfflineOperation o)
	{
		try
		{
			for(int i = 0; i < operations.size(); i++)
			{
				if(operations.get(i).getDbId() == o.getDbId())
				{
					return i;
				}
			}
		}
		catch(Exception e)
		{
			BugSenseHandler.sendException(e);

			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			MyApplication.logger.log(Level.SEVERE,"********************************");
			MyApplication.logger.log(Level.SEVERE,sw.toString());
		}
		return -1;
	}
	
	public void handleManuallySaveContactResponse(Context context, ContactResponse response)
	{
		
	}
	
	/**
	 * Clears the persistent Queue through a static call; the in-memory list and context are
	 * untouched.
	 */
	public void clear(Context context)
	{
		Queue.clear();
	}
	public void incrementPendingsAndNotify(Context context) {
		DataHolder.getInstance().incrementCardInProcessing();
		DataHolder.getInstance().notifyAllObservers();
		// The new count is saved to preferences after observers have been told.
		PreferencesHandler.setPendingContactsCount(context, DataHolder.getInstance().getCardsInProcessing());
	}

	/**
	 * Replaces the first DataHolder contact with the same id; observers are notified only when a
	 * match is found.
	 */
	public void replaceAndNotify(Contact c)
	{
		DataHolder dh = DataHolder.getInstance();
		int contactSize = dh.getContacts().size();
		for(int i = 0; i < contactSize; i++)
		{
			Contact temp = dh.getContacts().get(i);
			if(temp.getId() == c.getId())
			{
				dh.getContacts().set(i, c);
				dh.notifyAllObservers();
				break;
			}
		}
	}

	/**
	 * Removes the first matching contact, refreshes the filtered view and notifies observers. The
	 * loop breaks right after removing, so the size read before the loop never goes stale.
	 */
	public void removeAndNotify(Contact c)
	{
		DataHolder dh = DataHolder.getInstance();
		int contactSize = dh.getContacts().size();
		for(int i = 0; i < contactSize; i++)
		{
			Contact temp = dh.getContacts().get(i);
			if(temp.getId() == c.getId())
			{
				dh.getContacts().remove(i);
				dh.refreshFilterContacts();
				dh.notifyAllObservers();
				break;
			}
		}
	}

	/**
	 * Runs removeAndNotify on the AsyncTask worker thread, so observers are notified from that
	 * thread; only the first argument is used.
	 */
	public class removeAndNotifyAtBackground extends AsyncTask<Contact,Void,Void>
	{

		@Override
		protected Void doInBackground(Contact... params) {
			if(params!=null && params.length>0)
			{
				removeAndNotify(params[0]);
			}
			return null;
		}
	}
	/**
	 * Background counterpart of replaceAndNotify, using only its first argument.
	 */
	public class replaceAndNotifyAtBackground extends AsyncTask<Contact,Void,Void>
	{

		@Override
		protected Void doInBackground(Contact... params) {
			if(params!=null && params.length>0)
			{
				replaceAndNotify(params[0]);
			}
			return null;
		}
	}
}
