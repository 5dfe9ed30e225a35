/*
 * Extends MyApplication and installs MultiDex right after the base context attaches, so classes in
 * secondary dex files can load.
 */
package org.telvonor.ims2.helperClasses;

import android.content.Context;
import android.support.multidex.MultiDex;

public class DexClass  extends MyApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
