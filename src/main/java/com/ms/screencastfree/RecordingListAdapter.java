/*
 * Backs the recordings list with three parallel lists of file names, thumbnail bitmaps and checked
 * flags. Every add and remove here touches all three under the adapter's lock, so index i of each
 * describes the same entry. getView renders one entry with its name minus extension, its bitmap,
 * an icon chosen by whether the name ends in mp4, and a green or gray background for checked or
 * unchecked. Selection is toggled by position and read back as names or a count.
 */
package com.ms.screencastfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class RecordingListAdapter extends BaseAdapter {
    public ArrayList files = new ArrayList();
    private Context context;
    /**
     * Same length and order as files; entry i is the thumbnail for files[i].
     */
    private ArrayList bitmaps = new ArrayList();
    /**
     * Boolean flags aligned with files; new entries start unchecked.
     */
    private ArrayList checked = new ArrayList();

    public RecordingListAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    @Override
    public final Object getItem(final int position) {
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return 0;
    }

    public final synchronized void addFile(final String fileName, final Bitmap bmp) {
        files.add(fileName);
        bitmaps.add(bmp);
        checked.add(false);
    }

    public final synchronized void removeFile(final String fileName) {
        // indexOf matches by equals, so only the first equal name is removed; an unknown name
        // changes nothing.
        final int ndx = files.indexOf(fileName);
        if (ndx != -1) {
            files.remove(ndx);
            bitmaps.remove(ndx);
            checked.remove(ndx);
        }
    }

    public final synchronized boolean contains(final String fileName) {
        return files.contains(fileName);
    }
    
    public final synchronized void toggleChecked(final int itemPosition) {
        // The position must be a valid index; the flag is flipped in place, so alignment with
        // files is kept.
        checked.set(itemPosition, !(Boolean)checked.get(itemPosition));
    }
    
    public final synchronized  ArrayList getCheckedFiles() {
        final ArrayList list = new ArrayList();
        // Walks files and checked by the same index, so the result keeps list order.
        for (int i = 0; i < files.size(); i++) {
            if ((Boolean)checked.get(i)) {
                list.add(files.get(i));
            }
        }
        return list;
    }
    
    public final synchronized int getCheckedCount() {
        int count = 0;
        for (final boolean check:(ArrayList<Boolean>)checked) {
            if (check) {
                count++;
            }
        }
        return count;
    }

    public final synchronized void clearChecked() {
        // true is boxed, so this calls remove(Object) and drops the first true flag, then appends
        // a false to keep the size. For example, [F,T,T] becomes [F,T,F], then [F,F,F], then
        // remove returns false. Order does not matter because every flag ends false.
        while (checked.remove(true)) {
            checked.add(false);
        }
    }
    
    public static String stripExtension(final String full) {
        // Cuts at the last dot, so clip.v2.mp4 gives clip.v2. A name without a dot makes
        // lastIndexOf return -1, and substring then throws.
        return full.substring(0, full.lastIndexOf('.'));
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ListItemViewHolder holder;
        // A fresh row is inflated and its views cached in a holder only when no recycled view is
        // given; a recycled row reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.recording_thumbnail, null);
            holder = new ListItemViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.rec_title);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.rec_thumbnail);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.rec_status_icon);

            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }
        holder.title.setText(stripExtension((String)files.get(position)));
        holder.path = (String)files.get(position);
        holder.thumbnail.setImageBitmap((Bitmap)bitmaps.get(position));
        // icon_avi is the default and is replaced only for names ending in mp4. The check has no
        // dot, so any name ending in those letters counts.
        holder.statusIcon.setImageResource(R.drawable.icon_avi);
        boolean screenshot = true;
        if (holder.path.endsWith("mp4")) {
            screenshot = false;
        }
        if (!screenshot) {
            holder.statusIcon.setImageResource(R.drawable.icon_multiscreen);
        }
        // The background is set on every call, so a recycled row never keeps the color of its
        // previous entry.
        if ((Boolean)checked.get(position)) {
            convertView.setBackgroundColor(Color.rgb(164, 198, 57));
        } else {
            convertView.setBackgroundColor(android.graphics.Color.GRAY);
        }
        return convertView;
    }
}
