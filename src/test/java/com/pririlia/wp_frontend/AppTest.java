package com.pririlia.wp_frontend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.support.design.widget.NavigationView;

import adapters.PostsAdapter;

import com.google.firebase.database.FirebaseDatabase;

import holders.PostsViewHolder;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import launcher.Device;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import rest.pojo_responses.PostResponse;

/**
 * Runs the app on a Device with the stand-ins, and reads what the post list holds and shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Device device;
    protected MainActivity main;
    protected RecyclerView list;

    @Before
    public void startDevice() throws Exception {
        device = new Device();
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Launches the app and waits for the first page of posts. */
    protected MainActivity launch() {
        main = device.launch();
        list = main.findViewById(R.id.rvNews);
        waitForPosts();
        return main;
    }

    protected void waitForPosts() {
        SwipeRefreshLayout swipe = main.findViewById(R.id.timeline_swipe_refresh_layout);
        device.waitFor("the posts", () -> !postIds().isEmpty() && !swipe.isRefreshing() && !adapter().isLoading());
    }

    /** Waits for the splash to close, leaving MainActivity on top. */
    protected void closeSplash() {
        device.waitFor("the splash to close", () -> device.top() == main);
    }

    protected PostsAdapter adapter() {
        return (PostsAdapter) list.getAdapter();
    }

    protected List<PostResponse> rows() {
        return field(main, "postsList");
    }

    protected List<String> types() {
        List<String> types = new ArrayList<>();
        for (PostResponse row : rows()) {
            types.add(row.getType());
        }
        return types;
    }

    protected List<Long> postIds() {
        List<Long> ids = new ArrayList<>();
        for (PostResponse row : rows()) {
            if (row.getType().equals("post")) {
                ids.add(row.getId());
            }
        }
        return ids;
    }

    /** The row at this position, scrolled to and bound. */
    protected PostsViewHolder row(int position) {
        list.scrollToPosition(position);
        device.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return (PostsViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Taps a list row and waits for its post screen to show the post. */
    protected PostRenderActivity openPost(int position) {
        row(position).layoutPost.performClick();
        device.idle();
        return shown((PostRenderActivity) device.top());
    }

    protected PostRenderActivity shown(PostRenderActivity screen) {
        device.waitFor("the post", () -> screen.post != null);
        return screen;
    }

    /** Taps a drawer item, as NavigationView hands it on. */
    protected void drawer(int itemId) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(itemId, 0);
        device.idle();
    }

    protected List<String> submenu(int itemId) {
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(itemId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < item.getSubMenu().size(); i++) {
            titles.add(item.getSubMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** The slide titles of a screen's slider, or null without a slider. */
    protected Set<String> slides(Activity screen) {
        ViewGroup images = screen.findViewById(R.id.layoutImages);
        if (images.getChildCount() == 0) {
            return null;
        }
        ViewPager pager = images.findViewById(R.id.vpPager);
        device.waitFor("the slides", () -> pager.getChildCount() == pager.getAdapter().getCount());
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.tvTitle);
            titles.add(title.getVisibility() == View.VISIBLE ? title.getText().toString() : "");
        }
        return titles;
    }

    /** The markup a WebView reads from loadData: base64, or else URL-encoded text that a '#' ends. */
    protected static String page(WebView view) {
        ShadowWebView.LoadData load = shadowOf(view).getLastLoadData();
        return "base64".equals(load.encoding) ? new String(Base64.decode(load.data, Base64.DEFAULT), StandardCharsets.UTF_8)
                : Uri.decode(load.data.split("#", 2)[0]);
    }

    /** Lets a second pass for what can only be seen not to happen. */
    protected void settle() {
        long until = System.currentTimeMillis() + 1000;
        device.waitFor("a second", () -> System.currentTimeMillis() > until);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
