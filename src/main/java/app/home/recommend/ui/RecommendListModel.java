/*
 * Holds a home list as one flat sequence, with recent-use rows first and recommend rows after
 * them. getItem and getItemViewType map an adapter position to an object and a view type.
 * loadRecommends puts recommends behind a divider, then inserts a banner slot at index 1, up to
 * five subjects near index 11 and one group slot near index 21, each once and only when the list
 * is long enough. The subject position shifts with the banner, and the group position shifts with
 * both the banner and the subject count, so the inserts must run in that order. The set methods
 * retry their insert when data arrives later.
 */
package app.home.recommend.ui;

import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.BannerBean;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;

import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RecommendListModel {
    public static final int VIEW_TYPE_SUBJECT = 0;
    public static final int VIEW_TYPE_DIVIDER = 1;
    public static final int VIEW_TYPE_RECOMMEND = 2;
    public static final int VIEW_TYPE_GROUP = 3;
    public static final int VIEW_TYPE_BANNER = 4;
    public static final int VIEW_TYPE_FOOTER = 5;
    public static final String COMMON_USE_DIVIDER = "id_divider_common_use";
    public static final String RECENT_USE_DIVIDER = "id_divider_recent_use";
    public static final String RECENT_FOOTER_DIVIDER = "id_divider_recent_footer";
    public static final String RECOMMEND_DIVIDER = "id_divider_recommend";

    /**
     * The index where the subject block goes when there is no banner; it is one more when the
     * banner slot sits at index 1.
     */
    public static final int NO_BANNER_RECOMMEND_POS = 11;
    // Position of the group slot, counted before the subject block and banner are added
    public static final int RECOMMEND_OFFSET = 11 + 10;

    /**
     * Shown before the recommend rows; it holds the recent-use divider and, in display mode 1, the
     * recent logs.
     */
    public List<Object> recentItems;
    public List<Object> recommendItems;
    /**
     * Subjects that are waiting to be inserted; the list is emptied once they are placed in
     * recommendItems.
     */
    public List<RecommendSubject> subjects;
    public List<RecommendGroup> groups;
    /**
     * Each flag lets its slot go in at most once, until a non-dedupe loadRecommends or reset
     * clears it.
     */
    public boolean subjectsInserted;
    public boolean groupsInserted;
    public boolean bannerInserted;
    public List<BannerBean> banners;

    /**
     * The number of subjects placed, at most five; it shifts the position of the group slot.
     */
    public int subjectCount;
    public int loadedCount = 0;
    /**
     * A value below zero means no limit; see hasMore.
     */
    public int loadLimit = -1;
    /**
     * When true, loadRecommends keeps the existing items and appends only new recommends; when
     * false, each load rebuilds the list.
     */
    public boolean dedupeEnabled;
    // 最近使用模式
    public int recentDisplayMode = 1;

    /**
     * Keeps the last recent logs even in modes where they are not shown, so that appendRecentLogs
     * can add them back.
     */
    public List<ResourceLog> recentLogs;

    public RecommendListModel() {
        recentItems = new ArrayList<>();
        recommendItems = new ArrayList<>();
        subjects = new ArrayList<>();
        groups = new ArrayList<>();
        banners = new ArrayList<>();
        recentLogs = new ArrayList<>();
    }

    /**
     * Slot items are HomeRecommend beans with the marker types 1001 (group) and 1002 (banner), set
     * by this class. Any other HomeRecommend is a plain recommend row. A ResourceLog that is
     * neither a divider nor the footer is a recent-use row, and like null it falls through to
     * VIEW_TYPE_SUBJECT.
     */
    public int getItemViewType(int position) {
        Object object = getItem(position);
        if (object instanceof HomeRecommend) {
            HomeRecommend recommend = (HomeRecommend) object;
            if (recommend.getType() == 1001) {
                return VIEW_TYPE_GROUP;
            } else if (recommend.getType() == 1002) {
                return VIEW_TYPE_BANNER;
            } else {
                return VIEW_TYPE_RECOMMEND;
            }
        } else if (object instanceof RecommendGroup) {
            return VIEW_TYPE_GROUP;
        } else if (object instanceof RecommendSubject) {
            return VIEW_TYPE_SUBJECT;
        } else if (object instanceof ResourceLog) {
            ResourceLog log = (ResourceLog) object;
            if (isDivider(log.getCataid())) return VIEW_TYPE_DIVIDER;
            if (RECENT_FOOTER_DIVIDER.equals(log.getCataid())) {
                return VIEW_TYPE_FOOTER;
            }
        }
        return VIEW_TYPE_SUBJECT;
    }

    /**
     * Positions past the recent part are shifted into recommendItems. Example: with 3 recent
     * items, position 5 returns recommendItems index 2; positions past the end give null.
     */
    public Object getItem(int position) {
        if (position < recentItems.size()) {
            return recentItems.get(position);
        } else {
            int i = position - recentItems.size();
            if (i < recommendItems.size()) {
                return recommendItems.get(i);
            }
        }
        return null;
    }

    public int getItemCount() {
        return recentItems.size() + recommendItems.size();
    }

    public boolean isDivider(String cataid) {
        return COMMON_USE_DIVIDER.equals(cataid)
                || RECENT_USE_DIVIDER.equals(cataid)
                || RECOMMEND_DIVIDER.equals(cataid);
    }

    /**
     * Example without dedupe: 30 recommends on an empty list give the divider plus 30 items, then
     * the banner at index 1, making 32. Five subjects then go at index 12, making 37. The group
     * slot goes at 21+5+1 = 27. In dedupe mode, loadedCount grows only by the recommends left
     * after duplicates are removed.
     */
    public void loadRecommends(List<HomeRecommend> recommends, int limit) {
        this.loadLimit = limit;
        if (!dedupeEnabled) {
            recommendItems.clear();
            subjectsInserted = false;
            groupsInserted = false;
            bannerInserted = false;
            loadedCount = 0;
            subjectCount = 0;
        } else {
            removeDuplicateRecommends(recommends);
        }
        // insertBannerSlot below also adds the divider when the list is still empty, so the
        // divider is present even when nothing arrives.
        if (recommendItems.isEmpty() && !recommends.isEmpty()) {
            ResourceLog log = new ResourceLog();
            log.setCataid(RECOMMEND_DIVIDER);
            recommendItems.add(log);
        }
        loadedCount += recommends.size();
        recommendItems.addAll(recommends);
        insertBannerSlot();
        insertSubjects();
        insertGroupSlot();
    }

    /**
     * Removes from the caller's list any recommend whose type and key match one already in
     * recommendItems. The keys are the topic id for type 1, the note cid for type 2 and the sticky
     * subject resUrl for type 3, the same keys that saveHomeRecommends stores. An exception stops
     * the scan and keeps the removals made so far.
     */
    private void removeDuplicateRecommends(List<HomeRecommend> recommends) {
        if (recommends == null || recommends.isEmpty()) return;
        try {
            for (ListIterator<HomeRecommend> it = recommends.listIterator(); it.hasNext();) {
                HomeRecommend recommend = it.next();
                for (Object object : recommendItems) {
                    if (!(object instanceof HomeRecommend)) continue;
                    HomeRecommend recommend2 = (HomeRecommend) object;
                    if (recommend.getType() != recommend2.getType()) continue;
                    if (recommend2.getType() == 1) {
                        if (recommend2.getTopic().getId() == recommend.getTopic().getId()) {
                            it.remove();
                            break;
                        }
                    } else if (recommend2.getType() == 2) {
                        if (StringUtils2.isEqual(recommend2.getNote().getCid(), recommend.getNote().getCid())) {
                            it.remove();
                            break;
                        }
                    } else if (recommend2.getType() == 3) {
                        if (StringUtils2.isEqual(recommend2.getStickySubject().getResUrl(), recommend.getStickySubject().getResUrl())) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setGroups(List<RecommendGroup> recommendGroups) {
        groups.clear();
        if (recommendGroups == null || recommendGroups.isEmpty()) return;
        groups.addAll(recommendGroups);
        insertGroupSlot();
    }

    /**
     * Example: with the banner in and 5 subjects placed, the position is 21+5+1 = 27. Nothing
     * happens until recommendItems holds at least 27 items, so a shorter list waits for a later
     * load or setGroups call.
     */
    private void insertGroupSlot() {
        int pos = bannerInserted ? RECOMMEND_OFFSET + subjectCount + 1 : RECOMMEND_OFFSET + subjectCount;
        if (recommendItems.size() < pos) {
            return;
        }
        if (!groups.isEmpty() && !groupsInserted) {
            HomeRecommend recommend = new HomeRecommend();
            recommend.setType(1001);
            recommend.setExpandData(groups);
            recommendItems.add(pos, recommend);
            groupsInserted = true;
        }
    }

    public void setSubjects(List<RecommendSubject> recommendSubjects) {
        subjects.clear();
        subjectCount = 0;
        if (recommendSubjects == null || recommendSubjects.isEmpty()) return;
        subjects.addAll(recommendSubjects);
        insertSubjects();
    }

    /**
     * Puts the banner slot at index 1, right after the recommend divider, and adds the divider
     * first when the list is empty. loadRecommends calls this even when no banners are set.
     */
    private void insertBannerSlot() {
        if (recommendItems.isEmpty()) {
            ResourceLog log = new ResourceLog();
            log.setCataid(RECOMMEND_DIVIDER);
            recommendItems.add(log);
        }
        if (recommendItems.size() > 0 && !bannerInserted) {
            HomeRecommend recommend = new HomeRecommend();
            recommend.setType(1002);
            recommend.setExpandData(banners);
            recommendItems.add(1, recommend);
            bannerInserted = true;
        }
    }

    private void insertSubjects() {
        // Example: with the banner in, subjects go at index 12 once the list holds at least 12
        // items. More than five subjects are cut to the first five, and only the first and last
        // get their flags set to true.
        int pos = bannerInserted ? NO_BANNER_RECOMMEND_POS + 1 : NO_BANNER_RECOMMEND_POS;
        if (recommendItems.size() < pos) {
            return;
        }
        if (!subjects.isEmpty() && !subjectsInserted) {
            if (subjects.size() > 5)
                subjects = subjects.subList(0, 5);
            subjectCount = subjects.size();
            for (int i = 0; i < subjectCount; i++) {
                RecommendSubject subject = subjects.get(i);
                subject.setFirstSubject(i == 0);
                subject.setLastSubject(i == subjectCount -1);
            }
            recommendItems.addAll(pos, subjects);
            // 移除已添加的元素
            subjects.clear();
            subjectsInserted = true;
        }
    }

    public void setDedupeEnabled(boolean dedupeEnabled) {
        this.dedupeEnabled = dedupeEnabled;
    }

    /**
     * Returns the fields to their constructed values, except recentLogs and recentDisplayMode,
     * which keep their current values.
     */
    public void reset() {
        if (recentItems != null)
            recentItems.clear();
        if (recommendItems != null)
            recommendItems.clear();
        if (banners != null) {
            banners.clear();
        }
        if (subjects != null) {
            subjects.clear();
        }
        if (groups != null) {
            groups.clear();
        }
        dedupeEnabled = false;
        subjectsInserted = false;
        groupsInserted = false;
        bannerInserted = false;
        loadLimit = -1;
        loadedCount = 0;
        subjectCount = 0;
    }

    /**
     * Example: a limit of 50 with 40 loaded gives true, and a limit of -1 always gives true.
     */
    public boolean hasMore() {
        return loadLimit < 0 || loadedCount < loadLimit;
    }


    public int getRecentCount() {
        return recentItems.size();
    }

    /**
     * The divider appears only when there are logs. In any display mode other than 1, only the
     * divider is shown, while recentLogs still keeps the logs.
     */
    public void setRecentLogs(List<ResourceLog> logs) {
        recentItems.clear();
        recentLogs.clear();
        if (logs != null && !logs.isEmpty()) {
            recentLogs.addAll(logs);
            logs.size();
            ResourceLog log = new ResourceLog();
            log.setCataid(RECENT_USE_DIVIDER);
            recentItems.add(log);
            if (recentDisplayMode == 1) {
                recentItems.addAll(logs);
            }
        }
    }

    /**
     * Keeps index 0, the divider, and removes everything after it, then returns how many items
     * went. Example: the divider plus 4 logs removes 4 and returns 4.
     */
    public int trimRecentItems() {
        int count = 0;
        if (recentItems.size() > 1) {
            count = recentItems.size() - 1;
            for (int i = recentItems.size() - 1; i > 0; i--) {
                recentItems.remove(i);
            }
        }
        return count;
    }

    /**
     * Appends a copy of the stored logs after whatever recentItems holds and returns their count.
     * Nothing checks whether the rows are already there, so recentItems is expected to hold only
     * the divider when this is called.
     */
    public int appendRecentLogs() {
        List<ResourceLog> list = new ArrayList<>();
        list.addAll(recentLogs);
        recentItems.addAll(list);
        return recentLogs.size();
    }

    public void setRecentDisplayMode(int mode) {
        this.recentDisplayMode = mode;
    }

    public int getRecentDisplayMode() {
        return recentDisplayMode;
    }

    /**
     * A null or empty list leaves banners cleared and skips the insert.
     */
    public void setBanners(List<BannerBean> beans) {
        banners.clear();
        if (beans == null || beans.isEmpty()) return;
        banners.addAll(beans);
        insertBannerSlot();
    }

    public boolean isDedupeEnabled() {
        return dedupeEnabled;
    }

    public boolean isRecommendsEmpty() {
        return recommendItems == null || recommendItems.isEmpty();
    }
}
