// Stand-in for the danmaku library DanmakuFlameMaster (not served): a list of danmaku items.
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public boolean addItem(BaseDanmaku item) {
        return items.add(item);
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void forEachSync(Consumer<BaseDanmaku> consumer) {
        for (BaseDanmaku item : new ArrayList<>(items)) {
            // Stops on any nonzero answer, though the library's answers can also remove items.
            if (consumer.accept(item) != 0) {
                break;
            }
        }
    }
}
