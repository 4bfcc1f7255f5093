/*
 * Shows a dialog of seven reaction icons for one post. Tapping an icon writes that reaction to a
 * Firebase Realtime Database under the post, keyed by this device's Android id, then broadcasts
 * the choice with the post's list position and closes the dialog. Build it and call show; the
 * click handler does the rest.
 */
package helpers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pririlia.wp_frontend.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class PostReactionsDialog implements View.OnClickListener {

    private DatabaseReference mDatabase;
    private Context context;
    private Dialog dialog;
    /**
     * The post id is used as a database path segment, and the list position is echoed in the
     * broadcast.
     */
    private long postId;
    private int position;
    private String reaction;
    /**
     * Device identifier used as the reaction key, so each device holds at most one reaction per
     * post and a later tap overwrites the earlier one.
     */
    private String android_id;

    public PostReactionsDialog(Context context, long postId, int position) {
        this.context = context;
        this.postId = postId;
        this.position = position;
        // Built without a title and with a transparent window, so only the layout's own background
        // shows.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_reactions);

        ImageView ivReactionLike, ivReactionDislike, ivReactionLove, ivReactionHaha, ivReactionWow, ivReactionSad, ivReactionAngry;

        ivReactionLike = dialog.findViewById(R.id.ivReactionLike);
        ivReactionDislike = dialog.findViewById(R.id.ivReactionDislike);
        ivReactionLove = dialog.findViewById(R.id.ivReactionLove);
        ivReactionHaha = dialog.findViewById(R.id.ivReactionHaha);
        ivReactionWow = dialog.findViewById(R.id.ivReactionWow);
        ivReactionSad = dialog.findViewById(R.id.ivReactionSad);
        ivReactionAngry = dialog.findViewById(R.id.ivReactionAngry);

        ivReactionLike.setOnClickListener(this);
        ivReactionDislike.setOnClickListener(this);
        ivReactionLove.setOnClickListener(this);
        ivReactionHaha.setOnClickListener(this);
        ivReactionWow.setOnClickListener(this);
        ivReactionSad.setOnClickListener(this);
        ivReactionAngry.setOnClickListener(this);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void show() {
        dialog.show();
    }


    @Override
    public void onClick(View view) {
        // The tapped view's tag is taken as the reaction name, so every icon in the layout needs a
        // tag; a view without one fails at toString.
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.image_click));
        postReaction(view.getTag().toString());
    }

    private void postReaction(String reaction) {
        // Firebase keys may not contain dots, so a key like a.b.c becomes a-b-c as the top path
        // segment.
        String app = context.getString(R.string.preference_file_key).replace(".", "-");
        // The path is app/news/postId/reactions/deviceId. setValue is asynchronous, so the
        // broadcast and the dismiss run before the write completes.
        mDatabase.child(app).child("news").child(String.valueOf(postId)).child("reactions").child(android_id).setValue(reaction);
        launchUpdateStatsIntent(reaction);
        dialog.dismiss();
    }

    private void launchUpdateStatsIntent(String reaction) {
        Intent intentUpdate = new Intent("com.pririlia.wp_frontend.INTENT_POST_REACTION_UPDATED");
        intentUpdate.putExtra("position", position);
        intentUpdate.putExtra("reaction", reaction);
        context.sendBroadcast(intentUpdate);
    }
}
