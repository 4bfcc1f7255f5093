package holders;

import android.view.View;
import android.widget.ProgressBar;

import com.pririlia.wp_frontend.R;

/**
 * The row shown at the end of the list while the next page loads.
 */
public class ProgressViewHolder extends PostsViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        this.progressBar = itemView.findViewById(R.id.progressBar);
    }
}
