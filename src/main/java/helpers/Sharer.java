/*
 * Builds one intent per share target and starts it through start, which adds
 * FLAG_ACTIVITY_NEW_TASK before startActivity. Web targets go through view, which wraps a share
 * URL in ACTION_VIEW; email uses ACTION_SENDTO with a mailto: URI, so only mail apps handle it.
 */
package helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

/**
 * Shares a post's link with one app or site. The context is the application's, so each intent
 * starts a new task.
 */
public class Sharer {

    public static void shareWithFacebook(Context context, String link) {
        // Uri.encode escapes the link, so its own ? and & stay inside the u parameter instead of
        // ending it.
        view(context, "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link));
    }

    public static void shareWithEmail(Context context, String title, String link) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Html.fromHtml turns the rendered title's entities and tags into plain text, so &amp;
        // becomes &.
        intent.putExtra(Intent.EXTRA_SUBJECT, Html.fromHtml(title).toString());
        intent.putExtra(Intent.EXTRA_TEXT, link);
        start(context, intent);
    }

    public static void shareWithTelegram(Context context, String link) {
        view(context, "https://t.me/share/url?url=" + Uri.encode(link));
    }

    public static void shareWithTwitter(Context context, String link) {
        view(context, "https://twitter.com/intent/tweet?url=" + Uri.encode(link));
    }

    public static void shareWithWhatsapp(Context context, String link) {
        view(context, "https://api.whatsapp.com/send?text=" + Uri.encode(link));
    }

    private static void view(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
