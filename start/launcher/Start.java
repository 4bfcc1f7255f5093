/*
 * Launches the app through Device as Android's launcher would, waits for the splash to come and
 * go, then waits for the first page of posts with its authors and images. It then prints the
 * toolbar, the drawer menu and the visible rows, and saves the screen as a PNG. Each wait runs the
 * main looper in 10 ms steps until its condition holds or 15 seconds pass. The 411x731 dp xhdpi
 * configuration and native graphics mode make the saved image a phone-sized picture of what was
 * really drawn.
 */
package launcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pririlia.wp_frontend.MainActivity;
import com.pririlia.wp_frontend.R;
import com.pririlia.wp_frontend.SplashActivity;

import holders.PostsViewHolder;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: launches it in Robolectric as Android's launcher would, with the stand-ins,
 * waits through the splash and the first page of posts, prints what the screen shows and saves
 * it to target/screen.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        MainActivity main = device.launch();
        // The launcher intent resolves to MainActivity, yet the splash then comes on top of it, so
        // this waits until SplashActivity is the newest unfinished activity.
        device.waitFor("the splash", () -> device.top() instanceof SplashActivity);
        System.out.println("Splash: " + Device.texts(device.top().getWindow().getDecorView()));
        // Once the splash finishes, Device destroys it and MainActivity is the top activity again.
        device.waitFor("the splash to close", () -> device.top() == main);
        System.out.println("Splash closed");

        RecyclerView list = main.findViewById(R.id.rvNews);
        // Both counts are needed, because the adapter can hold items before the RecyclerView has
        // laid out any child rows.
        device.waitFor("the first page of posts", () -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // Rows can be laid out before their author text is set, so this waits for a known author
        // name in the rows' visible text.
        device.waitFor("the rows' authors", () -> Device.texts(list).contains("Maria lopez"));
        // Waits until the row at position 3, the one this run takes as the first with a thumbnail,
        // exists, has its image decoded into a BitmapDrawable and has its reaction icon set, so
        // the screenshot shows them.
        device.waitFor("the first thumbnail", () -> list.findViewHolderForAdapterPosition(3) != null
                && ((PostsViewHolder) list.findViewHolderForAdapterPosition(3)).ivThumb.getDrawable() instanceof BitmapDrawable
                && ((PostsViewHolder) list.findViewHolderForAdapterPosition(3)).ivReaction.getDrawable() != null);

        System.out.println("Toolbar: " + main.getSupportActionBar().getTitle() + " / " + main.getSupportActionBar().getSubtitle());
        System.out.println("Drawer:");
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            System.out.println("  " + item.getTitle());
            // Only items that have a submenu print a second level, indented one step further.
            for (int j = 0; item.hasSubMenu() && j < item.getSubMenu().size(); j++) {
                System.out.println("    " + item.getSubMenu().getItem(j).getTitle());
            }
        }
        System.out.println("List: " + list.getAdapter().getItemCount() + " rows; on screen:");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + Device.texts(list.getChildAt(i)));
        }
        // The path is relative to the working directory, so a target folder must exist there or
        // the FileOutputStream fails.
        save(main, "target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }

    private static void save(Activity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; for a full-screen window at 411x731 dp
        // and xhdpi's factor of two, that is 822x1462 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
