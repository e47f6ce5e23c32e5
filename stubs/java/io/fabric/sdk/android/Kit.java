/* Stand-in for Fabric (io.fabric.sdk.android), the crash and analytics kit host, not rebuilt here:
   with() registers the kits. */
package io.fabric.sdk.android;

public abstract class Kit {
}
