/*
 * Runs a blocking HTTP search against the notice server and parses the JSON answer into contact
 * rows. Every failure, whether a bad answer or a missing data list, becomes an empty list, so
 * callers never get null.
 */
package app.main.mobile.notice.search;

import android.net.Uri;
import android.os.Bundle;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.main.mobile.provider.SearchProvider;
import app.net.ApiUrls;

/**
 * Finds, among the readers of the notice "noticeId", those whose name holds the keyword.
 */
public class OtherReadersSearchProvider implements SearchProvider {

    @Override
    public List<ContactPersonInfo> search(Bundle extras, String keyword) {
        String noticeId = extras == null ? null : extras.getString("noticeId");
        // Only the keyword is encoded; the id goes into the query as it stands. The call blocks
        // the calling thread until the answer comes.
        String answer = HttpUtils.get(ApiUrls.NOTICE + "notice/readers/search?noticeId=" + noticeId
                + "&keyword=" + Uri.encode(keyword));
        TData<List<ContactPersonInfo>> data = null;
        try {
            data = JsonParser.get().fromJson(answer, new TypeToken<TData<List<ContactPersonInfo>>>() {
            }.getType());
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // A new empty list is returned when data or its list is missing.
        return data == null || data.getData() == null ? new ArrayList<ContactPersonInfo>() : data.getData();
    }
}
