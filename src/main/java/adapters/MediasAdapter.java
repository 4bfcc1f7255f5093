/*
 * Supplies pages for a WrapContentHeightViewPager, one per MediaResponse. Each page shows the
 * media's medium-size image, loaded by Picasso, and shows its rendered title when the
 * media_image_title_enabled flag is on. The page view itself is the key object. Whenever the
 * primary page changes, the pager is asked to measure that page, so the pager's height follows the
 * image on screen.
 */
package adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririlia.wp_frontend.R;
import com.squareup.picasso.Picasso;

import helpers.MediaHelper;
import helpers.WrapContentHeightViewPager;

import java.util.List;

import rest.pojo_responses.MediaResponse;

public class MediasAdapter extends PagerAdapter {
    private List<MediaResponse> images;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Position last measured. It starts at -1, so the first primary page is always measured.
     */
    private int mCurrentPosition = -1;

    public MediasAdapter(Context context, List<MediaResponse> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, because that view is the page's key
        // object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View myImageLayout = inflater.inflate(R.layout.news_image_item, view, false);

        TextView tvTitle = myImageLayout.findViewById(R.id.tvTitle);
        ImageView ivPictureUrl = myImageLayout.findViewById(R.id.ivPictureUrl);
        MediaResponse image = images.get(position);
        // The title is hidden when the flag is off, when the title object is null, or when its
        // rendered text is empty.
        if (context.getResources().getBoolean(R.bool.media_image_title_enabled)){
            if (image.getTitle() == null || "".equals(image.getTitle().getRendered())) {
                tvTitle.setVisibility(View.GONE);
            }else {
                tvTitle.setText(image.getTitle().getRendered());
            }
        }else {
            tvTitle.setVisibility(View.GONE);
        }

        Picasso.with(context).load(MediaHelper.getMediumImage(image))
                .error(R.drawable.img_not_found)
                .placeholder(context.getResources().getDrawable(R.drawable.progress_image))
                .into(ivPictureUrl);

        // The returned view is also the key that isViewFromObject compares against.
        view.addView(myImageLayout, 0);
        return myImageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // Re-measure the pager only when the shown page changes
        if (position != mCurrentPosition) {
            // Because of this cast, the adapter works only inside a WrapContentHeightViewPager.
            WrapContentHeightViewPager pager = (WrapContentHeightViewPager) container;
            View view = (View) object;
            if (view != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(view);
            }
        }
    }

}
