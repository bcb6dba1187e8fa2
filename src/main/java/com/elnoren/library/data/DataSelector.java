/*
 * Keeps a process-wide map from random UUID tags to live selectors, so separate screens find the
 * same instance through the tag in an intent extra. Each screen changes the shared selection
 * through add, remove and clear, and each of these publishes the selector itself through LiveData
 * so that every observing screen refreshes. Submitting removes the tag from the map, publishes a
 * copy of the selection as the result, and sets the finished flag that observeFinish listeners
 * react to. The map is a plain HashMap and LiveData.setValue requires the main thread, so every
 * call belongs on the main thread.
 */
package com.elnoren.library.data;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.app.common.content.IntentProvider;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A choice of items that several screens make together: each screen that an intent wrapped with
 * {@link #wrapIntent} opens finds the same selector ("selector_id" extra), adds and removes
 * items, and {@link #submit} hands the chosen items to whoever waits on {@link #getResult} and
 * closes the screens.
 */
public class DataSelector<T> {
    private static final String KEY_ID = "selector_id";
    /**
     * Holds each selector from create until submit; a selector that is never submitted stays here
     * for the life of the process.
     */
    private static final Map<String, DataSelector<?>> SELECTORS = new HashMap<>();

    /**
     * Random for each instance, so two selectors practically never share a key in SELECTORS.
     */
    private final String tag = UUID.randomUUID().toString();
    private final Rules rules;
    private final List<T> selected = new ArrayList<>();
    private final MutableLiveData<DataSelector<T>> changes = new MutableLiveData<>();
    private final MutableLiveData<List<T>> result = new MutableLiveData<>();
    private final MutableLiveData<Boolean> finished = new MutableLiveData<>();

    private DataSelector(Rules rules) {
        this.rules = rules;
    }

    /** A new selector by the rules, found by its tag until it is submitted. */
    public static <T> DataSelector<T> create(Rules rules) {
        DataSelector<T> selector = new DataSelector<>(rules);
        SELECTORS.put(selector.tag, selector);
        return selector;
    }

    /** The selector of the tag; null when none. */
    @SuppressWarnings("unchecked")
    public static <T> DataSelector<T> obtain(String tag, Class<T> type) {
        // The type argument is not checked, because the cast only names T; a mismatched class
        // shows up later as a ClassCastException when items are read.
        return tag == null ? null : (DataSelector<T>) SELECTORS.get(tag);
    }

    /** The selector that the intent carries. */
    public static <T> DataSelector<T> fromIntent(Intent intent, Class<T> type) {
        return obtain(intent.getStringExtra(KEY_ID), type);
    }

    /** The provider's intent, carrying the selector. */
    public static Intent wrapIntent(IntentProvider provider, DataSelector<?> selector) {
        return provider.createIntent().putExtra(KEY_ID, selector.tag);
    }

    /** Tells observer of each change of the selection while owner is active. */
    public static <T> void observe(DataSelector<T> selector, LifecycleOwner owner, Observer<DataSelector<T>> observer) {
        selector.changes.observe(owner, observer);
    }

    /** Tells listener once the selection was submitted. */
    public static void observeFinish(LifecycleOwner owner, DataSelector<?> selector, final OnFinishListener listener) {
        // The Boolean is ignored; LiveData replays its latest value to a newly active observer, so
        // a listener attached after submit is still told.
        selector.finished.observe(owner, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean done) {
                listener.onFinish();
            }
        });
    }

    /** Hands the selection to the waiting caller and closes the screens choosing it. */
    public static <T> void submit(DataSelector<T> selector) {
        // Removed before publishing, so code that reacts to the result can no longer obtain this
        // selector by its tag.
        SELECTORS.remove(selector.tag);
        // A copy, so later changes to the selected list do not alter the published result.
        selector.result.setValue(new ArrayList<>(selector.selected));
        selector.finished.setValue(true);
    }

    public String getTag() {
        return tag;
    }

    public Rules getRules() {
        return rules;
    }

    /** The submitted selection. */
    public LiveData<List<T>> getResult() {
        return result;
    }

    /**
     * Returns the live list itself; changing it directly skips the change notification.
     */
    public List<T> getSelected() {
        return selected;
    }

    public int size() {
        return selected.size();
    }

    /** Whether an item that the comparator finds equal (0) is chosen; without one, an equal item. */
    public boolean contains(T item, Comparator<T> comparator) {
        return indexOf(item, comparator) >= 0;
    }

    /** Chooses the item unless it is chosen already. */
    public void add(T item, Comparator<T> comparator) {
        if (!contains(item, comparator)) {
            selected.add(item);
            changes.setValue(this);
        }
    }

    public void addAll(List<T> items, Comparator<T> comparator) {
        // Adds one item at a time, so each new item fires its own change, and duplicates inside
        // items are skipped as well.
        for (T item : items) {
            add(item, comparator);
        }
    }

    public void remove(T item, Comparator<T> comparator) {
        int index = indexOf(item, comparator);
        if (index >= 0) {
            // Only the first match is removed.
            selected.remove(index);
            changes.setValue(this);
        }
    }

    public void clear() {
        // Publishes a change even when the selection was already empty.
        selected.clear();
        changes.setValue(this);
    }

    private int indexOf(T item, Comparator<T> comparator) {
        for (int i = 0; i < selected.size(); i++) {
            T other = selected.get(i);
            // With no comparator, equals is called on the stored item, so stored items must not be
            // null; a comparator result of 0 counts as a match.
            if (comparator == null ? other.equals(item) : comparator.compare(other, item) == 0) {
                return i;
            }
        }
        return -1;
    }

    /** What may be chosen. */
    public interface Rules {
        int getMaxCount();
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
