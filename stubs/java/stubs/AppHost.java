// Host stand-in: does the part of a phone's app start that Robolectric does not (it starts the
// content providers of the merged manifest, then the launcher activity). Used by the tests and by
// the README's start command.
package stubs;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public final class AppHost {

    private AppHost() {
    }

    /** Starts the merged manifest's providers, then the launcher activity, as a phone does. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            // On a phone, providers start before Application.onCreate; here they start after
            // Robolectric has already created the application.
            for (ProviderInfo provider : info.providers) {
                Robolectric.setupContentProvider(
                        (Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, launch).setup();
    }
}
