// Stand-in for the crash-reporting SDK's entry point: it keeps the kits it was started with and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;

    public final Context context;
    public final Object[] kits;

    Fabric(Context context, Object[] kits) {
        this.context = context;
        this.kits = kits;
    }

    /**
     * The first instance started stays the one in use.
     */
    public static synchronized Fabric with(Fabric fabric) {
        if (singleton == null) {
            singleton = fabric;
        }
        return singleton;
    }

    public static class Builder {
        private final Context context;
        private Object[] kits = new Object[0];

        public Builder(Context context) {
            this.context = context;
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            return new Fabric(context, kits);
        }
    }
}
