/*
 * main puts its argument into the launch.arg property and runs this class through JUnitCore, so
 * start runs under Robolectric and the process exits 0 only if it passed. start reserves a port,
 * spawns the backend on the same classpath, waits until it accepts connections, and stops it in a
 * finally block whatever run does. run picks the launcher entry, passes the splash's first-run
 * guide when one is started, and hands each screen to show. show prints the visible view tree
 * through print and writes a PNG. follow builds the activity that a screen started last.
 */
package kr.co.zenvotro.omp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sendbird.syncmanager.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its users do, under Robolectric. The backend stand-in runs as its own
 * process and the server URL setting points at it; the launcher named by the manifest starts, the
 * first-run guide is confirmed, and the screen's view tree is printed and drawn to
 * target/screens/start.png. With the argument "login" the demo user then logs in through the login
 * screen (target/screens/login.png). With "v1" the v1 launcher entry starts instead, and the v1 home
 * is shown (target/screens/v1.png). Not a test: surefire skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    public static void main(String[] args) {
        // With no argument the property is an empty string, so the equals checks in run never see
        // null.
        System.setProperty("launch.arg", args.length > 0 ? args[0] : "");
        Result r = JUnitCore.runClasses(Launch.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port; the socket closes at once so the
        // backend can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The backend gets this JVM's classpath, and its output goes to this console.
        Process backend = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                BackendServer.class.getName(), String.valueOf(port)).inheritIO().start();
        try {
            waitForPort(port);
            AndroidKeyStoreProvider.install();
            PreferenceUtils.setServerUrl("http://127.0.0.1:" + port);
            run();
        } finally {
            // The backend is stopped even when run throws.
            backend.destroy();
        }
    }

    private void run() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Every launcher activity of this package, the alias included.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // the v1 entry is the alias (it names its target activity); the other is the app's own launcher
        boolean v1 = System.getProperty("launch.arg").equals("v1");
        // Matches the alias for v1 and the entry without a target otherwise; get throws if no such
        // entry exists.
        ActivityInfo entry = launchers.stream().map(r -> r.activityInfo).filter(a -> (a.targetActivity != null) == v1).findFirst().get();
        main.setClassName(entry.packageName, entry.name);
        // An alias is not a class, so for v1 its target activity is loaded instead.
        Class<? extends Activity> launcher = Class.forName(v1 ? entry.targetActivity : entry.name).asSubclass(Activity.class);
        System.out.println("launcher " + entry.name + " (" + launcher.getName() + ")");
        if (v1) {
            Activity home = Robolectric.buildActivity(launcher, main).setup().get();
            ShadowLooper.idleMainLooper();
            show(home, "v1");
            return;
        }

        Activity splash = Robolectric.buildActivity(launcher, main).setup().get();
        // The splash may start the guide for a result; null means no guide on this run.
        ShadowActivity.IntentForResult guideIntent = shadowOf(splash).getNextStartedActivityForResult();
        if (guideIntent != null) {
            Activity guide = Robolectric.buildActivity(Class.forName(guideIntent.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), guideIntent.intent).setup().get();
            System.out.println("first-run guide " + guide.getClass().getName() + ": confirm");
            guide.findViewById(R.id.tvConfirm).performClick();
            // Robolectric doesn't route the guide's result, so it is handed to the splash here
            // before follow builds the splash's next screen.
            shadowOf(splash).receiveResult(guideIntent.intent, Activity.RESULT_OK, null);
        }
        Activity screen = follow(splash);
        ShadowLooper.idleMainLooper();
        show(screen, "start");

        if (System.getProperty("launch.arg").equals("login")) {
            screen.findViewById(R.id.login_button).performClick();
            Activity login = follow(screen);
            ((EditText) login.findViewById(R.id.etEmail)).setText(BackendServer.DEMO_EMAIL);
            ((EditText) login.findViewById(R.id.etPassword)).setText(BackendServer.DEMO_PASSWORD);
            login.findViewById(R.id.tvLogin).performClick();
            Activity loggedIn = null;
            // Polls up to 100 times, 100 ms apart, about ten seconds, idling the looper so the
            // login response is handled, until the login screen has started its next activity.
            for (int i = 0; i < 100 && loggedIn == null; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
                Intent next = shadowOf(login).peekNextStartedActivity();
                if (next != null) {
                    loggedIn = follow(login);
                }
            }
            ShadowLooper.idleMainLooper();
            show(loggedIn, "login");
        }
    }

    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Clearing leaves no older intents queued for a later follow on the same activity.
        shadowOf(from).clearNextStartedActivities();
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("screen " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + name + ".png");
        // Creates target/screens when missing.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + out + " (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    private static void print(View view, String indent) {
        // A view that isn't visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Ids are printed by their resource entry name.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id the app made in code
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks in the text become spaces, so each view stays on one output line.
            line.append(" \"").append(((TextView) view).getText().toString().replace("\n", " ")).append('"');
        }
        if (view instanceof WebView) {
            // Robolectric's shadow records the last URL loaded into the web view.
            line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Up to 100 attempts, 100 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("backend stand-in did not start on port " + port);
    }
}
