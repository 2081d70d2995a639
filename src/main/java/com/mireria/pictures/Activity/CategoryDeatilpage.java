/*
 * Shows the wallpapers of one category in a three-column staggered grid, fetched page by page from
 * the server's category_wise_photo endpoint with Volley. onCreate reads the category Id and Title
 * from the launching intent and calls loadCatImages, which fetches page 1 into the static
 * cat_imagesList and passes it to setUi. setUi builds the CategoriesOnlineGrid adapter, whose
 * scroll listener asks for more items at the end of the grid, and loadMoreCatImages appends each
 * later page to that same list. pageNo and the adapter's isLoading flag track paging. Back presses
 * are counted and, past a resource-set threshold, show an interstitial ad that finishes the screen
 * when it closes.
 */
package com.mireria.pictures.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.mireria.pictures.Model_class.Model_Images;
import com.mireria.pictures.Model_class.NEW.ModelClassNew;
import com.mireria.pictures.R;
import com.mireria.pictures.Util;
import com.mireria.pictures.Utils.ConnectionDetector;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryDeatilpage extends Activity {
    private static final String TAG = "Category Detail --";
    ProgressDialog progressDialog;
    private RecyclerView rv_cateWiseImage;
    Button btnBack;
    /**
     * Category id and title from the launching intent; strId is placed in every page URL.
     */
    String strId, strTitle;
    private ProgressBar progrerss;
    int MAINPOSITION;
    /**
     * Static so the static nested adapter can read it in its click handler; setUi hands this same
     * object to the adapter, so addItem grows it as well.
     */
    public static ArrayList<Model_Images> cat_imagesList;
    CategoriesOnlineGrid categoriesOnlineGrid;
    private Gson gson;
    GridView Categoriesgrid;
    /**
     * Page most recently requested: 1 for the first load, plus one per load-more, minus one after
     * a network error.
     */
    private int pageNo = 1;
    /**
     * Page size, sent as the pp parameter in both page URLs.
     */
    public static int noOfrecords = 12;
    SharedPreferences prefs;
    /**
     * Static, so the count carries over between instances of this screen in the same process; it
     * goes back to 0 only on the ad path of onBackPressed.
     */
    public static int countBackPress;
    String myTheme;
    Typeface tf;
    RelativeLayout relList,  relNodata;

    private ConnectionDetector cd;

    InterstitialAd mInterstitialAd;
    /**
     * False between onResume and onPause; while it is true, a back press past the threshold does
     * nothing.
     */
    boolean interstitialCanceled;
    RequestQueue requestQueue;

    public static List<ModelClassNew.HomePhoto> arrImageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tf = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        // Null when no colour has been saved, in which case the header keeps its layout colour.
        myTheme = prefs.getString("Color", null);
        setContentView(R.layout.activity_category_deatilpage);
        gson = new GsonBuilder().registerTypeAdapterFactory(Util.UNRELIABLE_INTEGER_FACTORY).create();

        RelativeLayout adLayout = findViewById(R.id.ad);
        AdView adView = findViewById(R.id.adView);

        // Any value of ads_visibility other than "yes" collapses the banner container to zero
        // height instead of loading an ad.
        if (getResources().getString(R.string.ads_visibility).equals("yes")) {
            adLayout.setVisibility(View.VISIBLE);

            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView.loadAd(adRequest1);

        } else {
            adLayout.getLayoutParams().height = 0;
        }

        relList = findViewById(R.id.relList);
        relNodata = findViewById(R.id.relNodata);

        RelativeLayout relativeLayout = findViewById(R.id.relHeader);
        if (myTheme != null) {
            // The saved string must be in a form Color.parseColor accepts, such as #RRGGBB, or it
            // throws IllegalArgumentException.
            relativeLayout.setBackgroundColor(Color.parseColor(myTheme));
        }
        btnBack = findViewById(R.id.btnBack);
        Categoriesgrid = findViewById(R.id.Categoriesgrid);
        rv_cateWiseImage = findViewById(R.id.rv_cateWiseImage);
        progrerss = findViewById(R.id.progrerss);

        Intent intent = getIntent();
        strId = intent.getStringExtra("Id");
        Log.e(TAG, "onCreate: "+ strId );

        strTitle = intent.getStringExtra("Title");
        TextView txtHeader = findViewById(R.id.txtHeader);
        // The Title extra must be present, because toUpperCase is called on it directly.
        txtHeader.setText(strTitle.toUpperCase());
        txtHeader.setTypeface(tf);

        // Each onCreate replaces whatever list an earlier instance left in the static field, so
        // paging starts from an empty list.
        cat_imagesList = new ArrayList<>();
        Log.e("array", "" + cat_imagesList.size());

        // One queue serves every page request of this screen and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(this);
        loadCatImages();

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });
    }

    /**
     * Fetches the first page and, on success, builds the grid through setUi; every outcome
     * dismisses the blocking progress dialog.
     */
    private void loadCatImages() {

        progressDialog = new ProgressDialog(CategoryDeatilpage.this);
        progressDialog.setMessage("Loading...");
        // The user can dismiss the dialog with back but not by touching outside it; the request
        // keeps running either way.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        try {
            // For example, cat_id 5 on the first load gives a URL ending in
            // category_wise_photo.php?cat_id=5&page=1&pp=12.
            String url = getString(R.string.server_url) + "apicontrollers/category_wise_photo.php?cat_id=" + strId + "&page=" + pageNo + "&pp=" + noOfrecords;
            Log.d("hp", "" + url);

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: "+ response );

                            try {
                                JSONObject object = new JSONObject(response);
                                // Only the exact string "200" counts as success; any other status
                                // takes the no-data branch below.
                                if (object.getString("status").equals("200")) {
                                    JSONObject response_data = object.getJSONObject("response");
                                    JSONObject data = response_data.getJSONObject("data");
                                    // Items sit at response.data.category_wise_wallpaper; a
                                    // missing key throws and ends in the catch block, which shows
                                    // the no-data view.
                                    JSONArray category_wise_wallpaper = data.getJSONArray("category_wise_wallpaper");
                                    for (int i = 0; i < category_wise_wallpaper.length(); i++) {
                                        JSONObject wallpaper_object = category_wise_wallpaper.getJSONObject(i);
                                        String id = wallpaper_object.getString("id");
                                        String cat_id = wallpaper_object.getString("cat_id");
                                        String photo = wallpaper_object.getString("photo");

                                        Model_Images model_images = new Model_Images();
                                        model_images.setId(id);
                                        // The item's cat_id is stored as the model's name; the
                                        // adapter only reads the id and photo.
                                        model_images.setName(cat_id);
                                        model_images.setPhoto(photo);

                                        cat_imagesList.add(model_images);
                                    }
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    Log.e(TAG, "onResponse: "+ cat_imagesList.size() );
                                    // Runs even when the array is empty, which leaves an empty
                                    // grid rather than the no-data view.
                                    setUi(cat_imagesList);
                                }else {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    // A non-200 status shows the no-data view only when nothing
                                    // has been loaded yet.
                                    if (cat_imagesList.size() == 0) {
                                        relList.setVisibility(View.GONE);
                                        relNodata.setVisibility(View.VISIBLE);
                                    } else {
                                        relNodata.setVisibility(View.GONE);
                                        relList.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (Exception e) {
                                Log.e(TAG, "onResponse: "+ e.getMessage() );
                                progressDialog.dismiss();
                                relList.setVisibility(View.GONE);
                                relNodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "onErrorResponse: "+ error.getMessage() );
                    progressDialog.dismiss();
                    relList.setVisibility(View.GONE);
                    relNodata.setVisibility(View.VISIBLE);
                }
            });
            requestQueue.add(stringRequest);
        }catch (Exception e){
            Log.e(TAG, "loadCatImages: "+ e.getMessage() );
        }
    }

    /**
     * The parameter hides the field of the same name, but the caller passes that same list object.
     */
    private void setUi(ArrayList<Model_Images> cat_imagesList) {
        // Three columns that scroll vertically, with items placed in whichever column is shortest.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        // The adapter's constructor also adds a scroll listener to rv_cateWiseImage, so each call
        // to setUi adds another listener.
        categoriesOnlineGrid = new CategoriesOnlineGrid(rv_cateWiseImage, this, cat_imagesList);
        rv_cateWiseImage.setLayoutManager(staggeredGridLayoutManager);
        rv_cateWiseImage.setAdapter(categoriesOnlineGrid);


        categoriesOnlineGrid.setOnLoadMoreListener(new CategoriesOnlineGrid.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                progrerss.setVisibility(View.VISIBLE);
                // The page number advances before the request is sent, and goes back if the
                // request fails on the network.
                pageNo = pageNo + 1;
                loadMoreCatImages();
            }
        });

    }


    /**
     * Fetches the page named by pageNo, which onLoadMore has already moved up, and appends it to
     * the grid; it shows only the small progress bar, not the dialog.
     */
    private void loadMoreCatImages() {
        try {
            String url = getString(R.string.server_url) + "apicontrollers/category_wise_photo.php?cat_id=" + strId + "&page=" + pageNo + "&pp=" + noOfrecords;
            Log.d("url", "" + url);

            // A fresh list for each call, filled only from this response and then handed to
            // addItem.
            ArrayList<Model_Images> imagesList = new ArrayList<>();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e(TAG, "onResponse: "+ response );
                            try {
                                JSONObject object = new JSONObject(response);
                                if (object.getString("status").equals("200")) {
                                    JSONObject response_data = object.getJSONObject("response");
                                    JSONObject data = response_data.getJSONObject("data");
                                    JSONArray category_wise_wallpaper = data.getJSONArray("category_wise_wallpaper");

                                    for (int i = 0; i < category_wise_wallpaper.length(); i++) {
                                        JSONObject wallpaper_object = category_wise_wallpaper.getJSONObject(i);
                                        String id = wallpaper_object.getString("id");
                                        String cat_id = wallpaper_object.getString("cat_id");
                                        String photo = wallpaper_object.getString("photo");

                                        Model_Images model_images = new Model_Images();
                                        model_images.setId(id);
                                        model_images.setName(cat_id);
                                        model_images.setPhoto(photo);

                                        imagesList.add(model_images);

                                    }
                                    Log.e(TAG, "onResponse: "+ imagesList.size() );
                                    progrerss.setVisibility(View.GONE);
                                    if (imagesList.size() != 0) {

                                        Log.e("adapter", "" + imagesList.size());
                                        // setLoaded runs here for a non-empty page and on a network
                                        // error. After an empty page, a non-200 status or a parse
                                        // exception, isLoading stays true and scrolling requests no
                                        // further pages.
                                        categoriesOnlineGrid.setLoaded();
                                        // cat_imagesList.size() is read before addItem's addAll,
                                        // so it is the index of the first new item: with 12 items
                                        // and a page of 12, the insert starts at 12, counts 12,
                                        // and the list becomes 24.
                                        categoriesOnlineGrid.addItem(imagesList, cat_imagesList.size());
                                    } else {
                                        progrerss.setVisibility(View.GONE);
                                    }

                                } else {
                                    progrerss.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                progrerss.setVisibility(View.GONE);
                                Log.e(TAG, "onResponse: "+ e.getMessage() );
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progrerss.setVisibility(View.GONE);
                    Log.e(TAG, "onErrorResponse: "+ error.getMessage() );
                    // For example, if page 2 fails, pageNo returns to 1, so the next scroll to the
                    // end asks for page 2 again.
                    pageNo = pageNo - 1;
                    categoriesOnlineGrid.setLoaded();
                }
            });
            requestQueue.add(stringRequest);
        }catch (Exception e){
            Log.e(TAG, "loadMoreCatImages: "+ e.getMessage() );
        }
    }

    @Override
    public void onBackPressed() {
        countBackPress++;
        // ads_counter must hold an integer, or parseInt throws NumberFormatException.
        int ads_count = Integer.parseInt(getString(R.string.ads_counter));
        // With an ads_counter of 3, the first two presses leave normally through super, and the
        // third takes the ad path.
        if (countBackPress >= ads_count) {
            if (!interstitialCanceled) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // The screen stays open while the ad shows; onAdClosed then finishes it.
                    mInterstitialAd.show();
                    countBackPress = 0;
                } else {
                    // Without a loaded ad, for instance when offline or when loading failed, the
                    // screen closes at once.
                    finish();
                    countBackPress = 0;
                }
            }

        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag set in onPause so back presses can reach the ad path again.
        interstitialCanceled = false;
        if (getResources().getString(R.string.ads_visibility).equals("yes")) {
            callNewInterstitial();
        }
    }

    private void callNewInterstitial() {
        cd = new ConnectionDetector(CategoryDeatilpage.this);
        // When offline, mInterstitialAd stays null after onPause, and onBackPressed then simply
        // finishes.
        if (!cd.isConnectingToInternet()) {
            return;
        }

        // A new ad object is built on every resume, because onPause drops the previous one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_id));

        requestNewInterstitial();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the interstitial is what ends the screen after a back press on the ad
                // path.
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A failed load only logs; isLoaded then stays false and back presses finish the
                // screen directly.
                Log.e(TAG, "onAdFailedToLoad: " );
            }


        });

    }

    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest1);
    }

    @Override
    public void onPause() {
        // Dropping the ad and setting the flag here means no ad is shown while the screen is not
        // in the foreground.
        mInterstitialAd = null;
        interstitialCanceled = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue when the screen is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Adapter for the grid; it also watches scrolling of the RecyclerView given to its constructor
     * and reports when another page is needed.
     */
    public static class CategoriesOnlineGrid extends RecyclerView.Adapter<CategoriesOnlineGrid.ViewHolder> {

        private Activity activity;
        private ArrayList<Model_Images> data;
        private LayoutInflater inflater = null;

        private OnLoadMoreListener onLoadMoreListener;

        /**
         * visibleThreshold starts at 5, but every scroll event overwrites it with the number of
         * child views on screen.
         */
        private int pastVisibleItems, visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;
        /**
         * True from a load-more trigger until setLoaded, which blocks repeated requests while
         * scroll events keep arriving.
         */
        private boolean isLoading;

        /**
         * images is kept by reference, so items the activity adds to it show up through
         * getItemCount.
         */
        public CategoriesOnlineGrid(RecyclerView rv_cateWiseImage, CategoryDeatilpage activity, ArrayList<Model_Images> images) {
            this.activity = activity;
            data = images;
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            rv_cateWiseImage.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    visibleThreshold = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();

                    // One first-visible position per column; only the first column's value is used
                    // as the start of the visible range.
                    int firstItems[] = layoutManager.findFirstVisibleItemPositions(null);
                    if (firstItems != null && firstItems.length > 0) {
                        pastVisibleItems = firstItems[0];
                    }
                    int firsttotal = visibleThreshold + pastVisibleItems;

                    // load the next page once the last item is visible
                    // Paging fires only when the adapter holds at least MainActivity.noOfrecords
                    // items, no page is already in flight, and the first visible position plus the
                    // on-screen child count equals the total. For example, 12 items with 9
                    // children on screen from position 3 gives 3 + 9 = 12, so the next page is
                    // requested. isLoading stays true until setLoaded.
                    if (totalItemCount >= MainActivity.noOfrecords && !isLoading && totalItemCount == firsttotal) {
                        if (onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set after the callback returns; Volley posts the response to the main
                        // thread later, so this still runs before any setLoaded from that request.
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.onLoadMoreListener = mOnLoadMoreListener;
        }

        public void setLoaded() {
            isLoading = false;
        }

        /**
         * firstTimeLoadingSize must be the list size before the append, so that the inserted range
         * matches the new items.
         */
        public void addItem(ArrayList<Model_Images> data, int firstTimeLoadingSize) {
            if (data.size() != 0) {
                this.data.addAll(data);
                // Notifying only the inserted range keeps the existing cells in place instead of
                // rebinding the whole grid.
                notifyItemRangeInserted(firstTimeLoadingSize, data.size());
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.grid_single, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Loads the thumbnail from server_url plus uploads/thumbs/ plus the photo name,
            // showing defalt_img until it arrives.
            Glide.with(activity).load(activity.getString(R.string.server_url) + "uploads/thumbs/" + data.get(position).getPhoto()).placeholder(R.drawable.defalt_img).into(holder.grid_image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ArraySize", "" + cat_imagesList.size());
                    Intent intent = new Intent(activity, Detailpage.class);
                    // The click reads the static cat_imagesList rather than data; here both are
                    // the same object, so the position picks the same item.
                    intent.putExtra("Id", cat_imagesList.get(position).getId());
                    // Position and ArraySize are sent as strings, and Activity names this screen
                    // for Detailpage.
                    intent.putExtra("Position", "" + position);
                    intent.putExtra("Photo", cat_imagesList.get(position).getPhoto());

                    intent.putExtra("ArraySize", "" + cat_imagesList.size());
                    intent.putExtra("Activity", "CategoryDeatilpage");

                    activity.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            // Grows as addItem appends pages to the shared list.
            return data.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * The single image view of each grid_single cell.
             */
            ImageView grid_image;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                grid_image = itemView.findViewById(R.id.grid_image);

            }
        }

        /**
         * Implemented by the activity in setUi to fetch the next page.
         */
        public interface OnLoadMoreListener {
            void onLoadMore();
        }
    }

}
