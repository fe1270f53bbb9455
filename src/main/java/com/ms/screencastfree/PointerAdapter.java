/*
 * List adapter that keeps three parallel lists of titles, bitmaps and resource ids. addItem
 * appends to all three together, so index i names one entry in each. getView inflates a row or
 * recycles one, caches its title and thumbnail views in a holder stored as the row tag, and fills
 * them from the position. getCount follows the title list, while getItem and getItemId return
 * fixed placeholder values.
 */
package com.ms.screencastfree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class PointerAdapter extends BaseAdapter{
	
	/**
	 * Public and read directly by callers; it must stay index-aligned with bitmaps and ids.
	 */
	public ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public ArrayList<Integer> ids = new ArrayList<Integer>();
	
	private Context context = null;
	
	public PointerAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public final int getCount() {
		return names.size();
	}

	@Override
	public final Object getItem(int position) {
		return null;
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Synchronized so that the three appends from one call stay together against another addItem
	 * call.
	 */
	public final synchronized void addItem(String title, int id){
		
		Bitmap b = null;
		
		// A title of "None", in any letter case, gets a 1x1 alpha-only bitmap, and id is then not
		// decoded as a resource.
		if(title.equalsIgnoreCase("None")){
			// empty placeholder bitmap
			b = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}else {
			b = BitmapFactory.decodeResource(context.getResources(), id);
		}
		
		names.add(title);
		bitmaps.add(b);
		ids.add(Integer.valueOf(id));
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		PointerViewHolder holder = null;
		
		// A null convertView means there is no recycled row; otherwise the holder saved as its tag
		// spares repeated findViewById lookups.
		if(row == null) {
		
			row = View.inflate(context, R.layout.simplerow, null);
			    
			// create a ViewHolder and store references to the two children views	
			holder = new PointerViewHolder();
			
			holder.title     = (TextView) row.findViewById(R.id.TitleLabel);
			holder.thumbnail = (ImageView) row.findViewById(R.id.Thumbnail);
			
			row.setTag(holder);
		} else {
			holder = (PointerViewHolder) row.getTag();
		}
		
		// fill the name and thumbnail
		holder.position = position;
		
		holder.title.setText(names.get(position));
		holder.thumbnail.setImageBitmap(bitmaps.get(position));
		
		return row;
	}
}
