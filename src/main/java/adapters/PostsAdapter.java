/*
 * Binds a list of PostResponse rows to a RecyclerView. Rows typed "loading", "ad" or "customer_ad"
 * get their own holders, and every other row is a post drawn in one of four layouts. Binding a
 * post fills its text and date at once, then starts REST calls for comments, thumbnail and author,
 * plus Firebase reads for reactions. Each late answer is checked against an id tag on its target
 * view, so rows that have since been recycled ignore stale replies. A scroll listener fires
 * OnLoadMoreListener near the end of the list and sets a loading flag, which the owner must clear
 * with setLoaded before another load can fire.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pririlia.wp_frontend.PostRenderActivity;
import com.pririlia.wp_frontend.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import database.PostMarkedModel;
import database.PostViewModel;

import helpers.MediaHelper;
import helpers.PostHelper;
import helpers.PostReactionsDialog;
import helpers.ReactionsHelper;
import helpers.UtilsHelper;

import holders.AdViewHolder;
import holders.CustomerAdViewHolder;
import holders.PostsViewHolder;
import holders.ProgressViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import rest.ApiClient;
import rest.ApiInterface;
import rest.pojo_responses.CommentResponse;
import rest.pojo_responses.MediaResponse;
import rest.pojo_responses.PostResponse;
import rest.pojo_responses.UserResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostsAdapter extends RecyclerView.Adapter<PostsViewHolder>
{
    Context context;
    ApiClient client;
    ApiInterface apiService;
    /**
     * Rows of slack before the end at which load-more fires. With 1, the condition total <= last +
     * 1 holds once the final row is visible: for 20 rows, index 19 gives 20 <= 20 and fires, while
     * index 18 gives 20 <= 19 and does not.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when load-more fires or through setLoad, and cleared only by setLoaded. While it is set,
     * scrolling triggers no further loads.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private List<PostResponse> postsList;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static int TYPE_ITEM = 1;
    private static int TYPE_LOADING = 2;
    private static int TYPE_AD = 3;
    private static int TYPE_CUSTOMER_AD = 4;
    /**
     * Picks layout_post_item1 to layout_post_item4 for post rows, with values 1 to 4 matched in
     * onCreateViewHolder.
     */
    int viewType = 1;
    /**
     * When this equals LIST_CONTEXT_MARKED, the bookmark handlers tell PostHelper.mark and unmark
     * that the list shows bookmarked posts.
     */
    int listContext = LIST_CONTEXT_LIVE;
    /**
     * Local store of viewed posts. A record for a post id gives its row the viewed background.
     */
    PostViewModel pvModel;
    PostMarkedModel pmModel;

    /**
     * Values for the listContext constructor argument.
     */
    public static int LIST_CONTEXT_LIVE = 1;
    public static int LIST_CONTEXT_MARKED = 2;

    /**
     * viewType selects the post layout and listContext the bookmark mode; the REST client, list
     * and scroll listener are set up in initializeAdapter.
     */
    public PostsAdapter(List<PostResponse> postsItem, RecyclerView recyclerView, Context context, int viewType, int listContext) {
        this.viewType = viewType;
        this.pvModel = new PostViewModel(context);
        this.pmModel = new PostMarkedModel(context);
        this.listContext = listContext;
        initializeAdapter(postsItem, recyclerView, context);
    }

    private void initializeAdapter(List<PostResponse> postsItem, RecyclerView recyclerView, Context context) {
        // Ids come from getItemId, which returns the row position.
        setHasStableIds(true);
        this.context = context;
        client = new ApiClient(context);
        apiService = client.getApiService();
        this.postsList = postsItem;
        // Load-more detection relies on findLastVisibleItemPosition, so only a LinearLayoutManager
        // or a subclass such as GridLayoutManager gets the listener; with any other manager,
        // onLoadMore never fires.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null) {
                            if (!isLoading())
                                onLoadMoreListener.onLoadMore();
                        }

                        // The flag is set even when no listener is registered, so the trigger
                        // stays quiet until setLoaded is called.
                        loading = true;
                    }
                }
            });
        }
    }
    @Override
    public int getItemViewType(int position)
    {
        // Loading spinners and ads are placeholder entries in the same list, told apart only by
        // their type string; any other type is drawn as a post.
        String type = postsList.get(position).getType();

        if (type.equals( "loading")) {
            return TYPE_LOADING;
        }else if (type.equals("ad")) {
            return TYPE_AD;
        }else if (type.equals("customer_ad")) {
            return TYPE_CUSTOMER_AD;
        }else {
            return TYPE_ITEM;
        }
    }
    @Override
    public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Progress, ad and customer-ad holders are returned as PostsViewHolder, so they subclass
        // it, and onBindViewHolder tells them apart with instanceof before treating a holder as a
        // post.
        if (viewType == TYPE_LOADING) {
            return new ProgressViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false));
        }else if (viewType == TYPE_ITEM) {
            switch (this.viewType) {
                case 1:
                    return new PostsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item1, parent, false));
                case 2:
                    return new PostsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item2, parent, false));
                case 3:
                    return new PostsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item3, parent, false));
                case 4:
                    return new PostsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_item4, parent, false));
            }
        }else if (viewType == TYPE_AD) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads_item, parent, false));
        }else if (viewType == TYPE_CUSTOMER_AD) {
            return new CustomerAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_customer_ads_item, parent, false));
        }
        return null;
    }
    @Override
    public void onBindViewHolder(PostsViewHolder holder, int position) {

        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }else if (holder instanceof AdViewHolder) {

        }else if (holder instanceof CustomerAdViewHolder) {
            // A customer ad row uses the entry's link as the data it shows.
            CustomerAdViewHolder vh = ((CustomerAdViewHolder) holder);
            vh.perform(postsList.get(position).getLink());
        }else {
            final PostResponse post = postsList.get(position);

            // The rendered title and excerpt hold HTML, which Html.fromHtml turns into styled
            // text.
            holder.tvTitle.setText(Html.fromHtml(post.getTitle().getRendered()), TextView.BufferType.SPANNABLE);
            holder.tvExcerpt.setText(Html.fromHtml(post.getExcerpt().getRendered()), TextView.BufferType.SPANNABLE);

            // Shows zero until getComments answers, so a recycled row does not keep the previous
            // post's count.
            holder.tvCommentsAmount.setText(String.format(context.getString(R.string.comments_amount), 0));
            // Today's date and the post date are compared as yyyy-MM-dd strings, so the fresh
            // marker shows only if customFormatDate yields that same pattern and the dates match.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dateNow = new Date();
            String presentDate = simpleDateFormat.format(dateNow);
            String postDate = UtilsHelper.customFormatDate(post.getDate());
            int resIcon;

            // Posts from today get the "online" marker
            if (postDate.equals(presentDate)) {
                resIcon = context.getResources().getIdentifier("android:drawable/presence_online", null, null);
            }else {
                resIcon = context.getResources().getIdentifier("android:drawable/presence_invisible", null, null);
            }
            holder.ivFresh.setImageResource(resIcon);

            // The 'T' between date and time is replaced by a space before parsing to millis. With
            // minute resolution, a post 90 seconds old reads as one minute ago.
            CharSequence relativeDate = DateUtils.getRelativeTimeSpanString( UtilsHelper.getDateInMillis(post.getDate().replace('T',' ')), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
            holder.tvDate.setText(relativeDate.toString());

            // Comments are fetched only when the comments flag is on; otherwise the whole block is
            // hidden.
            if (context.getResources().getBoolean(R.bool.comments_enabled)) {
                getComments(post.getId(), holder.tvCommentsAmount);
                holder.layoutCommentsBlock.setVisibility(View.VISIBLE);
            }else {
                holder.layoutCommentsBlock.setVisibility(View.GONE);
            }

            if (context.getResources().getBoolean(R.bool.share_on_list_items_enabled)) {
                holder.layoutShareBlock.setVisibility(View.VISIBLE);
            }else {
                holder.layoutShareBlock.setVisibility(View.GONE);
            }

            if (context.getResources().getBoolean(R.bool.reactions_enabled)) {
                holder.layoutReactionsBlock.setVisibility(View.VISIBLE);
            }else {
                holder.layoutReactionsBlock.setVisibility(View.GONE);
            }

            // The footer depends only on the comments and share flags, not on the reactions flag.
            if (context.getResources().getBoolean(R.bool.comments_enabled) || context.getResources().getBoolean(R.bool.share_on_list_items_enabled)) {
                holder.layoutFooter.setVisibility(View.VISIBLE);
            }else {
                holder.layoutFooter.setVisibility(View.GONE);
            }

            // A featured media id of 0 means the post has no image, so the thumbnail is hidden and
            // no request is made.
            if (post.getFeaturedMedia() != 0) {
                getMedia(post.getFeaturedMedia(), holder.ivThumb);
                holder.ivThumb.setVisibility(View.VISIBLE);
            }else {
                holder.ivThumb.setVisibility(View.GONE);
            }

            if (context.getResources().getBoolean(R.bool.resolve_post_authors)) {
                getAuthor(post.getAuthor(), holder.tvAuthor);
            }


            // The tag set further down in this bind records the bookmark state. Each tap flips it,
            // along with the icon, and stores or removes the post through PostHelper using the
            // position captured at bind time.
            holder.ivBookmark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click));
                    if (view.getTag().toString().equals("unmarked")) {
                        PostHelper.mark(context, post, position, listContext == LIST_CONTEXT_MARKED);
                        ((ImageView) view).setImageResource(R.drawable.ic_bookmark_on);
                        view.setTag("marked");
                    }else {
                        PostHelper.unmark(context, post, position, listContext == LIST_CONTEXT_MARKED);
                        ((ImageView) view).setImageResource(R.drawable.ic_bookmark_off);
                        view.setTag("unmarked");
                    }
                }
            });


            // Paints the row as viewed immediately, then opens the post screen with its id, slug,
            // rendered title and list position.
            holder.layoutPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.viewed));
                    Intent intent = new Intent(holder.itemView.getContext(), PostRenderActivity.class);
                    intent.putExtra("id", post.getId());
                    intent.putExtra("slug", post.getSlug());
                    intent.putExtra("title", post.getTitle().getRendered());
                    intent.putExtra("position", position);
                    holder.itemView.getContext().startActivity(intent);
                }
            });

            holder.layoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click));
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle().getRendered());
                    sendIntent.putExtra(Intent.EXTRA_TEXT, post.getLink());
                    // FLAG_ACTIVITY_NEW_TASK lets the chooser start from the adapter's context
                    // even when that context is not an Activity.
                    Intent chooserIntent = Intent.createChooser(sendIntent, context.getString(R.string.share_using)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooserIntent);
                }
            });

            holder.layoutReaction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click));
                    // Opens the reaction picker for this post and row position.
                    new PostReactionsDialog(view.getContext(), post.getId(), position).show();
                }
            });

            // Background is reset on every bind so a recycled row does not keep the viewed color
            // of its former post.
            if (viewed(post.getId())) {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.viewed));
            }else {
                holder.layoutItem.setBackgroundColor(context.getResources().getColor(R.color.normal));
            }

            // Sets both the icon and the tag the bookmark click handler reads, so state follows
            // PostHelper.marked rather than the recycled view.
            if (PostHelper.marked(context, post.getId())) {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_on);
                holder.ivBookmark.setTag("marked");
            }else {
                holder.ivBookmark.setImageResource(R.drawable.ic_bookmark_off);
                holder.ivBookmark.setTag("unmarked");
            }

            // getAllReactions runs first because it sets the tag that getMyReaction's answer is
            // checked against.
            getAllReactions(post, holder);
            // A reaction already held on the post object is shown directly; an empty one triggers
            // a Firebase read of this device's entry.
            if (post.getReaction().isEmpty()) {
                getMyReaction(post, holder);
            }else {
                setReactionIcon(post.getReaction(), holder);
            }

        }
    }

    @Override
    public int getItemCount()
    {
        return postsList.size();
    }

    /**
     * Blocks the scroll trigger from firing until setLoaded is called.
     */
    public void setLoad(  ){
        this.loading = true;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The owner calls this once new rows have arrived; until then no further onLoadMore can fire.
     */
    public void setLoaded() {
        loading = false;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Fetches the media record for the featured image, then loads its thumbnail size into the view
     * with rounded corners.
     */
    private void getMedia(Long id, final ImageView ivThumb) {
        ApiClient client = new ApiClient(context);
        ApiInterface apiService = client.getApiService();
        Call<MediaResponse> call = apiService.getMedia(id);
        // The view keeps the id it last asked for, so a late answer for a recycled row's earlier
        // post is dropped. The same holds for the author, comments and reactions below.
        ivThumb.setTag(id);
        call.enqueue(new Callback<MediaResponse>() {
            @Override
            public void onResponse(Call<MediaResponse> call, Response<MediaResponse> response) {
                if (!id.equals(ivThumb.getTag())) return;
                int statusCode = response.code();
                // A 403 is dropped silently; any other non-200 code shows the HTTP message as a
                // toast and is logged.
                if (statusCode == 200) {
                    MediaResponse media = response.body();

                    // RoundedCornersTransformation takes radius 5 and margin 4.
                    Picasso.with(context).load(MediaHelper.getThumbnailImage(media))
                            .transform(new RoundedCornersTransformation(5, 4))
                            .error(R.drawable.img_not_found)
                            .placeholder(context.getResources().getDrawable(R.drawable.progress_image))
                            .into(ivThumb);

                }else if (statusCode != 403) {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    Log.d("MEDIA_ERROR", response.message());
                }
            }
            @Override
            public void onFailure(Call<MediaResponse> call, Throwable t) {
                Log.d("RESPONSE-MEDIA", t.getMessage());
            }
        });
    }

    /**
     * Fetches the user by id and shows the name passed through UtilsHelper.titleize. Any non-200
     * reply shows its HTTP message as a toast.
     */
    private void getAuthor(Long id, final TextView tvAuthor) {
        ApiClient client = new ApiClient(context);
        ApiInterface apiService = client.getApiService();
        Call<UserResponse> call = apiService.getUser(id);
        tvAuthor.setTag(id);
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (!id.equals(tvAuthor.getTag())) return;
                int statusCode = response.code();
                if (statusCode == 200) {
                    UserResponse user = response.body();
                    String authorName = UtilsHelper.titleize(user.getName());
                    tvAuthor.setText(authorName);
                }else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                Log.d("RESPONSE-USER", t.getMessage());
            }
        });
    }

    /**
     * The count shown is the size of the list returned for the post id, formatted through the
     * comments_amount string.
     */
    private void getComments(Long id, final TextView tvCommentsAmount) {
        ApiClient client = new ApiClient(context);
        ApiInterface apiService = client.getApiService();
        Call<List<CommentResponse>> call = apiService.getComments(id);
        tvCommentsAmount.setTag(id);
        call.enqueue(new Callback<List<CommentResponse>>() {
            @Override
            public void onResponse(Call<List<CommentResponse>> call, Response<List<CommentResponse>> response) {
                if (!id.equals(tvCommentsAmount.getTag())) return;
                int statusCode = response.code();
                if (statusCode == 200) {
                    List<CommentResponse> comments = response.body();
                    String comm = String.format(context.getString(R.string.comments_amount), comments.size());
                    tvCommentsAmount.setText(comm);
                }else {
                    Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<List<CommentResponse>> call, Throwable t) {
                Log.d("RESPONSE-COMMENTS", t.getMessage());
            }
        });
    }

    /**
     * A post counts as viewed when the local view store holds a record for its id.
     */
    private boolean viewed(Long id) {
        return this.pvModel.getRecord(id) != null;
    }

    // The reaction of this device is stored under its Android ID
    private void getMyReaction(PostResponse post, final PostsViewHolder holder) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        // Firebase Realtime Database keys may not contain '.', so dots in the preference file key
        // become '-' to form the root node name.
        final String prefKey =context.getString(R.string.preference_file_key).replace(".", "-");
        final String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        mDatabase.child(prefKey)
                .child("news")
                .child(String.valueOf(post.getId()))
                .child("reactions")
                .child(deviceId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getAllReactions, called first on every bind, tags layoutReactions with
                        // the id of the post the row shows.
                        if (!post.getId().equals(holder.layoutReactions.getTag())) return;
                        // A device with no entry gets null, which setReactionIcon turns into the
                        // default thumb-up icon.
                        String s = null;
                        if (dataSnapshot.exists()) {
                            s = dataSnapshot.getValue(String.class);
                        }
                        setReactionIcon(s, holder);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Reads every reaction under the post and adds one icon per child value to layoutReactions.
     */
    private void getAllReactions(PostResponse post, final PostsViewHolder holder) {
        final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference();
        final String prefKey = context.getString(R.string.preference_file_key).replace(".", "-");
        // Cleared before the request, so a recycled row does not keep the icons of the post it
        // showed before, and cleared again on the answer, so two reads for one row add no
        // duplicates.
        holder.layoutReactions.removeAllViews();
        holder.layoutReactions.setTag(post.getId());
        mDatabase.child(prefKey)
                .child("news")
                .child(String.valueOf(post.getId()))
                .child("reactions")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (!post.getId().equals(holder.layoutReactions.getTag())) return;
                        holder.layoutReactions.removeAllViews();
                        for (DataSnapshot dSnapshot : dataSnapshot.getChildren()) {
                            ImageView iv = new ImageView(holder.itemView.getContext());
                            // LayoutParams sizes are in pixels, so each icon is 50 by 50 pixels
                            // whatever the screen density.
                            iv.setLayoutParams(new LinearLayout.LayoutParams(50, 50));
                            Picasso.with(holder.itemView.getContext())
                                    .load(ReactionsHelper.getReactionDrawableFromReaction(dSnapshot.getValue(String.class)))
                                    .into(iv);
                            holder.layoutReactions.addView(iv);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Null or empty means this device has not reacted, so the default thumb-up icon is shown; any
     * other value is mapped to its drawable by ReactionsHelper.
     */
    private void setReactionIcon(String s, final PostsViewHolder holder) {
        if (s == null || s.equals("")) {
            Picasso.with(holder.itemView.getContext())
                    .load(R.drawable.ic_thumb_up)
                    .into(holder.ivReaction);
        }else {
            Picasso.with(holder.itemView.getContext())
                    .load(ReactionsHelper.getReactionDrawableFromReaction(s))
                    .into(holder.ivReaction);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
