/*
 * Shows one page fetched by id. loadFieldsFromIntent reads the id and title from the launching
 * intent, finishing when either the extras or the id are missing. Otherwise getPage requests the
 * page asynchronously. On a 200 response the WebView is filled with HTML built by prepareHtml.
 * getAttachments then fetches the page's media, and renderMedia puts a swipeable pager with an
 * indicator at the top of the image area. Failures from either request show a short toast. Ads are
 * loaded or hidden according to a boolean resource. The webview, page and layoutImages fields are
 * only assigned inside the network callbacks.
 */
package com.pririlia.wp_frontend;

import adapters.MediasAdapter;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.nio.charset.StandardCharsets;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import rest.ApiClient;
import rest.pojo_responses.MediaResponse;
import rest.pojo_responses.PageEmbedResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PageRenderActivity extends AppCompatActivity {

    private WebView webview;
    /**
     * Zero means no page; loadFieldsFromIntent finishes the activity if the id is still 0 after
     * reading the extras.
     */
    private Long id=0L;
    /**
     * Stays null until getPage gets its first 200 response.
     */
    PageEmbedResponse page=null;
    FloatingActionButton fab;

    private RelativeLayout layoutImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_render);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if(getResources().getBoolean(R.bool.logo_title_enabled)) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }
        initializeControls();
        // finish() inside this call does not return from onCreate, so initializeAds below still
        // runs when the activity is closing.
        loadFieldsFromIntent();
        initializeAds();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializeControls() {
        initializeFloatingActionButtons();
    }

    private void initializeFloatingActionButtons() {
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    private void loadFieldsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // getLong returns 0 when the key is absent, and that is then treated the same as no
            // page.
            id = bundle.getLong("id");
            // Html.fromHtml turns markup and entities into plain text for the action bar, so "A
            // &amp; B" becomes "A & B".
            String title = Html.fromHtml(bundle.getString("title")).toString();
            getSupportActionBar().setTitle(title);
            // finish is asynchronous, so the title set above is already applied before the
            // activity closes.
            if(id==0){finish();}
            else getPage();
        }
        else{
            finish();
        }
    }

    private void getPage() {
        ApiClient apiClient = new ApiClient(getApplicationContext());
        Call<PageEmbedResponse> call = apiClient.getApiService().getPageEmbed(id);
        // Retrofit on Android delivers enqueue callbacks on the main thread, which lets them touch
        // views directly.
        call.enqueue(new Callback<PageEmbedResponse>() {
            @Override
            public void onResponse(Call<PageEmbedResponse> call, Response<PageEmbedResponse> response) {
                // Only an exact 200 counts as success; any other code, including 204, goes to the
                // toast with the response message.
                if (response.code() == 200) {
                    page = response.body();
                    //region Content
                    webview = findViewById(R.id.wvContent);
                    // JavaScript is enabled so scripts inside the page content can run.
                    webview.getSettings().setJavaScriptEnabled(true);
                    // Scrollbars are drawn over the content at the outer edge instead of taking
                    // width from it.
                    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
                    String rawHtml = prepareHtml(page);
                    // The charset is given in the MIME type so non-ASCII page text renders as
                    // UTF-8. The markup goes as base64, so a '#' or '%' in it is not read as part
                    // of a URL.
                    webview.loadData(Base64.encodeToString(rawHtml.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");
                    //endregion
                    getAttachments();
                } else {
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PageEmbedResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * String.format fills the page_layout resource with six arguments in a fixed order: title,
     * styles, title again, excerpt, date and content. The template must use its placeholders in
     * that order. A seventh placeholder would throw MissingFormatArgumentException, and a literal
     * percent sign in the template must be written as %%.
     */
    private String prepareHtml(PageEmbedResponse page) {
        String styles = getResources().getString(R.string.post_render_styles);
        return String.format(
                getResources().getString(R.string.page_layout),
                page.getTitle().getRendered(),
                styles,
                page.getTitle().getRendered(),
                page.getExcerpt().getRendered(),
                page.getDate(),
                page.getContent().getRendered()
        );
    }

    private void getAttachments() {
        ApiClient apiClient = new ApiClient(getApplicationContext());
        Call<List<MediaResponse>> call = apiClient.getApiService().getAttachments(id);
        call.enqueue(new Callback<List<MediaResponse>>() {
            @Override
            public void onResponse(Call<List<MediaResponse>> call, Response<List<MediaResponse>> response) {
                if (response.code() == 200) {
                    List<MediaResponse> mediaList = response.body();
                    renderMedia(mediaList);
                } else {
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<MediaResponse>> call, Throwable t) {
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void renderMedia(List<MediaResponse> mediaList) {
        // With no media, layoutImages is never looked up and no slider is added.
        if(mediaList.isEmpty()) return;

        layoutImages = findViewById(R.id.layoutImages);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The parent is passed for layout parameters, but false leaves attaching to the explicit
        // addView at the end.
        View view = inflater.inflate(R.layout.post_payload_slider, layoutImages, false);
        ViewPager vpPager = view.findViewById(R.id.vpPager);
        CircleIndicator indicator = view.findViewById(R.id.ciIndicator);
        MediasAdapter adapter = new MediasAdapter(getApplicationContext(), mediaList);
        vpPager.setAdapter(adapter);
        indicator.setViewPager(vpPager);
        vpPager.setCurrentItem(0);
        // Index 0 puts the slider before any children layoutImages already has.
        layoutImages.addView(view, 0);
    }

    private void initializeAds() {
        AdView mAdView = findViewById(R.id.adView);
        if(getResources().getBoolean(R.bool.ads_enabled)) {
            // Ad initialization and loading only happen when the ads_enabled resource is true.
            MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        else {
            // INVISIBLE hides the ad but keeps its space in the layout, unlike GONE.
            mAdView.setVisibility(View.INVISIBLE);
        }
    }

}
