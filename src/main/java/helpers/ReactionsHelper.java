/*
 * Maps reaction names such as like or wow to an icon and a label resource. Both switches recognise
 * the same seven names, so adding a name means changing both.
 */
package helpers;

import com.pririlia.wp_frontend.R;

public class ReactionsHelper {

    /**
     * Unknown names fall back to the thumb-up icon. A null reaction throws, because a switch on a
     * null String raises NullPointerException.
     */
    public static int getReactionDrawableFromReaction(String reaction){
        int reactionDrawableId;
        switch (reaction){
            case "like":
                reactionDrawableId = R.drawable.r_like;
                break;
            case "dislike":
                reactionDrawableId = R.drawable.r_dislike;
                break;
            case "love":
                reactionDrawableId = R.drawable.r_love;
                break;
            case "haha":
                reactionDrawableId = R.drawable.r_haha;
                break;
            case "wow":
                reactionDrawableId = R.drawable.r_wow;
                break;
            case "sad":
                reactionDrawableId = R.drawable.r_sad;
                break;
            case "angry":
                reactionDrawableId = R.drawable.r_angry;
                break;
            // Any empty or unrecognised string lands here.
            default:
                reactionDrawableId = R.drawable.ic_thumb_up;
                break;
        }
        return reactionDrawableId;
    }

    /**
     * Unknown names give the react label, so an unexpected value still shows text; null again
     * throws.
     */
    public static int getReactionLabelFromReaction(String reaction){
        int reactionLabelId;
        switch (reaction){
            case "like":
                reactionLabelId = R.string.r_like;
                break;
            case "dislike":
                reactionLabelId = R.string.r_dislike;
                break;
            case "love":
                reactionLabelId = R.string.r_love;
                break;
            case "haha":
                reactionLabelId = R.string.r_haha;
                break;
            case "wow":
                reactionLabelId = R.string.r_wow;
                break;
            case "sad":
                reactionLabelId = R.string.r_sad;
                break;
            case "angry":
                reactionLabelId = R.string.r_angry;
                break;
            default:
                reactionLabelId = R.string.react;
                break;
        }
        return reactionLabelId;
    }
}
