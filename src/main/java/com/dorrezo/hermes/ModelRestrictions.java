package com.dorrezo.hermes;

import android.os.Build;

/**
 * Device models the app may be set up on. null allows every model.
 */
public class ModelRestrictions {
    public static String[] allowedModels = null;
    public static String currentModel = Build.MODEL;
}
