/*
 * Answers media store queries in Robolectric tests. register keeps the paths in a static list and
 * installs this provider under the media store's authority. query answers every request with one
 * row per path, in the given order, and writes are ignored.
 */
package com.galvitra.cropvideovideocropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** The phone's media store for a run: it holds the given videos, with _id 1, 2, ... */
public class FakeMediaStore extends ContentProvider {
    /**
     * Static because Robolectric creates the provider instance itself; register must run before
     * any query.
     */
    private static List<String> videos;

    static void register(String... paths) {
        videos = Arrays.asList(paths);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < videos.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int column = 0; column < projection.length; column++) {
                // Any column other than _id gets the path: with projection {_id, _data}, the
                // second video's row is {2, its path}.
                row[column] = MediaStore.Video.Media._ID.equals(projection[column]) ? (Object) (i + 1) : videos.get(i);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
