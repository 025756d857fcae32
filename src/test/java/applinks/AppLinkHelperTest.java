/*
 * Checks that AppLinkHelper.getAppLinkData returns the Bundle stored under the "al_applink_data"
 * extra of an Intent, and null for an Intent that lacks that extra.
 */
package applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Bundle;


import com.jalnolia.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides working Intent and Bundle classes and the app's merged resources, which the
 * last assertion reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinkHelperTest {

    @Test
    public void appLinkDataIsTheBundleUnderItsKey() {
        Bundle data = new Bundle();
        data.putString("target_url", "https://example.org/chess");
        Intent linked = new Intent().putExtra("al_applink_data", data);

        assertEquals("https://example.org/chess",
                AppLinkHelper.getAppLinkData(linked).getString("target_url"));
        assertNull(AppLinkHelper.getAppLinkData(new Intent()));
        // the app's own resources are linked in
        assertEquals("Chess", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
