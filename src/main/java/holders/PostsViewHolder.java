/*
 * Holds the views of one post row in a RecyclerView. They are looked up once in the constructor,
 * so binding code can set text, images and click targets through public fields without searching
 * the layout again. findViewById returns null for an ID that the inflated row does not contain, so
 * a row layout without, for example, the reaction views leaves those fields null.
 * CustomerAdViewHolder calls this same constructor.
 */
package holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririlia.wp_frontend.R;

public class PostsViewHolder extends RecyclerView.ViewHolder {
    public TextView tvDate;
    public TextView tvTitle;
    public TextView tvExcerpt;
    public ImageView ivThumb;
    public RelativeLayout layoutPost;
    public TextView tvAuthor;
    public ImageView ivFresh;
    public ImageView ivBookmark;
    public TextView tvCommentsAmount;
    public LinearLayout layoutShare;
    public RelativeLayout layoutItem;
    public RelativeLayout layoutCommentsBlock;
    public RelativeLayout layoutShareBlock;
    public LinearLayout layoutFooter;
    public LinearLayout layoutReaction;
    public ImageView ivReaction;
    public RelativeLayout layoutReactionsBlock;
    public LinearLayout layoutReactions;

    /**
     * itemView must be the inflated row; the superclass also keeps it as itemView.
     */
    public PostsViewHolder(View itemView) {
        super(itemView);
        this.tvDate = itemView.findViewById(R.id.tvDate);
        this.tvTitle = itemView.findViewById(R.id.tvTitle);
        this.tvExcerpt = itemView.findViewById(R.id.tvExcerpt);
        this.ivThumb = itemView.findViewById(R.id.ivThumb);
        this.ivFresh = itemView.findViewById(R.id.ivFresh);
        this.layoutPost = itemView.findViewById(R.id.layoutPost);
        this.tvAuthor = itemView.findViewById(R.id.tvAuthor);
        // The field name differs in case from its resource ID, ivBookMark.
        this.ivBookmark = itemView.findViewById(R.id.ivBookMark);
        this.tvCommentsAmount = itemView.findViewById(R.id.tvCommentsAmount);
        this.layoutShare = itemView.findViewById(R.id.layoutShare);
        this.layoutItem = itemView.findViewById(R.id.layoutItem);
        this.layoutCommentsBlock = itemView.findViewById(R.id.layoutCommentsBlock);
        this.layoutShareBlock = itemView.findViewById(R.id.layoutShareBlock);
        this.layoutFooter = itemView.findViewById(R.id.layoutFooter);

        this.layoutReaction = itemView.findViewById(R.id.layoutReaction);
        this.ivReaction = itemView.findViewById(R.id.ivReaction);
        this.layoutReactionsBlock = itemView.findViewById(R.id.layoutReactionsBlock);
        this.layoutReactions = itemView.findViewById(R.id.layoutReactions);
    }
}
