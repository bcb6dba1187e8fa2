/*
 * Fetches ad data and micro-config data from two fixed hosts through HomeApi. loadRecommendAds
 * parses the raw body with RecommendParser.parseAds and exposes the result as LiveData.
 * loadMicroConfig issues an asynchronous call whose outcome goes only to the given callback.
 */
package app.home.recommend.data;

import android.arch.lifecycle.LiveData;

import com.elnoren.mobile.study.home.homepage.bean.MicroConfig;
import com.elnoren.mobile.study.home.homepage.bean.RecommendAdsData;
import com.fanzhou.to.TData;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.client.common.net.request.RequestBuilder;
import app.client.common.net.request.RequestConverter;
import app.home.api.HomeApi;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Callback;

public class AdRepository {

    /**
     * Lazily created with double-checked locking in getInstance; volatile keeps other threads from
     * seeing a partly built object.
     */
    public static volatile AdRepository instance;

    public static AdRepository getInstance() {
        if (instance == null) {
            synchronized (AdRepository.class) {
                if (instance == null) {
                    instance = new AdRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<ApiResponse<RecommendAdsData>> loadRecommendAds() {
        RequestBuilder builder = new RequestBuilder();
        return builder.converter(new RequestConverter<RecommendAdsData>() {
            @Override
            public RecommendAdsData convert(ResponseBody origin) throws IOException {
                String body = origin.string();
                return RecommendParser.parseAds(body);
            }
        }).client(ApiClient.Mode.CUSTOM, "https://feed.example/")
            .create(HomeApi.class)
            .getAdsRecommend();
    }

    public void loadMicroConfig(String appType, Callback<TData<MicroConfig>> callback) {
        ApiClient.forBaseUrl("https://admin.example")
            .create(HomeApi.class)
            .getSiteType(appType)
            .enqueue(callback);
    }

}
