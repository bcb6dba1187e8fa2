/*
 * Caches home-page recommendation lists per account in ResourceLogStore as ResourceLog rows, and
 * rebuilds them from that cache. loadRecommendData queries rows for the requested catalog ids and
 * sorts them into subject, group and other buckets by catalog id. It hands each bucket to a parse
 * method that turns the stored JSON back into beans. Each save method deletes every row of its
 * catalog ids and then writes the given list, so the cache for one kind is replaced as a whole.
 * All store work runs inside a Source handed to RxTaskImpl, and failures are printed and give
 * false or partial results.
 */
package app.home.recommend.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.reflect.TypeToken;

import app.home.recommend.LoadResult;
import app.home.recommend.RxTaskImpl;
import app.home.recommend.RecommendApi.Source;
import app.resource.store.ResourceLogStore;
import app.common.json.JsonParser;

import java.util.ArrayList;
import java.util.List;
import app.common.util.StringUtils2;

public class RecommendRepository2 {
    /**
     * Passed with every ResourceLogStore call in this class, so loads, deletes and saves all name
     * the same cache type.
     */
    public static final int CACHE_TYPE = 2;
    /**
     * Non-numeric catalog id that parseHomeRecommends maps to type 3 and saveHomeRecommends maps
     * back from type 3.
     */
    public static final String CHAPTER_CATA_ID = "subject_chapter";

    /**
     * Takes each row's type from its catalog id: "100000020" gives 1, "100000021" gives 2 and
     * CHAPTER_CATA_ID gives 3. A row whose JSON parses to null, or whose id is none of these, is
     * dropped. The type set here is what saveHomeRecommends later reads to choose the catalog id
     * and key again.
     */
    private List<HomeRecommend> parseHomeRecommends(List<ResourceLog> logs) {
        List<HomeRecommend> list = new ArrayList<>();
        if (logs == null || logs.isEmpty()) return list;
        for (ResourceLog log : logs) {
            HomeRecommend attachmentRecommend = JsonParser.get().fromJson(log.getResourceJson(), new TypeToken<HomeRecommend>() {
            }.getType());
            if (attachmentRecommend == null) continue;
            if ("100000020".equals(log.getCataid())) {
                attachmentRecommend.setType(1);
            } else if ("100000021".equals(log.getCataid())) {
                attachmentRecommend.setType(2);
            } else if (CHAPTER_CATA_ID.equals(log.getCataid())) {
                attachmentRecommend.setType(3);
            } else continue;
            list.add(attachmentRecommend);
        }
        return list;
    }

