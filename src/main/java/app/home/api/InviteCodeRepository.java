/*
 * Runs the invite-code requests from HomeApi against a single apps host, either through a plain
 * callback or through LiveData. loadInviteConfig enqueues a Call and maps the HTTP outcome onto a
 * ResponseCallback. The verification methods build their client with a HeaderInterceptor, while
 * the config and quit methods use ApiClient.forBaseUrl without one. The observe methods attach the
 * observer to a lifecycle owner, and the get methods return the LiveData for the caller to
 * observe.
 */
package app.home.api;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.study.home.InviteCodeData;
import com.elnoren.mobile.study.home.InviteCodeResult;
import com.fanzhou.to.TData;

import app.main.base.net.ApiClient;
import app.core.lib.net.ApiResponse;
import app.main.core.network.callback.ResponseCallback;
import app.common.util.ClientType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteCodeRepository {

    /**
     * Created eagerly when the class is initialised, and getInstance always returns this field.
     */
    public static InviteCodeRepository instance = new InviteCodeRepository();

    public static InviteCodeRepository getInstance() {
        return instance;
    }


    /**
     * Delivers the result through the callback on success or failure; a successful response with
     * an empty body is passed on as a new empty TData rather than null.
     */
    public void loadInviteConfig(String uid, final ResponseCallback<TData<InviteCodeData>> callback) {
        //获取验证邀请码配置
        ApiClient.forBaseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .getInviteConfigByUid(uid)
                .enqueue(new Callback<TData<InviteCodeData>>() {
                    // Retrofit calls onResponse for any HTTP reply, including 4xx and 5xx codes,
                    // so the status has to be checked here.
                    @Override
                    public void onResponse(Call<TData<InviteCodeData>> call, Response<TData<InviteCodeData>> response) {
                        // isSuccessful is true only for codes 200 through 299.
                        if (response.isSuccessful()) {
                            TData<InviteCodeData> data = response.body();
                            // A 2xx reply with no content, such as a 204, yields a null body,
                            // which becomes an empty TData so that callers never receive null on
                            // success.
                            data = (data == null) ? new TData<>() : data;
                            // Success, return data to callback.
                            callback.onResponse(data);
                        } else {
                            // For a 404, for example, the code 404 is wrapped in a ServerException
                            // and the error body is not read.
                            ServerException error = new ServerException(response.code());
                            callback.onFailure(error);
                        }
                    }

                    @Override
                    public void onFailure(Call<TData<InviteCodeData>> call, Throwable t) {
                        // Network, I/O and body-conversion errors arrive here and are passed on to
                        // the caller unchanged.
                        callback.onFailure(t);
                    }
                });

    }

    /**
     * Sends only the invite code. LiveData delivers to the observer while the owner is at least
     * STARTED and removes it when the owner is DESTROYED.
     */
    public void observeVerifyInviteCode(LifecycleOwner lifecycleOwner, String inviteCode, Observer<ApiResponse<InviteCodeResult>> observer) {
        ApiClient.getInstance()
                .interceptors(new HeaderInterceptor())
                .baseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .verifyInviteCodeOnly(inviteCode)
                .observe(lifecycleOwner, observer);
    }

    /**
     * An overload that also sends loginId, completeValue and mustBindHome, with version always set
     * to ClientType.CLIENT.
     */
    public void observeVerifyInviteCode(LifecycleOwner lifecycleOwner,
                                        String inviteCode,
                                        int loginId,
                                        int completeValue,
                                        int mustBindHome,
                                        Observer<ApiResponse<InviteCodeResult>> observer) {

        ApiClient.getInstance()
                .interceptors(new HeaderInterceptor())
                .baseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .verifyInviteCode(inviteCode,
                        loginId,
                        completeValue,
                        mustBindHome,
                        ClientType.CLIENT)
                .observe(lifecycleOwner, observer);
    }
    /**
     * Calls the same verification endpoint with func fixed to "recovery" and returns the LiveData
     * without observing it.
     */
    public LiveData<ApiResponse<InviteCodeResult>> getRecoveryInviteCode(String inviteCode) {
        return ApiClient.getInstance()
                .interceptors(new HeaderInterceptor())
                .baseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .verifyInviteCodeByFunc(inviteCode, "recovery");
    }

    /**
     * Unlike the verification calls, this request is built through forBaseUrl with no
     * HeaderInterceptor added.
     */
    public void observeQuitInviteCode(LifecycleOwner lifecycleOwner, String inviteCode, Observer<ApiResponse<TData>> observer) {
        ApiClient.forBaseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .quitInviteCode(inviteCode)
                .observe(lifecycleOwner, observer);

    }


    /**
     * Passes isDelete as 1 every time, so callers cannot choose another value.
     */
    public LiveData<ApiResponse<TData<InviteCodeData>>> getHomeInviteConfig() {
        return ApiClient.forBaseUrl("https://apps.campus-app.example/")
                .create(HomeApi.class)
                .getInviteConfig(1);
    }
}
