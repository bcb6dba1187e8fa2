/*
 * Fetches search suggestions for a keyword and exposes only successful responses through
 * suggestions. loadSuggestions URL-encodes the key as UTF-8 before asking the repository.
 */
package com.elnoren.mobile.study.home.homepage.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.core.lib.net.ApiResponse;
import app.home.recommend.data.RecommendRepository;

import java.net.URLEncoder;
import java.util.List;

public class SearchSourceTipViewModel extends AndroidViewModel {

    public MutableLiveData<ApiResponse<List<String>>> suggestions = new MutableLiveData<>();

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call observes a new repository LiveData bound to owner. For example, "a b" is sent as
     * "a+b". Failed responses are dropped, so suggestions keeps the last successful list. Encoding
     * errors are caught and printed, leaving suggestions unchanged.
     */
    public void loadSuggestions(LifecycleOwner owner, String key) {
        try {
            String encoded = URLEncoder.encode(key, "UTF-8");
            RecommendRepository.getInstance().loadSuggestions(encoded)
                    .observe(owner, new Observer<ApiResponse<List<String>>>() {
                        @Override
                        public void onChanged(@Nullable ApiResponse<List<String>> listApiResponse) {
                            if (listApiResponse.isSuccess()) {
                                suggestions.setValue(listApiResponse);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<ApiResponse<List<String>>> getSuggestions() {
        return suggestions;
    }
}
