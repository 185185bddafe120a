package com.dorrezo.hermes.providers;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A list of ContentValues kept under one key.
 */
public final class ValuesList extends ArrayList<ContentValues> {
}
