/*
 * Binds each sponsored offer to a list row, reusing recycled rows through a tag-held holder. Each
 * row shows the offer's name, its decoded image or the app icon when decoding fails, and a fixed
 * 30-coin reward label.
 */
package obbedor.livewallpaper.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.AdImage;
import com.flurry.android.Offer;

import java.util.ArrayList;

public class OfferAdapter extends ArrayAdapter<Offer> {
    private final Activity context;
    private final ArrayList<Offer> entries;    

    public OfferAdapter(Activity context, ArrayList<Offer> entries) {
            // The same row layout is inflated by hand in getView; the base class uses it only for
            // its own defaults.
            super(context, R.layout.entry_select_row, entries);
            this.context = context;
            this.entries = entries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    
            View rowView = convertView;
            
            // reuse views
            if (rowView == null) {
                    
                    // A null root means the attach flag has no effect and the row's own layout
                    // params are used as inflated.
                    rowView = context.getLayoutInflater().inflate(R.layout.entry_select_row, null, true);
                    
                    // configure view holder
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.textName = (TextView) rowView.findViewById(R.id.entry_name);
                    viewHolder.textStatus = (TextView) rowView.findViewById(R.id.entry_status);
                    viewHolder.textPrice = (TextView) rowView.findViewById(R.id.entry_price);
                    
                    viewHolder.imageThumb = (ImageView) rowView.findViewById(R.id.entry_image);

                    rowView.setTag(viewHolder);
            }
            
            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.textName.setText(entries.get(position).getName());
            
            AdImage adImage = entries.get(position).getImage();
			// decodeByteArray returns null when the bytes are not a decodable image, which leads
			// to the fallback icon below.
			Bitmap b = BitmapFactory.decodeByteArray(adImage.getImageData(), 0, adImage.getImageData().length);
			if(b != null) {
				holder.imageThumb.setImageBitmap(b);
            } else {
				holder.imageThumb.setImageResource(R.drawable.app_icon);
            }
			
			// Fixed text that matches the "points" cookie value of 30 set when an offer is
			// accepted in OfferWall.
			holder.textStatus.setText("Earn 30 Coins");
			holder.textPrice.setText("+30");
            
            return rowView;
    }
    
    /**
     * Caches the child lookups so that recycled rows skip findViewById.
     */
    static class ViewHolder {
            public TextView textName;
            public TextView textStatus;
            public TextView textPrice;
            public ImageView imageThumb;
    }
}
