// Stand-in for the maker's general Android library (not served by any registry), with the
// members that the app calls.
package com.meltarix.portal.android.lib.commands;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

public class RxCommandExecutor {
    private final Scheduler scheduler;

    public RxCommandExecutor() {
        this(Schedulers.io());
    }

    public RxCommandExecutor(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public <T> Observable<T> asyncObservable(Command<T> command) {
        return Observable.fromCallable(command::doCommand).subscribeOn(scheduler);
    }

    public Completable asyncObservable(CompletableCommand command) {
        return Completable.fromAction(command::doCommand).subscribeOn(scheduler);
    }

    public Disposable execute(CompletableCommand command, Action onComplete) {
        return asyncObservable(command)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onComplete, throwable -> Timber.w(throwable, "Command %s failed", command));
    }
}
