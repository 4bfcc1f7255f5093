package holders;

import android.view.View;

/**
 * The list's ad row, drawn from layout_ads_item. Inherited post fields are null.
 */
public class AdViewHolder extends PostsViewHolder {

    public AdViewHolder(View itemView) {
        super(itemView);
    }
}
