/*
 * Provides a settings row that can show an image to the left of an enlarged title and, when
 * tapped, opens a configured address, opens a fixed web page, or does nothing, depending on a mode
 * read from layout attributes. The image comes from a bitmap set in code, which takes priority, or
 * else from a resource attribute. The preference also persists an int value, defaulting to 50 and
 * clamped and snapped by the shared maximum and interval settings.
 */
package obbedor.livewallpaper.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImagePreference extends Preference {
    
	public static final int MODE_APP = 0;
    public static final int MODE_FACEBOOK = 1;
    public static final int MODE_APP_INTERNAL = 2;
    
	/**
	 * Static, so every instance shares these limits; validateValue clamps to 0..maximum and snaps
	 * to multiples of interval.
	 */
	public static int maximum = 100;
    public static int interval = 5;
    
    /**
     * Assign it through setBitmap, which also calls notifyChanged so the row is rebuilt with the
     * new image.
     */
    public Bitmap bitmap = null;
    
    private float oldValue = 50;
    
    private TextView monitorBox;
    private int res_image= 0;
    private int mode = MODE_APP_INTERNAL;
    
    private String url  = "http://www.sample-studio.example";
    
    
    public ImagePreference(Context context) {
            super(context);
    }
    
    public ImagePreference(Context context, AttributeSet attrs) {
            super(context, attrs);
          
          TypedArray a = context.obtainStyledAttributes(attrs,
                  R.styleable.ImagePreference);
          
          // Styleable index 0 is the mode, 1 the image resource (0 means none), and 2 the address;
          // getString returns null when the address attribute is absent, which replaces the
          // default.
          res_image = a.getResourceId(1, 0);
          mode =  a.getInt(0, MODE_APP_INTERNAL);
          url =  a.getString(2);
          
          a.recycle();
    }
    
    public ImagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
      
      TypedArray a = context.obtainStyledAttributes(attrs,
              R.styleable.ImagePreference);
      res_image = a.getResourceId(1, 0);
      mode = a.getInt(0, MODE_APP_INTERNAL);
      url = a.getString(2);
      a.recycle();
}
   
    @Override
    protected View onCreateView(ViewGroup parent) {
            ViewGroup view = (ViewGroup)super.onCreateView(parent);

            // Assumes the title's parent in the default preference layout is a RelativeLayout; any
            // other parent makes this cast throw.
            RelativeLayout relative = (RelativeLayout)view.findViewById(android.R.id.title).getParent();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            
            ImageView image = new ImageView(getContext());
            
            int leftMargin = 0;
            if(bitmap != null) {
            	image.setImageBitmap(bitmap);
	            image.setLayoutParams(lp);
	            relative.addView(image);
	            // Shifts the title past the image plus 20 px, so a 48 px wide image gives a left
	            // margin of 68.
	            leftMargin = image.getDrawable().getIntrinsicWidth()+20;
            } else {
            
	            if(res_image != 0) {
	            	image.setImageResource(res_image);
		            image.setLayoutParams(lp);
		            relative.addView(image);
		            leftMargin = image.getDrawable().getIntrinsicWidth()+20;
            }
		            
            }

            // The image is appended after the existing children, so index 0 still refers to the
            // title.
            TextView title = (TextView)relative.getChildAt(0);
            title.setTextSize(20);

            RelativeLayout.LayoutParams title_lp = (RelativeLayout.LayoutParams)title.getLayoutParams();
            
            
            title_lp.leftMargin = leftMargin;

            return view;
    }
    
    
    

    

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
            // Falls back to 50 when the attribute has no int value, then clamps and snaps it.
            int dValue = ta.getInt(index, 50);

            return validateValue(dValue);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
            // On first use the default is written at once, so later reads find a stored value.
            int temp = restoreValue ? getPersistedInt(50) : (Integer) defaultValue;
            if (!restoreValue)
                    persistInt(temp);
            oldValue = temp;
    }

    /**
     * With maximum 100 and interval 5: 150 becomes 100, -3 becomes 0, 37 becomes round(7.4)*5 =
     * 35, and 38 becomes round(7.6)*5 = 40.
     */
    private int validateValue(int value) {
            if (value > maximum)
                    value = maximum;
            else if (value < 0)
                    value = 0;
            else if (value % interval != 0)
                    value = Math.round(((float)value)/interval) * interval;

            return value;
    }

    private void updatePreference(int newValue) {
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey(), newValue);
            // commit writes synchronously and blocks until the value is stored.
            editor.commit();
    }

    @Override
    protected void onClick() {
            

            switch(mode) {
            case MODE_APP:
            	Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
                break;
            case MODE_FACEBOOK:
            	String facebook = "http://www.facebook.com/SampleStudio"; 

            	Intent j = new Intent(Intent.ACTION_VIEW);
                j.setData(Uri.parse(facebook));
                getContext().startActivity(j);
                break;
            case MODE_APP_INTERNAL:
            	break;
                default:
            	
            };
            
            
            
    }
    
    
    /**
     * Takes priority over the image resource when the view is next created.
     */
    public void setBitmap(Bitmap b) {
    	bitmap = b;
        notifyChanged();
    	
    }
    
}
