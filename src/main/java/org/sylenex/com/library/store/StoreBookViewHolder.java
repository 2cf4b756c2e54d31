/*
 * Keeps one store grid cell's views so a recycled cell skips the lookups.
 */
package org.sylenex.com.library.store;

import android.widget.ImageView;
import android.widget.TextView;

public class StoreBookViewHolder {
	String sortTitle;
	ImageView cover;
	TextView title, price;
}
