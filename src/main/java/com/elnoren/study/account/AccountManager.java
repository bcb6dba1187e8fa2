/*
 * Keeps one process-wide account and passes on sign-in, sign-out and change events. openLoginUrl
 * and logout replace the account, then call every AppLifecycle listener, grouped by owner in
 * insertion order, then the change callbacks; a sign-in also runs and clears the callbacks
 * runAfterLogin queued while the user was a guest. Listeners and queued callbacks are keyed by an
 * owner object, and owners that have a lifecycle are dropped on their own at ON_DESTROY.
 * updateAccount changes the account in place and notifies only when its updater reports a change.
 */
package com.elnoren.study.account;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.text.TextUtils;

import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import account.callback.AccountChangeCallback;
import account.callback.AccountLoginCallback;
import account.callback.AppLifecycle;
import passport.SignInService;
import shared.app.account.callback.AccountUpdater;
import shared.app.account.callback.SendCodeCallback;

/**
 * Holds the signed-in account that the rest of the app reads, and tells the registered listeners
 * when the user signs in, signs out or the account changes. Until someone signs in the account
 * is an empty guest account.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    /**
     * Replaced, not changed, on sign-in and sign-out, so a reference taken from getAccount goes
     * stale after those; only updateAccount changes it in place.
     */
    private Account account = new Account();
    /**
     * Owner to its listeners; LinkedHashMap keeps owners in the order first added, which is the
     * order they are notified in.
     */
    private final Map<Object, List<AppLifecycle>> listeners = new LinkedHashMap<>();
    /**
     * One callback per owner: registering again with the same owner replaces the earlier callback.
     */
    private final Map<Object, AccountChangeCallback> changeCallbacks = new LinkedHashMap<>();
    /**
     * Callbacks from runAfterLogin that wait for sign-in, grouped by owner; emptied on every
     * successful sign-in.
     */
    private final Map<Object, List<AccountLoginCallback>> pendingLogins = new LinkedHashMap<>();
    /**
     * Merged outside accounts by the key from getMergeAccountKey; this class only reads the map
     * and clears it on logout.
     */
    private final Map<String, AccountInfoMerge> mergedAccounts = new HashMap<>();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in account, or an empty one for a guest; never null. */
    public Account getAccount() {
        return account;
    }

    public boolean isGuest() {
        // TextUtils.isEmpty treats null and "" alike, so the fresh Account from the constructor,
        // whose puid is null, counts as a guest.
        return TextUtils.isEmpty(account.getPuid());
    }

    public boolean isIsolated() {
        return account.isIsolated();
    }

    /** Opens sign-in unless the user is signed in already. */
    public void toLogin() {
        if (isGuest()) {
            openLoginUrl(null);
        }
    }

    /** Signs in through the given login page (null for the default one). */
    public void openLoginUrl(String loginUrl) {
        String json = SignInService.signIn(loginUrl);
        // A null result means sign-in gave no account; nothing changes, and queued callbacks stay
        // queued for a later sign-in.
        if (json == null) {
            return;
        }
        // Gson fills the fields whose names match the JSON keys; fields with no matching key keep
        // their defaults.
        account = new Gson().fromJson(json, Account.class);
        // Each listener hears onLogin and then onAccountChanged before the next listener is
        // called; allListeners returns a copy, so a listener may remove owners during the loop.
        for (AppLifecycle listener : allListeners()) {
            listener.onLogin();
            listener.onAccountChanged();
        }
        notifyChanged();
        // Copying and clearing before the loop lets a callback add or remove owners without
        // touching the map being walked, and makes each queued callback run only once.
        Map<Object, List<AccountLoginCallback>> pending = new LinkedHashMap<>(pendingLogins);
        pendingLogins.clear();
        for (List<AccountLoginCallback> callbacks : pending.values()) {
            for (AccountLoginCallback callback : callbacks) {
                callback.onLogin();
            }
        }
    }

    /**
     * Runs the callback now when signed in; otherwise opens sign-in and runs it once signed in,
     * unless the owner is destroyed or removed first.
     */
    public void runAfterLogin(LifecycleOwner owner, AccountLoginCallback callback) {
        // When signed in, the callback runs at once and nothing is queued or observed.
        if (!isGuest()) {
            callback.onLogin();
            return;
        }
        // Queued before toLogin, so the sign-in it starts finds the callback; if the owner is
        // destroyed first, the observer drops the callback and it never runs.
        add(pendingLogins, owner, callback);
        removeOnDestroy(owner);
        toLogin();
    }

    public void logout() {
        // Sign-out swaps in a fresh empty account, so isGuest is already true when the listeners
        // are told.
        account = new Account();
        mergedAccounts.clear();
        for (AppLifecycle listener : allListeners()) {
            listener.onLogout();
            listener.onAccountChanged();
        }
        notifyChanged();
    }

    /** Signs in again to load the account afresh. */
    public void refreshAccount(String loginUrl) {
        openLoginUrl(loginUrl);
    }

    /** Lets the updater change the stored account and tells the listeners when it did. */
    public void updateAccount(AccountUpdater updater) {
        // The updater reports whether it changed anything; on false no listener or callback is
        // called.
        if (updater.update(account)) {
            for (AppLifecycle listener : allListeners()) {
                listener.onAccountChanged();
            }
            notifyChanged();
        }
    }

    public void sendPhoneCode(Context context, String phone, String nationalCode, SendCodeCallback callback) {
        // onStart always comes first, then exactly one of onError or onSuccess; a null message
        // from the service counts as failure.
        callback.onStart();
        String message = SignInService.sendPhoneCode(phone, nationalCode);
        if (message == null) {
            callback.onError("Sending the code failed");
        } else {
            callback.onSuccess(message);
        }
    }

    /** The key under which an outside account of the given type is merged into this one. */
    public String getMergeAccountKey(int type) {
        // Example: puid "123" and type 2 give "123_2"; string concatenation turns a null puid into
        // "null", giving "null_2".
        return account.getPuid() + "_" + type;
    }

    /** The merged outside account under the key, or null when none is merged. */
    public AccountInfoMerge getAccountInfoMerge(String key) {
        return mergedAccounts.get(key);
    }

    /** Adds a listener kept until {@link #removeAccountListener} with the same owner. */
    public void addAccountListener(Object owner, AppLifecycle listener) {
        add(listeners, owner, listener);
    }

    /** Adds a listener that is dropped when the owner is destroyed. */
    public void registerListener(LifecycleOwner owner, AppLifecycle listener) {
        add(listeners, owner, listener);
        removeOnDestroy(owner);
    }

    /** Drops the owner's listeners and its callbacks still waiting for sign-in. */
    public void removeAccountListener(Object owner) {
        // Works for both kinds of owner; change callbacks registered with the same owner stay
        // until unregisterAccountChangeCallback.
        listeners.remove(owner);
        pendingLogins.remove(owner);
    }

    public void registerAccountChangeCallback(Object owner, AccountChangeCallback callback) {
        changeCallbacks.put(owner, callback);
    }

    public void unregisterAccountChangeCallback(Object owner) {
        changeCallbacks.remove(owner);
    }

    private void notifyChanged() {
        // Iterates a copy, so a callback may register or unregister while callbacks are being
        // called.
        for (AccountChangeCallback callback : new ArrayList<>(changeCallbacks.values())) {
            callback.onChanged();
        }
    }

    /**
     * Flattens the per-owner lists into one new list, owners in insertion order and each owner's
     * listeners in the order added.
     */
    private List<AppLifecycle> allListeners() {
        List<AppLifecycle> all = new ArrayList<>();
        for (List<AppLifecycle> ownerListeners : listeners.values()) {
            all.addAll(ownerListeners);
        }
        return all;
    }

    /**
     * Creates the owner's list on first use; an item added twice is kept twice and so called
     * twice.
     */
    private static <T> void add(Map<Object, List<T>> map, Object owner, T item) {
        List<T> items = map.get(owner);
        if (items == null) {
            items = new ArrayList<>();
            map.put(owner, items);
        }
        items.add(item);
    }

    private void removeOnDestroy(final LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // The observer removes itself first so the lifecycle stops calling it, then
                    // drops the owner's listeners and queued callbacks.
                    source.getLifecycle().removeObserver(this);
                    removeAccountListener(owner);
                }
            }
        });
    }
}
