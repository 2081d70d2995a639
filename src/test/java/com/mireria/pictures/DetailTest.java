/*
 * Exercises Detailpage as the category grid opens it: the header and server calls as the pager
 * moves, like, share, wallpaper, gallery and file saves, a missing photo, the storage permission
 * request and the choice of list by source. Each test starts a fresh server and grants
 * write-storage permission. Every asynchronous result is polled through Server.idleUntil, then
 * read from the server log, the latest toast or a Robolectric shadow.
 */
package com.mireria.pictures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.mireria.pictures.Activity.CategoryDeatilpage;
import com.mireria.pictures.Activity.Detailpage;
import com.mireria.pictures.Activity.MainActivity;
import com.mireria.pictures.Activity.MostLike;
import com.mireria.pictures.Model_class.Model_Images;
import com.mireria.pictures.Utils.CustomViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import photoserver.PhotoServer;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private PhotoServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = Server.start();
        app = RuntimeEnvironment.getApplication();
        // The screen sends RegisterId as the user of each image call, which is why log lines end
        // "by u7".
        app.getSharedPreferences("MY_PREFS_NAME", 0).edit().putString("RegisterId", "u7").commit();
        // Granted up front so saves don't stop at a permission request; one test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the grid of category 1 and taps its first thumbnail. */
    private Detailpage openFirstPhoto() throws Exception {
        CategoryDeatilpage category = CategoryTest.open("1");
        assertTrue(Server.idleUntil(() -> CategoryTest.photos(category) == 12));
        ((RecyclerView) category.findViewById(R.id.rv_cateWiseImage)).findViewHolderForAdapterPosition(0).itemView.performClick();
        return Robolectric.buildActivity(Detailpage.class, shadowOf(category).getNextStartedActivity()).setup().get();
    }

    /** Swipes to the second photo, tall.png (200x300), and waits until it shows. */
    private CustomViewPager swipeToSecond(Detailpage detail) throws Exception {
        CustomViewPager pager = detail.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        assertTrue(Server.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView page = (ImageView) pager.getChildAt(i);
                // ViewPager also lays out neighbouring pages as children, so the page in view is
                // the one whose left edge equals the pager's scroll offset.
                if (page.getLeft() == pager.getScrollX() && page.getDrawable() instanceof BitmapDrawable) {
                    // Height above width only tells this page from the first if the first photo is
                    // not tall itself.
                    return isTall(((BitmapDrawable) page.getDrawable()).getBitmap());
                }
            }
            return false;
        }));
        return pager;
    }

    /** Makes photo the one most liked photo, id 3, and opens the pager on it as source sends it. */
    private Detailpage openMostLiked(String photo, String source) {
        Model_Images liked = new Model_Images();
        liked.setId("3");
        liked.setPhoto(photo);
        // The list is static, so it is cleared first to hold just this one photo.
        MostLike.arrImageList.clear();
        MostLike.arrImageList.add(liked);
        Intent intent = new Intent(app, Detailpage.class).putExtra("Id", "3").putExtra("Position", "0")
                .putExtra("ArraySize", "1").putExtra("Activity", source);
        return Robolectric.buildActivity(Detailpage.class, intent).setup().get();
    }

    private static boolean isTall(Bitmap bitmap) {
        return bitmap != null && bitmap.getHeight() > bitmap.getWidth();
    }

    private static void click(Detailpage detail, int id) {
        detail.findViewById(id).performClick();
    }

    @Test
    public void swipeMovesTheHeaderAndRecordsTheViewOfThePhotoInView() throws Exception {
        Detailpage detail = openFirstPhoto();
        assertEquals("1 of 12", ((TextView) detail.findViewById(R.id.txtHeader)).getText().toString());
        int threads = Thread.activeCount();
        CustomViewPager pager = swipeToSecond(detail);
        assertEquals("2 of 12", ((TextView) detail.findViewById(R.id.txtHeader)).getText().toString());
        // Each page shown makes a view call and a like check for its photo; the check is false
        // because this fresh server holds no likes yet.
        assertTrue(Server.idleUntil(() -> server.log.contains("view 2 by u7") && server.log.contains("like check 2 by u7: false")));
        // Positions 2 to 5 hold photos 3 to 6; the wait only needs the last of them recorded.
        for (int page = 2; page < 6; page++) {
            pager.setCurrentItem(page, false);
        }
        assertTrue(Server.idleUntil(() -> server.log.contains("view 6 by u7")));
        // the screen's server calls share one request queue, not a set of threads each
        assertTrue(Thread.activeCount() - threads < 10);
    }

    @Test
    public void likeTintsTheButtonAndRecordsTheLike() throws Exception {
        Detailpage detail = openFirstPhoto();
        swipeToSecond(detail);
        // The tint is asserted straight after the click with no wait, so the screen applies it
        // before the server answers.
        click(detail, R.id.fab_like);
        // PorterDuffColorFilter equality compares colour and mode, so both must match exactly.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN),
                ((FloatingActionButton) detail.findViewById(R.id.fab_like)).getColorFilter());
        assertTrue(Server.idleUntil(() -> server.log.contains("like 2 by u7")));
    }

    @Test
    public void shareSendsThePhotoInViewAndRecordsTheShare() throws Exception {
        Detailpage detail = openFirstPhoto();
        swipeToSecond(detail);
        click(detail, R.id.fab_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        // The share goes out wrapped in a chooser, whose EXTRA_INTENT is the actual share.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream Uri's path is a file path here, and decoding it shows the shared file is the
        // tall second photo.
        assertTrue(isTall(BitmapFactory.decodeFile(stream.getPath())));
        assertTrue(Server.idleUntil(() -> server.log.contains("share 2 by u7")));
    }

    @Test
    public void wallpaperGalleryAndDownloadTakeThePhotoInView() throws Exception {
        Detailpage detail = openFirstPhoto();
        swipeToSecond(detail);

        click(detail, R.id.fab_setas);
        // Each action reports through a toast, and its text is the sign that the background work
        // has ended.
        assertTrue(Server.idleUntil(() -> "Set wallpaper successfully.".equals(ShadowToast.getTextOfLatestToast())));
        // The WallpaperManager shadow keeps the bitmap it was given, so the system wallpaper can
        // be checked for the tall photo.
        assertTrue(isTall(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)));

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // the screen's resolver gives its first insert the id 1
        shadowOf(detail.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), gallery);
        // The registered stream catches what the screen writes to that Uri, so the bytes decode to
        // the saved photo.
        click(detail, R.id.fab_gallery);
        assertTrue(Server.idleUntil(() -> "Image is saved in your photo gallery successfully.".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(isTall(BitmapFactory.decodeByteArray(gallery.toByteArray(), 0, gallery.size())));

        click(detail, R.id.fab_save);
        assertTrue(Server.idleUntil(() -> "Image is saved successfully for offline use.".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Wallpaper").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        assertTrue(isTall(BitmapFactory.decodeFile(saved[0].getPath())));
    }

    @Test
    public void aPhotoTheServerLacksIsNotReportedAsSaved() throws Exception {
        // The server answers a photo it lacks with 404, and the screen must report the failure,
        // not a save.
        Detailpage detail = openMostLiked("gone.png", "MostLike");
        click(detail, R.id.fab_save);
        assertTrue(Server.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("The image could not be loaded or saved.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedAndItsDenialToldOf() throws Exception {
        // Denied before the screen opens, so the request it makes on creation can be read back
        // from the shadow.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Detailpage detail = openFirstPhoto();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        // The answer is fed in by hand; -1 is PackageManager.PERMISSION_DENIED.
        detail.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
    }

    @Test
    public void otherSourcesShowTheirOwnLists() throws Exception {
        // Emptied so the "MainActivity" source shows 0 pages while "MostLike" shows the 1 photo
        // openMostLiked adds.
        MainActivity.imagesList.clear();
        for (String source : new String[]{"MostLike", "MainActivity"}) {
            Detailpage detail = openMostLiked("square.png", source);
            CustomViewPager pager = detail.findViewById(R.id.pager);
            assertEquals(source, source.equals("MostLike") ? 1 : 0, pager.getAdapter().getCount());
        }
    }
}
