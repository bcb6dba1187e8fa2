package app.recommend.data;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.ColumnData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.TagInfo;
import com.elnoren.mobile.study.home.mainpage.bean.UninterestResponse;
import com.elnoren.study.account.AccountManager;

import app.home.api.HomeApi;
import app.client.common.context.AppRuntime;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.base.util.SignUtils;
import app.client.study.resource.db.ResourceDbHelper;
import app.core.mobile.resource.ResourceConstants;
import app.common.util.StringUtils2;
import app.common.json.JsonParser;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that builds signed requests and post-processes the response off the main
 * thread.
 */
public class RecommendRepository {
    public static final String SOURCE = "XXT";
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    public static final String RECOMMEND_FORMAT = "index=%d&page=%d&refresh=%d&source=%s&timestamp=%s&uid=%s";
    public static final String UNINTEREST_FORMAT = "id=%s&type=%d&uid=%s";
    public static final String RESOURCE_SECRET = "YOUR_RESOURCE_SECRET";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    public volatile static RecommendRepository INSTANCE;

    public static RecommendRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (RecommendRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RecommendRepository();
                }
            }
        }
        return INSTANCE;
    }

    public LiveData<ApiResponse<RecommendResponse>> fetchRecommend(String uid, int page, int refresh, int index) {
        long stamp = System.currentTimeMillis();
        // The sign string puts the params in alphabetical key order with the key appended, e.g.
        // "index=0&page=1&refresh=0&source=XXT&timestamp=…&uid=42" + SIGN_KEY. A change here must
        // match the parameters sent, or the signature will not match.
        String s = String.format(RECOMMEND_FORMAT, index, page, refresh, SOURCE, stamp + "", uid) + SIGN_KEY;
        String sign = SignUtils.digest(s);
        return ApiClient.forBaseUrl("https://rec.service.example/").create(HomeApi.class)
                .getHomeRecommend(uid, page, refresh, SOURCE, stamp, index, sign);
    }

    // Marks subscribed columns and filters resources in the background, then posts the response.
    public LiveData<ApiResponse<RecommendResponse>> processRecommend(ApiResponse<RecommendResponse> response) {
        MutableLiveData<ApiResponse<RecommendResponse>> result = new MutableLiveData<>();
        // Runs on the io scheduler given to subscribeOn(); the DB and group lookups below stay off the main
        // thread.
        Observable.create((ObservableOnSubscribe<ApiResponse<RecommendResponse>>) emitter -> {
                    if (response != null && response.isSuccess()) {
                        if (response.data != null) {
                            if (response.data.isStatus()) {
                                List<RecommendData> list = response.data.getData();
                                if (list != null && list.size() > 0) {
                                    for (RecommendData data : list) {
                                        if (RecommendType.DataType.CLOUMN.value().equals(data.getDataType())) {
                                            if (RecommendType.ColumnType.SPECIAL_REC.value().equals(data.getColumnType())) {
                                                markResourceStatus(data.getData());
                                            } else if (RecommendType.ColumnType.GROUP_REC.value().equals(data.getColumnType())) {
                                                markGroupStatus(data.getData());
                                            }
                                        }
                                    }
                                    // Applied only to the top-level list and only after the
                                    // columns are marked; column entries are not filtered.
                                    removeUnlisted(list);
                                }
                            }
                        }
                    }
                    // The same response object is always emitted, even when it failed or nothing
                    // was marked.
                    emitter.onNext(response);
                }).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ApiResponse<RecommendResponse>>() {
                    @Override
                    public void accept(ApiResponse<RecommendResponse> response) throws Exception {
                        result.postValue(response);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On error the original, possibly half-marked response is still posted, so
                        // observers always get a value.
                        result.postValue(response);
                    }
                });
        return result;
    }

    // Drops resource entries whose cataid is not in the allowed list.
    public void removeUnlisted(List<RecommendData> data) {
        List<String> cataList = ResourceConstants.ALLOWED_CATAIDS;
        // The Iterator is used so entries can be removed during the loop without
        // ConcurrentModificationException.
        for (Iterator<RecommendData> iterator = data.iterator(); iterator.hasNext(); ) {
            RecommendData recommendData = iterator.next();
            if (RecommendType.DataType.RESOURCE.value().equals(recommendData.getDataType())) {
                Resource res = recommendData.getResource();
                boolean flag = false;
                for (String cataid : cataList) {
                    // A null resource throws here. A null cataid never matches, so that entry is
                    // dropped.
                    if (cataid.equals(res.getCataid())) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Sets STATUS_YES on columns whose resource, matched by cataid and key, exists in the user's
     * local DB. Any exception is logged and leaves the remaining entries unmarked.
     */
    private void markResourceStatus(List<ColumnData> list) {
        if (list == null) return;
        try {
            List<Resource> resList = new ArrayList<>();
            for (ColumnData d : list) {
                Resource r = d.getResource();
                if (r != null) {
                    resList.add(r);
                    // TagInfo is attached only to entries with a resource.
                    TagInfo info = new TagInfo();
                    info.setCataid(r.getCataid());
                    info.setKey(r.getKey());
                    d.setTagInfo(info);
                }
            }
            if (!resList.isEmpty()) {
                String uid = AccountManager.getInstance().getAccount().getUid();
                List<Resource> dbList = ResourceDbHelper.getInstance(AppRuntime.getInstance().getContext())
                        .queryResources(uid, resList);
                for (ColumnData d : list) {
                    // Entries without a resource have no TagInfo and are skipped.
                    if (d.getTagInfo() != null && d.getTagInfo().getCataid() != null && d.getTagInfo().getKey() != null) {
                        for (Resource r : dbList) {
                            if (StringUtils2.isEqual(r.getCataid(), d.getTagInfo().getCataid())
                                    && StringUtils2.isEqual(r.getKey(), d.getTagInfo().getKey())) {
                                d.setStatus(ColumnData.STATUS_YES);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks a column as joined when the bbsid of its JSON-encoded group matches one of the user's
     * groups.
     */
    private void markGroupStatus(List<ColumnData> dataList) {
        try {
            if (dataList == null || dataList.isEmpty()) {
                return;
            }
            List<Group> myGroupList = GroupManager.getInstance(AppRuntime.getInstance().getContext()).getGroups();
            for (ColumnData d : dataList) {
                Resource r = d.getResource();
                if (r == null || StringUtils2.isEmpty(r.getContent())) {
                    continue;
                }
                Group group = (Group) JsonParser.getInstance().fromJson(r.getContent(), new TypeToken<Group>() {
                }.getType());
                for (Group my : myGroupList) {
                    // A group that fails to parse is skipped. A null bbsid in the user's groups
                    // throws and ends the loop through the catch.
                    if (group != null && my.getBbsid().equals(group.getBbsid())) {
                        d.setStatus(ColumnData.STATUS_YES);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public LiveData<ApiResponse<String>> queryRids(String uid, String rids) {
        // The signed string differs from the request form: the params are joined and followed by
        // RESOURCE_SECRET, with no '&' before it.
        String s = "rids=" + rids + "&u=" + uid + RESOURCE_SECRET;
        String sign = SignUtils.digest(s);
        return ApiClient.forBaseUrl("https://data.service.example/").create(HomeApi.class)
                .reportRecommends(uid, rids, sign);
    }

    public LiveData<ApiResponse<String>> queryRid(String uid, String rid) {
        String s = "rid=" + rid + "&u=" + uid + RESOURCE_SECRET;
        String sign = SignUtils.digest(s);
        return ApiClient.forBaseUrl("https://data.service.example/").create(HomeApi.class)
                .reportRecommend(uid, rid, sign);
    }

    public LiveData<ApiResponse<UninterestResponse>> postUninterest(String uid, int type, String id) {
        // The same key-order rule applies: id, type, uid, then SIGN_KEY.
        String s = String.format(UNINTEREST_FORMAT, id, type, uid) + SIGN_KEY;
        String sign = SignUtils.digest(s);
        return ApiClient.forBaseUrl("https://rec.service.example/").create(HomeApi.class)
                .disinterestRecommend(uid, type, id, sign);
    }
}
