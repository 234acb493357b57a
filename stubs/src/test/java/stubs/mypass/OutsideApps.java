// Test-side host (what Android does between apps): hands each intent the app starts to the outside program it names (MyPass's service and screen, the authenticator's picker) and their answers back, and brings up the app's own activities that the SDK starts.
package stubs.mypass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.fido.Authenticator;

public final class OutsideApps {
    public final MyPassApp myPass;
    public final Authenticator authenticator;
    /** Intents for other programs (store, settings) that nobody here answers. */
    public final List<Intent> unanswered = new ArrayList<>();
    private final List<Activity> screens = new ArrayList<>();

    public OutsideApps(MyPassApp myPass, Authenticator authenticator) {
        this.myPass = myPass;
        this.authenticator = authenticator;
    }

    /** Hands on what is waiting; true if anything was. */
    public boolean step() throws Exception {
        boolean moved = false;
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (Intent service; (service = app.getNextStartedService()) != null; moved = true) {
            if (MyPassApp.isFor(service)) myPass.onService(service);
            else unanswered.add(service);
        }
        for (Intent started; (started = app.getNextStartedActivity()) != null; moved = true) {
            if (MyPassApp.isFor(started) || Authenticator.isFor(started)) continue;   // started for a result: below
            String pkg = started.getComponent() == null ? null : started.getComponent().getPackageName();
            if (RuntimeEnvironment.getApplication().getPackageName().equals(pkg)) {
                screens.add(Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get());
            } else {
                unanswered.add(started);
            }
        }
        screens.removeIf(Activity::isFinishing);
        if (screens.isEmpty()) return moved;
        // the screen on top is the one that asked
        Activity screen = screens.get(screens.size() - 1);
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(screen).getNextStartedActivityForResult()) != null; moved = true) {
            if (MyPassApp.isFor(asked.intent)) {
                shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, myPass.onScreen(asked.intent));
            } else if (Authenticator.isFor(asked.intent)) {
                Object[] result = authenticator.onPicker(asked.intent);
                shadowOf(screen).receiveResult(asked.intent, (Integer) result[0], (Intent) result[1]);
            }
        }
        return moved;
    }

    /** Runs the app's main looper and hands intents on until done (bounded). */
    public void runUntil(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) return;
            if (!step()) Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
