/*
 * Shows one blog post fetched from a REST backend. The activity takes a slug from a deep-link URI
 * or an id and slug from intent extras, requests the post by id or by slug, and renders it as an
 * HTML template in a WebView with an attachment slider, a bookmark toggle and a sharing menu. The
 * network callbacks fill the shared `post` field, and the bookmark and share controls ignore taps
 * until it is non-null. Links in the content that point to the configured site hosts are fetched
 * through the same slug path and replace the shown post. Ads are set up at creation, and an
 * interstitial may be shown when the activity is destroyed.
 */
package com.pririlia.wp_frontend;

import adapters.MediasAdapter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import database.PostViewModel;
import database.PostViewRecord;

import helpers.PostHelper;
import helpers.Sharer;
import helpers.SlugTransformer;
import helpers.UtilsHelper;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import rest.ApiClient;
import rest.pojo_responses.MediaResponse;
import rest.pojo_responses.PostEmbedResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostRenderActivity extends AppCompatActivity {

    /**
     * Zero means "no id". loadFieldsFromIntent closes the screen on it, and getPostBySlug
     * overwrites it with the server's id so that getAttachments can query by id.
     */
    private Long id = 0L;
    private String slug = "";
    private int position = 0;
    private WebView webview;
    /**
     * Stays null until a successful response arrives, and each click handler that reads it checks
     * it first.
     */
    PostEmbedResponse post = null;
    private RelativeLayout layoutImages;
    ImageView ivBookMark, ivFollow;
    FloatingActionButton fab, fabFacebook, fabEmail, fabReact, fabTelegram, fabTwitter, fabWhatsapp;
    LinearLayout fabFacebookLayout, fabEmailLayout, fabTelegramLayout, fabTwitterLayout, fabWhatsappLayout;
    /**
     * Only created when both ads_enabled and ads_post_after_enabled are true (see initializeAds).
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Read by the main button to choose open or close, and by the closing animation to decide
     * whether to hide the layouts.
     */
    boolean isFABOpen = false;
    View fabBGLayout;
    /**
     * Set by a data URI or by an in-page link to a site host. When true, getPost always looks up
     * by slug and onDestroy opens MainActivity.
     */
    private boolean fromDeepLink = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_render);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");
        if (getResources().getBoolean(R.bool.logo_title_enabled)) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }

        // Views must be found before the fields are loaded, because loading starts a request whose
        // callback (displayPost) writes to ivBookMark.
        initializeControls();
        loadFieldsFromIntent();
        initializeAds();
    }//onCreate

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow simply closes this screen.
        switch(item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }//onOptionsItemSelected


    private void initializeControls() {
        ivBookMark = findViewById(R.id.ivBookMark);

        ivBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the post has arrived there is nothing to mark.
                if (post == null) return;
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                toggleBookMark();
            }
        });

        //FABs
        initializeFabs();
    }//initializeControls


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The three checks mirror the conditions under which initializeAds creates
        // mInterstitialAd, so the interstitial is only shown when both flags are on and it has
        // loaded.
        if (getResources().getBoolean(R.bool.ads_post_after_enabled))
            if (getResources().getBoolean(R.bool.ads_enabled))
                if (mInterstitialAd.isLoaded())
                    showInterstitial();



        // A post opened from a link has no main screen beneath it, so one is started with the
        // from_deep_link extra.
        if (fromDeepLink) {
            //go back to Main when opened from a deep link
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("from_deep_link", true);
            startActivity(intent);
        }
    }//onDestroy

    /**
     * Only the toggle and the backdrop are wired here. The share targets get their listeners each
     * time showFABMenu runs.
     */
    private void initializeFabs()
    {
        fabFacebookLayout = findViewById(R.id.fabFacebookLayout);
        fabEmailLayout = findViewById(R.id.fabEmailLayout);
        fabTelegramLayout = findViewById(R.id.fabTelegramLayout);
        fabTwitterLayout = findViewById(R.id.fabTwitterLayout);
        fabWhatsappLayout = findViewById(R.id.fabWhatsappLayout);
        fab = findViewById(R.id.fab);
        fabFacebook = findViewById(R.id.fabFacebook);
        fabEmail = findViewById(R.id.fabEmail);
        fabTelegram = findViewById(R.id.fabTelegram);
        fabTwitter = findViewById(R.id.fabTwitter);
        fabWhatsapp = findViewById(R.id.fabWhatsapp);
        fabBGLayout = findViewById(R.id.fabBGLayout);

        // A single button toggles the menu, and isFABOpen decides the direction. Until the post
        // has arrived there is nothing to share, and the menu stays closed.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) return;
                if (!isFABOpen){
                    showFABMenu();
                }else{
                    closeFABMenu();
                }
            }
        });

        // The backdrop is visible only while the menu is open, so tapping anywhere outside the
        // buttons closes it.
        fabBGLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFABMenu();
            }
        });
    }//initializeFabs

    /**
     * Layouts are made visible before they slide, so that the upward move is seen. Each one rises
     * by its own dimension (standard_1 to standard_5), which stacks them above the button.
     */
    private void showFABMenu(){
        isFABOpen=true;
        fabFacebookLayout.setVisibility(View.VISIBLE);
        fabEmailLayout.setVisibility(View.VISIBLE);
        fabTelegramLayout.setVisibility(View.VISIBLE);
        fabTwitterLayout.setVisibility(View.VISIBLE);
        fabWhatsappLayout.setVisibility(View.VISIBLE);
        fabBGLayout.setVisibility(View.VISIBLE);

        // Opening rotates by 180 and closing by -180, so the button ends where it started after
        // each open and close pair.
        fab.animate().rotationBy(180);
        fabFacebookLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_1));
        fabEmailLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_2));
        fabTelegramLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_3));
        fabTwitterLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_4));
        fabWhatsappLayout.animate().translationY(-getResources().getDimension(R.dimen.standard_5));

        // Each share handler sends the post link, and the email one also sends the title. Every
        // handler then closes the menu. post is non-null here because the menu only opens after it
        // has arrived.
        fabFacebookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                Sharer.shareWithFacebook(getApplicationContext(), post.getLink());
                closeFABMenu();
            }
        });

        fabEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                Sharer.shareWithEmail(getApplicationContext(), post.getTitle().getRendered(), post.getLink());
                closeFABMenu();
            }
        });

        fabTelegramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                Sharer.shareWithTelegram(getApplicationContext(), post.getLink());
                closeFABMenu();
            }
        });

        fabTwitterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                Sharer.shareWithTwitter(getApplicationContext(), post.getLink());
                closeFABMenu();
            }
        });

        fabWhatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation( AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click) );
                Sharer.shareWithWhatsapp(getApplicationContext(), post.getLink());
                closeFABMenu();
            }
        });
    }//showFABMenu

    /**
     * The backdrop hides at once, while the share layouts slide back to their resting place and
     * are hidden only when the last slide ends.
     */
    private void closeFABMenu(){
        isFABOpen=false;
        fabBGLayout.setVisibility(View.GONE);
        fab.animate().rotationBy(-180);
        fabFacebookLayout.animate().translationY(0);
        fabEmailLayout.animate().translationY(0);
        fabTelegramLayout.animate().translationY(0);
        fabTwitterLayout.animate().translationY(0);
        // animate() returns the view's single animator, so this listener stays attached and also
        // fires when a later open animation of this layout ends.
        fabWhatsappLayout.animate().translationY(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // If the menu has been reopened before the slide ends, or the finishing animation
                // was an opening one, isFABOpen is true and the layouts stay visible.
                if(!isFABOpen){
                    fabFacebookLayout.setVisibility(View.GONE);
                    fabEmailLayout.setVisibility(View.GONE);
                    fabTelegramLayout.setVisibility(View.GONE);
                    fabTwitterLayout.setVisibility(View.GONE);
                    fabWhatsappLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }//closeFABMenu


    //ALTERNATIVES TO LOAD THE POST

    //from Main or Deeplink
    private void loadFieldsFromIntent() {
        //allow loading content from deep links
        Uri data = getIntent().getData();
        // A data URI means a deep link. Only its last path segment is used, turned into a slug,
        // and a null or empty slug closes the screen without loading.
        if (data != null) {
            this.slug = SlugTransformer.slugFromLastPathSegment(data.getLastPathSegment());
            this.fromDeepLink = true;

            if (this.slug == null || this.slug.equals(""))
                finish();
            else
                getPost();
        } else {
            //not from deeplinks: an id of 0 or an empty slug closes the screen without loading
            Bundle extras = getIntent().getExtras();
            if (extras!=null)
            {
                // Missing keys read as 0 for the id and position, so a launch without an id closes
                // the screen at the next check.
                this.id = extras.getLong("id");
                this.slug = extras.getString("slug");
                this.position = extras.getInt("position");

                if (this.id == 0 || this.slug.equals(""))
                    finish();
                else
                    getPost();
                }
            else
                finish();
        }
    }//loadFieldsFromIntent

    //from deep links as well
    private void getPost() {
        // Deep links carry only a slug, so they always look up by slug. Otherwise a
        // post_identifier resource of exactly "id" selects lookup by id, and any other value
        // selects lookup by slug.
        if (!this.fromDeepLink)
        {
            if (getString(R.string.post_identifier).equals("id"))
                getPostById(this.id);
            else
                getPostBySlug(this.slug);
        }
        else
            getPostBySlug(this.slug);
    }//getPost

    private void getPostById(Long id) {
        ApiClient client = new ApiClient(getApplicationContext());
        client.getApiService().getPostEmbed(id).enqueue(new Callback<PostEmbedResponse>() {
            @Override
            public void onResponse(Call<PostEmbedResponse> call, Response<PostEmbedResponse> response) {
                // Only 200 counts as success. Other codes show the HTTP message and leave the
                // screen open with post still null, so the bookmark and share controls stay inert.
                if (response.code() == 200) {
                    post = response.body();
                    displayPost();
                } else {
                    //notify error
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PostEmbedResponse> call, Throwable t) {
                // A transport failure, unlike a non-200 code, closes the screen after the toast.
                Log.d("RESPONSE-POST", t.getMessage());
                Toast.makeText(getApplicationContext(), R.string.error_getting_post, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }//getPostById

    private void getPostBySlug(String slug) {
        ApiClient client = new ApiClient(getApplicationContext());
        client.getApiService().getPostEmbed(slug).enqueue(new Callback<List<PostEmbedResponse>>() {
            @Override
            public void onResponse(Call<List<PostEmbedResponse>> call, Response<List<PostEmbedResponse>> response) {
                //handle response
                if (response.code() == 200) {
                    // The slug endpoint answers with a list, and only its first element is shown.
                    List<PostEmbedResponse> posts = response.body();
                    //no post matches the slug
                    if (posts == null || posts.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.error_getting_post, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    post = posts.get(0);
                    // Replaces the id from the intent, so the attachments request that follows
                    // uses the server's id for this slug.
                    id = post.getId();
                    displayPost();
                } else {
                    //notify error
                    Toast.makeText(getApplicationContext(), response.message(), Toast.LENGTH_SHORT).show();
                }
                }

            @Override
            public void onFailure(Call<List<PostEmbedResponse>> call, Throwable t) {
                Log.d("RESPONSE-POST", t.getMessage());
                Toast.makeText(getApplicationContext(), R.string.error_getting_post, Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }//getPostBySlug

    /**
     * Runs for every loaded post, including ones reached from in-page links. Each run reconfigures
     * the same WebView and replaces its client.
     */
    private void displayPost() {
        setWindowTitleFromPost();
        this.webview = findViewById(R.id.wvContent);
        WebSettings webSettings = webview.getSettings();
        // The rendered template may rely on scripts, so JavaScript is switched on before the
        // content loads.
        webSettings.setJavaScriptEnabled(true);

        // Scrollbars overlaid outside the content
        this.webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        //load html post render template
        Log.d("PUBLICATION_HTML", prepareHtml(post));

        // The markup goes as base64, so a '#' or '%' in it is not read as part of a URL. The
        // charset comes from the MIME string.
        this.webview.loadData(Base64.encodeToString(prepareHtml(this.post).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=UTF-8", "base64");



        //Auto-loading for clicking in related posts
        //page will be loaded in the webview, but we want it in the activity
        this.webview.setWebViewClient(new WebViewClient() {
            // Adds nothing to the default behaviour.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url){
                // A newly loaded post starts at the top of both the outer scroll view and the
                // WebView.
                NestedScrollView scrollView = findViewById(R.id.nestedScrollView);
                scrollView.scrollTo(0, 0);
                //In case this gets invoked from related posts
                view.scrollTo(0,0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //special in case a related news link is clicked from this activity
                try {
                    // The URL is parsed into java.net forms first. A malformed URL or URI syntax
                    // error ends in the catch blocks and falls through to returning false, so the
                    // WebView loads it itself.
                    Uri uri = Uri.parse(new URL(url).toURI().toString());
                    String host = uri.getAuthority();

                    // getAuthority includes any port, so a link to one of the configured hosts
                    // with an explicit port does not match and opens inside the WebView.
                    if (host != null && (host.equals(getString(R.string.deep_link_site_host1)) || host.equals(getString(R.string.deep_link_site_host2)))) {
                        slug = SlugTransformer.slugFromLastPathSegment(uri.getLastPathSegment());
                        fromDeepLink = true;

                        if (slug == null || slug.equals(""))
                            finish();
                        else
                            getPost();
                        // Returning true stops the WebView from navigating. The linked post is
                        // fetched through the API and rendered again by displayPost.
                        return true;
                    } else {
                        return false;
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                return false;

            }//shouldOverrideUrlLoading
        });//webviewclient


        //check for existence
        if (PostHelper.marked(getApplicationContext(), post.getId())) {
            ivBookMark.setImageResource(R.drawable.ic_bookmark_on);
            ivBookMark.setTag("marked");
        } else {
            ivBookMark.setImageResource(R.drawable.ic_bookmark_off);
            ivBookMark.setTag("unmarked");
        }

        // Starts the attachments request, which fills the slider asynchronously, and then records
        // the view locally.
        getAttachments();
        saveToViewed();
    }//displayPost


    //If Expanded text title not allowed force transparent coloring.
    private void setWindowTitleFromPost()
    {
        // The rendered title may contain HTML, so it is converted to plain text before it goes
        // into the toolbar.
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);
        String title = Html.fromHtml(post.getTitle().getRendered()).toString();

        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.colorIcons));

        // When the expanded title is disabled it is drawn transparent, so the text only shows once
        // the toolbar collapses.
        if (getResources().getBoolean(R.bool.post_render_title_enabled))
            collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.colorIcons));
        else
            collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));

        collapsingToolbar.setTitle(title);
    }//setWindowTitleFromPost

    /**
     * Fills the post_layout format string with six positional values: title, styles, title again,
     * excerpt, date and content. Title and excerpt pass through Html.fromHtml, whose result is
     * formatted as plain text with the markup removed, while the content goes in as raw HTML. The
     * argument order must match the placeholders in the resource.
     */
    private String prepareHtml(PostEmbedResponse post) {
        String date = UtilsHelper.backendDateToCustomDateString(post.getDate(), getApplicationContext());
        String styles = getResources().getString(R.string.post_render_styles);
        return String.format(
                getString(R.string.post_layout),
                Html.fromHtml(post.getTitle().getRendered()),
                styles,
                Html.fromHtml(post.getTitle().getRendered()),
                Html.fromHtml(post.getExcerpt().getRendered()),
                date,
                post.getContent().getRendered()
        );
    }//prepareHtml


    /**
     * Uses this.id, which holds the server's id even for slug lookups. A non-200 code shows a
     * toast, and a transport failure is only logged.
     */
    private void getAttachments() {
        ApiClient client = new ApiClient(getApplicationContext());
        client.getApiService().getAttachments(this.id).enqueue(new Callback<List<MediaResponse>>() {
            @Override
            public void onResponse(Call<List<MediaResponse>> call, Response<List<MediaResponse>> response) {
                if (response.code() == 200) {
                    renderMedia(response.body());
                } else {
                    //handle error
                    Toast.makeText(getApplicationContext(), response.message() , Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<MediaResponse>> call, Throwable t) {
                //handle failure
                Log.d("RESPONSE-ATTACHMENTS", t.getMessage());
            }
        });
    }//getAttachments

    /**
     * A post whose attachment list comes back empty falls back to its first featured medium, if it
     * has one.
     */
    private void renderMedia(List<MediaResponse> media) {
        /*
        Case when the attachments end-point has no data at all (bulk). Then use featured media as the only medium to count on.
         */
        if (media.isEmpty() && post.getEmbedded().getFeaturedMedia()!=null && !post.getEmbedded().getFeaturedMedia().isEmpty())
            media.add(0, post.getEmbedded().getFeaturedMedia().get(0));

        // Old children are removed first, so that loading another post replaces the slider
        // instead of stacking a second one, and a post without media shows none.
        this.layoutImages = findViewById(R.id.layoutImages);
        // Clearing first means a post loaded from an in-page link replaces the previous slider
        // rather than adding a second one, and a post with no media shows none.
        layoutImages.removeAllViews();

        //in any other case just continue
        if (media.isEmpty())
            return;

        //inflate view source
        View sliderSource = LayoutInflater.from(getApplicationContext()).inflate(R.layout.post_payload_slider, layoutImages, false);
        final ViewPager slider = sliderSource.findViewById(R.id.vpPager);

        //indicator
        CircleIndicator indicator = sliderSource.findViewById(R.id.ciIndicator);

        //adapterize slider and indicator
        MediasAdapter pagerAdapter = new MediasAdapter(getApplicationContext(), media);
        slider.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set, because it reads the page count from
        // the pager.
        indicator.setViewPager(slider);

        //finally show our beloved slider
        slider.setCurrentItem(0);
        layoutImages.addView(sliderSource, 0);
    }//renderMedia

    /**
     * The banner loads only when ads_enabled and ads_post_render_enabled are both true. The
     * interstitial is preloaded when ads_enabled and ads_post_after_enabled are both true. With
     * ads disabled the banner is made invisible, so it still keeps its space in the layout.
     */
    private void initializeAds() {
        AdView mAdView = findViewById(R.id.adView);
        if ( getResources().getBoolean(R.bool.ads_enabled)){
            //start mobile ads
            if ( getResources().getBoolean(R.bool.ads_post_render_enabled) ) {
                MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
                mAdView.loadAd(adRequest);
            }

            //preload interstitial
            if ( getResources().getBoolean(R.bool.ads_post_after_enabled))
                loadInterstitial();

        }
        else
            mAdView.setVisibility(View.INVISIBLE);
    }//initializeAds

    /**
     * Creates a fresh interstitial each time and starts loading it at once, so it is ready by the
     * time onDestroy checks isLoaded.
     */
    private void loadInterstitial()
    {

        mInterstitialAd = newInterstitialAd();
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mInterstitialAd.loadAd(adRequest);
    }//loadInterstitial

    /**
     * Initializes the ads library again, because the banner path that also does this may have been
     * skipped by its flag.
     */
    private InterstitialAd newInterstitialAd() {
        //In case they are not initialized
        MobileAds.initialize(this.getApplicationContext(),getString(R.string.app_ad_id));
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.post_render_after_ad));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            // Closing the interstitial also closes this screen.
            @Override
            public void onAdClosed() {
                //exit ad
                finish();
            }
        });
        return interstitialAd;
    }//newInterstitialAd

    /**
     * If the ad has not loaded, the screen is finished instead of showing it.
     */
    private void showInterstitial() {
        //make sure the ad was successfully loaded
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            finish();
        }
    }//showInterstitial

    /**
     * Inserts a record holding only the post id on the first view. On later views the fetched
     * record is passed back to updateRecord without being changed here.
     */
    private void saveToViewed() {
        PostViewModel viewsRepository = new PostViewModel(getApplicationContext());
        PostViewRecord record = viewsRepository.getRecord(post.getId());
        if ( record==null ) {
            //insert a new one
            PostViewRecord viewed = new PostViewRecord();
            viewed.setId(post.getId());
            viewsRepository.insertRecord(viewed);
        }
        else
            viewsRepository.updateRecord(record);
    }//saveToViewed

    /**
     * The tag, not the icon, decides the direction. It is set in displayPost before any tap can
     * get through the null check on post, and the icon, stored bookmark and tag are updated
     * together.
     */
    private void toggleBookMark(){
        //mark current post
        if (this.ivBookMark.getTag().toString().equals("unmarked")){
            this.ivBookMark.setImageResource(R.drawable.ic_bookmark_on);
            PostHelper.mark(getApplicationContext(), this.post ,true);
            this.ivBookMark.setTag("marked");
        }//if
        else {
            this.ivBookMark.setImageResource(R.drawable.ic_bookmark_off);
            PostHelper.unmark(getApplicationContext(), this.post, true);
            this.ivBookMark.setTag("unmarked");
        }//else

    }//toggleBookMark

}//class
