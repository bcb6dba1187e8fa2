/*
 * A single-choice list dialog over items that each expose an id and a name. show builds an
 * optional search field and the list. showItems filters items by name into shown and redraws the
 * list. choose hands the tapped item, or the item matching an id returned to handleResult, to the
 * SelectListener. searchEnabled and searchTip are read only when show runs, so set them first.
 */
package app.core.mobile.topic.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog that lists items by name, the selected one checked, optionally with a search field
 * that narrows the list; a tap chooses an item.
 */
public class SpinnerDialog<T extends SpinnerDialog.Item> extends Dialog {
    public interface Item {
        int getbId();

        String getbName();
    }

    public interface SelectListener<T> {
        void onSelected(T item);
    }

    public List<T> items = new ArrayList<>();
    /**
     * items is the full set. shown is the filtered subset now listed, and its positions match the
     * list rows one to one.
     */
    public List<T> shown = new ArrayList<>();
    public T selectedChild;
    public SelectListener<T> selectListener;
    public int requestCode;
    public boolean searchEnabled;
    public String searchTip;
    public ListView listView;

    public SpinnerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setSelectListener(SelectListener<T> selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * A new list is displayed only at the next show or the next change to the search text.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    /**
     * The code under which a screen that picks for this dialog answers; its result goes to
     * handleResult.
     */
    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setSelectedChild(T selectedChild) {
        this.selectedChild = selectedChild;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        this.searchEnabled = searchEnabled;
    }

    public void setSearchTip(String searchTip) {
        this.searchTip = searchTip;
    }

    @Override
    public void show() {
        // Each call to show rebuilds the whole content view, so a second show starts with an empty
        // search field.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (searchEnabled) {
            EditText search = new EditText(getContext());
            search.setHint(searchTip);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showItems(s.toString());
                }
            });
            layout.addView(search);
        }
        listView = new ListView(getContext());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Positions index into shown, not items, so a tap on a filtered list picks the item that
        // row displays.
        listView.setOnItemClickListener((parent, view, position, id) -> choose(shown.get(position)));
        layout.addView(listView);
        setContentView(layout);
        // An empty filter lists every item that has a non-null name.
        showItems("");
        super.show();
    }

    /**
     * Lists the items whose names hold the text.
     */
    private void showItems(String text) {
        shown = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (T item : items) {
            // Matching is a case-sensitive substring test. With the names "Math" and "Music", the
            // text "M" keeps both, while "ath" keeps only "Math". Null items and items with null
            // names are left out.
            if (item != null && item.getbName() != null && item.getbName().contains(text)) {
                shown.add(item);
                names.add(item.getbName());
            }
        }
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, names));
        // indexOf uses equals, so the selected item is checked only if it survived the filter.
        int checked = shown.indexOf(selectedChild);
        if (checked >= 0) {
            listView.setItemChecked(checked, true);
        }
    }

    private void choose(T item) {
        if (selectListener != null) {
            selectListener.onSelected(item);
        }
    }

    /**
     * Chooses the item whose id a picking screen returned as "bId"; an unknown id chooses
     * nothing (null).
     */
    public void handleResult(Intent data) {
        // A null intent or a missing extra looks up -1. If several items share an id, the last one
        // wins, because the loop does not stop at the first match.
        int bId = data == null ? -1 : data.getIntExtra("bId", -1);
        T found = null;
        for (T item : items) {
            if (item != null && item.getbId() == bId) {
                found = item;
            }
        }
        // choose runs even when nothing matched, so the listener must accept null.
        choose(found);
    }
}
