/*
 * Caches one recording row's views and file path for reuse.
 */
package com.ms.screencastfree;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemViewHolder {
    public TextView  title;
    public ImageView thumbnail;
    public ImageView statusIcon;
    public String    path;
}
