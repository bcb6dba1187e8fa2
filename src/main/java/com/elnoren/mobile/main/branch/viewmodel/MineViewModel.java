/*
 * Fetches the signed-in user's total points on a background thread and hands them to observers
 * through LiveData, and builds the address of the points page. Both methods put the current
 * account's puid in the query, so an account must be signed in before either is called.
 * getIntegral returns at once with an empty LiveData that gets a value later, or never if the
 * request or the parsing fails.
 */
package com.elnoren.mobile.main.branch.viewmodel;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.elnoren.mobile.main.branch.model.Integral;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.common.util.HttpUtils;
import app.net.ApiUrls;

/**
 * The me tab's data: the user's points and the page that lists them.
 */
public class MineViewModel extends ViewModel {
    public static final String INTEGRAL_URL = ApiUrls.LEARN + "integral/total";
    public static final String INTEGRAL_PAGE_URL = ApiUrls.LEARN + "integral/page";

    /** Loads the points; the answer comes only when the server gave one. */
    public LiveData<ResponseResult<Integral>> getIntegral(LifecycleOwner owner) {
        final MutableLiveData<ResponseResult<Integral>> integral = new MutableLiveData<>();
        // The puid is read on the calling thread before the worker starts, so the request uses the
        // account that is current at call time.
        final String url = INTEGRAL_URL + "?puid=" + AccountManager.getInstance().getAccount().getPuid();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The TypeToken keeps the generic type, so Gson builds an Integral for data
                    // rather than a map.
                    ResponseResult<Integral> result = new Gson().fromJson(HttpUtils.get(url),
                            new TypeToken<ResponseResult<Integral>>() {
                            }.getType());
                    if (result != null) {
                        // postValue and not setValue, because this runs off the main thread.
                        integral.postValue(result);
                    }
                } catch (RuntimeException e) {
                    // Failures are only logged, so observers simply receive nothing.
                    e.printStackTrace();
                }
            }
        }).start();
        return integral;
    }

    /** The page of the user's points. */
    public String getUrl() {
        return INTEGRAL_PAGE_URL + "?puid=" + AccountManager.getInstance().getAccount().getPuid();
    }
}
