/*
 * Keeps the running Application in a static field, set in onCreate, so static helpers can reach
 * the application context. It also holds a replaceable LocalLoginData in memory. Debug builds
 * plant a Timber debug tree for logging.
 */
package kr.co.zenvotro.omp;

import android.app.Application;
import android.content.Context;

import kr.co.zenvotro.omp.data.local.LocalLoginData;
import timber.log.Timber;

public class BaseApplication extends Application {
    public static BaseApplication instance;

    /** The logged-in user; empty values while logged out. */
    private LocalLoginData localLoginData = new LocalLoginData();

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getApplicationContext();
    }

    public LocalLoginData getLocalLoginData() {
        return localLoginData;
    }

    public void setLocalLoginData(LocalLoginData localLoginData) {
        this.localLoginData = localLoginData;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (BuildConfig.DEBUG) {
            Timber.plant(new Timber.DebugTree());
        }
    }
}
