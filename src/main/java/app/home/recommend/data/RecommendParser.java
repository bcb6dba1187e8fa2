/*
 * Turns response bodies from the recommendation endpoints into bean objects, mostly by handing
 * JSON fragments to the shared JsonParser. parsePage is the main path: it reads the page fields,
 * picks parseHomeRecommends, parseGroups or parseSubjects by the request type string, prepends tag
 * entries and filters the recommend list. Group and subject parsing call back into
 * RecommendRepository to mark joined groups, subscriptions and subscribe counts, so those parses
 * read local state and may make a network call. Most methods print and swallow exceptions, then
 * return null or an empty object, or leave the target unchanged.
 */
package app.home.recommend.data;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendCount;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.homepage.bean.RecommendGroup;
import com.elnoren.mobile.study.home.homepage.bean.RecommendSubject;
import com.fanzhou.loader.Result;

import app.common.json.JsonParser;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;
import app.common.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendParser {


    public static Result parseResult(String body) {
        Result result = new Result();
        // Status 0 is what comes back for an empty body or unparseable JSON, and a JSON body
        // without a status key also yields 0 through optInt.
        result.setStatus(0);
        if (StringUtils2.isEmpty(body)) {
            return result;
        }
        try {
            JSONObject obj = new JSONObject(body);
            int status = obj.optInt("status");
            String message = obj.optString("messages");
            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static RecommendAdsData parseAds(String body) {
        if (StringUtils2.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Only the msg object is mapped to RecommendAdsData; null is returned for an empty
            // body, a missing msg object or any parse failure.
            JSONObject msgObject = jsonObject.optJSONObject("msg");
            if (msgObject != null) {
                JsonParser parser = JsonParser.getInstance();
                TypeToken<RecommendAdsData> typeToken = new TypeToken<RecommendAdsData>() {};
                RecommendAdsData adsData = parser.fromJson(msgObject.toString(), typeToken.getType());
                return adsData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<RecommendCount> parseRecommendCounts(String body) {
        if (StringUtils2.isEmpty(body)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(body);
            // Same shape as parseAds, but msg must be an array: each element maps to one
            // RecommendCount, and a missing array gives null.
            JSONArray msgObject = jsonObject.optJSONArray("msg");
            if (msgObject != null) {
                JsonParser parser = JsonParser.getInstance();
                TypeToken<List<RecommendCount>> typeToken = new TypeToken<List<RecommendCount>>() {};
                List<RecommendCount> data = parser.fromJson(msgObject.toString(), typeToken.getType());
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static TData<RecommendData> parseRecommendData(String body) {
        if (StringUtils2.isEmpty(body)) {
            return null;
        }
        // Unlike the other parsers, this one maps the whole body and catches no exception.
        JsonParser parser = JsonParser.getInstance();
        TypeToken<TData<RecommendData>> typeToken = new TypeToken<TData<RecommendData>>() {};
        TData<RecommendData> data = parser.fromJson(body, typeToken.getType());
        return data;
    }

    public static List<String> parseStringList(String body) {
        // The returned list is never null. It is empty for an empty body, and a body with no
        // values array fails inside the try and is also returned empty; strings read before a
        // failure stay in the list.
        List<String> suggestions = new ArrayList<>();
        try {
            if (!StringUtils2.isEmpty(body)) {
                JSONObject obj = new JSONObject(body);
                JSONArray array = obj.optJSONArray("values");
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    suggestions.add(name);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return suggestions;
    }

    public static void parseHomeRecommends(RecommendData recommendData, String body) {
        try {
            JsonParser parser = JsonParser.getInstance();
            TypeToken<List<HomeRecommend>> typeToken = new TypeToken<List<HomeRecommend>>() {};
            List<HomeRecommend> recommendList = parser.fromJson(body, typeToken.getType());
            // Replaces any existing list; if mapping throws, recommendList is left as it was.
            recommendData.recommendList = recommendList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // tag entries are put in front of the existing recommend list
    public static void appendHomeRecommends(RecommendData recommendData, String body) {
        try {
            JsonParser parser = JsonParser.getInstance();
            TypeToken<List<HomeRecommend>> typeToken = new TypeToken<List<HomeRecommend>>() {};
            List<HomeRecommend> recommendList = parser.fromJson(body, typeToken.getType());
            if (recommendList != null) {
                if (!recommendList.isEmpty()) {
                    if (recommendData.recommendList == null) {
                        recommendData.recommendList = new ArrayList<>();
                    }
                    // Inserting at index 0 keeps the tag entries in their response order ahead of
                    // the earlier items; a null or empty tag list changes nothing.
                    recommendData.recommendList.addAll(0, recommendList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // keeps topics (1), notes (2) and sticky subjects (3) that have a title
    public static List<HomeRecommend> filterValid(List<HomeRecommend> recommendList) {
        // Always returns a new list, empty for null or empty input, and drops any type other than
        // 1, 2 and 3. For example, [type 1 with a title, type 2 with a null note, type 4] leaves
        // only the first item.
        List<HomeRecommend> filterList = new ArrayList<>();
        if (recommendList == null || recommendList.isEmpty()) {
            return filterList;
        }
        for (HomeRecommend recommend : recommendList) {
            if (recommend.getType() == 1) {
                if (recommend.getTopic() != null && !StringUtils2.isEmpty(recommend.getTopic().getTitle())) {
                    filterList.add(recommend);
                }
            } else if (recommend.getType() == 2) {
                if (recommend.getNote() != null && !StringUtils2.isEmpty(recommend.getNote().getTitle())) {
                    filterList.add(recommend);
                }
            } else if (recommend.getType() == 3) {
                if (recommend.getStickySubject() != null && !StringUtils2.isEmpty(recommend.getStickySubject().getResTitle())) {
                    filterList.add(recommend);
                }
            }
        }

        return filterList;

    }


    public static void parseSubjects(RecommendData recommendData, String body) {
        try {
            JsonParser parser = JsonParser.getInstance();
            TypeToken<List<RecommendSubject>> typeToken = new TypeToken<List<RecommendSubject>>() {};
            List<RecommendSubject> list = parser.fromJson(body, typeToken.getType());
            // valid and resources grow together, one Resource for each kept subject, so both lists
            // hold the same subjects in the same order.
            List<RecommendSubject> valid = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                List<Resource> resources = new ArrayList<>();
                for (RecommendSubject subject : list) {
                    if (StringUtils2.isEmpty(subject.getAttachment())) {
                        continue;
                    }
                    try {
                        // A subject is kept only if its attachment maps to a Resource with
                        // content; a failure here skips only this subject.
                        Resource resource = parser.fromJson(subject.getAttachment(), new TypeToken<Resource>() {}.getType());
                        if (StringUtils2.isEmpty(resource.getContent())) {
                            continue;
                        }
                        // The ResourceLog copies cataid and key, which attachSubscribeCounts and
                        // markSubscribed later match on.
                        ResourceLog resourceLog = new ResourceLog();
                        resourceLog.setCataid(resource.getCataid());
                        resourceLog.setKey(resource.getKey());
                        resourceLog.setResource(resource);
                        String resourceJson = JsonParser.getInstance().toJson(resource);
                        resourceLog.setResourceJson(resourceJson);
                        subject.setResourceLog(resourceLog);
                        resources.add(resource);
                        valid.add(subject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both calls need each subject's ResourceLog, set above. attachSubscribeCounts
                // runs a synchronous request, so this parse must run off the main thread.
                RecommendRepository.getInstance().attachSubscribeCounts(valid);
                RecommendRepository.getInstance().markSubscribed(valid, resources);
            }
            // Assigned even when the response list was null or empty, giving an empty list; an
            // exception before this line leaves the field untouched.
            recommendData.recommendSubjectList = valid;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TData<RecommendData> parsePage(String body, String type) {
        // Never returns null; an empty body gives a TData with nothing set.
        TData<RecommendData> data = new TData<>();
        if (StringUtils2.isEmpty(body)) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(body);
            int result = object.optInt("result");
            // Only result 1 builds a RecommendData; other values are still copied into the TData,
            // with no data.
            if (result == 1) {
                RecommendData recommendData = new RecommendData();
                JSONObject recommendObj = object.optJSONObject("data");
                int pageCount = recommendObj.optInt("pageCount");
                int allCount = recommendObj.optInt("allCount");
                int page = recommendObj.optInt("page");
                JSONArray list = recommendObj.optJSONArray("list");
                if (list != null) {
                    // The type string must exactly match the value the repository sent:
                    // 1,4,100000001 for the home feed, 5 for groups or 6 for subjects. Any other
                    // type leaves the lists unset.
                    if ("1,4,100000001".equals(type)) {
                        parseHomeRecommends(recommendData, list.toString());
                    } else if ("5".equals(type)) {
                        parseGroups(recommendData, list.toString());
                    } else if ("6".equals(type)) {
                        parseSubjects(recommendData, list.toString());
                    }
                }

                JSONArray listTag = recommendObj.optJSONArray("listTag");
                if (listTag != null) {
                    // This runs even when list is absent or the type matched no branch, so tag
                    // entries alone can fill recommendList.
                    appendHomeRecommends(recommendData, listTag.toString());
                }
                recommendData.pageCount = pageCount;
                recommendData.allCount = allCount;
                recommendData.page = page;
                // Filtering runs last so tag entries are checked too; for types 5 and 6 with no
                // tags this turns a null list into an empty one.
                recommendData.recommendList = filterValid(recommendData.recommendList);
                data.setData(recommendData);
            }
            // This is skipped when any earlier step throws, for instance on a result of 1 with no
            // data object, and the returned TData then has no result set.
            data.setResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void parseGroups(RecommendData recommendData, String body) {
        try {
            // Each group's attachment JSON becomes its Group data; a group without an attachment
            // keeps no Group, so it never counts as joined.
            List<RecommendGroup> groupList = JsonParser.getInstance().fromJson(body, new TypeToken<List<RecommendGroup>>() {}.getType());
            if (groupList != null) {
                for (RecommendGroup recommendGroup : groupList) {
                    if (!StringUtils2.isEmpty(recommendGroup.getAttachment())) {
                        Group group = JsonParser.getInstance().fromJson(recommendGroup.getAttachment(), new TypeToken<Group>() {}.getType());
                        recommendGroup.setGroupData(group);
                    }
                }
                RecommendRepository.getInstance().markJoinedGroups(groupList);
            }
            // A null mapping result is stored as null here, while parseSubjects stores an empty
            // list in that case.
            recommendData.recommendGroupList = groupList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
