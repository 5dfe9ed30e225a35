package org.telvonor.ims2.helperClasses;

import android.app.Application;

/**
 * The app's Application class; DexClass extends it to install MultiDex.
 */
public class MyApplication extends Application {
}
