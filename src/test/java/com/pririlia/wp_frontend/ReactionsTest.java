/*
 * Covers post reactions stored in the Firebase Realtime Database under a fixed root key, per post
 * id, with one entry per device keyed by ANDROID_ID. Tests either write reactions through
 * reactions(postId) before launch or read them back after a tap, then wait for the row's own
 * reaction icon and its strip of all reactions, which Picasso loads. The last test rebinds a
 * single row several times to check that answers for an earlier binding don't pile onto it.
 */
package com.pririlia.wp_frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.widget.ImageView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import holders.PostsViewHolder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReactionsTest extends AppTest {

    /**
     * Path root/news/<postId>/reactions; each child is a device key whose value is a reaction name
     * such as "love".
     */
    private DatabaseReference reactions(long postId) {
        return FirebaseDatabase.getInstance().getReference().child("com-pririlia-wp_frontend-preferences")
                .child("news").child(String.valueOf(postId)).child("reactions");
    }

    private String deviceId() {
        // This device's ANDROID_ID, the key under which its own reaction is stored and read.
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The drawable resource Picasso loaded into the view, 0 before it has. */
    private static int loaded(ImageView view) {
        // Drawables that aren't bitmaps count as 0, so a 0 means the image has not loaded yet.
        return view.getDrawable() instanceof BitmapDrawable
                ? shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() : 0;
    }

    @Test
    public void aTapOnAReactionStoresItAndTheRowShowsIt() {
        launch();
        row(3).layoutReaction.performClick();
        // Choosing a reaction in the dialog closes it at once.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ivReactionLove).performClick();
        assertFalse(dialog.isShowing());

        String[] stored = new String[1];
        // One-shot read of this device's entry; the array lets the listener hand the value out of
        // the callback.
        reactions(1).child(deviceId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                stored[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        device.waitFor("the stored reaction", () -> stored[0] != null);
        assertEquals("love", stored[0]);
        device.waitFor("the row's reaction icon", () -> loaded(row(3).ivReaction) == R.drawable.r_love);
    }

    @Test
    public void eachRowShowsItsPostsReactionsAndItsOwn() {
        // Post 1 gets three reactions: two under keys other than this device's id and "sad" under
        // this device's id.
        reactions(1).child("b0f3a1d2c4e5f607").setValue("like");
        reactions(1).child("c19d2e3f4a5b6c7d").setValue("wow");
        reactions(1).child(deviceId()).setValue("sad");
        launch();
        PostsViewHolder reacted = row(3);
        device.waitFor("the row's own reaction", () -> loaded(reacted.ivReaction) == R.drawable.r_sad);
        Set<Integer> icons = new HashSet<>();
        device.waitFor("the post's reactions", () -> {
            icons.clear();
            for (int i = 0; i < reacted.layoutReactions.getChildCount(); i++) {
                icons.add(loaded((ImageView) reacted.layoutReactions.getChildAt(i)));
            }
            // Requiring three children and no 0 icon means every icon in the strip has finished
            // loading.
            return reacted.layoutReactions.getChildCount() == 3 && !icons.contains(0);
        });
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.r_like, R.drawable.r_wow, R.drawable.r_sad)), icons);

        PostsViewHolder none = row(4);
        // Post 2 has no reactions, so it shows the default thumb-up icon and an empty strip.
        device.waitFor("the default icon", () -> loaded(none.ivReaction) == R.drawable.ic_thumb_up);
        assertEquals(0, none.layoutReactions.getChildCount());
    }

    @Test
    public void aRowBoundAgainBeforeItsAnswersShowsOnlyItsLastPostsReactionsAndComments() {
        reactions(1).child("b0f3a1d2c4e5f607").setValue("like");
        reactions(1).child("c19d2e3f4a5b6c7d").setValue("wow");
        launch();
        PostsViewHolder row = row(3);
        device.waitFor("the post's reactions", () -> row.layoutReactions.getChildCount() == 2);
        // Binding the same position twice more must still leave exactly two icons, not a copy per
        // bind.
        adapter().onBindViewHolder(row, 3);
        adapter().onBindViewHolder(row, 3);
        settle();
        assertEquals(2, row.layoutReactions.getChildCount());

        adapter().onBindViewHolder(row, 3);
        // After a rebind to position 3 and then 4, only the last binding's post may show: no
        // reactions and "1 comments".
        adapter().onBindViewHolder(row, 4);
        settle();
        assertEquals(0, row.layoutReactions.getChildCount());
        assertEquals("1 comments", row.tvCommentsAmount.getText().toString());
    }
}
