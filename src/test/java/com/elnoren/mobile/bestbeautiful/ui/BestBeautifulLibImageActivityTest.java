/*
 * Tests the photo viewer BestBeautifulLibImageActivity. The viewer is reached by tapping the first
 * photo in BestBeatifulLibActivity's newest grid, or by opening it straight on a list handed to
 * BestBeautifulLibImageService. Before each viewer is built, a PNG is written to ImageCacheUtils'
 * cache path for the photo URL. The viewer can then draw the image from disk, and the test checks
 * that the page has a drawable and that its wait view is hidden. The first test taps like and
 * expects goodSize to go from 3 to 4 and a posters/good request for the photo. The second test
 * recreates the activity and checks that its page still shows the photo.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BriraLinInfo;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.base.cache.ImageCacheUtils;
import app.net.ApiUrls;
import server.StandInServer;

/**
 * A photo tapped in the contest's newest list opens in the viewer, which shows it and sends a like to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class BestBeautifulLibImageActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(null).start(0);
        System.setProperty(ApiUrls.SERVER_PROPERTY, server.url());
        // Liking needs a logged-in account. The after-method logs out again, since AccountManager
        // is a shared singleton.
        AccountManager.getInstance().toLogin();
    }

    @After
    public void stopServer() {
        AccountManager.getInstance().logout();
        System.clearProperty(ApiUrls.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void showsPhotoAndSendsLike() throws Exception {
        String imageUrl = "http://img.example/p1.jpg";
        // The PNG is written to the path ImageCacheUtils gives for this URL with an empty second
        // argument. This is where the viewer's image load looks first.
        try (FileOutputStream out = new FileOutputStream(ImageCacheUtils.getCachePath(imageUrl, ""))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The {type} after the URL is left for the app to fill in. goodSize 3 is the count the
        // like should raise.
        server.put("search.example/posters/new", "{\"result\":1,\"page\":1,\"pageCount\":1,\"total\":1,\"data\":["
                + "{\"id\":\"p1\",\"imageUrl\":\"" + imageUrl + "{type}\",\"schoolName\":\"North University\",\"goodSize\":3}]}");
        server.put("search.example/posters/good", "{\"result\":1,\"msg\":\"Liked\"}");
        BestBeautifulLibImageService service = Robolectric.setupService(BestBeautifulLibImageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BestBeautifulLibImageService.class), service.onBind(null));
        BestBeatifulLibActivity list = Robolectric.setupActivity(BestBeatifulLibActivity.class);
        // The grid sits two fragments deep, inside contentFragment's bestFragment.
        GridView grid = list.contentFragment.bestFragment.gridView;
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 1; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getView builds a row for position 0, and performItemClick hands it to the grid's
        // listener just as a tap would.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();

        BestBeautifulLibImageActivity viewer = Robolectric.buildActivity(BestBeautifulLibImageActivity.class, opened).setup().get();
        // Draining the main looper lets the pager create its first page and bind the cached image.
        shadowOf(Looper.getMainLooper()).idle();
        View page = viewer.viewPager.getChildAt(0);
        assertNotNull(page);
        // llWait is hidden once the image has been shown.
        assertEquals(View.GONE, page.findViewById(R.id.llWait).getVisibility());
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.imageView)).getDrawable());

        page.findViewById(R.id.ivPraise).performClick();
        android.widget.TextView praised = page.findViewById(R.id.tvPraise);
        // The like reply arrives asynchronously. Polling stops once tvPraise reads 4, the staged
        // goodSize 3 plus this one like, or after about 5 s.
        for (int i = 0; i < 100 && !"4".equals(praised.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("4", praised.getText().toString());
        boolean liked = false;
        for (StandInServer.Recorded request : server.requests()) {
            // The |= keeps liked true once any recorded request is a posters/good call with id=p1
            // in its query.
            liked |= request.path.endsWith("posters/good") && request.query.contains("id=p1");
        }
        assertTrue(liked);
    }

    @Test
    public void keepsShowingPhotoWhenRecreated() throws Exception {
        String imageUrl = "http://img.example/p2.jpg";
        try (FileOutputStream out = new FileOutputStream(ImageCacheUtils.getCachePath(imageUrl, ""))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BestBeautifulLibImageService service = Robolectric.setupService(BestBeautifulLibImageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BestBeautifulLibImageService.class), service.onBind(null));
        List<Map<String, BriraLinInfo>> libs = new ArrayList<>();
        BriraLinInfo info = new Gson().fromJson("{\"id\":\"p2\",\"imageUrl\":\""
                + imageUrl + "{type}\",\"schoolName\":\"North University\",\"goodSize\":3}", BriraLinInfo.class);
        Map<String, BriraLinInfo> row = new HashMap<>();
        row.put("briraLinInfo", info);
        libs.add(row);
        // The list goes into the service under "newest" directly, so the viewer's from extra finds
        // it without the list screen.
        service.binder.putLibs("newest", libs);
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), BestBeautifulLibImageActivity.class)
                .putExtra("position", 0).putExtra("from", "newest");

        ActivityController<BestBeautifulLibImageActivity> controller =
                Robolectric.buildActivity(BestBeautifulLibImageActivity.class, opened).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new one, as after a configuration change.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        View page = controller.get().viewPager.getChildAt(0);
        assertNotNull(page);
        // The page label is 1-based over the list, so position 0 of a one-item list reads 1/1.
        assertEquals("1/1", ((android.widget.TextView) page.findViewById(R.id.tvPage)).getText().toString());
        assertNotNull(((android.widget.ImageView) page.findViewById(R.id.imageView)).getDrawable());
    }
}
