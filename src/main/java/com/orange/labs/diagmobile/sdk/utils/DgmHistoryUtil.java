package com.orange.labs.diagmobile.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

/**
 * SQlite database to store the app history
 */
public class DgmHistoryUtil extends SQLiteOpenHelper {
	static final String TAG = "DGM_SDK_" + DgmHistoryUtil.class.getSimpleName();
	
     /* Inner class that defines the table contents */
     public static abstract class HistoryEntry implements BaseColumns {
         public static final String COL_PROBLEM_ID = "problemid";
         public static final String COL_DATE = "date";
         public static final String COL_DATE_RESOL = "date_resol";
         public static final String COL_PROBLEM_COUNT = "problem_count";
     }

    public static final String TABLE_NAME = "history";
    
    /**
     * UNIQUE (problemid, date) allows one problem at many dates but only one row per date.
     * date_resol -1 marks an unresolved occurrence. problem_count is not a stored column; it
     * exists only as an alias in HISTORY_SELECT.
     */
    private static final String SQL_CREATE_ENTRIES =
        "CREATE TABLE " + TABLE_NAME + " (" +
        HistoryEntry._ID + " INTEGER PRIMARY KEY," +
        HistoryEntry.COL_PROBLEM_ID + " TEXT," +
        HistoryEntry.COL_DATE + " LONG," +
        HistoryEntry.COL_DATE_RESOL + " LONG DEFAULT -1, " +
        " UNIQUE (" + HistoryEntry.COL_PROBLEM_ID + ", " + HistoryEntry.COL_DATE + ") )";

    private static final String SQL_DELETE_ENTRIES =
        "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String DATABASE_NAME = "DiagHistory.db";
    /**
     * Any version change drops the table and loses all history, whether upgrading or downgrading.
     */
    public static final int DATABASE_VERSION = 2;
    
	private static final String SQL_UPDATE_WHERE = 
        HistoryEntry.COL_PROBLEM_ID + " = ? AND " +
        HistoryEntry.COL_DATE + " = ? ";
	
	private static final String PROBLEM_HISTORY_SELECT =
		HistoryEntry.COL_PROBLEM_ID + " = ?";
	
	private static final String[] PROBLEM_HISTORY_PROJECTION = {
        HistoryEntry.COL_DATE,
        HistoryEntry.COL_DATE_RESOL
    };
	
	// Unresolved problems first, then most recent first
	private static final String HISTORY_ORDER_BY =
		"CASE " 
		+ HistoryEntry.COL_DATE_RESOL 
		+ " WHEN -1 THEN 0"
		+ " ELSE 1"
		+ " END, "
		+ HistoryEntry.COL_DATE 
		+ " COLLATE LOCALIZED DESC";	
	
	/**
	 * Gives one row per problem with its latest date and its number of occurrences. With a single
	 * MAX() aggregate, SQLite takes the bare _id and the date_resol used for ordering from the row
	 * holding the latest date. For example, P at 100 (resolved) and 200 (unresolved) gives P, 200,
	 * count 2, sorted as unresolved.
	 */
	private static final String HISTORY_SELECT =
		"SELECT "
		+ HistoryEntry._ID
		+ ", "
		+ HistoryEntry.COL_PROBLEM_ID
		+ ", "
		+ "MAX("
		+ HistoryEntry.COL_DATE
		+ ") AS "
		+ HistoryEntry.COL_DATE
		+ ", COUNT(*) AS "
		+ HistoryEntry.COL_PROBLEM_COUNT
		+ " FROM "
		+ TABLE_NAME
		+ " GROUP BY "
		+ HistoryEntry.COL_PROBLEM_ID
		+ " ORDER BY " + HISTORY_ORDER_BY;
	
	private static DgmHistoryUtil instance = null;
	
	private Context mContext;
	
