/*
 * Forwards to the Bundle overload of ContentResolver.query with no cancellation signal and returns
 * the resolver's cursor unchanged, which can be null.
 */
package app.compat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * ContentResolver.query with query arguments (API 26 and later).
 */
public final class CursorCompat {
    public static Cursor query(ContentResolver resolver, Uri uri, String[] projection, Bundle queryArgs) {
        return resolver.query(uri, projection, queryArgs, null);
    }
}