    /**
     * Each subject's attachment holds a Resource as JSON, and a subject whose resource has empty
     * content is skipped. For each remaining subject, a fresh ResourceLog is built from the
     * resource's own catalog id and key, holding the re-serialized resource. It is attached to the
     * subject, and saveRecommendSubjects reads the row's catalog id and key from it.
     */
    private List<RecommendSubject> parseSubjects(List<ResourceLog> logs) {
        List<RecommendSubject> list = new ArrayList<>();
        if (logs == null || logs.isEmpty()) return list;
        List<Resource> resourceList = new ArrayList<>();
        // An exception on any row ends the loop, and the subjects added before it are kept and
        // still passed on below.
        try {
            for (ResourceLog log : logs) {
                RecommendSubject sub = JsonParser.get().fromJson(log.getResourceJson(), new TypeToken<RecommendSubject>() {
                }.getType());
                if (sub == null) continue;
                Resource resource = JsonParser.get().fromJson(sub.getAttachment(), new TypeToken<Resource>() {
                }.getType());
                if (StringUtils2.isEmpty(resource.getContent())) {
                    continue;
                }
                ResourceLog log1 = new ResourceLog();
                log1.setCataid(resource.getCataid());
                log1.setKey(resource.getKey());
                log1.setResource(resource);
                String json = JsonParser.get().toJson(resource);
                log1.setResourceJson(json);
                sub.setResourceLog(log1);
                resourceList.add(resource);
                list.add(sub);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both lists grow together, so the subject and the resource at the same index belong
        // together when handed to markSubscribed.
        RecommendRepository.getInstance().markSubscribed(list, resourceList);
        return list;
    }

    /**
     * Parses each group's attachment JSON into Group data when the attachment is non-empty. A
     * group with an empty attachment is still kept, but gets no group data here;
     * saveRecommendGroups keys its row by that group data's id.
     */
    private List<RecommendGroup> parseGroups(List<ResourceLog> logs) {
        List<RecommendGroup> list = new ArrayList<>();
        if (logs == null || logs.isEmpty()) return list;
        // As with subjects, an exception stops the loop, and the groups parsed so far are still
        // marked and returned.
        try {
            for (ResourceLog log : logs) {
                RecommendGroup group = JsonParser.get().fromJson(log.getResourceJson(), new TypeToken<RecommendGroup>() {
                }.getType());
                if (!StringUtils2.isEmpty(group.getAttachment())) {
                    Group group1 = JsonParser.get().fromJson(group.getAttachment(), new TypeToken<Group>() {
                    }.getType());
                    group.setGroupData(group1);
                }
                list.add(group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecommendRepository.getInstance().markJoinedGroups(list);
        return list;
    }

    /**
     * Loads all three lists from the cache in one task and publishes a single RecommendData
     * through LiveData. The account is read when this method is called, not when the task runs.
     */
    public LiveData<LoadResult<RecommendData>> loadRecommendData(List<String> cataIds) {
        Account account = AccountManager.getInstance().getAccount();
        return new RxTaskImpl<RecommendData>().executeLive(new Source<RecommendData>() {
            @Override
            public RecommendData run() {
                RecommendData recommendData = new RecommendData();
                try {
                    List<ResourceLog> resources = ResourceLogStore.getInstance().queryLogs(account.getUid(), cataIds, CACHE_TYPE);
                    List<ResourceLog> recommendLogs = new ArrayList<>();
                    List<ResourceLog> recommendSubjectLogs = new ArrayList<>();
                    List<ResourceLog> recommendGroupLogs = new ArrayList<>();
                    // Catalog id "100000001" routes a row to subjects and "100000013" routes it to
                    // groups. Every other row goes to the home list, where parseHomeRecommends
                    // drops ids it does not know. Example: rows under "100000001" and "100000020"
                    // give one subject candidate and one home recommend.
                    for (ResourceLog log : resources) {
                        if ("100000001".equals(log.getCataid())) {
                            recommendSubjectLogs.add(log);
                        } else if ("100000013".equals(log.getCataid())) {
                            recommendGroupLogs.add(log);
                        } else {
                            recommendLogs.add(log);
                        }
                    }
                    recommendData.recommendList = parseHomeRecommends(recommendLogs);
                    recommendData.recommendSubjectList = parseSubjects(recommendSubjectLogs);
                    recommendData.recommendGroupList = parseGroups(recommendGroupLogs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return recommendData;
            }
        });
    }

    /**
     * Deletes cached rows matched by the given counts for this account. The Boolean outcome is not
     * passed back to the caller.
     */
    public void clearRecommendCounts(List<RecommendCount> recommendCounts) {
        Account account = AccountManager.getInstance().getAccount();
        new RxTaskImpl<Boolean>().execute(new Source<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    ResourceLogStore.getInstance().deleteLogs(account.getUid(), recommendCounts, CACHE_TYPE);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public void saveRecommendGroups(List<RecommendGroup> recommendGroups) {
        // A null or empty list returns before the delete, so the existing cached group rows stay
        // as they were.
        if (recommendGroups == null || recommendGroups.isEmpty()) return;
        Account account = AccountManager.getInstance().getAccount();
        new RxTaskImpl<Boolean>().execute(new Source<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    // Clearing first replaces the cached groups as a whole. If saving then fails,
                    // the old rows stay deleted and the task returns false.
                    ResourceLogStore.getInstance().deleteByCataId(account.getUid(), "100000013", CACHE_TYPE);
                    List<ResourceLog> logs = new ArrayList<>();
                    for (RecommendGroup recommend : recommendGroups) {
                        ResourceLog log = new ResourceLog();
                        log.setCataid("100000013");
                        log.setKey(recommend.getGroupData().getId());
                        String json = JsonParser.get().toJson(recommend);
                        log.setResourceJson(json);
                        log.setUpdateTime(System.currentTimeMillis());
                        logs.add(log);
                    }
                    ResourceLogStore.getInstance().saveLogs(account.getUid(), logs, CACHE_TYPE);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    public void saveRecommendSubjects(List<RecommendSubject> recommendSubjects) {
        if (recommendSubjects == null || recommendSubjects.isEmpty()) return;
        Account account = AccountManager.getInstance().getAccount();
        new RxTaskImpl<Boolean>().execute(new Source<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    ResourceLogStore.getInstance().deleteByCataId(account.getUid(), "100000001", CACHE_TYPE);
                    List<ResourceLog> logs = new ArrayList<>();
                    for (RecommendSubject recommend : recommendSubjects) {
                        ResourceLog log = new ResourceLog();
                        // The catalog id and key come from the ResourceLog that parseSubjects
                        // attached, so from the subject's own resource.
                        log.setCataid(recommend.getResourceLog().getCataid());
                        log.setKey(recommend.getResourceLog().getKey());
                        String json = JsonParser.get().toJson(recommend);
                        log.setResourceJson(json);
                        log.setUpdateTime(System.currentTimeMillis());
                        logs.add(log);
                    }
                    ResourceLogStore.getInstance().saveLogs(account.getUid(), logs, CACHE_TYPE);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    /**
     * Deletes all rows under the three home catalog ids. It then writes each recommend under the
     * id that matches its type, which is the reverse of parseHomeRecommends.
     */
    public void saveHomeRecommends(List<HomeRecommend> recommends) {
        if (recommends == null || recommends.isEmpty()) return;
        Account account = AccountManager.getInstance().getAccount();
        new RxTaskImpl<Boolean>().execute(new Source<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    List<String> catids = new ArrayList<>();
                    catids.add("100000020");
                    catids.add("100000021");
                    catids.add(CHAPTER_CATA_ID);
                    ResourceLogStore.getInstance().deleteByCataIds(account.getUid(), catids, CACHE_TYPE);
                    List<ResourceLog> logs = new ArrayList<>();
                    for (HomeRecommend recommend : recommends) {
                        ResourceLog log = new ResourceLog();
                        // The type picks the catalog id and the key: type 1 uses the topic id,
                        // type 2 the note cid and type 3 the sticky subject's resUrl. Any other
                        // type is skipped and not saved.
                        if (recommend.getType() == 1) {
                            log.setCataid("100000020");
                            // Concatenating with "" turns the key into a string; under type 3 a
                            // null resUrl becomes the text "null".
                            log.setKey("" + recommend.getTopic().getId());
                        } else if (recommend.getType() == 2) {
                            log.setCataid("100000021");
                            log.setKey("" + recommend.getNote().getCid());
                        } else if (recommend.getType() == 3) {
                            log.setCataid(CHAPTER_CATA_ID);
                            log.setKey("" + recommend.getStickySubject().getResUrl());
                        } else continue;
                        String json = JsonParser.get().toJson(recommend);
                        log.setResourceJson(json);
                        log.setUpdateTime(System.currentTimeMillis());
                        logs.add(log);
                    }
                    ResourceLogStore.getInstance().saveLogs(account.getUid(), logs, CACHE_TYPE);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    /**
     * Deletes every cached row of one catalog id for the account. The LiveData result is true only
     * when at least one row was removed; zero deletions and exceptions both give false.
     */
    public LiveData<LoadResult<Boolean>> deleteByCataId(String cataId) {
        Account account = AccountManager.getInstance().getAccount();
        return new RxTaskImpl<Boolean>().executeLive(new Source<Boolean>() {
            @Override
            public Boolean run() {
                try {
                    int delete = ResourceLogStore.getInstance().deleteByCataId(account.getUid(), cataId, CACHE_TYPE);
                    return delete > 0;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }
}
