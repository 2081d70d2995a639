/*
 * Shows a full-screen pager of server images and lets the user like, share, set as wallpaper, save
 * to the gallery or download the image in view. The image list is not passed in the intent:
 * onCreate picks one of three static lists held by the opening screen, using the Activity extra,
 * and hands it to the adapter. The Volley queue is created before the first like check and view
 * record and is stopped in onDestroy. Page changes keep currentImageId, photo and myPosition in
 * step with the page in view, and the buttons and the setWallpaper task read those fields. Back
 * presses are counted across openings in a static counter. Once the count reaches the ads_counter
 * resource, a loaded interstitial is shown and closing it finishes the screen.
 */
package com.mireria.pictures.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.mireria.pictures.Model_class.Model_Images;
import com.mireria.pictures.R;
import com.mireria.pictures.Utils.ConnectionDetector;
import com.mireria.pictures.Utils.CustomViewPager;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The Activity is built from its intent extras and shared preferences, then the pager and buttons
 * are set up. The remaining methods send server calls or save the image.
 */
public class Detailpage extends Activity {
    ImageView imgpager;
    Button btnBack;
    TextView txtHeader;
    String currentImageId, StatusImageLikeorNot;
    Typeface tf;
    FloatingActionsMenu rightLabels;
    FloatingActionButton fabshare, fabsetas, fabsave, fab_gallery, fab_like;
    private ImageView img_trans;
    ImageView btnFavorite;
    RelativeLayout relScreen, relHeader;
    String myTheme;
    String TAG = "Detailpage";
    /**
     * Static, so the count carries over between openings of this screen. It is reset to zero only
     * when the ads_counter threshold is reached in onBackPressed.
     */
    public static int countBackPress;
    List<ImageView> images;
    public static ArrayList<Model_Images> imagesArrayList;
    String strId, isFav;
    Bitmap bmp;
    String key;
    ImageView imageView2;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    ArrayList<Model_Images> imageList;
    Intent sharingIntent;
    Uri bmpUri;
    Boolean check = true;
    ColorFilter cf;
    String sourceActivity;
    String strRegisterId;
    private String imageAddress;
    String photo;
    /**
     * Written both by instantiateItem and by onPageScrolled, so it holds whichever of the two ran
     * last.
     */
    int currentPosition;
    InterstitialAd mInterstitialAd;
    private ConnectionDetector cd;
    boolean interstitialCanceled;
    /**
     * Starts from the Position extra and is updated in onPageSelected. setWallpaper reads it to
     * choose which photo to fetch.
     */
    int myPosition;
    RequestQueue queue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Color holds a string that Color.parseColor accepts, such as "#3F51B5". RegisterId is
        // sent as user_id in every server call, and a missing value is concatenated into the URL
        // as the text "null".
        SharedPreferences prefs = this.getSharedPreferences(
                "MY_PREFS_NAME", MODE_PRIVATE);
        myTheme = prefs.getString("Color", null);
        strRegisterId = prefs.getString("RegisterId", null);
        Log.d("myRegisterIdDetail", "" + strRegisterId);
        setContentView(R.layout.activity_detailpage);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        imagesArrayList = new ArrayList<>();
        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        relScreen = findViewById(R.id.relScreen);
        relHeader = findViewById(R.id.relHeader);

