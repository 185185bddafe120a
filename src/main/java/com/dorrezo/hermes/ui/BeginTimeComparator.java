/*
 * Orders sync range rows, held as ContentValues, by their integer begin value in ascending order.
 */
package com.dorrezo.hermes.ui;

import android.content.ContentValues;

import java.util.Comparator;

final class BeginTimeComparator implements Comparator
{
    final GeneralSettings settings;
    
    BeginTimeComparator(GeneralSettings settings)
    {
        this.settings = settings;
    }
    
    /**
     * Raw Comparator, so both arguments are cast; anything other than ContentValues throws
     * ClassCastException.
     */
    public int compare(Object o1, Object o2)
    {
        return compareBegin((ContentValues)o1, (ContentValues)o2);
    }
    
    public int compareBegin(ContentValues r1, ContentValues r2)
    {
        int res = 0;
        // Example: begin 600 against 540 returns 1, 540 against 600 returns -1, and equal values
        // return 0; the result is always one of these three.
        if (r1.getAsInteger("begin") 
                > r2.getAsInteger("begin")) {
            res = 1;
        } else if (r1.getAsInteger("begin") 
                < r2.getAsInteger("begin")) {
            res = -1;
        }
        return res;
    }
}
