/*
 * A page descriptor holding values fixed at construction, plus a page count that is set
 * separately.
 */
package app.core.data.result;

/**
 * One page of a list answer: the page number, how many items it holds and how many there are in all.
 */
public class ListResult {

    private int page;
    private int resultCount;
    private int total;
    /**
     * Not a constructor parameter, so it stays 0 until setPageCount is called.
     */
    private int pageCount;

    public ListResult(int page, int resultCount, int total) {
        this.page = page;
        this.resultCount = resultCount;
        this.total = total;
    }

    public int getPage() {
        return page;
    }

    public int getResultCount() {
        return resultCount;
    }

    public int getTotal() {
        return total;
    }

    /** How many pages there are in all; 0 when the answer didn't say. */
    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
