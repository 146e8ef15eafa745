package app.work;

import androidx.work.ListenableWorker;
import androidx.work.Logger;
import androidx.work.impl.model.WorkSpec;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A worker with the spec it runs, and the future of its started work.
 */
public final class WorkWrapper {
    public static final String TAG = Logger.tagWithPrefix("WorkerWrapper");
    public final WorkSpec spec;
    public final ListenableWorker worker;
    public ListenableFuture<ListenableWorker.Result> result;

    public WorkWrapper(WorkSpec spec, ListenableWorker worker) {
        this.spec = spec;
        this.worker = worker;
    }
}
