/*
 * Runs a Source's blocking work either with no result handed back or with its result published as
 * LiveData.
 */
package app.home.recommend;

import android.arch.lifecycle.LiveData;

public abstract class RecommendApi<T> {

    public interface Source<T> {
        T run();
    }

    public abstract void execute(Source<T> source);

    public abstract LiveData<LoadResult<T>> executeLive(Source<T> source);

}
