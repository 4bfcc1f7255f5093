/*
 * Shows a paged grid of posts fetched through a REST client, with a navigation drawer of
 * categories and pages and optional radio playback controls. onCreate reads the saved view type
 * and builds the views and adapter in initializeControls. It then requests categories, and filling
 * that menu triggers the first getPosts. Each later load (load-more, swipe, category change,
 * search) resets or advances currentPage and calls getPosts again. postsList is shared by the
 * adapter and every callback, which append to it, clear it or patch it and then notify the
 * adapter. A broadcast receiver registered in onCreate and removed in onDestroy refreshes post
 * rows after mark or reaction changes and mirrors the streaming service's state in the radio
 * views.
 */
package com.pririlia.wp_frontend;

import adapters.PostsAdapter;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import helpers.UtilsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import preferences.Preferences;

import radio.MediaStreamerService;

import rest.ApiClient;
import rest.ApiInterface;
import rest.pojo_responses.CategoryResponse;
import rest.pojo_responses.PageResponse;
import rest.pojo_responses.PostResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used as the log tag by the receiver's radio branches.
     */
    private static final String TAG = "MediaStreamer";
    /**
     * Backing list handed to every PostsAdapter built here. Besides posts, it holds placeholder
     * entries whose type is "loading", "ad" or "customer_ad", so indexes in it are adapter
     * positions.
     */
    private List<PostResponse> postsList = new ArrayList<>();
    private PostsAdapter mAdapter;
    private SwipeRefreshLayout swipeContainer;
    /**
     * One-based page of the current query. Load-more increments it; refresh, search and category
     * changes reset it to 1; a failed later page steps it back.
     */
    private int currentPage = 1;
    /**
     * Category id as text, with "0" meaning all categories. It is the category argument of the
     * posts query and, through Integer.valueOf, the id of the checked drawer item.
     */
    private String currentCategory = "0";
    /**
     * Layout style passed to PostsAdapter, set to 1 to 4 from the options menu and written to
     * preferences each time the controls are built.
     */
    private int selectedViewType = 1;
    private RecyclerView recyclerView;
    Preferences preferences;
    /**
     * Search query sent with posts requests; an empty value means the request is unfiltered.
     */
    private String searchText = "";
    /**
     * Actions handled by mReceiver. The two mark actions carry a "post_id" long; the reaction
     * action carries a "position" int and a "reaction" string.
     */
    public static final String INTENT_POST_MARK_REMOVED = "com.pririlia.wp_frontend.INTENT_POST_MARK_REMOVED";
    public static final String INTENT_POST_MARK_ADDED = "com.pririlia.wp_frontend.INTENT_POST_MARK_ADDED";
    public static final String INTENT_POST_REACTION_UPDATED = "com.pririlia.wp_frontend.INTENT_POST_REACTION_UPDATED";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = new Preferences(getApplicationContext());
        // Read before initializeControls, which builds the adapter with this view type.
        selectedViewType = preferences.getSelectedViewType();
        loadFieldsFromIntent();

        // A launch whose extras set from_deep_link skips the splash screen.
        if (!fromDeepLink) {
            loadSplash();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        createOwnBroadcastReceiver();
        // Must run before getCategories, whose callback ends in getPosts, which uses swipeContainer
        // and mAdapter created here.
        initializeControls();
        getCategories();
        // Pages come from a separate request, and its menu may fill before or after the categories
        // menu.
        if (getResources().getBoolean(R.bool.pages_enabled)) {
            getPages();
        }
        initializeAds();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, then returns a filtered list to all categories, and
        // leaves the activity only when all categories are already shown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (currentCategory.equals("0")) {
                super.onBackPressed();
            } else {
                setCategoryAndMarkMenu("0");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem searchMenu = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) MainActivity.this.getSystemService(Context.SEARCH_SERVICE);


        SearchView mSearchView = (SearchView) searchMenu.getActionView();

        // The search view builds its searches from this activity's searchable configuration;
        // handleIntent acts on the resulting ACTION_SEARCH intents.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus collapses the search and reloads the unfiltered first page, so a
                // search is dropped as soon as the field is left.
                if (!hasFocus) {
                    searchMenu.collapseActionView();
                    searchText = "";
                    searchText();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Each view choice rebuilds the controls, which creates a new adapter over the same
        // postsList and saves the choice. The loaded posts stay and only their layout changes.
        if (id == R.id.action_view1) {
            selectedViewType = 1;
            initializeControls();
        } else if (id == R.id.action_view2) {
            selectedViewType = 2;
            initializeControls();
        }  else if (id == R.id.action_view3) {
            selectedViewType = 3;
            initializeControls();
        }  else if (id == R.id.action_view4) {
            selectedViewType = 4;
            initializeControls();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Long id = Long.valueOf(item.getItemId());
        // The item id is boxed as Long. The == comparisons with int resource ids unbox it, and the
        // pages branch passes it as a long "id" extra.
        if (id == R.id.nav_marked) {
            Intent intent = new Intent(MainActivity.this, MarkedPostsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_radio) {
            Intent intent = new Intent(MainActivity.this, SplashActivity.class);
            startActivity(intent);
        } else if (item.getGroupId() == R.id.group_categories) {
            setCategoryAndMarkMenu(String.valueOf(id));
        } else if (item.getGroupId() == R.id.group_pages) {
            Intent intent = new Intent(getApplicationContext(), PageRenderActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("title", item.getTitle());
            startActivity(intent);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in createOwnBroadcastReceiver.
        unregisterReceiver(mReceiver);
    }

    private void handleIntent(Intent intent) {
        // Only search intents are acted on: the query becomes searchText and the list restarts
        // from page 1.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchText = intent.getStringExtra(SearchManager.QUERY);
            searchText();
        }
    }

    /**
     * Clears the list and notifies before fetching, so page 1 of the new query does not append to
     * the old results.
     */
    private void searchText() {
        currentPage = 1;
        postsList.clear();
        mAdapter.notifyDataSetChanged();
        getPosts(currentPage);
    }

    /**
     * Called from onCreate and again on each view type change. Every call rebinds the toolbar,
     * drawer toggle, swipe listener and radio views and replaces mAdapter, while postsList and
     * currentPage survive.
     */
    private void initializeControls() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Other categories get their subtitle from setCategoryAndMarkMenu.
        if (currentCategory.equals("0"))
            getSupportActionBar().setSubtitle(R.string.category_all);
        if (getResources().getBoolean(R.bool.logo_title_enabled)) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }

        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        initializeSwipe();

        preferences.setSelectedViewType(selectedViewType);

        recyclerView = findViewById(R.id.rvNews);
        // The column count grows with screen size and orientation. Portrait gives 4 columns on
        // xlarge, 2 on large and 1 otherwise; landscape gives 6, 4 and 2. A large tablet in
        // landscape therefore shows 4 columns.
        if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ) {
            if ( getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE) ) {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));
            } else if ( getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE) ) {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),1));
            }
        } else {
            if ( getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE) ) {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),6));
            } else if ( getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE) ) {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),4));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
            }
        }

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);

        // The adapter works on postsList itself, so callbacks change the list and then notify this
        // adapter.
        mAdapter = new PostsAdapter(postsList, recyclerView, getApplicationContext(), selectedViewType, PostsAdapter.LIST_CONTEXT_LIVE);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemViewCacheSize(10);

        // When the adapter asks for more, currentPage is advanced before getPosts, so the request
        // fetches the next page; an error or failure steps it back.
        mAdapter.setOnLoadMoreListener(new PostsAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                currentPage++;
                getPosts(currentPage);
            }
        });

        // Get header View
        View header = navigationView.getHeaderView(0);
        // Tapping the drawer logo closes the drawer and returns to all categories.
        ImageView ivLogo = header.findViewById(R.id.ivLogo);
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawer(Gravity.LEFT);
                setCategoryAndMarkMenu("0");
            }
        });
        
        // tvStatus and tvSongInfo, which the receiver's radio branches write to, are assigned in
        // initializeRadioControls.
        if (getResources().getInteger(R.integer.radio_module_status) == 0) {
            initializeRadioControls();
        }
    }

    /**
     * Radio views, set only by initializeRadioControls.
     */
    private ImageView ivStatus;
    TextView tvStatus, tvSongInfo;

    private void initializeRadioControls() {
        ivStatus = findViewById(R.id.ivStatus);
        tvStatus = findViewById(R.id.tvStatus);
        tvSongInfo = findViewById(R.id.tvSongInfo);

        ivStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the action the next tap performs. No tag or "play" starts the
                // stream, and "stop" stops it. updateStatusImage keeps the tag in step with the
                // service state.
                if (v.getTag() == null || v.getTag().toString().equals("play")) {
                    v.setTag("stop");
                    startPlaying();
                } else {
                    v.setTag("play");
                    stopPlaying();
                }
            }
        });

        updateStatusImage();
    }

    /**
     * Asks MediaStreamerService to play the configured broadcast URL. The icon changes when the
     * service's preparing or started broadcast reaches mReceiver.
     */
    private void startPlaying() {
        Intent i = new Intent(MainActivity.this, MediaStreamerService.class);
        i.setAction(getString(R.string.action_intent_play));
        i.putExtra(getString(R.string.action_intent_url_extra), getResources().getString(R.string.radio_broadcast_url));
        startService(i);
    }

    private void stopPlaying() {
        // The service stops later, so the icon is refreshed again when its stopped broadcast
        // arrives.
        stopService(new Intent(this, MediaStreamerService.class));
        updateStatusImage();
    }

    /**
     * Reads the service's static state. A preparing stream shows the loading icon but is tagged
     * "stop", so a tap during preparation stops it.
     */
    private void updateStatusImage() {
        if (MediaStreamerService.isPlaying()) {
            ivStatus.setImageResource(R.drawable.ic_stop);
            ivStatus.setTag("stop");
            tvStatus.setText(R.string.radio_status_playing);
        } else if (MediaStreamerService.isPreparing()) {
            ivStatus.setImageResource(R.drawable.ic_loading);
            ivStatus.setTag("stop");
            tvStatus.setText(R.string.radio_status_preparing);
        } else {
            ivStatus.setImageResource(R.drawable.ic_play);
            ivStatus.setTag("play");
            tvStatus.setText(R.string.radio_status_stopped);
        }
    }

    private void setCategoryAndMarkMenu(String category) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        // Both the old and new category ids are used as menu item ids. Until the categories submenu
        // is filled, with the "All" item with id 0, there is nothing to mark, and the categories'
        // callback loads the posts.
        if (menu.findItem(Integer.valueOf(category)) == null) return;
        menu.findItem(Integer.valueOf(currentCategory)).setChecked(false);
        menu.findItem(Integer.valueOf(category)).setChecked(true);

        if (category.equals("0")) {
            getSupportActionBar().setSubtitle(R.string.category_all);
        } else {
            getSupportActionBar().setSubtitle(menu.findItem(Integer.valueOf(category)).getTitle());
        }

        currentCategory = category;
        currentPage = 1;
        postsList.clear();
        mAdapter.notifyDataSetChanged();
        getPosts(currentPage);
    }

    /**
     * The first posts load of onCreate happens only after a 200 here, inside fillCategoriesMenu.
     * An error status or failure leaves the list empty until a refresh or search.
     */
    private void getCategories() {
        ApiInterface apiService =
                new ApiClient(getApplicationContext()).getApiService();
        Call<List<CategoryResponse>> call = apiService.getCategoriesList();

        call.enqueue(new Callback<List<CategoryResponse>>() {
            @Override
            public void onResponse(Call<List<CategoryResponse>> call, Response<List<CategoryResponse>> response) {
                int code = response.code();

                if (code == 200) {
                    List<CategoryResponse> categoriesList = response.body();
                    fillCategoriesMenu(categoriesList);
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Error getting categories", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }
            }

            @Override
            public void onFailure(Call<List<CategoryResponse>> call, Throwable t) {
                Snackbar.make(findViewById(android.R.id.content), R.string.error_getting_categories, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Adds an "All" item with id 0 first, which setCategoryAndMarkMenu needs before it can mark
     * anything. It then adds one item per category, using the category id as the item id.
     */
    private void fillCategoriesMenu(List<CategoryResponse> categoriesList) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        String excluded_categories [] = getResources().getStringArray(R.array.excluded_categories);
        menu.findItem(R.id.action_categories).getSubMenu().add(R.id.group_categories, 0, 0, getString(R.string.category_all));
        for(CategoryResponse categoryObj:categoriesList) {
            // Names are titleized and HTML-decoded before the exclusion check, so entries in
            // excluded_categories must match the displayed text rather than the raw name.
            String singleCategory = Html.fromHtml(UtilsHelper.titleize(categoryObj.getName())).toString();
            if (!Arrays.asList(excluded_categories).contains(singleCategory)) {
                menu.findItem(R.id.action_categories).getSubMenu().add(R.id.group_categories, categoryObj.getId().intValue(), 0, singleCategory);
            }
        }
        // Loading posts here ties the first fetch to the categories menu being ready, so later
        // category taps find their items to mark.
        getPosts(currentPage);
    }

    private void getPages() {
        ApiInterface apiService =
                new ApiClient(getApplicationContext()).getApiService();
        // Only the first page of pages, PER_PAGE_PAGES entries, is requested.
        Call<List<PageResponse>> call = apiService.getPages(ApiInterface.PER_PAGE_PAGES, 1);

        call.enqueue(new Callback<List<PageResponse>>() {
            @Override
            public void onResponse(Call<List<PageResponse>> call, Response<List<PageResponse>> response) {
                int code = response.code();

                if (code == 200) {
                    fillPagesMenu(response.body());
                } else {
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<PageResponse>> call, Throwable t) {
                Snackbar.make(findViewById(android.R.id.content), R.string.error_getting_pages, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Uses the same exclusion rule as categories, applied to the rendered page title. The page id
     * becomes the item id that onNavigationItemSelected forwards to PageRenderActivity.
     */
    private void fillPagesMenu(List<PageResponse> pagesList) {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();
        String excluded_pages [] = getResources().getStringArray(R.array.excluded_pages);
        for(PageResponse pageObj : pagesList) {
            String singlePage = Html.fromHtml(UtilsHelper.titleize(pageObj.getTitle().getRendered())).toString();
            if (!Arrays.asList(excluded_pages).contains(singlePage)) {
                menu.findItem(R.id.action_pages).getSubMenu().add(R.id.group_pages, pageObj.getId().intValue(), 0, singlePage);
            }
        }
    }

    /**
     * Starts one asynchronous fetch for the current category and search text and appends the
     * results to postsList. setLoad marks a load in progress, and setLoaded runs on every response
     * and failure path; onRefresh checks this state through isLoading.
     */
    private void getPosts(int page) {
        final String [] customerAds = getResources().getStringArray(R.array.customer_ads);

        ApiInterface apiService =
                new ApiClient(getApplicationContext()).getApiService();
        swipeContainer.setRefreshing(true);
        mAdapter.setLoad();
        // Later pages get a "loading" placeholder row at the end, which is removed when the answer
        // comes back.
        if (page > 1) {
            PostResponse loadingItem = new PostResponse();
            loadingItem.setType("loading");
            postsList.add(loadingItem);
            mAdapter.notifyItemInserted(postsList.size() - 1);
        }

        // Portrait screens and large screens ask for 20 posts per page; only landscape on smaller
        // screens uses ApiInterface.PER_PAGE.
        int per_page = ApiInterface.PER_PAGE;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                || getResources().getConfiguration().isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
            per_page = 20;
        }
        Call<List<PostResponse>> call;
        // There are four endpoint variants: with or without a category id, each with or without
        // searchText. The request uses currentPage, which every caller has already passed in as
        // page.
        if (currentCategory.equals("0")) {
            if (searchText.isEmpty()) {
                call = apiService.getPosts(per_page, currentPage);
            } else {
                call = apiService.getPosts(per_page, currentPage, searchText);
            }
        } else {
            if (searchText.isEmpty()) {
                call = apiService.getPosts(currentCategory, per_page, currentPage);
            } else {
                call = apiService.getPosts(currentCategory, per_page, currentPage, searchText);
            }
        }

        call.enqueue(new Callback<List<PostResponse>>() {
            @Override
            public void onResponse(Call<List<PostResponse>> call, Response<List<PostResponse>> response) {
                int code = response.code();

                // The placeholder is removed before the status is handled, so it does not stay on
                // screen whatever the result.
                if (postsList.size() > 0 && postsList.get(postsList.size() - 1).getType() == "loading") {
                    postsList.remove(postsList.size() - 1);
                    mAdapter.notifyItemRemoved(postsList.size());
                }
                // A 400 ends the load without adding items, and currentPage keeps its advanced
                // value.
                if (code == 200 || code == 400) {
                    if (code == 400) {
                        mAdapter.setLoaded();
                        stopSwipeRefresh();
                    } else {
                        // add ads to listing
                        if (
                                getResources().getBoolean(R.bool.ads_enabled) &&
                                        (getString(R.string.main_ad_mode).equals("list") ||
                                                getString(R.string.main_ad_mode).equals("both"))
                                ) {
                            // With list ads on, an entry of type "ad" goes to the front of this
                            // page's items.
                            PostResponse ad = new PostResponse();
                            ad.setType("ad");
                            response.body().add(0, ad);
                        }
                        int itemsNumber = response.body().size();
                        // Customer ads go into every page, or only into page 1 when
                        // customer_ads_only_first_page is set.
                        if (
                                getResources().getBoolean(R.bool.customer_ads_enabled) &&
                                        (
                                                (getResources().getBoolean(R.bool.customer_ads_only_first_page) && page == 1) ||
                                                        !getResources().getBoolean(R.bool.customer_ads_only_first_page)
                                        )
                                ) {
                            // Customer ad n is inserted at index 2n, counted after the earlier
                            // insertions, so the ads interleave with the items. Their number is
                            // capped by itemsNumber, the size before insertion. Example: posts A,
                            // B, C with a list ad give [ad, A, B, C] and itemsNumber 4; customer
                            // ads c0 and c1 then yield [c0, ad, c1, A, B, C].
                            for(int counter = 0; counter < customerAds.length && counter < itemsNumber; counter++) {
                                PostResponse ad = new PostResponse();
                                ad.setType("customer_ad");
                                ad.setLink(customerAds[counter]);
                                response.body().add((counter + counter) , ad);
                            }
                        }
                        // end of add ad
                        postsList.addAll(response.body());
                        mAdapter.notifyItemInserted(postsList.size());
                        mAdapter.setLoaded();
                        // Reattaches the same adapter without discarding its existing views, so
                        // the rows rebind against the grown list.
                        recyclerView.swapAdapter(mAdapter, false);
                        stopSwipeRefresh();
                    }
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "Error getting publications", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    // A failed further page is asked for again by the next scroll.
                    if (page > 1) currentPage--;
                    mAdapter.setLoaded();
                    stopSwipeRefresh();
                }
            }

            @Override
            public void onFailure(Call<List<PostResponse>> call, Throwable t) {
                Snackbar.make(findViewById(android.R.id.content), R.string.error_getting_posts, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                // A network failure gets the same cleanup as an error status: the placeholder is
                // removed, a later page is stepped back and loading is cleared.
                if (postsList.size() > 0 && postsList.get(postsList.size() - 1).getType() == "loading") {
                    postsList.remove(postsList.size() - 1);
                    mAdapter.notifyItemRemoved(postsList.size());
                }
                if (page > 1) currentPage--;
                mAdapter.setLoaded();
                stopSwipeRefresh();
            }
        });
    }

    /**
     * Runs on every initializeControls call, and each call's listener replaces the previous one.
     */
    private void initializeSwipe() {
        swipeContainer = findViewById(R.id.timeline_swipe_refresh_layout);

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a fetch is running, so two first-page requests cannot both append
                // into the cleared list.
                if (mAdapter.isLoading()) {
                    return;
                }
                currentPage = 1;
                postsList.clear();
                mAdapter.notifyDataSetChanged();
                getPosts(currentPage);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void stopSwipeRefresh() {
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Created and registered in createOwnBroadcastReceiver during onCreate, and used by onDestroy
     * to unregister.
     */
    BroadcastReceiver mReceiver;

    /**
     * One receiver serves both the post list updates and the radio service's state broadcasts. The
     * post actions are the constants above; the radio actions are resource strings.
     */
    private void createOwnBroadcastReceiver() {
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // A mark change only rebinds the matching post row, found by comparing ids as
                // text. The "post" type check skips placeholders, and only the first match is
                // refreshed.
                if (intent.getAction().equals(MainActivity.INTENT_POST_MARK_REMOVED)) {
                    Long postId = intent.getLongExtra("post_id", 0);
                    for(int index = 0; index < postsList.size(); index++) {
                        PostResponse post = postsList.get(index);
                        if (post.getType().equals("post") && post.getId().toString().equals(postId.toString())) {
                            mAdapter.notifyItemChanged(index);
                            break;
                        }
                    }
                } else if (intent.getAction().equals(MainActivity.INTENT_POST_MARK_ADDED)) {
                    Long postId = intent.getLongExtra("post_id", 0);
                    for(int index = 0; index < postsList.size(); index++) {
                        PostResponse post = postsList.get(index);
                        if (post.getType().equals("post") && post.getId().toString().equals(postId.toString())) {
                            mAdapter.notifyItemChanged(index);
                            break;
                        }
                    }
                } else if (intent.getAction().equals(getString(R.string.action_intent_error))) {
                    Log.i(TAG, "MainActivity.mReceiver received an error!");
                    // 0: audio focus denied, 1: media player error
                    int errorReason = intent.getIntExtra(getString(R.string.action_intent_error_extra), 1);

                    // A missing reason extra defaults to 1, and any reason other than 0 shows the
                    // media player error text.
                    switch(errorReason) {
                        case 0:
                            tvStatus.setText(getResources().getString(R.string.radio_status_focus_denied_error));
                            Log.e(TAG, "FocusDenied!");
                            break;
                        case 1:
                            Log.e(TAG, "ERROR on MediaPlayer!");
                            tvStatus.setText(getResources().getString(R.string.radio_status_media_player_error));
                            break;
                        default:
                            Log.e(TAG, "MediaPlayer error!");
                            tvStatus.setText(getResources().getString(R.string.radio_status_media_player_error));
                    }

                    tvSongInfo.setText("");
                } else if (intent.getAction().equals(getString(R.string.action_intent_clear_error))) {
                    Log.i(TAG, "MainActivity.mReceiver received a clear error!");

                    // A cleared error shows the streaming error text and blanks the song info.
                    tvStatus.setText(getResources().getString(R.string.radio_status_streaming_error));
                    tvSongInfo.setText("");
                } else if (intent.getAction().equals(getString(R.string.action_intent_stopped_playback))) {
                    Log.i(TAG, "MainActivity.mReceiver received a stopped playback!");
                    tvStatus.setText(getResources().getString(R.string.radio_status_stopped));
                    tvSongInfo.setText("");
                    // updateStatusImage reads the service's state and may replace the status text
                    // just set.
                    updateStatusImage();
                } else if (intent.getAction().equals(getString(R.string.action_intent_started_playback))) {
                    Log.i(TAG, "MainActivity.mReceiver received a started playback!");
                    tvStatus.setText(getResources().getString(R.string.radio_status_playing));
                    tvSongInfo.setText("");
                    updateStatusImage();
                } else if (intent.getAction().equals(getString(R.string.action_intent_preparing_playback))) {
                    tvStatus.setText(getResources().getString(R.string.radio_status_preparing));
                    tvSongInfo.setText("");
                    updateStatusImage();
                } else if (intent.getAction().equals(getString(R.string.action_intent_metadata_changed))) {
                    // Song info is shown as the artist extra, " - ", then the title extra.
                    String songDescription = intent.getStringExtra("artist");
                    String songTitle = intent.getStringExtra("title");
                    tvSongInfo.setText(songDescription + " - " + songTitle);
                } else if (intent.getAction().equals(MainActivity.INTENT_POST_REACTION_UPDATED)) {
                    int position = intent.getIntExtra("position", 0);
                    String reaction = intent.getStringExtra("reaction");

                    // The position comes from the broadcast and is checked against the current
                    // list, which may have been cleared or reloaded since. An out-of-range
                    // position is ignored.
                    if (position < 0 || position >= postsList.size()) {
                        return;
                    }

                    PostResponse postToUpdate = postsList.get(position);
                    postToUpdate.setReaction(reaction);

                    postsList.set(position, postToUpdate);

                    mAdapter.notifyItemChanged(position);
                }
            }
        };

        // Lists each action handled in onReceive; an action left out of this filter is not
        // delivered to the receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.INTENT_POST_MARK_REMOVED);
        filter.addAction(MainActivity.INTENT_POST_MARK_ADDED);
        filter.addAction(MainActivity.INTENT_POST_REACTION_UPDATED);
        filter.addAction(getString(R.string.action_intent_error));
        filter.addAction(getString(R.string.action_intent_clear_error));
        filter.addAction(getString(R.string.action_intent_stopped_playback));
        filter.addAction(getString(R.string.action_intent_started_playback));
        filter.addAction(getString(R.string.action_intent_preparing_playback));
        filter.addAction(getString(R.string.action_intent_metadata_changed));

        registerReceiver(mReceiver, filter);
    }

    private void initializeAds() {
        if (!getResources().getBoolean(R.bool.ads_enabled)) {
            return;
        }
        // the footer ad is not shown when ads go only into the list
        if (getString(R.string.main_ad_mode).equals("list") && !getString(R.string.main_ad_mode).equals("both")) {
            return;
        }

        // The footer banner is shown only when ads are enabled, the mode is not list-only and
        // ads_list_footer_enabled is set. List ads are inserted in getPosts instead.
        if (getResources().getBoolean(R.bool.ads_list_footer_enabled)) {
            AdView mAdView = findViewById(R.id.adView);
            MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));


            // Besides the ad request itself, the builder registers one test device id.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("35EBD5C8509120877BD1A64FD0BFC425")
                    .build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts SplashActivity on top of this one with a fade, but only when splash_enabled is set.
     * onCreate goes on loading behind it.
     */
    private void loadSplash() {
        if (!getResources().getBoolean(R.bool.splash_enabled)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SplashActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in,
                R.anim.fade_out);
    }

    /**
     * Set by loadFieldsFromIntent before onCreate decides whether to show the splash.
     */
    private boolean fromDeepLink = false;

    /**
     * Only the launch intent is read, so intents delivered later through onNewIntent do not change
     * this flag.
     */
    private void loadFieldsFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromDeepLink = extras.getBoolean("from_deep_link", false);
        }
    }
}
