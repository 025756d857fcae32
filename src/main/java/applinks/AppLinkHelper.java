/*
 * Returns the app-link data bundle carried in an intent under "al_applink_data", or null when that
 * extra is absent.
 */
package applinks;

import android.content.Intent;
import android.os.Bundle;

public final class AppLinkHelper {
    public static Bundle getAppLinkData(Intent intent) {
        return intent.getBundleExtra("al_applink_data");
    }
}
