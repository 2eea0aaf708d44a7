// Stand-in for the Flutter embedding's host activity (the Flutter engine can't be had here).
// onCreate builds a FlutterEngine and hands it to configureFlutterEngine, as the real host does;
// the Dart side is played through getFlutterEngine().getDartExecutor(). As the real host, it switches
// from the launch theme to the theme named by the activity's meta-data NormalTheme before creating.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        switchLaunchThemeForNormalTheme();
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    private void switchLaunchThemeForNormalTheme() {
        try {
            Bundle meta = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            int theme = meta == null ? 0 : meta.getInt("io.flutter.embedding.android.NormalTheme", 0);
            if (theme != 0) {
                setTheme(theme);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("FlutterActivity", "no activity info", e);
        }
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public Context getContext() {
        return this;
    }
}
