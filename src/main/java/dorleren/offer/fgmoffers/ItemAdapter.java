/*
 * Builds one menu row per id string. The id is parsed and looked up through Model.GetById, and the
 * row shows the item's Name and the drawable whose resource name is IconFile without its
 * extension. Rows are inflated from the layout passed to the constructor and reused when the list
 * hands one back.
 */
package dorleren.offer.fgmoffers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Adapter of the model's department menu: each id is looked up with Model.GetById, and the row
 * shows the item's name and the drawable its IconFile names ("baked.png" is R.drawable.baked).
 */
public class ItemAdapter extends ArrayAdapter<String> {

    private final int resource;

    public ItemAdapter(Context context, int resource, String[] ids) {
        super(context, resource, ids);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (vi == null)
            vi = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // Every id must parse as an int, or parseInt throws NumberFormatException.
        Item item = Model.GetById(Integer.parseInt(getItem(position)));
        // Cuts from the last dot onward, so "baked.png" becomes "baked"; getIdentifier gives 0
        // when no drawable has that name.
        String icon = item.IconFile.substring(0, item.IconFile.lastIndexOf('.'));
        ((TextView) vi.findViewById(R.id.textView)).setText(item.Name);
        ((ImageView) vi.findViewById(R.id.imageView)).setImageResource(
                getContext().getResources().getIdentifier(icon, "drawable", getContext().getPackageName()));
        return vi;
    }
}
