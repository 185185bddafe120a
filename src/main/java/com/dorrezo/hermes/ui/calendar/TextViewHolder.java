/*
 * Holds one TextView reference for reuse with a recycled view.
 */
package com.dorrezo.hermes.ui.calendar;

import android.widget.TextView;

class TextViewHolder { 
	TextView textView;
}
