/*
 * Serves the single SQLite table "TableAd" under the authority that WASdkAdIdHelper finds for this
 * app, and the helper reads and writes the shared ID through it. onCreate must resolve a non-empty
 * authority before it registers the URI patterns and opens the writable database; every other
 * method relies on that database. Item URIs ("sdkAdId/<n>") always filter by id = n, while any
 * other URI uses the caller's own selection on the whole table.
 */
package com.wa.sdk.wa.core.sdkadid;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.SdkAdIdDbHelper;
import com.wa.sdk.wa.LogTags;

public class WASdkAdIdProvider extends ContentProvider {

    /**
     * Content query selection for id
     */
    public static final String QUERY_ID_SELECTION = "id = ?";

    private static final int CODE_DIR = 0;
    private static final int CODE_ITEM = 1;
    /**
     * Because the matcher is built with -1 as its no-match code, an unknown URI returns -1, and
     * every switch sends that case to its default, whole-table branch.
     */
    private final UriMatcher uriMatcher = new UriMatcher(-1);
    private String mAuthority = "";
    private SQLiteDatabase database;

    @Override
    public int delete(@NonNull Uri uri, String s, String[] strings) {
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                String id = uri.getPathSegments().get(1);
                return database.delete("TableAd", QUERY_ID_SELECTION, new String[]{id});
            default:
                return database.delete("TableAd", checkedSelection(s), strings);
        }
    }

    /**
     * A null or empty selection is returned unchanged, which means no WHERE clause. Anything else
     * is first compiled as a SELECT on the table, so malformed SQL throws SQLiteException before
     * delete or update runs. It is then wrapped in parentheses.
     */
    private String checkedSelection(String selection) {
        if (TextUtils.isEmpty(selection)) {
            return selection;
        }
        SQLiteStatement statement = database.compileStatement("SELECT 1 FROM TableAd WHERE " + selection);
        statement.close();
        return "(" + selection + ")";
    }

    private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("TableAd");
        // Strict mode makes the query builder check the caller's selection before it runs the
        // query.
        builder.setStrict(true);
        return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                return "vnd.android.cursor.item/vnd." + mAuthority + ".sdkAdId";
            default:
                return "vnd.android.cursor.dir/vnd." + mAuthority + ".sdkAdId";
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        long id = database.insert("TableAd", null, contentValues);
        return ContentUris.withAppendedId(Uri.parse("content://" + mAuthority + "/sdkAdId"), id);
    }

    @Override
    public boolean onCreate() {
        mAuthority = WASdkAdIdHelper.getAppProviderAuthority(getContext());
        // Without an authority no patterns are registered and the database stays null.
        if (TextUtils.isEmpty(mAuthority)) {
            LogUtil.e(LogTags.TAG, "SdkAdId", "WASdkAdIdProvider create false , authority:" + mAuthority);
            return false;
        }
        uriMatcher.addURI(mAuthority, "sdkAdId", CODE_DIR);
        uriMatcher.addURI(mAuthority, "sdkAdId/#", CODE_ITEM);
        SdkAdIdDbHelper mDBTask = new SdkAdIdDbHelper(getContext());
        database = mDBTask.getWritableDatabase();
        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] strings, String s, String[] strings1, String s1) {
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                // Item queries ignore the caller's selection and arguments and bind only the id
                // taken from the path.
                String id = uri.getPathSegments().get(1);
                return queryTable(strings, QUERY_ID_SELECTION,
                        new String[]{id}, s1);
            default:
                return queryTable(strings, s, strings1, s1);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String s, String[] strings) {
        switch (uriMatcher.match(uri)) {
            case CODE_ITEM:
                String id = uri.getPathSegments().get(1);
                return database.update("TableAd", contentValues,
                        QUERY_ID_SELECTION, new String[]{id});
            default:
                // Whole-table updates run through the same selection check that delete uses.
                return database.update("TableAd", contentValues, checkedSelection(s), strings);
        }
    }
}
