package app.jsbridge.handler;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.elnoren.fanya.aphone.ui.chapter.detail.ui.ChapterDetailActivity;
import com.elnoren.fanya.common.model.BaseGearBean;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.webapp.bean.ChapterDetails;
import com.fanzhou.ui.WebClient;

import app.main.classroom.helper.CourseLoader;
import app.jsbridge.JsClientName;
import app.common.json.JsonParser;
import app.common.util.ImageLoader2;
import app.common.util.StringUtils2;

/**
 * 作用：WebViewer中点击公开视频课程跳转
 */
@JsClientName(name = "CLIENT_OPEN_COURSE_KNOWLEDGE")
public class OpenCourseKnowledgeClient extends BaseJsClient {

    /**
     * Handler that opens the chapter detail screen for a public video course chosen in the web
     * page.
     */
    public OpenCourseKnowledgeClient(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handle(String params) {
        if (StringUtils2.isEmpty(params)) {
            return;
        }

        // Params that are empty, fail to parse, or have no chapters are ignored before any course
        // loading starts.
        ChapterDetails chapterDetails = JsonParser.getInstance().fromJson(params, ChapterDetails.class);
        if (chapterDetails == null || chapterDetails.getChapterList() == null || chapterDetails.getChapterList().isEmpty()) {
            return;
        }
        openChapterDetail(chapterDetails);
    }

    /**
     * 跳转至章节详情
     */
    private void openChapterDetail(final ChapterDetails chapterDetails) {
        // The course is loaded twice, the inner load started from the outer callback; only the
        // inner result opens the screen, and nothing opens when it yields null.
        BaseGearBean item = new Course();
        item.id = chapterDetails.getId();
        CourseLoader.loadCourse(getActivity(), item.id, getViewerFragment(), new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                BaseGearBean item = new Course();
                item.id = chapterDetails.getId();
                CourseLoader.loadCourse(activity, item.id, getViewerFragment(), new Observer<Course>() {
                    @Override
                    public void onChanged(@Nullable Course course) {
                        if (course != null) {
                            // If the activity is gone by now the navigation is dropped, not
                            // retried.
                            if (ImageLoader2.isDestroyed(activity)) {
                                return;
                            }
                            course.isMirror = 1;
                            // activeIndex is used unchecked against the chapter list; a value
                            // outside it throws inside the callback.
                            int index = chapterDetails.getActiveIndex();
                            String knowledgeId = chapterDetails.getChapterList().get(index).getId();
                            Intent intent = new Intent(activity, ChapterDetailActivity.class);
                            intent.putExtra("knowledgeId", knowledgeId);
                            intent.putExtra("courseId", course.id);
                            intent.putExtra("comefrom", "teacher");
                            intent.putExtra("isMirror", course.isMirror);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });

    }
}
