/*
 * Builds the recommendation, suggestion, subscribe-count and disinterest requests against fixed
 * hosts through HomeApi, each with a converter that hands the raw body to a RecommendParser
 * method. The three feed loaders share fetchRecommend, whose type string both goes into the query
 * and tells parsePage which parser to use. RecommendParser calls the mark and attach methods while
 * it parses groups and subjects. They fill in joined, subscribed and count fields from the group
 * manager, the resource database and a blocking count request.
 */
package app.home.recommend.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;
import com.elnoren.study.account.AccountManager;
import com.fanzhou.loader.Result;
import com.fanzhou.to.TData;

import app.client.common.context.AppRuntime;
import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestBuilder;
import app.client.common.net.request.RequestConverter;
import app.home.api.HomeApi;
import app.client.study.resource.db.ResourceDbHelper;
import app.common.util.StringUtils2;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

public class RecommendRepository {

    /**
     * Set once under double-checked locking in getInstance; volatile makes the finished object
     * visible to other threads.
     */
    public static volatile RecommendRepository instance;

    private LiveData<ApiResponse<TData<RecommendData>>> fetchRecommend(String type, int count, boolean isTag) {
        // An account without a puid is sent with an empty puid parameter.
        String uid = AccountManager.getInstance().getAccount().getPuid();
        if (StringUtils2.isEmpty(uid)) {
            uid = "";
        }
        Map<String, String> params = new HashMap<>();
        params.put("puid", uid);
        params.put("type", type);
        params.put("duration", "0");
        // count becomes the number parameter, so 20 sends number=20; tags=2 is added only for a
        // tag request.
        params.put("number", "" + count);
        if (isTag) {
            params.put("tags", "2");
        }
        params.put("client", "1");

        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new RequestConverter<TData<RecommendData>>() {
                @Override
                public TData<RecommendData> convert(ResponseBody origin) throws IOException {
                    String body = origin.string();
                    // The captured type is passed along so parsePage picks the parser that matches
                    // this request.
                    return RecommendParser.parsePage(body, type);
                }
            })
            .client(ApiClient.Mode.CUSTOM, "https://picks.example/")
            .create(HomeApi.class)
            .getRandCommend(params);
    }

    public static RecommendRepository getInstance() {
        if (instance == null) {
            synchronized (RecommendRepository.class) {
                if (instance == null) {
                    instance = new RecommendRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResponse<TData<RecommendData>>> loadFeatured() {
        // Type 6 is parsed by parseSubjects, five items per request.
        return fetchRecommend("6", 5, false);
    }

    // blocking request for the subscribe counts of the subjects in catalog 100000001
    public void attachSubscribeCounts(List<RecommendSubject> recommendSubjects) {
        if (recommendSubjects == null) {
            return;
        }
        if (recommendSubjects.isEmpty()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        for (RecommendSubject subject : recommendSubjects) {
            // getResourceLog is non-null for the subjects kept by parseSubjects, which is the
            // method that calls this one.
            if (StringUtils2.isEmpty(subject.getResourceLog().getKey())) {
                continue;
            }
            if ("100000001".equals(subject.getResourceLog().getCataid())) {
                builder.append(subject.getResourceLog().getKey()).append(",");
            }
        }
        // For keys a and b in catalog 100000001 the builder holds a,b, with the trailing comma cut
        // below; if no subject matches, no request is made.
        String ids = builder.toString();
        if (ids.length() == 0) {
            return;
        }
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        try {
            // execute blocks the calling thread until the response arrives; any failure is printed
            // and leaves the counts unchanged.
            Response<List<RecommendCount>> response = getInstance().fetchSubscribeCounts(ids).execute();
            if (response.isSuccessful() && response.body() != null) {
                List<RecommendCount> countList = response.body();
                for (RecommendSubject subject : recommendSubjects) {
                    for (RecommendCount count : countList) {
                        // The first count whose id equals the subject's key wins; a subject with
                        // no match keeps its previous count.
                        if (StringUtils2.isEqual(count.id, subject.getResourceLog().getKey())) {
                            subject.setSubscribeCount(count.count);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LiveData<ApiResponse<TData<RecommendData>>> loadHomeFeed(boolean isTag) {
        // Type 1,4,100000001 is parsed as home recommends, twenty per request; isTag adds the tag
        // entries.
        return fetchRecommend("1,4,100000001", 20, isTag);
    }

    public LiveData<ApiResponse<TData<RecommendData>>> loadSubjects() {
        // parsePage sends type 5 through parseGroups.
        return fetchRecommend("5", 20, false);
    }

    public void markJoinedGroups(List<RecommendGroup> recommendGroups) {
        if (recommendGroups == null) {
            return;
        }
        if (recommendGroups.isEmpty()) {
            return;
        }
        GroupManager manager = GroupManager.getInstance(AppRuntime.getInstance().getContext());
        List<Group> joinedGroups = manager.getGroups();
        for (RecommendGroup recommendGroup : recommendGroups) {
            // Reset first so a group missing from the local list shows as not joined; a match on
            // the Group id sets it back to true.
            recommendGroup.setJoinGroup(false);
            for (Group joinedGroup : joinedGroups) {
                if (recommendGroup.getGroupData() != null) {
                    if (joinedGroup.getId().equals(recommendGroup.getGroupData().getId())) {
                        recommendGroup.setJoinGroup(true);
                        break;
                    }
                }
            }
        }
    }

    public LiveData<ApiResponse<List<String>>> loadSuggestions(String keyword) {
        // The timestamp makes each request URL differ, and the assembled URL is handed to
        // fetchStringList as a whole.
        long now = System.currentTimeMillis();
        StringBuffer sb = new StringBuffer("http://search-hint.example/swjson.jsp?");
        sb.append("sw=").append(keyword);
        sb.append("&t=").append(now);
        sb.append("&type=1");
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new RequestConverter<List<String>>() {
                @Override
                public List<String> convert(ResponseBody responseBody) throws IOException {
                    String body = responseBody.string();
                    return RecommendParser.parseStringList(body);
                }
            })
            .client(ApiClient.Mode.CUSTOM, "https://search-hint.example/")
            .create(HomeApi.class)
            .fetchStringList(sb.toString());
    }

    public void markSubscribed(List<RecommendSubject> parsed, List<Resource> resourceList) {

        // parsed must be non-null whenever resourceList has items; parseSubjects passes two lists
        // of the same length.
        if (resourceList == null) {
            return;
        }
        if (resourceList.isEmpty()) {
            return;
        }

        // The database lookup keys on getUid, not the puid sent with network requests.
        String uid = AccountManager.getInstance().getAccount().getUid();
        List<Resource> myResourceList = ResourceDbHelper.getInstance(AppRuntime.getInstance().getContext()).queryResources(uid, resourceList);
        for (RecommendSubject subject : parsed) {
            for (Resource resource : myResourceList) {
                // A subject counts as subscribed when a stored resource has both its cataid and
                // its key; this only ever sets the flag to true.
                if (StringUtils2.isEqual(resource.getCataid(), subject.getResourceLog().getCataid())
                    && StringUtils2.isEqual(resource.getKey(), subject.getResourceLog().getKey())) {
                    subject.setSubscribe(true);
                    break;
                }
            }
        }

    }

    /**
     * Returns a Call that has not run yet, and attachSubscribeCounts executes it synchronously.
     * ids is a comma-separated key list, and the catalog is fixed at 100000001.
     */
    public Call<List<RecommendCount>> fetchSubscribeCounts(String ids) {

        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new RequestConverter<List<RecommendCount>>() {
                @Override
                public List<RecommendCount> convert(ResponseBody responseBody) throws IOException {
                    String body = responseBody.string();
                    return RecommendParser.parseRecommendCounts(body);
                }
            })
            .client(ApiClient.Mode.CUSTOM, "https://feed.example/")
            .create(HomeApi.class)
            .getRecommendCounts("https://feed.example/apis/data/getSubscribeCntsByIds?ids=" + ids + "&cataid=" + "100000001");
    }

    public LiveData<ApiResponse<Result>> loadRelated(String rid, String type) {

        String uid = AccountManager.getInstance().getAccount().getPuid();
        // ids with the "mooc_" prefix are sent without it
        if (!StringUtils2.isBlank(rid) && rid.startsWith("mooc_")) {
            // Five is the length of mooc_, so mooc_123 is sent as 123.
            rid = rid.substring(5);
        }
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new RequestConverter<Result>() {
                @Override
                public Result convert(ResponseBody responseBody) throws IOException {
                    String body = responseBody.string();
                    return RecommendParser.parseResult(body);
                }
            })
            .client(ApiClient.Mode.CUSTOM, "http://related.example/")
            .create(HomeApi.class)
            .disinterestSubject(rid, uid, type);

    }
}
