/*
 * Starts ContactSyncService when an alarm broadcast arrives, but only if the user is logged in, no
 * sync is already processing, and sync is not paused in preferences. Any exception from these
 * checks or from the start is caught. It is logged with its full stack trace and reported through
 * BugSenseHandler, so nothing is thrown out of onReceive.
 */
package com.elrivan.bcr.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bugsense.trace.BugSenseHandler;
import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;
import com.elrivan.bcr.R;
import com.elrivan.bcr.services.ContactSyncService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		MyApplication.logger.log(Level.INFO, "AlarmBroadcast Invoked");
		
		try{

			if(PreferencesHandler.isLogin(context)) {
				if(!ContactSyncService.isServiceProcessing(context)) {
					if(!PreferencesHandler.isContactSyncServicePaused(context)) {
						Intent i = new Intent(context, ContactSyncService.class);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startService(i);						
					}
				}
			}
		}catch(Exception e){
            // The stack trace is printed into a string so the whole trace goes into one log record
            // instead of standard error.
            StringWriter sw = new StringWriter(); 
	        PrintWriter pw = new PrintWriter(sw); 
	        e.printStackTrace(pw);
	        MyApplication.logger.log(Level.SEVERE, "********************************");
	        MyApplication.logger.log(Level.SEVERE, sw.toString());
            
			BugSenseHandler.initAndStartSession(context, context.getResources().getString(R.string.bugSenseAPI));
			BugSenseHandler.sendException(e);
		}
	}
}
