/*
 * Sends profile changes to the account server off the main thread and hands each answer back as
 * LiveData. updateName and updateSex go through update, which posts to the update address and,
 * only for result 1, applies the matching AccountUpdater before setting the LiveData, so observers
 * already see the changed account. The phone calls use load, which reads the body as the requested
 * type and posts it, putting an empty object in place of a failure. Every call starts a new thread
 * and returns its own LiveData, which receives one value.
 */
package com.elnoren.mobile.login.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.mobile.login.personalInfo.PhoneEditResult;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.util.List;
import java.util.concurrent.Callable;

import app.common.util.HttpUtils;
import app.net.ApiUrls;
import shared.app.account.callback.AccountUpdater;

/**
 * Saves the user's name and sex on the account server; on success the stored account follows.
 * The answer always comes, a failed request as a result other than 1.
 */
public class PersonViewModel extends ViewModel {
    public static final String UPDATE_URL = "https://passport2-api.example/api/update-user";
    public static final String PHONE_URL = "https://passport2-api.example/api/update-phone";

    /**
     * The puid is read from the current account at call time; the updater only sets the name
     * locally and returns true.
     */
    public LiveData<ResponseResult> updateName(final String name, LifecycleOwner owner) {
        return update(ApiUrls.buildRequestParams(new String[]{"puid", "name"},
                new Object[]{AccountManager.getInstance().getAccount().getPuid(), name}), new AccountUpdater() {
            @Override
            public boolean update(Account account) {
                account.setName(name);
                return true;
            }
        });
    }

    public LiveData<ResponseResult> updateSex(final int sex, LifecycleOwner owner) {
        return update(ApiUrls.buildRequestParams(new String[]{"puid", "sex"},
                new Object[]{AccountManager.getInstance().getAccount().getPuid(), sex}), new AccountUpdater() {
            @Override
            public boolean update(Account account) {
                account.setSex(sex);
                return true;
            }
        });
    }

    private LiveData<ResponseResult> update(final List<NameValuePair> params, final AccountUpdater updater) {
        final MutableLiveData<ResponseResult> answer = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the post or parsing throws, and the empty ResponseResult below
                // then takes its place, so observers never get null.
                ResponseResult result = null;
                try {
                    result = new Gson().fromJson(HttpUtils.post(UPDATE_URL, params), ResponseResult.class);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                final ResponseResult done = result == null ? new ResponseResult() : result;
                // Switches to the main thread so the account update and setValue both run there,
                // because LiveData.setValue may only be called on the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (done.getResult() == 1) {
                            // Runs before setValue, so an observer that reads the account already
                            // sees the new name or sex.
                            AccountManager.getInstance().updateAccount(updater);
                        }
                        answer.setValue(done);
                    }
                });
            }
        }).start();
        return answer;
    }

    /**
     * Changes the account's phone to phone, with the SMS code sent to it; the answer says whether
     * the number was free or belongs to another account.
     */
    public LiveData<PhoneEditResult> modifyPhone(Context context, String nationalCode, String phone, String code) {
        // nationalCode is sent as countrycode, alongside the puid, the phone and the SMS code.
        final List<NameValuePair> params = ApiUrls.buildRequestParams(new String[]{"puid", "countrycode", "phone", "code"},
                new Object[]{AccountManager.getInstance().getAccount().getPuid(), nationalCode, phone, code});
        // The body is read as a PhoneEditResult, and a new PhoneEditResult takes the place of a
        // failure, so observers never get null.
        return load(PhoneEditResult.class, new PhoneEditResult(), () -> HttpUtils.post(PHONE_URL, params));
    }

    /** Follows the address that settles a number of another account: update it, sign in with it or bind it. */
    public LiveData<ResponseResult> verifyPhoneCode(Context context, final String url) {
        // The url is fetched exactly as given, with GET and no added parameters; the answer is
        // read as a plain ResponseResult.
        return load(ResponseResult.class, new ResponseResult(), () -> HttpUtils.get(url));
    }

    /** The answer of the request read as type, on the main thread; empty when it fails. */
    private static <T> LiveData<T> load(final Class<T> type, final T empty, final Callable<String> request) {
        final MutableLiveData<T> answer = new MutableLiveData<>();
        new Thread(() -> {
            T result = null;
            try {
                // Catches every Exception because Callable.call may throw checked ones; parse
                // errors land here too.
                result = new Gson().fromJson(request.call(), type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // postValue is used because this runs on the worker thread; e.g. a null body makes
            // Gson return null, so empty is posted instead.
            answer.postValue(result == null ? empty : result);
        }).start();
        return answer;
    }
}
