/*
 * Serves a SQLite table of visited pages through content URIs, with the nested helper creating an
 * empty table. The matcher turns the collection URI and the numeric-id URI into codes. query,
 * insert, delete and update switch on that code, run against the helper's database, and notify the
 * content resolver so cursors on the authority reload. The helper's searchHistory reads the table
 * directly for up to five recent matches. onCreate sets dbHelper and database, so it must run
 * before any other method.
 */
package com.dorbevia.mp4.video.downloader.helper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dorbevia.mp4.video.downloader.App;
import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("StaticFieldLeak")
public class HistoryProvider extends ContentProvider {
    public static final String TAG = HistoryProvider.class.getSimpleName();
    public static final Uri HISTORY_URI = Uri.parse("content://com.dorbevia.mp4.video.downloader.history/history");
    /**
     * A pattern, not a row address; insert builds real row URIs by appending the new id to
     * HISTORY_URI.
     */
    public static final Uri HISTORY_ID_URI = Uri.parse("content://com.dorbevia.mp4.video.downloader.history/history/#");
    /**
     * "#" matches only digits, so a HISTORY_ID match guarantees a numeric last segment; unmatched
     * URIs make every method below throw.
     */
    static final UriMatcher URI_MATCHER;
    private static final int HISTORY = 101;
    private static final int HISTORY_ID = 102;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.dorbevia.mp4.video.downloader.history", "history", HISTORY);
        URI_MATCHER.addURI("com.dorbevia.mp4.video.downloader.history", "history/#", HISTORY_ID);
    }

    DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AppConfig.logWithTag(TAG, "Entering in onCreate Method Provider. ");
        final Context context = getContext();
        this.dbHelper = new DatabaseHelper(context);
        // The first call creates the database file and empty table; a false return tells the
        // platform the provider failed to load.
        database = dbHelper.getWritableDatabase();
        if (database == null)
            AppConfig.logWithTag(TAG, "Returning false ");
        else
            AppConfig.logWithTag(TAG, "Returning true " + database);
        return database != null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        AppConfig.logWithTag(TAG, "Entering in Query Method. ");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            case HISTORY:
                sqLiteQueryBuilder.setTables("history");
                break;
            case HISTORY_ID:
                sqLiteQueryBuilder.setTables("history");
                // appendWhere is ANDed with the caller's selection, so .../history/7 with "url
                // LIKE ?" reads row 7 only if its url matches.
                sqLiteQueryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // Null or empty sort order falls back to ascending _id.
        if (sortOrder == null || sortOrder.equals(""))
            sortOrder = "_id";
        AppConfig.logWithTag(TAG, "Querying cursor..");
        Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        boolean useAuthorityUri = true;
        AppConfig.logWithTag("useAuthorityUri ", " " + useAuthorityUri);
        // Registered on the authority root with descendant notifications, so a change posted on
        // .../history/5 still reloads this cursor.
        cursor.setNotificationUri(App.instance.getContentResolver(), Uri.parse("content://com.dorbevia.mp4.video.downloader.history"));
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        AppConfig.logWithTag(TAG, "Entering in insert method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        Uri _uri;
        switch (URI_MATCHER.match(uri)) {
            case HISTORY:
                id = db.insert("history", null, values);
                // insert returns -1 on failure, which gives a null result and no notification; row
                // id 42 yields .../history/42.
                _uri = id > 0 ? ContentUris.withAppendedId(HISTORY_URI, id) : null;
                if (_uri != null)
                    App.instance.getContentResolver().notifyChange(_uri, null);
                break;
            // Behaves exactly like the collection form; the id in the URI is not used.
            case HISTORY_ID:
                id = db.insert("history", null, values);
                _uri = id > 0 ? ContentUris.withAppendedId(HISTORY_URI, id) : null;
                if (_uri != null)
                    App.instance.getContentResolver().notifyChange(_uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported Uri: " + uri);
        }
        return _uri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        AppConfig.logWithTag(TAG, "Entering in delete method. ");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rowsDeleted;
        switch (URI_MATCHER.match(uri)) {
            case HISTORY:
                rowsDeleted = db.delete("history", selection, selectionArgs);
                break;
            case HISTORY_ID:
                String id = uri.getLastPathSegment();

                // For .../history/9 with selection "title = ?" this runs "_id=9 AND (title = ?)";
                // with an empty selection only "_id=9" is used.
                rowsDeleted = db.delete("history", "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);
        }
        // The notification is sent even if zero rows were deleted; a collection delete with a null
        // selection empties the table.
        App.instance.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logWithTag(TAG, "Entering in update method. ");
        int rowsUpdated;
        switch (URI_MATCHER.match(uri)) {
            case HISTORY:
                // Uses the connection kept by onCreate, not a fresh helper call.
                rowsUpdated = database.update("history", values, selection, selectionArgs);
                break;
            case HISTORY_ID:
                rowsUpdated = database.update("history", values, "_id = " + uri.getLastPathSegment()
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("UnSupported URI. " + uri);
        }
        App.instance.getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static DatabaseHelper sInstance;
        /**
         * Runs just after the SQLiteOpenHelper constructor, so building a helper opens the
         * database at once and db keeps that connection.
         */
        public SQLiteDatabase db = getWritableDatabase();

        public DatabaseHelper(Context context) {
            super(context, "history_db", null, 1);
        }

        public static DatabaseHelper getInstance(Context context) {
            // Replaces the shared helper only when there is none or its connection has closed; the
            // static field keeps the first caller's context.
            if (sInstance == null || sInstance.isDatabaseClosed()) {
                sInstance = new DatabaseHelper(context);
            }
            return sInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            // The table starts empty; rows arrive only through insert.
            String CREATE_TABLE = "CREATE TABLE history(_id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, title VARCHAR,  created_at DATETIME DEFAULT CURRENT_TIMESTAMP );";
            db.execSQL(CREATE_TABLE);
            AppConfig.logWithTag("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public synchronized void close() {
            // Closes the connection held in db before the base class closes its own.
            if (db != null)
                db.close();
            super.close();
        }

        public boolean isDatabaseClosed() {
            return db == null || !db.isOpen();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change discards all history and recreates the empty table.
            String DROP_TABLE = "DROP TABLE IF EXISTS ";
            db.execSQL(DROP_TABLE + "history");
            onCreate(db);
        }

        public List<History> searchHistory(String search) {
            List<History> results = new ArrayList<>();
            // The search text is bound as an argument, not spliced into the SQL
            String searchQuery = "SELECT * FROM history WHERE title LIKE ? OR url LIKE ?  ORDER BY  created_at DESC LIMIT 5";
            // Searching "cat" gives "%cat%", which matches any title or url containing that text.
            // % or _ typed by the user also act as wildcards, because they are not escaped.
            String pattern = "%" + search + "%";
            Cursor cursor = db.rawQuery(searchQuery, new String[]{pattern, pattern});
            int i = 0;
            if (cursor.moveToFirst()) {
                do {
                    History item = new History();
                    item.setUrl(cursor.getString(1));
                    item.setTitle(cursor.getString(2));
                    item.setIcon(R.drawable.ic_history);
                    results.add(item);
                    i++;
                } while (cursor.moveToNext() && i < 5);
            }
            cursor.close();
            return results;
        }
    }


}
