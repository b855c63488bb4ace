// Stand-in for RxWorker of androidx work-rxjava2 (not served by the registry here): a worker whose
// work is an RxJava 2 Single, run on the worker's background executor.
package androidx.work;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import com.google.common.util.concurrent.ListenableFuture;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {
    private Disposable running;

    public RxWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    public abstract Single<Result> createWork();

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            // The work always subscribes on the worker's background executor in this stub, whereas
            // work-rxjava2 takes the scheduler from getBackgroundScheduler, which a subclass may
            // override.
            running = createWork()
                    .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                    .subscribe(completer::set, completer::setException);
            completer.addCancellationListener(this::dispose, Runnable::run);
            return "RxWorker";
        });
    }

    @Override
    public void onStopped() {
        dispose();
    }

    private void dispose() {
        Disposable disposable = running;
        if (disposable != null) {
            disposable.dispose();
        }
    }
}
