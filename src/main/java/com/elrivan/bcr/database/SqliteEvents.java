/*
 * Keeps a per-user SQLite file of downloaded event data through Android's SQLiteOpenHelper, with
 * four tables: events, their follow-up actions and key topics, and bar code fields. getInstance
 * builds one shared helper whose file name comes from the "userDb" entry in the "loginData"
 * preferences. clearInstance drops that helper so the next getInstance call picks up whatever name
 * is stored then. The helper creates the tables on first open. When the stored schema version is
 * older than DATABASE_VERSION it drops and recreates every table, so cached rows do not survive a
 * version change. The public string constants give other code the table and column names to query
 * by.
 */
package com.elrivan.bcr.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

public class SqliteEvents extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing files, which wipes all
     * four tables.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Rewritten by getInstance before the constructor reads it, so it holds the name of the most
     * recently opened file rather than a fixed value.
     */
    public static String DATABASE_NAME = "BCREvents.db";

    /**
     * Shared helper; stays bound to the file name chosen when it was built until clearInstance
     * resets it.
     */
    private static SqliteEvents instance = null;

    public static SqliteEvents getInstance(Context ctx) {
        if (instance == null) {
            SharedPreferences settings = ctx.getSharedPreferences("loginData", Context.MODE_PRIVATE);
            String email = settings.getString("userDb","");

            // Must be set before the constructor runs, because the constructor passes
            // DATABASE_NAME to the superclass; for example, a stored "userDb" of "user1" yields
            // the file "user1Events.db".
            DATABASE_NAME = email + "Events.db";
            // The application context is kept so the long-lived singleton holds no reference to an
            // activity.
            instance = new SqliteEvents(ctx.getApplicationContext());
        }
        return instance;
    }

    public static void clearInstance() {
        // Only forgets the reference and does not close the old helper; the next getInstance call
        // reads the preference again and may open a different file.
        instance = null;
    }
    private SqliteEvents(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static final String Id = "Id";
    // Event Table
    public static final String Table_Events = "events";
    /**
     * Most of the following column names match the events table created in onCreate; label, value,
     * parent and eventType match the followupactions and keytopics tables instead.
     */
    public static final String Column_Name = "name";
    public static final String Column_EventId = "eventId";
    public static final String Column_Type = "eventType";
    public static final String Column_Label = "label";
    public static final String Column_Value = "value";
    public static final String Column_Description = "discription";
    public static final String Column_LaunchDate = "launchdate";
    public static final String Column_ExpiryDate = "expirydate";
    public static final String Column_City = "city";
    public static final String Column_State = "state";
    public static final String Column_Country = "country";
    public static final String Column_Active = "active";
    public static final String Column_Parent = "parent";
    public static final String Column_CompanyId = "companyid";
    public static final String Column_CompanyGroup = "companygroup";
    public static final String Column_LeadRoutingBOName = "leadroutingBOname";
    public static final String Column_Status = "status";
    /**
     * In the events table the company object id is stored in "_id", while Id is the autoincrement
     * row key.
     */
    public static final String Column_CompanyObjectId = "_id";
    public static final String Column_BOUsername = "username";
    public static final String Column_BOPassword = "password";
    public static final String Column_BOToken = "token";
    public static final String Column_BOAuthEndPoint = "authpoint";
    public static final String Column_AppId = "appId";
    public static final String Column_BarCodeDelimiter = "barCodeDelimiter";
    public static final String Column_isOpened = "isopened";
    public static final String Column_CaptureNRF = "captureNRF";

    // Other Tables
    public static final String Table_FollowupActions = "followupactions";
    public static final String Table_KeyTopics = "keytopics";

    public static final String Table_BarCodeFields = "barCodeFields";
    /**
     * fieldId and fieldOrder, together with the shared label, value and parent names, are the
     * barCodeFields columns.
     */
    public static final String Column_BarCodeFieldId = "fieldId";
    public static final String Column_BarCodeFieldOrder = "fieldOrder";
    /**
     * Runs when the file is first opened; IF NOT EXISTS keeps the statements harmless when
     * onUpgrade calls this after dropping tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Followup actions table create statement
        String Create_Table_FollowupActions = "CREATE TABLE IF NOT EXISTS followupactions(Id INTEGER PRIMARY KEY  AUTOINCREMENT, label text, value text, parent long, eventId long, eventType TEXT);";

        // Key topics table create statement
        String Create_Table_KeyTopics = "CREATE TABLE IF NOT EXISTS keytopics(Id INTEGER PRIMARY KEY  AUTOINCREMENT, label text, value text, parent long, eventId long, eventType TEXT);";

        // Event Table Create Statement
        String Create_Table_Events = "CREATE TABLE IF NOT EXISTS events(Id INTEGER PRIMARY KEY  AUTOINCREMENT, eventId integer, name text, discription text, launchdate text, expirydate text, city text, state text, country text, active integer, _id integer, companyid integer, companygroup text, leadroutingBOname text, username text, password text, token text, authpoint text, appId integer, barCodeDelimiter text, captureNRF integer);";

        // Bar code field rows carry a fieldOrder integer and, unlike the other two child tables,
        // have no eventId or eventType column.
        String Create_Table_BarCodeFields = "CREATE TABLE IF NOT EXISTS barCodeFields(Id INTEGER PRIMARY KEY AUTOINCREMENT, fieldId INTEGER, label TEXT, value TEXT, fieldOrder INTEGER, parent LONG);";
        // create all tables
        db.execSQL(Create_Table_Events);
        db.execSQL(Create_Table_FollowupActions);
        db.execSQL(Create_Table_KeyTopics);
        db.execSQL(Create_Table_BarCodeFields);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The log line uses SqliteOpenHelper's class name as its prefix.
        MyApplication.logger.log(Level.INFO, SqliteOpenHelper.class.getName() + " Upgrading database from version "+oldVersion+" to "+newVersion+", which will destroy all old data");
        String Drop_Table_Events = "DROP TABLE IF EXISTS events;";
        String Drop_Table_KeyTopics = "DROP TABLE IF EXISTS keytopics;";
        String Drop_Table_FollowupActions = "DROP TABLE IF EXISTS followupactions;";
        String Drop_Table_BarCodeFields = "DROP TABLE IF EXISTS barCodeFields;";

        // Drops every table so the onCreate call that follows starts from an empty schema at the
        // new version; nothing is migrated.
        db.execSQL(Drop_Table_Events);
        db.execSQL(Drop_Table_KeyTopics);
        db.execSQL(Drop_Table_FollowupActions);
        db.execSQL(Drop_Table_BarCodeFields);
        onCreate(db);
    }
}
