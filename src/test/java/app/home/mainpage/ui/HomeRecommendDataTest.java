/*
 * Exercises the HomeRecommendData model directly, with no Robolectric runner: how rows are
 * counted, which view type each position gets, and how recent records and recommendations each sit
 * under a divider. Rows are built from JSON through JsonParser, and recent records are
 * ResourceLogs holding only a key.
 */
package app.home.mainpage.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.common.json.JsonParser;

/**
 * The feed's rows: recent records under their divider, then the recommendations under theirs.
 */
public class HomeRecommendDataTest {

    /**
     * Writes the type into both resourceType and columnType, so the one helper serves RESOURCE and
     * CLOUMN rows alike.
     */
    private static RecommendData item(int id, String dataType, String type) {
        return JsonParser.getInstance().fromJson("{\"id\":" + id + ",\"dataType\":\"" + dataType
                + "\",\"resourceType\":\"" + type + "\",\"columnType\":\"" + type + "\"}", RecommendData.class);
    }

    private static ResourceLog log(String key) {
        ResourceLog log = new ResourceLog();
        log.setKey(key);
        return log;
    }

    @Test
    public void loadMoreAppendsOnlyResourcesNotShownYetAndRefreshReplaces() {
        HomeRecommendData feed = new HomeRecommendData();
        feed.setRecommendData(new ArrayList<>(Arrays.asList(item(1, "RESOURCE", "TOPIC"), item(2, "RESOURCE", "VIDEO"))), false);
        // Resource 2 repeats an id already shown. The column with id 2 is a different dataType and
        // is kept.
        List<RecommendData> more = new ArrayList<>(Arrays.asList(item(2, "RESOURCE", "TOPIC"), item(3, "RESOURCE", "LIVE"),
                item(2, "CLOUMN", "VIDEO")));
        feed.setRecommendData(more, true);

        // Divider, 1, 2, then 3 and the column; the second resource 2 is dropped.
        assertEquals(5, feed.getTotalCount());
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_DIVIDER.ordinal(), feed.getItemViewType(0));
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_VIDEO.ordinal(), feed.getItemViewType(2));
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_RECOMMEND_LIVE.ordinal(), feed.getItemViewType(3));
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_COLUMN_VIDEO.ordinal(), feed.getItemViewType(4));

        // Passing false replaces everything, leaving the divider plus the one column, 2 rows. An
        // unknown columnType falls to ITEM_TYPE_COLUMN_OTHER.
        feed.setRecommendData(new ArrayList<>(Arrays.asList(item(9, "CLOUMN", "UNKNOWN"))), false);
        assertEquals(2, feed.getTotalCount());
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_COLUMN_OTHER.ordinal(), feed.getItemViewType(1));
    }

    @Test
    public void recentRecordsCollapseToTheirDividerAndExpandAgain() {
        HomeRecommendData feed = new HomeRecommendData();
        feed.setRecentLogs(Arrays.asList(log("a"), log("b")));
        feed.setRecommendData(new ArrayList<>(Arrays.asList(item(1, "RESOURCE", "TOPIC"))), false);
        // Two logs plus their divider give 3 recent rows, so position 1 is a record.
        assertEquals(3, feed.getRecentCount());
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_RECORD.ordinal(), feed.getItemViewType(1));

        // Collapsing returns the number of rows removed, 2, leaving only the divider; the
        // recommendations' divider then moves up to position 1.
        assertEquals(2, feed.collapseRecent());
        assertEquals(1, feed.getRecentCount());
        assertEquals(RecommendType.AdapterType.ITEM_TYPE_DIVIDER.ordinal(), feed.getItemViewType(1));
        assertEquals(2, feed.expandRecent());
        // Expanding restores the records in order, so position 2 is "b" again.
        assertEquals("b", ((ResourceLog) feed.getItem(2)).getKey());

        // A row once opened is greyed out by the adapter's filter.
        RecommendData opened = (RecommendData) feed.getItem(4);
        feed.addExcluded(opened);
        assertTrue(feed.containsExcluded(opened));
    }
}
