/*
 * Runs a Source on RxJava's io scheduler and hands its single value to an observer on the Android
 * main thread. executeLive turns that value, or any exception thrown by run(), into a LoadResult.
 * The LoadResult is set on a fresh MutableLiveData, which is returned before the background work
 * finishes.
 */
package app.home.recommend;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxTaskImpl<T> extends RecommendApi<T> {
    @Override
    public void execute(Source<T> source) {
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                T data = source.run();
                // Exceptions thrown by run() reach the observer's onError through
                // Observable.create, and RxJava 2 also turns a null item passed to onNext into an
                // onError.
                emitter.onNext(data);
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(T t) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
    }

    @Override
    public LiveData<LoadResult<T>> executeLive(Source<T> source) {
        // A new LiveData is made for each call, and it stays empty until the background run
        // delivers, so observers see no value at first.
        MutableLiveData<LoadResult<T>> liveData = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                T data = source.run();
                emitter.onNext(data);
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<T>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(T t) {
                    // setValue is allowed here because observeOn moved delivery to the main
                    // thread.
                    liveData.setValue(LoadResult.success(t));
                }

                @Override
                public void onError(Throwable e) {
                    liveData.setValue(LoadResult.error(e.getMessage(), null));
                }

                @Override
                public void onComplete() {

                }
            });
        return liveData;
    }
}
