/*
 * Runs the launcher, builds the category screen from the intent it started, waits for the first
 * thumbnails and prints the header and the count. Neither wait's result is checked, so it prints
 * whatever state it reached and fails only if a step throws; finally stops the server either way
 * so its port is free again.
 */
package com.mireria.pictures;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mireria.pictures.Activity.CategoryDeatilpage;
import com.mireria.pictures.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photoserver.PhotoServer;

/**
 * The app's start under Robolectric against the stand-in server and its sample data: opens the
 * launcher and prints what the category screen shows. Left out of the test run; README says how
 * to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        PhotoServer server = Server.start();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Intent next = shadowOf(main).getNextStartedActivity();
            CategoryDeatilpage category = Robolectric.buildActivity(CategoryDeatilpage.class, next).setup().get();
            Server.idleUntil(() -> CategoryTest.photos(category) > 0);
            // Thumbnails are counted from the server log as requests under /uploads/thumbs/; three
            // means several cells have fetched theirs.
            Server.idleUntil(() -> server.log.stream().filter(line -> line.startsWith("image /uploads/thumbs/")).count() >= 3);
            System.out.println("Category screen: " + ((TextView) category.findViewById(R.id.txtHeader)).getText()
                    + ", " + CategoryTest.photos(category) + " thumbnails");
        } finally {
            server.stop();
        }
    }
}
