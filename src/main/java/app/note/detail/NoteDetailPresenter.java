/*
 * A reply panel fragment. onCreateView builds an input and a send button in code, prefilled with
 * the edited reply's text. Sending chooses update or add on the note server's ReplyApi and
 * observes the LiveData answer. On success the fragment removes itself and passes the returned
 * reply to the inherited callback; on any failure the panel stays open and shows a toast. The
 * arguments Bundle must be set through newInstance before the view is created.
 */
package app.note.detail;

import android.arch.lifecycle.LiveData;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.fanzhou.to.TData;

import app.common.util.ToastUtils;
import app.core.lib.net.ApiResponse;
import app.main.base.net.ApiClient;
import app.net.ApiUrls;
import editor.reply.ReplyPresenter;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The reply panel of a note: its arguments name the note ("noteCid"), the reply answered
 * ("parentReply") and the reply edited ("editReply"). Sending posts the text to the note server;
 * the callback gets the server's reply under "reply", or null when the panel closes unsent.
 */
public class NoteDetailPresenter extends ReplyPresenter {
    public NoteDetailFragment view;
    public String courseUrl;
    public String resourceId;

    /** The replies of the note server. */
    interface ReplyApi {
        /**
         * Posts a new reply; send passes the answered reply's id as parentId, or -1 when the note
         * itself is answered.
         */
        @FormUrlEncoded
        @POST("note/reply/add")
        LiveData<ApiResponse<TData<TopicReply>>> add(@Field("noteCid") String noteCid, @Field("parentId") int parentId,
                                                     @Field("content") String content);

        @FormUrlEncoded
        @POST("note/reply/update")
        LiveData<ApiResponse<TData<TopicReply>>> update(@Field("uuid") String uuid, @Field("content") String content);
    }

    public static NoteDetailPresenter newInstance(Bundle args) {
        NoteDetailPresenter presenter = new NoteDetailPresenter();
        presenter.setArguments(args);
        return presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(getContext());
        final EditText input = new EditText(getContext());
        input.setId(R.id.reply_input);
        input.setHint(R.string.reply_note_hint);
        // The edited reply's text fills the box so it can be changed in place; getArguments must
        // not be null here.
        TopicReply edited = getArguments().getParcelable("editReply");
        if (edited != null) {
            input.setText(edited.getContent());
        }
        panel.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getContext());
        send.setId(R.id.btnSubmit);
        send.setText(R.string.note_reply_send);
        // The text is trimmed, so input of only spaces counts as empty and sends nothing.
        send.setOnClickListener(v -> send(input.getText().toString().trim()));
        panel.addView(send);
        return panel;
    }

    /** Posts the text as a new reply, or as the edited reply's new text; an empty text sends nothing. */
    private void send(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Bundle args = getArguments();
        TopicReply edited = args.getParcelable("editReply");
        TopicReply parent = args.getParcelable("parentReply");
        ReplyApi api = ApiClient.forBaseUrl(ApiUrls.NOTE).create(ReplyApi.class);
        // Editing wins when both editReply and parentReply are given: only the uuid and the new
        // text go out.
        LiveData<ApiResponse<TData<TopicReply>>> answer = edited != null ? api.update(edited.getUuid(), content)
                : api.add(args.getString("noteCid"), parent == null ? -1 : parent.getId(), content);
        // Observing with the fragment as owner ties delivery to its lifecycle, so no answer
        // arrives after the fragment is destroyed.
        answer.observe(this, response -> {
            // Loading states are skipped so only the final answer acts.
            if (response == null || response.isLoading()) {
                return;
            }
            if (response.isSuccess() && response.data != null && response.data.getResult() == 1) {
                Bundle result = new Bundle();
                result.putParcelable("reply", response.data.getData());
                close(result);
            } else {
                // The server's own message is shown when there is one; a failed request or an
                // empty message falls back to the generic failure text.
                String message = response.isSuccess() && response.data != null ? response.data.getErrorMsg() : null;
                ToastUtils.show(getContext(), TextUtils.isEmpty(message) ? getString(R.string.note_reply_failed) : message);
            }
        });
    }

    /** Takes the panel away and hands the result to the note screen. */
    private void close(Bundle result) {
        // commitAllowingStateLoss lets the removal go through even after state has been saved,
        // though it may then be lost if that state is restored.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        if (callback != null) {
            callback.onReplyResult(result);
        }
    }

    public void attachView(NoteDetailFragment view) {
        this.view = view;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    /** A file of the page was saved under the name. */
    public void onFileSaved(String name) {
        // The toast is skipped once the fragment is detached, when getActivity returns null.
        if (getActivity() != null) {
            ToastUtils.show(getActivity(), name);
        }
    }
}
