package app.remote.api;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The to-do server (todo.service.example): to-dos and labels, one by one or in batches. Every call
 * is signed with todo_enc over todo_time and the account.
 */
public interface TodoApi {

    /**
     * Form fields go in the body while the signature values stay in the query string; the account
     * is sent twice, once as a field and once for signing.
     */
    @FormUrlEncoded
    @POST("interface/todo/add")
    Call<String> addTodo(@Field("cId") String cid, @Field("content") String content,
            @Field("isFinished") String isFinished, @Field("account") String account,
            @Field("clientSource") String clientSource, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String signAccount);

    /**
     * The content and format of the body are up to the caller's RequestBody.
     */
    @POST("interface/todo/delete")
    Call<String> deleteTodo(@Body RequestBody body, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String account);

    /**
     * Same shape as deleteTodo: a prepared body plus the three signature values.
     */
    @POST("interface/todo/update")
    Call<String> updateTodo(@Body RequestBody body, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String account);

    /**
     * Same shape as addTodo, with labelName added.
     */
    @FormUrlEncoded
    @POST("interface/label/add")
    Call<String> addLabel(@Field("cId") String cid, @Field("content") String content,
            @Field("labelName") String labelName, @Field("account") String account,
            @Field("clientSource") String clientSource, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String signAccount);

    @POST("interface/label/delete")
    Call<String> deleteLabel(@Body RequestBody body, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String account);

    /**
     * Batch upload of to-dos; labels have their own push endpoint below.
     */
    @POST("interface/synchrodata/pushtodos")
    Call<String> pushTodos(@Body RequestBody body, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String account);

    @POST("interface/synchrodata/pushlabels")
    Call<String> pushLabels(@Body RequestBody body, @Query("todo_enc") String enc,
            @Query("todo_time") String time, @Query("todo_acount") String account);

    /**
     * The URL is taken from the caller and resolved against the base URL, so any query string must
     * already be part of it.
     */
    @GET
    Call<String> pullData(@Url String url);
}
