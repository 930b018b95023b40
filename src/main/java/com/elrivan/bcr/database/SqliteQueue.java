/*
 * Keeps a single shared SQLite file, BCRQueue.db, with one contacts table. Each row records an
 * operation code, a request body and its previous body, image path and ids, an image status, and
 * the auth key, user id and company id that go with them. Unlike the other helpers, its file name
 * is fixed rather than per user, and there is no way to reset the instance. A version increase
 * drops the table and recreates it empty.
 */
package com.elrivan.bcr.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elrivan.bcr.MyApplication;

import java.util.logging.Level;

public class SqliteQueue extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 3;

    /**
     * Never reassigned here, so every user shares this one file.
     */
    public static String DATABASE_NAME = "BCRQueue.db";

	public static final String Id = "Id";
	public static final String Table_Contacts = "contacts";
	public static final String Column_contactId = "_id";
	public static final String Column_ImageStatus = "imagestatus";
    public static final String Column_Operation = "operation";
    public static final String Column_body = "body";
    public static final String Column_oldCardBody = "oldBody";
    public static final String Column_ImagePath = "path";
    public static final String Column_oldImageId = "oldImageId";
    public static final String Column_ImageId = "imageid";
    public static final String Column_authKey = "authKey";
    public static final String Column_userId = "userId";
    public static final String Column_companyId = "companyId";

    private static SqliteQueue instance = null;
    public static SqliteQueue getInstance(Context ctx) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new SqliteQueue(ctx.getApplicationContext());
        }
        return instance;
    }

    private SqliteQueue(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	// Table Create Statements

	@Override
	public void onCreate(SQLiteDatabase db) {

		// operation and imagestatus are INTEGER codes; body and oldBody are text columns, so
		// payloads must be stored as strings.
		String Create_Table_Contacts = "create table contacts(" +
                "Id INTEGER PRIMARY KEY  AUTOINCREMENT, _id integer," +
                " operation INTEGER, body text, path text, oldImageId text, oldBody text, companyId INTEGER, userId INTEGER, authKey text, imageid text, imagestatus integer);";

		db.execSQL(Create_Table_Contacts);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MyApplication.logger.log(Level.INFO, SqliteOpenHelper.class.getName() + " Upgrading database from version "+oldVersion+" to "+newVersion+", which will destroy all old data");
		// Any queued rows are discarded on a version increase.
		db.execSQL("DROP TABLE IF EXISTS contacts");

		onCreate(db);
	}

}
