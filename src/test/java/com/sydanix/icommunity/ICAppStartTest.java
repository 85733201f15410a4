/*
 * Checks under Robolectric that the application object built for this app is an ICApp, carries
 * this package name, and takes its launcher label from the app_name string.
 */
package com.sydanix.icommunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ICAppStartTest {

    @Test
    public void applicationStartsWithThisBuildsManifestAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ICApp);
        assertEquals("com.sydanix.icommunity", app.getPackageName());
        // The label is loaded through the package manager, so this fails whenever it differs from
        // the app_name resource.
        assertEquals(app.getString(R.string.app_name), app.getApplicationInfo().loadLabel(app.getPackageManager()).toString());
    }
}
