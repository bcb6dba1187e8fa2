/*
 * Holds the rows of one scrolling list made of two sections: recent browsing records, then
 * recommendations. Each section starts with a divider row, which is a ResourceLog whose cataid is
 * one of the divider ids. getItem treats both lists as one flat index: recent rows come first,
 * then recommendation rows. getItemViewType turns the row at a position into an adapter type
 * ordinal. recentBackup keeps the raw logs so the recent section can be collapsed to its divider
 * and expanded again. setRecommendData either replaces the recommendations or appends to them, and
 * when appending it drops resource items already present.
 */
package app.home.mainpage.ui;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class HomeRecommendData {

    /**
     * Divider ids are stored in a ResourceLog's cataid, so a divider can sit in the same list as
     * real rows; isDividerId and getItemViewType recognise it only by these strings.
     */
    public static final String RECENT_USE_DIVIDER_ID = "id_divider_recent_use";
    public static final String RECOMMEND_DIVIDER_ID = "id_divider_recommend";
    //最近浏览底部
    public static final String RECENT_FOOTER_DIVIDER_ID = "id_divider_recent_footer";

    /**
     * 展示样式，为1时展示最近浏览记录
     */
    public int mode = 1;

    //最近浏览记录
    public List<ResourceLog> recentLogs = new ArrayList<>();
    //推荐数据
    public List<Object> recommendItems = new ArrayList<>();
    //最近浏览记录备份
    public List<ResourceLog> recentBackup = new ArrayList<>();

    //已经从列表移除的卡片id
    public List<Integer> excludedIds = new ArrayList<>();

    public HomeRecommendData() {
    }

    /**
     * Scans excludedIds in order, so the cost grows with every id added. A null argument counts as
     * not excluded.
     */
    public boolean containsExcluded(RecommendData data){
        if(data == null){
            return false;
        }
        for(Integer id : excludedIds){
            if(id == data.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Does not check for an existing entry, so the same id can be recorded twice. A null argument
     * is ignored.
     */
    public void addExcluded(RecommendData data){
        if(data == null){
            return;
        }
        excludedIds.add(data.getId());
    }

    /**
     * Rebuilds the recent section from scratch. Null or empty input leaves both lists empty, so no
     * divider row appears. Otherwise the divider goes first, and the logs follow only in mode 1.
     * For example, 3 logs give 4 rows in mode 1 and a single divider row in any other mode; the
     * backup holds all 3 either way.
     */
    public void setRecentLogs(List<ResourceLog> logs){
        recentLogs.clear();
        recentBackup.clear();
        if (logs == null || logs.isEmpty()) {
            return;
        }
        recentBackup.addAll(logs);
        ResourceLog divider = new ResourceLog();
        divider.setCataid(RECENT_USE_DIVIDER_ID);
        recentLogs.add(divider);
        if(mode == 1){
            recentLogs.addAll(logs);
        }
    }

    /**
     * Counts every flat position, dividers included, so it matches the range getItem can resolve.
     */
    public int getTotalCount(){
        return recentLogs.size() + recommendItems.size();
    }

    public int getRecentCount(){
        return recentLogs.size();
    }

    public int getMode() {
        return mode;
    }

    /**
     * Keeps only the divider at index 0 and returns how many rows were removed. For example, 4
     * rows become 1 and 3 is returned. With 0 or 1 rows nothing changes and 0 is returned.
     * recentBackup is untouched, so expandRecent can restore the rows later.
     */
    public int collapseRecent(){
        int cnt = recentLogs.size();
        if(cnt > 1){
            ResourceLog header = recentLogs.remove(0);
            recentLogs.clear();
            recentLogs.add(header);
            return cnt -1;
        }
        return 0;
    }

    public boolean isRecommendEmpty(){
        return recommendItems == null || recommendItems.isEmpty();
    }

    /**
     * Appends the whole backup after the current rows and returns the number added. It expects the
     * list to hold only the divider, as after collapseRecent, and does not check whether the logs
     * are already present.
     */
    public int expandRecent(){
        if(!recentBackup.isEmpty()){
            recentLogs.addAll(recentBackup);
            return recentBackup.size();
        }
        return 0;
    }

    /**
     * Removes from the incoming list each RESOURCE item whose id matches a RESOURCE item already
     * in recommendItems; items of other data types always stay. Any exception is printed and
     * swallowed, so the caller goes on with whatever was filtered by then.
     */
    private void removeDuplicates(List<RecommendData> recommendList) {
        if (recommendList == null || recommendList.isEmpty()) {
            return;
        }
        try {
            ListIterator<RecommendData> iterator = recommendList.listIterator();
            while (iterator.hasNext()) {
                RecommendData val = iterator.next();
                if(RecommendType.DataType.RESOURCE.value().equals(val.getDataType())) {
                    for (Object item : recommendItems) {
                        if (item instanceof RecommendData) {
                            RecommendData existData = (RecommendData) item;
                            if (RecommendType.DataType.RESOURCE.value().equals(existData.getDataType())) {
                                if(val.getId() == existData.getId()) {
                                    // Removing through the iterator keeps the outer loop valid,
                                    // where list.remove would throw
                                    // ConcurrentModificationException.
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first equal element only. The divider row stays even when the last
     * recommendation goes.
     */
    public void removeRecommend(RecommendData recommend) {
        if (recommend != null && recommendItems.contains(recommend)) {
            recommendItems.remove(recommend);
        }
    }

    /**
     * With isRefresh false the section is replaced; with true the new items are appended after
     * duplicates are removed. A divider is added only when the section is empty and new items
     * exist. For example, a first batch of 5 gives 6 rows, and an appended batch of 5 gives 11.
     * newRecommendItems must not be null.
     */
    public void setRecommendData(List<RecommendData> newRecommendItems, boolean isRefresh) {
        if (!isRefresh) {
            recommendItems.clear();
        } else {
            removeDuplicates(newRecommendItems);
        }
        if (recommendItems.isEmpty()) {
            if (!newRecommendItems.isEmpty()) {
                ResourceLog divider = new ResourceLog();
                divider.setCataid(RECOMMEND_DIVIDER_ID);
                recommendItems.add(divider);
            }
        }
        recommendItems.addAll(newRecommendItems);
    }

    /**
     * Resolves the row through getItem and then picks a type. Divider ids give the divider type,
     * the footer id gives the footer type, and any other ResourceLog is a record. A RecommendData
     * is typed by its resource type or its column type. The returned value is an ordinal, so it
     * depends on the order of the AdapterType constants. getDataType, getResourceType and
     * getColumnType must be non-null wherever they are compared.
     */
    public int getItemViewType(int position) {
        Object data = getItem(position);
        if (data instanceof ResourceLog) {
            ResourceLog recent = (ResourceLog) data;
            if (isDividerId(recent.getCataid())) {
                return RecommendType.AdapterType.ITEM_TYPE_DIVIDER.ordinal();
            } else if(RECENT_FOOTER_DIVIDER_ID.equals(recent.getCataid())){
                return RecommendType.AdapterType.ITEM_TYPE_FOOTER.ordinal();
            }
            return RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal();
        } else {
            if (data instanceof RecommendData) {
                RecommendData recommend = (RecommendData) data;
                if (recommend.getDataType().equals(RecommendType.DataType.RESOURCE.value())) {
                    if (recommend.getResourceType().equals("VIDEO")) {
                        return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal();
                    } else if (recommend.getResourceType().equals("LIVE")) {
                        return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal();
                    } else if (recommend.getResourceType().equals("WEB_COMPAT")) {
                        return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_WEB.ordinal();
                    }
                    // A RESOURCE item with a resource type other than VIDEO, LIVE or WEB_COMPAT.
                    return RecommendType.AdapterType.ITEM_TYPE_RECOMMEND.ordinal();
                } else if (recommend.getDataType().equals(RecommendType.DataType.CLOUMN.value())) {
                    if (recommend.getColumnType().equals(RecommendType.ColumnType.ROTATION_PIC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BANNER.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.VIDEO.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.BOOK_REC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_BOOK.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.JOUR_REC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_JOURNAL.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.READ_CLASSIC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_CLASSIC.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.LISTEN.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_AUDIO.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.SPECIAL_REC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_SUBJECT.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.GROUP_REC.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_GROUP.ordinal();
                    } else if (recommend.getColumnType().equals(RecommendType.ColumnType.WEB_COMPAT.value())) {
                        return RecommendType.AdapterType.ITEM_TYPE_COLUMN_WEB.ordinal();
                    }
                }
            }
            // Reached for null, meaning an out-of-range position, for other object types, and for
            // unmatched data or column types.
            return RecommendType.AdapterType.ITEM_TYPE_COLUMN_OTHER.ordinal();
        }
    }

    /**
     * With 4 recent rows and 6 recommendation rows, position 2 gives recentLogs[2], position 5
     * gives recommendItems[1], and positions 10 and above give null. A negative position throws
     * from List.get.
     */
    public Object getItem(int position) {
        if (position < recentLogs.size()) {
            return recentLogs.get(position);
        }
        position -= recentLogs.size();
        if (position < recommendItems.size()) {
            return recommendItems.get(position);
        }
        return null;
    }

    /**
     * The footer id is not included, which is why getItemViewType tests for it separately.
     */
    public boolean isDividerId(String cataId) {
        return RECENT_USE_DIVIDER_ID.equals(cataId) || RECOMMEND_DIVIDER_ID.equals(cataId);
    }

    /**
     * Empties all four lists but leaves mode unchanged.
     */
    public void clearAll() {
        if (recentLogs != null) {
            recentLogs.clear();
        }
        if (recommendItems != null) {
            recommendItems.clear();
        }
        if (excludedIds != null) {
            excludedIds.clear();
        }
        if(recentBackup != null){
            recentBackup.clear();
        }
    }
}
