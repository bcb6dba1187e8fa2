/*
 * Prepares the fragment's note in the background and then sets up the page. The background step
 * skips pages backed by a teaching plan or lesson plan and otherwise cleans the editor content
 * with EditorTextFilter. It uses one clean overload when the current account created the note and
 * another for notes by other authors; an empty result leaves the content unchanged. When done, the
 * task either sets up and loads the editor page, or fills the editor directly and refreshes the
 * views through ScriptResultCallback; a page with no content hides the header instead.
 */
package app.note.detail;

import android.os.AsyncTask;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.core.editor.html.EditorTextFilter;
import app.net.ApiUrls;
import app.common.util.StringUtils2;
import editor.webbridge.HtmlEditorBridge;

/**
 * 页面内容加载前的处理和对加载完成之后的回调
 */
class PageLoadTask extends AsyncTask<Void, Void, Void> {
    final NoteDetailFragment fragment;
    final boolean refresh;

    public PageLoadTask(NoteDetailFragment fragment, boolean refresh) {
        this.fragment = fragment;
        this.refresh = refresh;
    }

    @Override
    public Void doInBackground(Void... voids) {
        // Plan-backed pages skip filtering altogether.
        if (NoteDetailFragment.getTeachPlanData(fragment) != null || NoteDetailFragment.getLessonPlan(fragment) != null) {
            return null;
        }
        // The note counts as the account's own if either the creator id matches the account uid or
        // the creator puid matches the account puid.
        if (StringUtils2.isEqual(NoteDetailFragment.getNote(fragment).getCreaterId(), AccountManager.getInstance().getAccount().getUid()) ||
                StringUtils2.isEqual(NoteDetailFragment.getNote(fragment).getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            //进行自己的笔记内容过滤
            if (NoteDetailFragment.getNote(fragment).getEditorData() != null) {
                String cleanContent = EditorTextFilter.getInstance(fragment.getContext())
                        .clean(NoteDetailFragment.getNote(fragment).getEditorData());

                if (!StringUtils2.isEmpty(cleanContent)) {
                    NoteDetailFragment.getNote(fragment).getEditorData().setContent(cleanContent);
                }
            }
        } else {
            if (NoteDetailFragment.getNote(fragment).getEditorData() != null) {
                String cleanContent = EditorTextFilter.getInstance(fragment.getContext()).clean(NoteDetailFragment.getNote(fragment).getEditorData(),
                            NoteDetailFragment.getNote(fragment).getEditorData().getContent());
                if (!StringUtils2.isEmpty(cleanContent)) {
                    NoteDetailFragment.getNote(fragment).getEditorData().setContent(cleanContent);
                }
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        // The WebView may be gone by the time the task finishes, so nothing is set up then.
        if (NoteDetailFragment.getWebView(fragment) == null) {
            return;
        }
        super.onPostExecute(aVoid);
        //空内容状态设置
        NoteDetailFragment.setEmpty(fragment, refresh);
        // Content exists if there is a teaching plan, a lesson plan or note editor data; only then
        // is the editor set up.
        if (NoteDetailFragment.getTeachPlanData(fragment) != null ||
                (NoteDetailFragment.getNote(fragment) != null &&
                        NoteDetailFragment.getNote(fragment).getEditorData() != null) ||
                NoteDetailFragment.getLessonPlan(fragment) != null) {
            NoteDetailFragment.setCooperate(fragment, true);
            //更新布局
            if (!NoteDetailFragment.isOwner(fragment)) {
                NoteDetailFragment.updateLayoutFor(fragment, refresh);
                // The bridge is created before the menu helper binds the views, and the editor URL
                // is loaded last, once the bridge and presenter are ready.
                NoteDetailFragment.setEditorBridge(fragment, new HtmlEditorBridge(NoteDetailFragment.getWebView(fragment),
                        fragment.getWeakHandler()));
                NoteDetailFragment.getMenuHelper(fragment).bindRecyclerView(NoteDetailFragment.getRecyclerView(fragment));
                NoteDetailFragment.getMenuHelper(fragment).bindWebView(NoteDetailFragment.getWebView(fragment));
                // The presenter is optional; without it the page still loads, but no view, course
                // URL or resource id is passed on.
                if (NoteDetailFragment.getPresenter(fragment) != null) {
                    NoteDetailFragment.getPresenter(fragment).attachView(fragment);
                    NoteDetailFragment.getPresenter(fragment).setCourseUrl(NoteDetailFragment.getCourseUrl(fragment));
                    NoteDetailFragment.getPresenter(fragment).setResourceId(NoteDetailFragment.getResourceId(fragment));
                }
                NoteDetailFragment.getWebView(fragment).loadUrl(ApiUrls.getNoteEditorUrl());
            } else {
                // When isOwner is true, the editor is filled without loading the editor URL, and
                // the callback refreshes the views afterwards.
                ScriptResultCallback callback = new ScriptResultCallback(this);
                NoteDetailFragment.fillEditorContent(fragment, refresh, callback);
            }
        } else {
            //没有内容的笔记不显示
            NoteDetailFragment.getHeaderView(fragment).setBackgroundColor(
                    fragment.getResources().getColor(R.color.transparent));
            // The header is made transparent and then hidden before the layout update.
            NoteDetailFragment.getHeaderView(fragment).setVisibility(View.GONE);
            //更新布局
            NoteDetailFragment.updateViewsFor(fragment, refresh);
        }
    }
}
