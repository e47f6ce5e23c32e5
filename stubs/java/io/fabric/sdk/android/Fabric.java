/* Stand-in for Fabric (io.fabric.sdk.android), the crash and analytics kit host, not rebuilt here:
   with() registers the kits. */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Fabric {
    static final List<Kit> kits = new ArrayList<>();

    public static Fabric with(Context context, Kit... newKits) {
        for (Kit kit : newKits) {
            // This only records the kit, whereas real Fabric also starts each kit it is given.
            kits.add(kit);
            Log.i("Fabric", "registered " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
