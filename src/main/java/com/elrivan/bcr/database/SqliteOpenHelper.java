/*
 * Keeps the per-user SQLite file that stores captured contacts together with their follow-up
 * actions and key topics, using Android's SQLiteOpenHelper. getInstance creates one shared helper
 * whose file name is the value from PreferencesHandler.getDbName followed by ".db". clearInstance
 * discards that helper so a later call reopens under the then-current name. Tables are created on
 * first open, and a version increase drops all three tables and recreates them empty. The public
 * constants supply table and column names to the rest of the app, and several of them repeat names
 * used by the events database.
 */
package com.elrivan.bcr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivan.bcr.MyApplication;
import com.elrivan.bcr.PreferencesHandler;

import java.util.logging.Level;

public class SqliteOpenHelper extends SQLiteOpenHelper {

    /**
     * Bumping this triggers onUpgrade on existing files, which deletes all stored contacts.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Overwritten by getInstance before construction; the constructor reads it, so it must be set
     * first.
     */
    public static String DATABASE_NAME = "BCRAndroid.db";

    public static final String Id = "Id";
    public static final String Table_Contacts = "contacts";
    public static final String Table_FollowupActions = "followupactions";
    public static final String Table_KeyTopics = "keytopics";
    /**
     * Contacts keep an "_id" integer separate from the autoincrement Id key; the follow-up action
     * and key topic tables in this file use _id as a long column where the events database uses
     * eventId.
     */
    public static final String Column_contactId = "_id";
    public static final String Column_Status = "status";
    public static final String Column_imageUrl = "imageUrl";
    public static final String Column_imageId = "imageId";
    public static final String Column_BusinessCardReceived = "businessCardReceived";
    public static final String Column_BadgeScanned = "badgeScanned";
    /**
     * Capitalised "Type" matches the column in this file's followupactions and keytopics tables,
     * not the eventType column of the events database.
     */
    public static final String Column_Type = "Type";
    public static final String Column_Label = "label";
    public static final String Column_Value = "value";
    public static final String Column_Parent = "parent";
    public static final String Column_EventId = "eventId";
    public static final String Column_Name = "name";
    public static final String Column_Description = "discription";
    public static final String Column_LaunchDate = "launchdate";
    public static final String Column_ExpiryDate = "expirydate";
    public static final String Column_City = "city";
    public static final String Column_State = "state";
    public static final String Column_Country = "country";
    public static final String Column_Active = "active";
    public static final String Column_CompanyId = "companyid";
    public static final String Column_CompanyGroup = "companygroup";
    public static final String Column_LeadRoutingBOName = "leadroutingBOname";
    public static final String Column_CompanyObjectId = "_id";
    public static final String Column_BOUsername = "username";
    public static final String Column_BOPassword = "password";
    public static final String Column_BOToken = "token";
    public static final String Column_BOAuthEndPoint = "authpoint";
    public static final String Column_AppId = "appId";
    public static final String Column_BarCode = "barCode";


    public static final String Column_fieldName = "fieldname";
    public static final String Column_fieldValue = "fieldvalue";

    public static final String Column_isOpened = "isopened";

    // Local source system id
    public static final String Column_SourceSystemId = "sourceSystemId";
    private static SqliteOpenHelper instance = null;
    public static SqliteOpenHelper getInstance(Context ctx) {
        if (instance == null) {
            String email = PreferencesHandler.getDbName(ctx);
            // For example, a stored name of "user1" gives the file "user1.db"; once built, the
            // instance keeps that file until clearInstance is called.
            DATABASE_NAME = email + ".db";
            instance = new SqliteOpenHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    private SqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Only drops the reference without closing the helper; the next getInstance call reads the
     * preference again.
     */
    public static void clearInstance() {
        instance = null;
    }
    /**
     * Plain CREATE TABLE without IF NOT EXISTS works because SQLiteOpenHelper calls this only for
     * a new file, and onUpgrade drops the tables first.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // eventId is TEXT here, although the events database stores it as an integer; badgeScanned
        // and businessCardReceived are INTEGER columns.
        String Create_Table_Contacts = "create table contacts(" +

                "Id INTEGER PRIMARY KEY  AUTOINCREMENT, _id integer, status text, eventId text, isopened integer," +
                " imageId text, imageUrl text, FirstName text, LastName text, Email text, " +
                "Phone text, Mobile text, OfficeAddress text, City text, State text, County text, " +
                "ZipCode text, Country text, Title text, Company text, Website text, " +
                "Fax text, Twitter text, Comments text, badgeScanned INTEGER, businessCardReceived INTEGER, sourceSystemId TEXT, barCode TEXT);";
        // Followup actions table create statement
        String Create_Table_FollowupActions = "create table followupactions(Id INTEGER PRIMARY KEY  AUTOINCREMENT, label text, value text, parent long, _id long, Type TEXT);";

        // Key topics table create statement
        String Create_Table_KeyTopics = "create table keytopics(Id INTEGER PRIMARY KEY  AUTOINCREMENT, label text, value text, parent long, _id long, Type TEXT);";


        db.execSQL(Create_Table_Contacts);
        db.execSQL(Create_Table_FollowupActions);
        db.execSQL(Create_Table_KeyTopics);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyApplication.logger.log(Level.INFO, SqliteOpenHelper.class.getName() + " Upgrading database from version "+oldVersion+" to "+newVersion+", which will destroy all old data");
        // Nothing is copied out first, so every contact row is lost on a version increase.
        db.execSQL("DROP TABLE IF EXISTS contacts");
        db.execSQL("DROP TABLE IF EXISTS followupactions");
        db.execSQL("DROP TABLE IF EXISTS keytopics");
        onCreate(db);
    }

}
