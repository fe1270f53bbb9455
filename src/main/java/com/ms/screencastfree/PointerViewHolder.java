/*
 * Holds a row's title and thumbnail views plus its list position for reuse.
 */
package com.ms.screencastfree;

import android.widget.ImageView;
import android.widget.TextView;

final class PointerViewHolder {
    public TextView  title;
    public ImageView thumbnail;
    public int       position;
}
