package helpers;

import android.net.Uri;

public class SlugTransformer {

    /**
     * Returns null for a null or empty segment, or for one of 8 characters or fewer.
     */
    public static String slugFromLastPathSegment(String lastPathSegment){
        String slug = null;
        if(lastPathSegment != null && !lastPathSegment.equals("") ){
            if(lastPathSegment.length() > 8){
                // Drops the first 8 characters: "abcdefghijk" gives "ijk". The result is then
                // percent-encoded by Uri.encode.
                slug = lastPathSegment.substring(8);
                slug = Uri.encode(slug);
            }
        }
        return slug;
    }
}
