// Stand-in for RemoteWorkManagerClient of androidx work-multiprocess (2.9.1 is not served by the
// registry here). work-runtime creates it for RemoteWorkManager.getInstance; the app runs in one
// process, so it hands the work to the app's WorkManager. Only unique one-time work is used.
package androidx.work.multiprocess;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkInfo;
import androidx.work.WorkQuery;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.List;
import java.util.UUID;

public class RemoteWorkManagerClient extends RemoteWorkManager {
    private final WorkManagerImpl workManager;

    /**
     * The context is ignored and work goes straight to the given in-process WorkManager, where the
     * library client binds to a service in another process.
     */
    public RemoteWorkManagerClient(@NonNull Context context, @NonNull WorkManagerImpl workManager) {
        this.workManager = workManager;
    }

    @NonNull
    @Override
    public ListenableFuture<Void> enqueueUniqueWork(@NonNull String uniqueWorkName, @NonNull ExistingWorkPolicy policy,
            @NonNull List<OneTimeWorkRequest> work) {
        Operation operation = workManager.enqueueUniqueWork(uniqueWorkName, policy, work);
        return CallbackToFutureAdapter.getFuture(completer -> {
            // The returned future is set to null once the operation's result settles, whether it
            // succeeded or failed, so a failure is not passed on as the library client would.
            operation.getResult().addListener(() -> completer.set(null), Runnable::run);
            return "enqueueUniqueWork";
        });
    }

    /**
     * Every other member throws UnsupportedOperationException here instead of carrying out the
     * request.
     */
    private static <T> T unused() {
        throw new UnsupportedOperationException("Not used by the app");
    }

    @NonNull @Override public ListenableFuture<Void> enqueue(@NonNull WorkRequest request) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> enqueue(@NonNull List<WorkRequest> requests) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> enqueueUniquePeriodicWork(@NonNull String name, @NonNull ExistingPeriodicWorkPolicy policy,
            @NonNull PeriodicWorkRequest request) { return unused(); }

    @NonNull @Override public RemoteWorkContinuation beginWith(@NonNull List<OneTimeWorkRequest> work) { return unused(); }

    @NonNull @Override public RemoteWorkContinuation beginUniqueWork(@NonNull String name, @NonNull ExistingWorkPolicy policy,
            @NonNull List<OneTimeWorkRequest> work) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> enqueue(@NonNull WorkContinuation continuation) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> cancelWorkById(@NonNull UUID id) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> cancelAllWorkByTag(@NonNull String tag) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> cancelUniqueWork(@NonNull String uniqueWorkName) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> cancelAllWork() { return unused(); }

    @NonNull @Override public ListenableFuture<List<WorkInfo>> getWorkInfos(@NonNull WorkQuery query) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> setProgress(@NonNull UUID id, @NonNull Data data) { return unused(); }

    @NonNull @Override public ListenableFuture<Void> setForegroundAsync(@NonNull String id, @NonNull ForegroundInfo foregroundInfo) { return unused(); }
}
