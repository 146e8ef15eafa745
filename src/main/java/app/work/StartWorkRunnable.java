/*
 * Waits for a prerequisite future, then starts the wrapped worker and links the worker's result
 * future into a completer. A failure in either the wait or the start is set on the completer as
 * its exception.
 */
package app.work;

import androidx.annotation.NonNull;

import androidx.work.Logger;
import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

public final class StartWorkRunnable implements Runnable {

  @NonNull public final WorkWrapper mWorkWrapper;
  @NonNull public final ListenableFuture mFuture;

  @NonNull public final SettableFuture mCompleter;

  public StartWorkRunnable(@NonNull WorkWrapper workWrapper,@NonNull ListenableFuture future,@NonNull SettableFuture completer) {
    mWorkWrapper = workWrapper;
    mFuture = future;
    mCompleter = completer;
  }

  @Override
  public void run() {
    SettableFuture completer = mCompleter;
    WorkWrapper workWrapper = mWorkWrapper;
    try {
      // get() blocks this thread until the prerequisite finishes. It throws if that future failed
      // or was cancelled, which skips the start.
      mFuture.get();
      Logger.get().debug(WorkWrapper.TAG,
          String.format("Starting work for %s", workWrapper.spec.id));
      // Start the work, keep its future on the wrapper and chain the completer to it.
      completer.setFuture(workWrapper.result = workWrapper.worker.startWork());
    } catch (Throwable t) {
      completer.setException(t);
    }
  }
}
