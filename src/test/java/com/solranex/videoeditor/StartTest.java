/*
 * Resolves the launcher activity through the package manager rather than naming it, and builds it
 * through a full start-up with the same intent. It then checks each home button's label.
 */
package com.solranex.videoeditor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Starts the app as a phone's launcher does: asks the package manager for the MAIN/LAUNCHER
 * activity and opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeWithEveryTool() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity in this package may answer MAIN/LAUNCHER; a second one, or none,
        // fails here.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();

        // Labels and ids pair up by index, so a new tool must be added to both arrays at the same
        // place.
        String[] labels = {"Studio", "Merge", "Mute audio", "Rotate"};
        int[] ids = {R.id.btn_main_studio, R.id.btn_main_merge, R.id.btn_main_mute, R.id.btn_main_rotate};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(labels[i], ((Button) home.findViewById(ids[i])).getText().toString());
        }
    }
}
