/*
 * Builds the list once, when the view is created. It asks the resource database for the current
 * user's resources of one kind, keeps those whose content object is a web page, and shows their
 * titles in a plain list view made in code rather than inflated.
 */
package core.app.main.bookmark;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

import app.client.study.resource.db.ResourceDbHelper;

/**
 * The web pages that the user bookmarked into the resource list, each by its title.
 */
public class BookmarkFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        List<String> titles = new ArrayList<>();
        for (Resource resource : ResourceDbHelper.getInstance(getContext())
                .getResourcesOfKind(AccountManager.getInstance().getAccount().getUid(), "100000015")) {
            Object page = ResourceClassBridge.getContentObject(resource);
            // Resources whose content is not a web page, including a null content, are skipped
            // rather than shown.
            if (page instanceof ResWeb) {
                titles.add(((ResWeb) page).getResTitle());
            }
        }
        ListView list = new ListView(getContext());
        // The list does not refresh; a bookmark added later shows only when the view is created
        // again.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        return list;
    }
}
