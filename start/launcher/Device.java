package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pririlia.wp_frontend.MainActivity;
import com.pririlia.wp_frontend.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandIns;

/**
 * Plays Android's part for the app under Robolectric, with the stand-in servers behind the JVM's
 * proxy: it launches the app as the launcher does, starts the app's activities and services as
 * the app asks, destroys finished activities, and runs the main looper with the clock in step.
 */
public class Device {

    /** Every intent the app started, its own activities' and other apps' (share, mail, links). */
    public final List<Intent> started = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Application application = RuntimeEnvironment.getApplication();

    public Device() throws Exception {
        StandIns.start();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Robolectric's media player plays what it is told of: the station's live stream, which
        // never ends and takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application.getString(R.string.radio_broadcast_url)),
                new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 200));
    }

    public MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        MainActivity main = (MainActivity) start(intent);
        idle();
        return main;
    }

    /**
     * Starts the app's activity that the intent resolves to, as the system does: a singleTop
     * activity already on top gets it through onNewIntent. Other apps' activities are only
     * recorded in started.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        started.add(intent);
        ResolveInfo target = application.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !target.activityInfo.packageName.equals(application.getPackageName())) {
            return null;
        }
        Activity top = top();
        if (top != null && top.getClass().getName().equals(target.activityInfo.name)
                && target.activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            activities.get(activities.size() - 1).newIntent(intent);
            return top;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible TextViews in a view, and the pages of its WebViews, in layout order. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof WebView) {
            texts.add("[web page " + ((WebView) view).getUrl() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The newest activity that is not finished. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isFinishing()) {
                return activities.get(i).get();
            }
        }
        return null;
    }

    /** Runs the main looper, and what the app asked of the system, until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        follow();
    }

    @SuppressWarnings("unchecked")
    private void follow() {
        // First, as what an activity starts while it is destroyed is started below.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                activities.remove(controller);
                controller.pause().stop().destroy();
            }
        }
        ShadowApplication system = shadowOf(application);
        // Robolectric hands the started intents back newest first.
        List<Intent> intents = new ArrayList<>();
        Intent intent;
        while ((intent = system.getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        for (Intent activity : intents) {
            start(activity);
        }
        while ((intent = system.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = system.getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }
}
