/*
 * Adapts parallel arrays of offer fields to list rows. Each row shows a numbered name, the branch,
 * the details, the validity dates and an image that ImageLoader loads from the URL array.
 */
package dorleren.offer.fgmoffers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LazyAdapter extends BaseAdapter {
    
    private Activity activity;
    private String[] data;
    /**
     * This field is static, so each new adapter replaces the inflater shared by all instances with
     * one from the newest activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;
	private String[] names;
	private String[] details;
	private String[] branch;
	private String[] time;
	private String[] time2;
    
    /**
     * The URL array d sets the row count, so every other array must be at least as long as d.
     */
    public LazyAdapter(Activity a, String[] d,String[] names,String[] details,String[] branch,String[] tim,String[] tim2) {
        activity = a;
        data=d;
        this.names=names;
        this.details=details;
        this.branch=branch;
        time = tim;
        time2 = tim2;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.length;
    }

    /**
     * Rows are identified only by position, so callers get the index back rather than the row
     * data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        // A recycled row is reused as it is, and only its texts and image are overwritten.
        if(convertView==null)
            vi = inflater.inflate(R.layout.itemstyle_test, null);
        TextView text=vi.findViewById(R.id.txt_details);;
        TextView name=vi.findViewById(R.id.txt_name2);
        TextView br=vi.findViewById(R.id.textbranch);
        TextView ti = vi.findViewById(R.id.textTime);
        ImageView image=vi.findViewById(R.id.img);
        // number the item by its position
        name.setText((position+1)+" - "+names[position]);
        br.setText("الفرع : "+branch[position]);
        text.setText(details[position]);
        ti.setText("العرض سارى من  :  " +time[position]+"   الى   "+time2[position]);
        imageLoader.DisplayImage(data[position], image);
        return vi;
    }
}
