/*
 * Has no screen of its own; imagesList is static shared state, which Detailpage pages through when
 * its "Activity" extra is "MainActivity".
 */
package com.mireria.pictures.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mireria.pictures.Model_class.Model_Images;
import com.mireria.pictures.R;

import java.util.ArrayList;

/** The launcher: opens the category set in strings.xml and finishes. */
public class MainActivity extends Activity {
    public static ArrayList<Model_Images> imagesList = new ArrayList<>();
    public static int noOfrecords = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, CategoryDeatilpage.class);
        // These extra keys must match what CategoryDeatilpage reads; its header shows the title in
        // capitals.
        intent.putExtra("Id", getString(R.string.category_id));
        intent.putExtra("Title", getString(R.string.category_title));
        startActivity(intent);
        finish();
    }
}