	public static DgmHistoryUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (DgmHistoryUtil.class) {
				if (instance == null) {
					// Keeping the application context stops the singleton from holding an
					// activity.
					instance = new DgmHistoryUtil(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	// SQL setup
	private DgmHistoryUtil(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
	}
	
	@Override
	protected void finalize() throws Throwable {
		close();
		
		super.finalize();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);	
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// discard the data and start over
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Reuses upgrade, so a downgrade also drops and recreates the table instead of throwing as
		// the default SQLiteOpenHelper behavior would.
		onUpgrade(db, oldVersion, newVersion);
	}
	
	public long insert(String problemId, long date) {
		DgmLog.i(TAG, "insert(" + problemId + ", " + date + ")");
		// Gets the data repository in write mode
	    SQLiteDatabase db = getWritableDatabase();

	    // Create a new map of values, where column names are the keys
	    ContentValues values = new ContentValues();
	    // date_resol is left to the column default of -1, so a new row counts as unresolved.
	    values.put(HistoryEntry.COL_PROBLEM_ID, problemId);
	    values.put(HistoryEntry.COL_DATE, date);
	    
	    // Insert the new row, returning the primary key value of the new row
	    // (-1 if the UNIQUE (problemid, date) constraint is violated)
	    long newRowId = db.insert(TABLE_NAME, null, values);
	    
    	return newRowId;
	}
	
	/**
	 * Targets the single occurrence keyed by (problemId, date) and returns 0 when it does not
	 * exist. The date is bound as text; the column's numeric affinity still lets it compare equal
	 * to the stored number.
	 */
	public int markResolved(String problemId, long date, long date_resol) {
		SQLiteDatabase db = getWritableDatabase();
		
		// New value for one column
        ContentValues values = new ContentValues();
        values.put(HistoryEntry.COL_DATE_RESOL, date_resol);
        
        // Which row to update, based on the problem ID and the date
        String[] selectionArgs = { problemId, Long.toString(date) };
        
        int nbRows = db.update(TABLE_NAME,
				values, 
		        SQL_UPDATE_WHERE,
		        selectionArgs);
        
        DgmLog.i(TAG, "markResolved(" + problemId + ") : updated " + nbRows + " row(s)");
        
        return nbRows;
	}
	
	public int markAllResolved() {
		SQLiteDatabase db = getWritableDatabase();
		
		// New value for one column
        ContentValues values = new ContentValues();
        // Every row gets the current time in milliseconds, including rows already resolved, whose
        // earlier resolution dates are overwritten.
        values.put(HistoryEntry.COL_DATE_RESOL, new Date().getTime());
        
        // No where condition: update all problems in the DB
        int nbRows = db.update(TABLE_NAME,
				values, 
		        null,
		        null);
        
        DgmLog.i(TAG, "markAllResolved() : updated " + nbRows + " row(s)");
        
        return nbRows;
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor queryHistory() 
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor c;

		DgmLog.d(TAG, "* query = " + HISTORY_SELECT);		
		
		c = db.rawQuery (HISTORY_SELECT, null);
		
		logDb(c);
		
		return c;
	}
	
	/**
	 * Returns only date and date_resol for one problem's occurrences. The caller must close the
	 * cursor.
	 */
	public Cursor queryProblemHistory(String problemId) 
	{

		SQLiteDatabase db = getReadableDatabase();

		Cursor c;
		
		String[] selectionArgs = { problemId };
		
		DgmLog.d(TAG, "* queryProblemHistory = " + PROBLEM_HISTORY_SELECT + " / " + problemId);
		c = db.query(
				TABLE_NAME,  	            // The table to query
				PROBLEM_HISTORY_PROJECTION, // The columns to return
				PROBLEM_HISTORY_SELECT,     // The columns for the WHERE clause
				selectionArgs,              // The values for the WHERE clause
				null,                       // don't group the rows
				null,                       // don't filter by row groups
				HISTORY_ORDER_BY        	// The sort order
		);
		
		return c;	
	}
	
	public void deleteHistory() {
		SQLiteDatabase db = getWritableDatabase();
		// Dropping and recreating clears every row and restores the schema from
		// SQL_CREATE_ENTRIES.
		db.execSQL(SQL_DELETE_ENTRIES);
		onCreate(db);
	}
	
	public void logDb(Cursor cursor) {
		Log.d(TAG, "LogDb() **********************");
		String log = DatabaseUtils.dumpCursorToString(cursor);
		Log.d(TAG, log);
		Log.d(TAG, "LogDb() **********************");
	}
}
