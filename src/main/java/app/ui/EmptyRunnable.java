package app.ui;

/**
 * Does nothing when run. MediaRenameTextWatcher posts it after building a preview.
 */
public final class EmptyRunnable implements Runnable {
    @Override
    public void run() {
        // No operation
    }
}
