/*
 * Shows the locally stored marked posts as a list and keeps that list in step when a mark is
 * removed elsewhere. onCreate sets up the action bar and then runs three steps in order.
 * initializeControls builds the adapter over the shared postsList and the empty-state switcher.
 * loadMarkedPosts reads every PostMarkedModel record into postsList as a PostResponse.
 * createOwnBroadcastReceiver registers a receiver that removes posts from that same list. The
 * adapter and switcher must exist before loadMarkedPosts uses them, and the receiver registered
 * here is unregistered in onDestroy.
 */
package com.pririlia.wp_frontend;

import adapters.PostsAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import database.PostMarkedModel;
import database.PostMarkedRecord;

import java.util.ArrayList;
import java.util.List;

import preferences.Preferences;

import rest.pojo_responses.PostResponse;
import rest.pojo_responses.RenderedResponse;

public class MarkedPostsActivity extends AppCompatActivity {

    private LinearLayoutManager linearLayoutManager;
    private PostsAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Backs mAdapter directly; loadMarkedPosts appends to it and the receiver removes from it, so
     * each change must be followed by an adapter notification.
     */
    private List<PostResponse> postsList = new ArrayList<>();
    private int currentPage = 1;
    private PostMarkedModel pmModel;

    Preferences preferences;
    /**
     * Default of 1 is replaced by the stored preference in initializeControls before the adapter
     * is built.
     */
    private int selectedViewType = 1;

    ViewSwitcher viewSwitcher;
    BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marked_posts);

        getSupportActionBar().setTitle(R.string.title_activity_marked_posts);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        if(getResources().getBoolean(R.bool.logo_title_enabled)) {
            getSupportActionBar().setIcon(R.mipmap.ic_launcher);
        }

        initializeControls();
        loadMarkedPosts();
        createOwnBroadcastReceiver();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen instead of navigating to a parent activity.
        if(id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerReceiver in createOwnBroadcastReceiver, which onCreate calls.
        unregisterReceiver(mReceiver);
    }


    private void initializeControls() {
        preferences = new Preferences(getApplicationContext());
        selectedViewType = preferences.getSelectedViewType();

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView = findViewById(R.id.rvNews);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        // The adapter gets the same list instance plus the saved view type and the marked-list
        // context, so later edits to postsList show through it.
        mAdapter = new PostsAdapter(postsList, recyclerView
                , getApplicationContext()
                , selectedViewType
                ,PostsAdapter.LIST_CONTEXT_MARKED);
        recyclerView.setAdapter(mAdapter);
        // Keeps up to 10 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(10);

        //region ViewSwitcher for empty state
        viewSwitcher = findViewById(R.id.switcher);
        // Switching between list and empty view slides the new view in from the left and the old
        // one out to the right.
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        viewSwitcher.setInAnimation(in);
        viewSwitcher.setOutAnimation(out);
        //endregion
    }



    private void loadMarkedPosts() {
        pmModel = new PostMarkedModel(getApplicationContext());
        List<PostMarkedRecord> markedPosts = pmModel.getAllRecords();
        for (PostMarkedRecord record : markedPosts) {
            PostResponse post = new PostResponse();
            post.setId(record.getId());
            post.setSlug(record.getSlug());
            // The type is set to the fixed value "post" rather than read from the record.
            post.setType("post");
            post.setAuthor(record.getAuthor());
            post.setDate(record.getDate());
            // Excerpt and title are wrapped in RenderedResponse because PostResponse holds them in
            // that form.
            post.setExcerpt(new RenderedResponse(record.getExcerpt()));
            post.setFeaturedMedia(record.getFeaturedMedia());
            post.setTitle(new RenderedResponse(record.getTitle()));
            postsList.add(post);
        }
        mAdapter.notifyItemInserted(postsList.size());
        mAdapter.setLoaded();
        // Re-attaches the same adapter; the false argument keeps existing item views instead of
        // removing and recycling them.
        recyclerView.swapAdapter(mAdapter, false);
        //region Empty state
        if(postsList.isEmpty()) {
            // showNext flips the switcher from the list to its next child, the empty-state view;
            // this only happens when no records were loaded.
            viewSwitcher.showNext();
        }
        //endregion

    }

    private void createOwnBroadcastReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only to the same action string the filter registers below.
                if(intent.getAction().equals("com.pririlia.wp_frontend.INTENT_POST_MARK_REMOVED")){
                    // getLongExtra yields 0 when the extra is missing, so then only a post with id
                    // 0 would be removed.
                    Long postId = intent.getLongExtra("post_id", 0);
                    // Remove the post whose id matches the unmarked one
                    for (int i = 0; i < postsList.size(); i++) {
                        // equals compares values, so a boxed id matches even when it is a
                        // different Long object.
                        if (postId.equals(postsList.get(i).getId())) {
                            postsList.remove(i);
                            // Stops at the first match, so only one entry is removed even if the
                            // id appears twice.
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pririlia.wp_frontend.INTENT_POST_MARK_REMOVED");
        // The receiver is tied to this activity and gets the removal action until onDestroy
        // unregisters it.
        registerReceiver(mReceiver, intentFilter);
    }
}