        // When no colour has been saved, the header keeps the background set in the layout.
        if (myTheme != null) {
            relHeader.setBackgroundColor(Color.parseColor(myTheme));
        }
        // The permission request is asynchronous, so onCreate carries on whatever the answer is.
        // Only onRequestPermissionsResult reacts to a refusal.
        int permissionCheckStorage = ContextCompat.checkSelfPermission(
                Detailpage.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!(permissionCheckStorage == PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(
                    Detailpage.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE
            );
        }
        btnBack = findViewById(R.id.btnBack);
        txtHeader = findViewById(R.id.txtHeader);
        rightLabels = findViewById(R.id.right_labels);
        fabshare = findViewById(R.id.fab_share);
        fabsetas = findViewById(R.id.fab_setas);
        fabsave = findViewById(R.id.fab_save);
        fab_gallery = findViewById(R.id.fab_gallery);
        fab_like = findViewById(R.id.fab_like);

        img_trans = findViewById(R.id.img_trans);
        txtHeader.setTypeface(tf);
        Intent intent = getIntent();
        strId = intent.getStringExtra("Id");
        isFav = intent.getStringExtra("isFav");
        sourceActivity = intent.getStringExtra("Activity");
        String mPosition = intent.getStringExtra("Position");
        String ArraySize = intent.getStringExtra("ArraySize");
        // Integer.parseInt also throws NumberFormatException on a null string. A missing or
        // non-numeric Position extra therefore leaves myPosition at 0, and the pager opens on the
        // first page.
        try {
            myPosition = Integer.parseInt(mPosition);
        } catch (NumberFormatException e) {
            System.out.println("Could not parse " + e);
        }
        // The Activity extra must be present and be one of these three names. Any other value
        // leaves imageList null, and the adapter below would then have no list to count.
        if (sourceActivity.equals("MainActivity")) {
            imageList = MainActivity.imagesList;
        } else if (sourceActivity.equals("CategoryDeatilpage")) {
            imageList = CategoryDeatilpage.cat_imagesList;
        } else if (sourceActivity.equals("MostLike")) {
            imageList = MostLike.arrImageList;
        }

        images = new ArrayList<>();
        // One queue serves every server call of this screen and is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        // currentImageId is the id of the image in view. It starts from the Id extra and is sent to
        // every server call.
        currentImageId = strId;
        // check starts true, so the first image's like check and view record are sent here once,
        // before the pager exists.
        if (check) {
            checkImageLike();
            recordImageView();
        } else {
            check = false;
        }

        // The adapter keeps the source screen's list object itself, so the page count follows that
        // list.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(this, imageList);
        final CustomViewPager vp_slider = findViewById(R.id.pager);
        vp_slider.setAdapter(adapter);
        vp_slider.setCurrentItem(myPosition);
        vp_slider.setOffscreenPageLimit(0);
        // The header is 1-based. For example, myPosition 4 with ArraySize "20" shows "5 of 20".
        txtHeader.setText((myPosition + 1) + " of " + ArraySize);


        vp_slider.setOnPageChangeListener(new CustomViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                // This runs repeatedly while a page is dragged, so currentImageId, photo and
                // currentPosition follow the page index passed in here. Like and share use these
                // values.
                txtHeader.setText((position + 1) + " of " + ArraySize);
                currentImageId = imageList.get(position).getId();
                photo = imageList.get(position).getPhoto();
                currentPosition = position;
                Log.e(TAG, "onPageScrolled: " + photo);
                imageView2 = new ImageView(Detailpage.this);
                imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onPageSelected(int position) {
                // Sends the like check and the view record for the photo now in view, which the
                // wallpaper, gallery and download tasks also take.
                currentImageId = imageList.get(position).getId();
                myPosition = position;
                check = false;
                checkImageLike();
                recordImageView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);

                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(state, state)) {
                        rightLabels.collapse();
                    }
                }
            }
        });
        fab_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // key must be set before execute(), because the task reads it in doInBackground
                // and again in onPostExecute to choose the toast.
                key = "gallery";
                new setWallpaper().execute();
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);

                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(view.getRight(), view.getRight())) {
                        rightLabels.collapse();
                    }
                }
            }
        });

        fabsetas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);

                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(view.getRight(), view.getRight())) {
                        rightLabels.collapse();
                    }
                }
                key = "wallpaper";
                new setWallpaper().execute();
            }
        });

        fab_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);

                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(view.getRight(), view.getRight())) {
                        rightLabels.collapse();
                    }
                }
                // A status of "True" does nothing. "False" or null tints the button and sends the
                // like. Any other string does nothing.
                if (StatusImageLikeorNot != null) {
                    if (!StatusImageLikeorNot.equals("True")) {
                        if (StatusImageLikeorNot.equals("False")) {
                            if (myTheme != null) {
                                // SRC_IN keeps the icon's shape and paints it in the filter
                                // colour, so the icon takes the saved theme colour or the default
                                // pink.
                                cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                                fab_like.setColorFilter(cf);
                            } else {
                                cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                                fab_like.setColorFilter(cf);
                            }
                            getLikeUpdate();
                        }
                    }
                } else {
                    if (myTheme != null) {
                        cf = new PorterDuffColorFilter(Color.parseColor(myTheme), PorterDuff.Mode.SRC_IN);
                        fab_like.setColorFilter(cf);
                    } else {
                        cf = new PorterDuffColorFilter(Color.parseColor("#ec1562"), PorterDuff.Mode.SRC_IN);
                        fab_like.setColorFilter(cf);
                    }
                    getLikeUpdate();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fabsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);
                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(view.getRight(), view.getRight())) {
                        rightLabels.collapse();
                    }
                }
                key = "download";
                new setWallpaper().execute();
            }
        });
        fabshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightLabels.isExpanded()) {
                    Rect rect = new Rect();
                    rightLabels.getGlobalVisibleRect(rect);
                    //Collapse the menu if the point lies outside its visible area
                    if (!rect.contains(view.getRight(), view.getRight())) {
                        rightLabels.collapse();
                    }
                }
                try {
                    imageAddress = getString(R.string.server_url) + "uploads/" + photo;
                    // The page view is found by the position tag set in instantiateItem. If it
                    // cannot be found, or the share fails, the exception is swallowed and no
                    // chooser appears.
                    imgpager = vp_slider.findViewWithTag(vp_slider.getCurrentItem()).findViewById(R.id.imgpager);
                    // The Uri is null when the page still shows its placeholder, and the chooser
                    // then opens with no stream attached.
                    Uri uri = getLocalBitmapUri();
                    sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(sharingIntent, "Share Image Using"));
                } catch (Exception ignored) {
                }
                // This sits outside the try, so the share is recorded even when the chooser could
                // not be opened.
                recordImageShare();
            }
        });
    }

    /**
     * Returns null when the drawable is not a BitmapDrawable (for example while a placeholder is
     * shown) or when the write fails. The drawable comes from imgpager, which the share button
     * sets to the page in view.
     */
    private Uri getLocalBitmapUri() {
        // Only the bitmap already shown is written. Nothing is fetched from the server here.
        Drawable drawable = imgpager.getDrawable();
        Uri bmpUri = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bmp = bitmapDrawable.getBitmap();
            try {
                // The millisecond timestamp gives each share its own file. The app-specific
                // pictures directory does not depend on the storage permission requested in
                // onCreate.
                File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
                bmpUri = Uri.fromFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bmpUri;
    }

    /**
     * Each page inflates view_pager_cell and loads one Model_Images photo into it with Glide.
     * Pages are built and removed by the pager as the user swipes.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        Context context;
        private List<Model_Images> photos;
        private LayoutInflater inflater = null;

        public ViewPagerAdapter(Detailpage activity, List<Model_Images> photos) {
            context = activity;
            this.photos = photos;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated layout itself, so the page key and its view are
            // the same object.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same layout that instantiateItem added to the container.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View imageLayout = inflater.inflate(R.layout.view_pager_cell, container, false);
            // instantiateItem also runs for neighbouring pages the pager builds ahead, so
            // currentPosition and imgpager hold whichever page was built last; the tag finds a
            // page by its position.
            imageLayout.setTag(position);
            currentPosition = position;
            imgpager = imageLayout.findViewById(R.id.imgpager);
            // Glide loads asynchronously and shows the loading drawable until the image arrives.
            // For example, photo "a.jpg" is fetched from server_url followed by "uploads/a.jpg".
            Glide.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + photos.get(position).getPhoto()).placeholder(R.drawable.loading).into(imgpager);
            container.addView(imageLayout);
            return imageLayout;
        }
    }

    /**
     * Records a view of currentImageId for this user. The response is only logged. Each call clears
     * the static imagesArrayList.
     */
    private void recordImageView() {
        imagesArrayList.clear();
        try {
            // The ids go into the query string of a GET request, and the server call runs on the
            // queue's own threads.
            String url = getString(R.string.server_url) + "apicontrollers/imageview.php?image_id=" + currentImageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "recordImageView: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            });
            // Volley runs both listeners on the main thread, so they could touch views, but here
            // they only log.
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "recordImageView: " + e.getMessage());
        }
    }

    /*Add Share Image*/
    private void recordImageShare() {
        try {
            // The response is only logged. A failure does not affect the share that was already
            // started.
            String url = getString(R.string.server_url) + "/apicontrollers/shareimage.php?image_id=" + currentImageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "recordImageShare: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error);
                }
            });
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "recordImageShare: " + e.getMessage());
        }
    }

    /*CHECK IMAGE LIKE*/
    private void checkImageLike() {
        try {
            // The listener below only logs the response and does not change StatusImageLikeorNot
            // or the like button.
            String url = getString(R.string.server_url) + "apicontrollers/checklikeimage.php?image_id=" + currentImageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "checkImageLike: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            });
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "getImageLike: " + e.getMessage());
        }
    }

    /*Add Like Image*/
    private void getLikeUpdate() {
        try {
            // The caller tints the button before this request is sent, so the tint does not wait
            // for the server's answer.
            String url = getString(R.string.server_url) + "apicontrollers/likeimage.php?image_id=" + currentImageId + "&user_id=" + strRegisterId;
            Log.e(TAG, "getLikeUpdate: " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "onResponse: " + response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: " + error.getMessage());
                }
            });
            queue.add(stringRequest);
        } catch (Exception e) {
            Log.e(TAG, "getLikeUpdate: " + e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            case REQUEST_WRITE_STORAGE: {
                // An empty grantResults, which means the request was interrupted, also shows the
                // warning.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /*INTERSTITIAL ADS*/
    private void callNewInterstitial() {
        // With no connection, no new ad object is made. After onPause has cleared it,
        // onBackPressed then finishes the screen without an ad.
        cd = new ConnectionDetector(this);
        if (!cd.isConnectingToInternet()) {
            return;
        } else {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));
            requestNewInterstitial();

            // Closing the ad finishes the screen, so the back press that showed the ad still
            // leaves the screen once the ad is dismissed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume and set again in onPause, so onBackPressed acts only while the
        // screen is in the foreground.
        interstitialCanceled = false;
        // The ads_visibility resource must equal "yes" exactly. Any other value means no ad is
        // loaded and back presses simply finish the screen once the threshold is reached.
        if (getResources().getString(R.string.ads_visibility).equals("yes")) {
            callNewInterstitial();
        }
    }

    @Override
    public void onPause() {
        // The ad is dropped on pause, so each resume loads a fresh one through
        // callNewInterstitial.
        mInterstitialAd = null;
        interstitialCanceled = true;
        super.onPause();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue keeps pending like, view and share requests from delivering after the
        // screen is gone.
        queue.stop();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example with ads_counter "3": the first two back presses, across openings, close the
        // screen normally. The third shows the ad if it is loaded, or else calls finish, and both
        // branches reset the count to zero.
        countBackPress++;
        // ads_counter must hold an integer string, otherwise parseInt throws here.
        int backPress = Integer.parseInt(getString(R.string.ads_counter));
        if (countBackPress >= backPress) {
            if(!interstitialCanceled) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    countBackPress = 0;
                } else {
                    finish();
                    countBackPress = 0;
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs with key set to "gallery", "wallpaper" or "download". Picasso's get() fetches the photo
     * synchronously, which is why this work is done in doInBackground and not on the main thread.
     */
    public class setWallpaper extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if (key.equals("gallery")) {
                try {
                    // myPosition follows onPageSelected, so the photo fetched is the one on the
                    // page last selected.
                    bmp = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + imageList.get(myPosition).getPhoto()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    bmp = null;
                }
                // The name is "Image-" plus a random number from 0 to 9999, so two saves can
                // produce the same title.
                String nameOfFile = "Image-" + new Random().nextInt(10000) + ".jpg";
                MediaStore.Images.Media.insertImage(getContentResolver(), bmp, nameOfFile, "");
            } else {
                if (key.equals("wallpaper")) {
                    try {
                        bmp = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + imageList.get(myPosition).getPhoto()).get();
                        Log.e(TAG, "doInBackground: " + bmp);
                        WallpaperManager wm = WallpaperManager.getInstance(Detailpage.this);
                        // setBitmap can throw IOException too. The catch then sets bmp to null,
                        // and onPostExecute shows the failure toast.
                        wm.setBitmap(bmp);
                    } catch (IOException e) {
                        e.printStackTrace();
                        bmp = null;
                    }
                } else if (key.equals("download")) {
                    try {
                        bmp = Picasso.with(Detailpage.this).load(getString(R.string.server_url) + "uploads/" + imageList.get(myPosition).getPhoto()).get();
                        // Files go into a Wallpaper folder at the root of external storage. mkdirs
                        // returns false when the folder already exists, and that result is
                        // ignored.
                        String root = Environment.getExternalStorageDirectory().toString();
                        File myDir = new File(root + "/Wallpaper");
                        myDir.mkdirs();
                        // The millisecond timestamp keeps names distinct between downloads.
                        String fname = "Image-" + System.currentTimeMillis() + ".jpg";
                        File file = new File(myDir, fname);
                        // Removes any file left under the same name before writing the new one.
                        if (file.exists()) file.delete();
                        try {
                            FileOutputStream out = new FileOutputStream(file);
                            // JPEG at quality 100 keeps the most detail of the downloaded bitmap.
                            // A write failure sets bmp to null so the failure toast is shown.
                            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                            out.flush();
                            out.close();

                        } catch (Exception e) {
                            e.printStackTrace();
                            bmp = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        bmp = null;
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // bmp is null when the image could not be fetched, set or written; otherwise the toast
            // is chosen from key.
            if (bmp == null) {
                Toast.makeText(Detailpage.this, "The image could not be loaded or saved.", Toast.LENGTH_LONG).show();
            } else if (key.equals("wallpaper")) {
                Toast.makeText(Detailpage.this, "Set wallpaper successfully.", Toast.LENGTH_LONG).show();
            } else if (key.equals("gallery")) {
                Toast.makeText(Detailpage.this, "Image is saved in your photo gallery successfully.", Toast.LENGTH_LONG).show();
            } else if (key.equals("download")) {
                Toast.makeText(Detailpage.this, "Image is saved successfully for offline use.", Toast.LENGTH_LONG).show();
            }
        }
    }

}
