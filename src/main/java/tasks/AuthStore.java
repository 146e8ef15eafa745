/*
 * Keeps a Context in a final field and holds no other state or methods.
 */
package tasks;

import android.content.Context;

/**
 * Owner of the registration answer: MessageHandler key 2 stores it in this context's preferences.
 */
public final class AuthStore {
    public final Context context;

    public AuthStore(Context context) {
        this.context = context;
    }
}
