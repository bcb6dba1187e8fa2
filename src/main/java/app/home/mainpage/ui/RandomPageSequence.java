/*
 * Decides which page number to request next from a paged source, either in order or through a
 * shuffled list of page numbers from 1 to totalPages. setTotalPages must come before reset,
 * because reset builds the shuffled list from totalPages. nextPage only reads state, and
 * setCurrentPage records the page that was loaded.
 */
package app.home.mainpage.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RandomPageSequence {

    // 资源库拿到的总页码
    public int totalPages = -1;
    // 当前页码
    public int pageIndex;

    // 是否启用分页模式
    public boolean enabled;
    // 是否启用随机刷新
    public boolean shuffled;
    // 页码随机处理
    // 随机页ID列表
    public List<Integer> shuffledOrder = new ArrayList<>();
    // 当前随机页序号
    public int shuffleIndex;

    /**
     * When paged is false, reset starts over: pageIndex becomes 0, and in shuffle mode a new
     * random permutation of 1..totalPages is built, such as [3,1,4,2] for 4 pages. With totalPages
     * of 1 or less, including the initial -1, the list stays empty and nextPage falls back to page
     * 1. When paged is true, only the flags change.
     */
    public void reset(boolean paged, boolean shuffled) {
        this.enabled = paged;
        this.shuffled = shuffled;
        if (!enabled) {
            pageIndex = 0;
            if (this.shuffled) {
                shuffleIndex = 0;
                shuffledOrder.clear();
                if (totalPages > 1) {
                    for (int i = 1; i <= totalPages; i++) {
                        shuffledOrder.add(i);
                    }
                    Collections.shuffle(shuffledOrder);
                }
            }
        }
    }

    // 资源库的总页码
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShuffled() {
        return shuffled;
    }

    // 当进入下一页时，页码的定位
    public int nextPage() {
        // Moves no position. When not enabled it returns the first shuffled page, or 1. When
        // enabled and shuffled it returns the entry after shuffleIndex, held at the last entry;
        // with 4 entries and shuffleIndex 3 it returns entry 3 again. Otherwise it returns
        // pageIndex + 1.
        if (!enabled) {
            if (this.shuffled && !shuffledOrder.isEmpty()) {
                return shuffledOrder.get(0);
            } else {
                return 1;
            }
        } else if (this.shuffled && !shuffledOrder.isEmpty()) {
            if ((shuffleIndex + 1) < shuffledOrder.size()) {
                return shuffledOrder.get(shuffleIndex + 1);
            } else {
                return shuffledOrder.get(shuffledOrder.size() - 1);
            }
        }
        return pageIndex + 1;
    }

    /**
     * In shuffle mode this is true once shuffleIndex + 1 reaches totalPages, so with 4 pages it is
     * true at index 3. In order mode, while totalPages is still -1, any pageIndex counts as the
     * last page.
     */
    public boolean isLastPage() {
        if (shuffled) {
            if ((shuffleIndex + 1) >= totalPages) {
                return true;
            }
            return false;
        }
        return pageIndex >= totalPages ? true : false;
    }


    /**
     * Each call made while enabled advances shuffleIndex by one, whether or not shuffling is on.
     */
    public void setCurrentPage(int page) {
        this.pageIndex = page;
        if (enabled) {
            this.shuffleIndex++;
        }
    }

    public int getShuffleIndex() {
        return shuffleIndex;
    }
}
