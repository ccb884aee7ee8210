/*
 * Pairs two parallel arrays, urls and names, into main_test rows. The row count comes from the url
 * array and the text from names at the same position. Each picture is fetched by this adapter's
 * own ImageLoader, which sits in a public field.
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

/**
 * Adapter of the departments screen: one main_test row per url, with the department's name and
 * picture.
 */
public class LazyAdapterTest extends BaseAdapter {

    private Activity activity;
    private String[] data;
    private String[] names;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses with one from its
     * own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader;

    public LazyAdapterTest(Activity a, String[] d, String[] n) {
        activity = a;
        data=d;
        names=n;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        // names must be at least as long as data, because getView indexes both with the same
        // position.
        return data.length;
    }

    public Object getItem(int position) {
        // Returns the position itself, not a url or a name.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.main_test, null);
        TextView name=vi.findViewById(R.id.txt_details_test);
        ImageView image=vi.findViewById(R.id.img_test);
        name.setText(names[position]);
        // Each bind queues a load for the row's view; a reused view drops any older pending load,
        // because the view is re-registered for the new url.
        imageLoader.DisplayImage(data[position], image);
        return vi;
    }
}
