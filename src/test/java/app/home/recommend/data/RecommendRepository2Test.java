/*
 * Saves one recommend through RecommendRepository2, then loads it back for the chapter catalog and
 * checks that its type and sticky subject title survive the round trip. An account is signed in
 * before each test and logged out after, so the save and the load both run for a logged-in user.
 * The load answers through LiveData, so the test issues it again and pumps the main looper until a
 * non-empty list arrives.
 */
package app.home.recommend.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elnoren.mobile.study.home.homepage.bean.HomeRecommend;
import com.elnoren.mobile.study.home.homepage.bean.RecommendData;
import com.elnoren.mobile.study.home.homepage.bean.StickySubject;
import com.elnoren.study.account.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.home.recommend.LoadResult;

/**
 * The home feed's offline cache gives back the recommends it kept, typed by their catalog.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendRepository2Test {

    @Before
    public void signIn() {
        AccountManager.getInstance().toLogin();
    }

    @After
    public void signOut() {
        AccountManager.getInstance().logout();
    }

    @Test
    public void keptRecommendsComeBackTyped() throws Exception {
        RecommendRepository2 repository = new RecommendRepository2();
        HomeRecommend recommend = new HomeRecommend();
        recommend.setType(3);
        recommend.stickySubject = new StickySubject();
        recommend.stickySubject.resTitle = "Chapter 1";
        recommend.stickySubject.resUrl = "https://mooc1-api.example/chapter/1";
        repository.saveHomeRecommends(Collections.singletonList(recommend));

        AtomicReference<RecommendData> loaded = new AtomicReference<>();
        // Retries the whole load up to 50 times, 50 ms apart, because the saved row may not be
        // readable yet; an empty list counts as not ready, just like no answer.
        for (int i = 0; i < 50 && (loaded.get() == null || loaded.get().recommendList.isEmpty()); i++) {
            Thread.sleep(50);
            // Cleared before each new load so that the inner wait can tell this load's answer
            // apart from the previous one.
            loaded.set(null);
            repository.loadRecommendData(Collections.singletonList(RecommendRepository2.CHAPTER_CATA_ID))
                    .observeForever((LoadResult<RecommendData> result) -> loaded.set(result.getData()));
            // Idles the main looper so the observer runs, for up to 20 rounds of 20 ms per load; a
            // null data value keeps the waiting going.
            for (int j = 0; j < 20 && loaded.get() == null; j++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        assertEquals(1, loaded.get().recommendList.size());
        assertEquals(3, loaded.get().recommendList.get(0).getType());
        assertEquals("Chapter 1", loaded.get().recommendList.get(0).getStickySubject().getResTitle());
    }
}
