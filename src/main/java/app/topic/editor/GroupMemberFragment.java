/*
 * Shows a group's members in a bare ListView. onCreateView returns the list at once, still empty,
 * and starts a background thread that fetches the member JSON for the group in the arguments. The
 * thread keeps the members whose name contains the optional search words and then posts the
 * adapter to the main thread through the shared handler. Without a group argument, the list stays
 * empty and nothing is fetched.
 */
package app.topic.editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import app.common.json.JsonParser;
import app.common.util.HttpUtils;
import app.core.lib.base.BaseFragment;
import app.main.contacts.core.adapter.ContactPersonAdapter;
import app.study.main.UrlFactory;

/**
 * The members of the group in the arguments ("group"), loaded from the server; with a
 * "searchContent", those whose name holds it.
 */
public class GroupMemberFragment extends BaseFragment {
    /**
     * Bound to the main looper, so the adapter built from the worker thread's data is set on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ListView listView = new ListView(getContext());
        Group group = getArguments() == null ? null : (Group) getArguments().getParcelable("group");
        if (group == null) {
            return listView;
        }
        final String url = UrlFactory.groupMembersUrl(group.getId());
        final String words = getArguments().getString("searchContent");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer = HttpUtils.get(url);
                // Stays null when parsing throws, and the loop below then walks an empty list, so
                // a bad or empty answer gives an empty list rather than a crash.
                TData<List<ContactPersonInfo>> data = null;
                try {
                    data = JsonParser.get().fromJson(answer, new TypeToken<TData<List<ContactPersonInfo>>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final List<ContactPersonInfo> members = new ArrayList<>();
                for (ContactPersonInfo member : data == null || data.getData() == null
                        ? new ArrayList<ContactPersonInfo>() : data.getData()) {
                    // String.valueOf turns a null name into "null", so contains never gets null.
                    // With no search words, every member is kept. The match is case-sensitive: the
                    // words "An" keep "Anna" but not "anna".
                    if (words == null || String.valueOf(member.getName()).contains(words)) {
                        members.add(member);
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached while the request ran; getContext is
                        // then null and the result is dropped.
                        if (getContext() != null) {
                            listView.setAdapter(new ContactPersonAdapter(getContext(), members));
                        }
                    }
                });
            }
        }).start();
        return listView;
    }
}
