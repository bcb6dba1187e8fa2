// Stand-in for the danmaku library DanmakuFlameMaster (not served): a collection of danmaku items.
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {

    /** Visits items; the return value is kept for the library's form (0 goes on). */
    interface Consumer<T> {
        int accept(T item);
    }

    boolean addItem(BaseDanmaku item);

    boolean isEmpty();

    void forEachSync(Consumer<BaseDanmaku> consumer);
}
