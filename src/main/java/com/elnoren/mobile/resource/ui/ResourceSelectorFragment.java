/*
 * Backs a resource chooser screen with a title and a multiple-choice list. search builds the
 * search address on the caller's thread, then fetches and parses the results in the background. It
 * posts back to the main thread to refill the list and re-tick the rows already chosen. Row taps
 * add or remove entries in the selection, which outlives every new search and goes to the listener
 * at each change. submit or exit then ends the hosting activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.study.account.AccountManager;

import app.common.util.HttpUtils;
import app.main.classroom.helper.ResourceChooser;
import app.core.base.util.TaskRunner;
import app.net.ApiUrls;
import app.net.resource.ResourceParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses resources: the chooser's content, in the screen that the arguments set up ("title").
 * A search lists the user's resources that the server finds (all of them for an empty keyword); a
 * tap chooses or unchooses one. The screen closes through exit or submit with its result.
 */
public class ResourceSelectorFragment extends Fragment {
    /**
     * Search results in list order, parallel to titles: a tapped row's position indexes straight
     * into this list, so both must be refilled together.
     */
    private final List<Resource> found = new ArrayList<>();
    /**
     * Backing list of the adapter, which reads it in place; it is cleared and refilled rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private final List<String> titles = new ArrayList<>();
    /**
     * The chosen resources, kept across searches. It is declared as ArrayList because submit puts
     * it into the intent as a parcelable array list.
     */
    private final ArrayList<Resource> selected = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private OnSelectChangeListener onSelectChangeListener;

    public interface OnSelectChangeListener {
        void onSelectChanged(List<Resource> selectedList);
    }

    /**
     * Arguments are attached before the fragment is shown, so onCreateView can read "title" from
     * them.
     */
    public static ResourceSelectorFragment newInstance(Bundle args) {
        ResourceSelectorFragment fragment = new ResourceSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView title = new TextView(getContext());
        // With no arguments the title view is left without text.
        title.setText(getArguments() == null ? null : getArguments().getString("title"));
        // The adapter shares the titles list; search fills it and calls notifyDataSetChanged, so
        // that call must only be reached once the adapter exists.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, titles);
        ListView list = new ListView(getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        listView = list;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Resource resource = found.get(position);
                // Toggle: remove returns true when the resource was already chosen, so a second
                // tap unchooses it. For example, tapping row 2 twice adds found[2] and then
                // removes it. Matching goes by the resource's equals.
                if (!selected.remove(resource)) {
                    selected.add(resource);
                }
                if (onSelectChangeListener != null) {
                    // The listener receives the fragment's own list, not a copy, so it sees later
                    // taps as well.
                    onSelectChangeListener.onSelectChanged(selected);
                }
            }
        });
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(title);
        layout.addView(list);
        return layout;
    }

    public void setOnSelectChangeListener(OnSelectChangeListener onSelectChangeListener) {
        this.onSelectChangeListener = onSelectChangeListener;
    }

    /** Lists the user's resources that hold the keyword, as the server finds them. */
    public void search(String keyword) {
        // The address is built on the calling thread from the signed-in account's puid and the
        // keyword, before any background work starts.
        final String url = ApiUrls.getResourceSearchUrl(AccountManager.getInstance().getAccount().getPuid(), keyword);
        TaskRunner.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The blocking HTTP call and the parsing run off the main thread.
                final List<Resource> resources = ResourceParser.parseList(HttpUtils.get(url));
                // The lists and views are only changed on the main thread, where the adapter reads
                // them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        found.clear();
                        found.addAll(resources);
                        titles.clear();
                        for (Resource resource : resources) {
                            titles.add(ResourceParser.getTitle(resource));
                        }
                        // search can run before onCreateView, when there is no adapter or list
                        // yet; the data is still stored and shows once the view exists.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (listView != null) {
                            // Choices are tied to row positions, which change between searches, so
                            // they are cleared and rebuilt from the selection. For example, a
                            // resource chosen at row 3 that now comes back at row 0 is ticked at
                            // row 0.
                            listView.clearChoices();
                            for (int i = 0; i < found.size(); i++) {
                                listView.setItemChecked(i, selected.contains(found.get(i)));
                            }
                        }
                    }
                });
            }
        });
    }

    public boolean isFinishing() {
        // A fragment with no activity (detached) counts as finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    /**
     * Closes the chooser's screen with the result code and the chosen resources ("data"), which
     * also go to the screen that opened the chooser.
     */
    public void submit(int resultCode) {
        // The chooser helper is handed the selection before the result is set and the activity
        // finishes. The activity must be present: getActivity is not checked here.
        ResourceChooser.onSelected(selected);
        getActivity().setResult(resultCode, new Intent().putParcelableArrayListExtra("data", selected));
        getActivity().finish();
    }

    /** Closes the chooser's screen with the result code. */
    public void exit(int resultCode) {
        getActivity().setResult(resultCode);
        getActivity().finish();
    }

    /** The file types of subscribed resources that may be chosen; empty allows every type. */
    public static ArrayList<String> getSubscribeSupportExp() {
        // Always a new, empty list.
        return new ArrayList<>();
    }

    /** Opens the user's subscribed resources to choose from. */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, ResourceActivity.class);
    }

    /** How the chooser opens: on the user's resources, for choosing a course chapter's resources. */
    public enum OPEN_MODE {
        LOCAL_SELECT_SPECIAL_CHAPTER
    }

    /** The chooser in the open mode (an OPEN_MODE ordinal); chooseFolder lets folders be chosen. */
    public static Intent createIntent(Activity activity, int openMode, boolean chooseFolder) {
        // Builds on the one-argument form, adding the open mode and the folder flag as extras.
        return createIntent(activity).putExtra("openMode", openMode).putExtra("chooseFolder", chooseFolder);
    }

    /**
     * The chooser for at most maxCount resources of the categories, adding to the selection of
     * the data selector with that tag (see DataSelector).
     */
    public static Intent createIntent(Context context, int openMode, boolean chooseFolder, int maxCount,
                                      List<String> categories, String selectorId) {
        // categories must not be null: it is copied into a new ArrayList because the extra takes
        // an ArrayList. The target is ResourceActivity, as in the other forms.
        return new Intent(context, ResourceActivity.class).putExtra("openMode", openMode)
                .putExtra("chooseFolder", chooseFolder).putExtra("maxCount", maxCount)
                .putStringArrayListExtra("categories", new ArrayList<>(categories)).putExtra("selector_id", selectorId);
    }
}
