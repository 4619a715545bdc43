package com.orange.labs.diagmobile.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the phone's APN table: the telephony provider's content://telephony/carriers (one
 * row per APN), content://telephony/carriers/ID (one row) and content://telephony/carriers/preferapn
 * (the preferred APN row; an update with the value "apn_id" selects it), kept in an SQLite database
 * of its own. Its columns are those the app's APNManager and the SDK's DgmApnManager read and write.
 * The phone registers it under the authority "telephony".
 */
public class TelephonyCarriersProvider extends ContentProvider {

    /**
     * Android's telephony provider lets only system apps write to the APN table, but this stub
     * checks no permission on any query, insert, update or delete.
     */
    public static final String AUTHORITY = "telephony";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/carriers");

    private static final String CARRIERS = "carriers";
    private static final String PREFERAPN = "preferapn";
    private static final String PREFERRED = "_id = (SELECT apn_id FROM preferapn)";

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "telephony.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // This table has fewer columns than Android's carriers table, which also has
                // proxy, port and authtype, so values for those columns make insert fail here and
                // return null.
                db.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, numeric TEXT,"
                        + " mcc TEXT, mnc TEXT, apn TEXT, user TEXT, password TEXT, mmsc TEXT, mmsproxy TEXT,"
                        + " mmsport TEXT, type TEXT)");
                db.execSQL("CREATE TABLE preferapn (apn_id INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mHelper.getReadableDatabase().query(CARRIERS, projection, where(uri, selection), args(uri, selectionArgs),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(CARRIERS, null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if (isPreferApn(uri) && values.containsKey("apn_id")) {
            db.delete(PREFERAPN, null, null);
            ContentValues preferred = new ContentValues();
            preferred.put("apn_id", values.getAsLong("apn_id"));
            db.insert(PREFERAPN, null, preferred);
            return 1;
        }
        return db.update(CARRIERS, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete(CARRIERS, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives no MIME type for any URI, unlike Android's telephony provider, which
        // returns dir and item types for the carriers URIs.
        return null;
    }

    private static boolean isPreferApn(Uri uri) {
        return PREFERAPN.equals(uri.getLastPathSegment());
    }

    private static boolean isRow(Uri uri) {
        return uri.getPathSegments().size() == 2 && !isPreferApn(uri);
    }

    /** The caller's selection, narrowed to the preferred row or to the row of the URI. */
    private static String where(Uri uri, String selection) {
        String row = isPreferApn(uri) ? PREFERRED : isRow(uri) ? "_id = ?" : null;
        if (row == null) {
            return selection;
        }
        return selection == null ? row : row + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isRow(uri)) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
