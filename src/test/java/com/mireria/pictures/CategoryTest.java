/*
 * Drives CategoryDeatilpage under Robolectric against a fresh PhotoServer per test, from the
 * launcher hand-off through the themed header, paged grid loading, the no-data panel, the tap into
 * Detailpage and the back-press counters. The screen's requests finish on other threads, so every
 * check of loaded state polls through Server.idleUntil. open and photos are static so DetailTest
 * can reuse them.
 */
package com.mireria.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mireria.pictures.Activity.CategoryDeatilpage;
import com.mireria.pictures.Activity.Detailpage;
import com.mireria.pictures.Activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private PhotoServer server;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * setup() takes the activity through create, start and resume; the page request finishes
     * later, so callers must wait. The title is always "Sea", shown as "SEA".
     */
    static CategoryDeatilpage open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryDeatilpage.class)
                .putExtra("Id", id).putExtra("Title", "Sea");
        return Robolectric.buildActivity(CategoryDeatilpage.class, intent).setup().get();
    }

    /**
     * A missing adapter counts as 0, so this can be polled before the screen has set one.
     */
    static int photos(CategoryDeatilpage category) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) category.findViewById(R.id.rv_cateWiseImage)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void launcherOpensTheConfiguredCategory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDeatilpage.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("Id"));
        assertTrue(main.isFinishing());

        CategoryDeatilpage category = Robolectric.buildActivity(CategoryDeatilpage.class, next).setup().get();
        assertEquals("NATURE", ((TextView) category.findViewById(R.id.txtHeader)).getText().toString());
        assertTrue(Server.idleUntil(() -> photos(category) == 12));
    }

    @Test
    public void gridShowsTheFirstPageAsThumbnailsUnderTheSavedTheme() throws Exception {
        // The header colour is read from these preferences when the screen is created, so the
        // value is committed synchronously before open.
        RuntimeEnvironment.getApplication().getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("Color", "#336699").commit();
        CategoryDeatilpage category = open("1");
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) category.findViewById(R.id.relHeader).getBackground()).getColor());
        assertEquals("SEA", ((TextView) category.findViewById(R.id.txtHeader)).getText().toString());

        assertTrue(Server.idleUntil(() -> photos(category) == 12));
        RecyclerView grid = category.findViewById(R.id.rv_cateWiseImage);
        // a thumbnail from the server, cropped to fill its cell, in place of the 48x48 placeholder
        ImageView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.grid_image);
        // Equal widths tell a resized thumbnail from the placeholder; the image arrives after the
        // grid rows, so this is polled too.
        assertTrue(Server.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth() == first.getWidth()));
        assertEquals(12, CategoryDeatilpage.cat_imagesList.size());
    }

    @Test
    public void refusedCategoryShowsTheNoDataPanel() throws Exception {
        // No sample photo has category 99, so page 1's start of 0 is not below the 0 matches and
        // the server answers status 404.
        CategoryDeatilpage category = open("99");
        assertTrue(Server.idleUntil(() -> category.findViewById(R.id.relNodata).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, category.findViewById(R.id.relList).getVisibility());

        // With the server stopped the request fails outright; the same panel must show, and the
        // last dialog the screen opened must be closed again.
        server.stop();
        CategoryDeatilpage offline = open("1");
        assertTrue(Server.idleUntil(() -> offline.findViewById(R.id.relNodata).getVisibility() == View.VISIBLE));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void reachingTheEndLoadsTheNextPageUntilTheLast() throws Exception {
        CategoryDeatilpage category = open("1");
        assertTrue(Server.idleUntil(() -> photos(category) == 12));
        RecyclerView grid = category.findViewById(R.id.rv_cateWiseImage);
        // a page lost to the network is asked for again on the next scroll to the end
        server.stop();
        // The long scroll reaches the last row and fires the page-2 request, which fails; the wait
        // is for the footer spinner to hide afterwards.
        grid.scrollBy(0, 10000);
        assertTrue(Server.idleUntil(() -> category.findViewById(R.id.progrerss).getVisibility() == View.GONE));
        server = Server.start();
        // The grid already sits at its end, where a further downward scroll moves nothing and
        // fires no scroll callback, so it steps back up first.
        grid.scrollBy(0, -100);
        grid.scrollBy(0, 10000);
        // Page 2 starts at (2-1)*12 = 12 in category 1's 15 photos, so it brings the last 3, and
        // the first new row has id 13.
        assertTrue(Server.idleUntil(() -> photos(category) == 15));
        assertTrue(server.log.contains("category 1 page 2: 3 photos"));
        assertEquals("13", CategoryDeatilpage.cat_imagesList.get(12).getId());
        assertEquals(View.GONE, category.findViewById(R.id.progrerss).getVisibility());

        // Page 3 would start at (3-1)*12 = 24, past the 15 photos, so the server refuses it with
        // status 404.
        grid.scrollBy(0, 10000);
        // the footer spinner hides once the refused page's answer is handled
        assertTrue(Server.idleUntil(() -> server.log.contains("no photos in category 1 page 3")
                && category.findViewById(R.id.progrerss).getVisibility() == View.GONE));
        assertEquals(15, photos(category));
    }

    @Test
    public void tappingAThumbnailOpensThePagerOnThatPhoto() throws Exception {
        CategoryDeatilpage category = open("1");
        assertTrue(Server.idleUntil(() -> photos(category) == 12));
        RecyclerView grid = category.findViewById(R.id.rv_cateWiseImage);
        // Row 4 is the fifth photo, id 5, whose file is tall.png; position and list size travel as
        // strings.
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();

        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(Detailpage.class.getName(), intent.getComponent().getClassName());
        assertEquals("5", intent.getStringExtra("Id"));
        assertEquals("4", intent.getStringExtra("Position"));
        assertEquals("tall.png", intent.getStringExtra("Photo"));
        assertEquals("12", intent.getStringExtra("ArraySize"));
        assertEquals("CategoryDeatilpage", intent.getStringExtra("Activity"));
        Detailpage detail = Robolectric.buildActivity(Detailpage.class, intent).setup().get();
        // The header counts from 1: Position "4" with ArraySize "12" reads "5 of 12".
        assertEquals("5 of 12", ((TextView) detail.findViewById(R.id.txtHeader)).getText().toString());
    }

    @Test
    public void bannerLoadsAndEachScreensThirdBackPressGoesThroughTheInterstitial() throws Exception {
        // Both counters are static and outlive the activities, so they start from 0 to make the
        // press % 3 checks line up.
        CategoryDeatilpage.countBackPress = 0;
        Detailpage.countBackPress = 0;
        // Presses 1 and 2 leave each counter at 1 and 2; the third goes through the interstitial
        // and wraps it to 0.
        for (int press = 1; press <= 3; press++) {
            CategoryDeatilpage category = open("1");
            // The banner view shows "Ad" only once loadAd has been called, so this proves the
            // screen requested a banner.
            assertEquals("Ad", ((TextView) category.findViewById(R.id.adView)).getText().toString());
            assertTrue(Server.idleUntil(() -> photos(category) == 12));
            category.findViewById(R.id.btnBack).performClick();
            assertTrue(category.isFinishing());
            assertEquals(press % 3, CategoryDeatilpage.countBackPress);

            Intent intent = new Intent(category, Detailpage.class).putExtra("Id", "1").putExtra("Position", "0")
                    .putExtra("ArraySize", "12").putExtra("Activity", "CategoryDeatilpage");
            Detailpage detail = Robolectric.buildActivity(Detailpage.class, intent).setup().get();
            detail.findViewById(R.id.btnBack).performClick();
            assertTrue(detail.isFinishing());
            assertEquals(press % 3, Detailpage.countBackPress);
        }
    }
}
