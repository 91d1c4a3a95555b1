// Stand-in for Huawei's in-app purchase SDK (not served by any registry here): only what this library calls.
// The store's services (HMS Core) count as present when their package is installed on the device.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiApiAvailability {
    /** The package of the store's services. */
    public static final String SERVICES_PACKAGE = "com.huawei.hwid";
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when the services are installed, else 1 (missing). */
    public int isHuaweiMobileServicesAvailable(Context context) {
        try {
            // Presence only: the SDK also answers with a separate code when HMS Core is too old.
            context.getPackageManager().getPackageInfo(SERVICES_PACKAGE, 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
