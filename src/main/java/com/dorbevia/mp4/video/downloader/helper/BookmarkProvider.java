/*
 * Serves a SQLite table of saved links through content URIs, with the nested helper creating the
 * database and seeding default rows. The matcher turns the collection URI and the numeric-id URI
 * into codes. query, insert, delete and update switch on that code, work on the helper's database,
 * and then notify the content resolver so cursors watching the authority reload. The helper also
 * offers getBookmarks, a direct read that skips the provider. onCreate sets dbHelper and database,
 * so it must run before any other method.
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
import android.text.TextUtils;

import com.dorbevia.mp4.video.downloader.App;
import com.dorbevia.mp4.video.downloader.AppConfig;
import com.dorbevia.mp4.video.downloader.R;
import com.dorbevia.mp4.video.downloader.model.History;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("StaticFieldLeak")
public class BookmarkProvider extends ContentProvider {
    public static final String TAG = BookmarkProvider.class.getSimpleName();
    /**
     * The literal "#" makes this a pattern, not a row address; insert builds real row URIs with
     * ContentUris.withAppendedId on BOOKMARK_URI.
     */
    public static final Uri BOOKMARK_URI = Uri.parse("content://com.dorbevia.mp4.video.downloader.bookmark/bookmark");
    public static final Uri BOOKMARK_ID_URI = Uri.parse("content://com.dorbevia.mp4.video.downloader.bookmark/bookmark/#");
    /**
     * In UriMatcher, "#" matches only a run of digits, so a BOOKMARK_ID match guarantees a numeric
     * last segment; any other URI gives NO_MATCH, and every method below throws on it.
     */
    static final UriMatcher URI_MATCHER;
    private static final int BOOKMARK = 101;
    private static final int BOOKMARK_ID = 102;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI("com.dorbevia.mp4.video.downloader.bookmark", "bookmark", BOOKMARK);
        URI_MATCHER.addURI("com.dorbevia.mp4.video.downloader.bookmark", "bookmark/#", BOOKMARK_ID);
    }

    DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        AppConfig.logWithTag(TAG, "Entering in onCreate Method Provider. ");
        final Context context = getContext();
        this.dbHelper = new DatabaseHelper(context);
        // Opening the writable database here creates the file and its seeded table on first start;
        // returning false tells the platform the provider did not load.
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
            case BOOKMARK:
                sqLiteQueryBuilder.setTables("bookmark");
                break;
            case BOOKMARK_ID:
                sqLiteQueryBuilder.setTables("bookmark");
                // appendWhere is ANDed with the caller's selection. For example, .../bookmark/3
                // plus "title = ?" reads only row 3, and only if its title matches.
                sqLiteQueryBuilder.appendWhere("_id = " + uri.getLastPathSegment());
                break;
            default:
                throw new IllegalArgumentException("Unknown Uri: " + uri);
        }

        // A null or empty sort order falls back to ascending _id.
        if (sortOrder == null || sortOrder.equals(""))
            sortOrder = "_id";
        AppConfig.logWithTag(TAG, "Querying cursor..");
        Cursor cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        boolean useAuthorityUri = true;
        AppConfig.logWithTag("useAuthorityUri ", " " + useAuthorityUri);
        // The cursor watches the authority root, not the request URI. setNotificationUri also
        // listens for descendants, so a notifyChange on .../bookmark/12 still reloads it.
        cursor.setNotificationUri(App.instance.getContentResolver(), Uri.parse("content://com.dorbevia.mp4.video.downloader.bookmark"));
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Returning null means neither URI form declares a MIME type.
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        AppConfig.logWithTag(TAG, "Entering in insert method. ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long id;
        Uri _uri;
        switch (URI_MATCHER.match(uri)) {
            case BOOKMARK:
                id = db.insert("bookmark", null, values);
                // SQLiteDatabase.insert returns -1 on failure; then null is returned and nothing
                // is notified. A new row with id 10 yields .../bookmark/10.
                _uri = id > 0 ? ContentUris.withAppendedId(BOOKMARK_URI, id) : null;
                if (_uri != null)
                    App.instance.getContentResolver().notifyChange(_uri, null);
                break;
            // The id form inserts exactly like the collection form. The number in the URI is
            // ignored, and the row gets its own new id.
            case BOOKMARK_ID:
                id = db.insert("bookmark", null, values);
                _uri = id > 0 ? ContentUris.withAppendedId(BOOKMARK_URI, id) : null;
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
            case BOOKMARK:
                rowsDeleted = db.delete("bookmark", selection, selectionArgs);
                break;
            case BOOKMARK_ID:
                String id = uri.getLastPathSegment();
                // Deleting .../bookmark/4 with selection "title = ?" runs "_id=4 AND (title = ?)"
                // with selectionArgs bound to the placeholder; with no selection only "_id=4"
                // remains.
                rowsDeleted = db.delete("bookmark", "_id=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI in delete: " + uri);
        }
        // The notification is sent even when no row was removed. A collection delete with a null
        // selection removes every row.
        App.instance.getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        AppConfig.logWithTag(TAG, "Entering in update method. ");
        int rowsUpdated;
        switch (URI_MATCHER.match(uri)) {
            case BOOKMARK:
                // Uses the connection that onCreate kept, not a fresh call to the helper.
                rowsUpdated = database.update("bookmark", values, selection, selectionArgs);
                break;
            case BOOKMARK_ID:
                // Builds the condition the same way as delete: the id from the path, ANDed with
                // any caller selection.
                rowsUpdated = database.update("bookmark", values, "_id = " + uri.getLastPathSegment()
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
         * This initialiser runs during construction, just after the SQLiteOpenHelper constructor.
         * So every new helper opens the database at once, running onCreate or onUpgrade if needed,
         * and db keeps that connection.
         */
        public SQLiteDatabase db = getWritableDatabase();

        public DatabaseHelper(Context context) {
            super(context, "bookmark_db", null, 1);
        }

        /**
         * Returns the shared helper, and builds a new one when there is none yet or when its
         * connection has been closed. The static field holds on to the context passed by whichever
         * caller created it.
         */
        public static DatabaseHelper getInstance(Context context) {
            if (sInstance == null || sInstance.isDatabaseClosed()) {
                sInstance = new DatabaseHelper(context);
            }
            return sInstance;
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
        public void onCreate(SQLiteDatabase db) {
            AppConfig.logWithTag("DatabaseHelper: ", "Creating table in onCreate... ");
            // created_at is filled at insertion time; getBookmarks sorts by it, newest first.
            String CREATE_TABLE = "CREATE TABLE bookmark(_id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR, title VARCHAR,  created_at DATETIME DEFAULT CURRENT_TIMESTAMP );";
            db.execSQL(CREATE_TABLE);
            // Seeds nine default rows with fixed ids 1 to 9; AUTOINCREMENT then goes on from 10
            // for later inserts.
            db.execSQL("insert into bookmark(_id,url,title) values(1,'https://www.google.com','Google')");
            db.execSQL("insert into bookmark(_id,url,title) values(2,'https://www.facebook.com/','Facebook')");
            db.execSQL("insert into bookmark(_id,url,title) values(3,'https://www.instagram.com/','Instagram')");
            db.execSQL("insert into bookmark(_id,url,title) values(4,'https://www.dailymotion.com/','Dailymotion')");
            db.execSQL("insert into bookmark(_id,url,title) values(5,'https://vimeo.com/','Vimeo')");
            db.execSQL("insert into bookmark(_id,url,title) values(6,'http://www.metacafe.com/','Metacafe')");
            db.execSQL("insert into bookmark(_id,url,title) values(7,'https://liveleak.com/','Liveleak')");
            db.execSQL("insert into bookmark(_id,url,title) values(8,'https://www.funnyordie.com/','Funny Or die')");
            db.execSQL("insert into bookmark(_id,url,title) values(9,'http://www.vuclip.com/','VUClip')");

            AppConfig.logWithTag("DatabaseHelper: ", "Table Created..");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops every saved row and then recreates and reseeds the table.
            String DROP_TABLE = "DROP TABLE IF EXISTS ";
            db.execSQL(DROP_TABLE + "bookmark");
            onCreate(db);
        }

        public List<History> getBookmarks() {
            List<History> bookmarks = new ArrayList<>();
            String bookmark_query = "SELECT * FROM bookmark ORDER BY  created_at DESC ";
            // Columns are read by position (1 url, 2 title) and must follow the CREATE TABLE
            // order. Every row gets the bookmark icon, and an empty table gives an empty list.
            Cursor c = db.rawQuery(bookmark_query, null);
            if (c.moveToFirst()) {
                do {
                    History history = new History();
                    history.setUrl(c.getString(1));
                    history.setTitle(c.getString(2));
                    history.setIcon(R.drawable.icon_bookmark);
                    bookmarks.add(history);
                } while (c.moveToNext());
            }
            c.close();
            return bookmarks;
        }
    }
}
