package app.home.recommend;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import j.a.b0;
import j.a.c0;
import j.a.g0;
import j.a.z;

/**
 * Runs each Source on an Rx chain: source.run() off the calling thread, results observed back on
 * the thread set by the second scheduler call.
 */
public class RxTaskImpl<T> extends RecommendApi<T> {
    @Override
    public void execute(Source<T> source) {
        // The value is computed but all subscriber callbacks are empty, so the result and any
        // exception are dropped.
        z.a(new c0<T>() {
            @Override
            public void a(b0<T> emitter) throws Exception {
                // A null return from run() would be passed to onNext as is.
                T data = source.run();
                emitter.onNext(data);
            }
        })
            .c(j.a.c1.b_2.b())
            .a(j.a.q0.d.a.a())
            .subscribe(new g0<T>() {
                @Override
                public void onSubscribe(j.a.s0.b_2 d) {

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
        // Starts empty; observers see nothing until the chain emits or fails.
        MutableLiveData<LoadResult<T>> liveData = new MutableLiveData<>();
        // Emits exactly one value and never calls onComplete, so at most one LoadResult is posted.
        z.a(new c0<T>() {
            @Override
            public void a(b0<T> emitter) throws Exception {
                T data = source.run();
                emitter.onNext(data);
            }
        })
            .c(j.a.c1.b_2.b())
            .a(j.a.q0.d.a.a())
            .subscribe(new g0<T>() {
                @Override
                public void onSubscribe(j.a.s0.b_2 d) {

                }

                @Override
                public void onNext(T t) {
                    // setValue must run on the main thread, which is why the chain observes on the
                    // second scheduler rather than the worker.
                    liveData.setValue(LoadResult.success(t));
                }

                @Override
                public void onError(Throwable e) {
                    // The exception itself is lost; only its message survives, and that message
                    // may be null.
                    liveData.setValue(LoadResult.error(e.getMessage(), null));
                }

                @Override
                public void onComplete() {

                }
            });
        return liveData;
    }
}
