/*
 * Supplies an auto-complete field with ControlItemAutoComplete suggestions, narrowing them by a
 * case-insensitive substring match on each item's value. The constructor keeps a copy of every
 * item in allItems, and the filter always searches that copy. publishResults then clears the
 * adapter's shown list and refills it with the matches. getView draws each shown item's value into
 * a row.
 */
package profiles.controls.autocomplete;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenlarel.routeassistant2.R;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteControlAdapter extends ArrayAdapter<ControlItemAutoComplete> {
    private List<ControlItemAutoComplete> allItems;

    public AutoCompleteControlAdapter(Context context, List<ControlItemAutoComplete> items) {
        super(context, 0, items);
        // A separate copy is needed because publishResults clears the list the adapter shows, so
        // filtering that list would search only the last matches.
        allItems = new ArrayList<>(items);
    }

    @Override
    public Filter getFilter() {
        return itemFilter;
    }

    private Filter itemFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            List<ControlItemAutoComplete> suggestions = new ArrayList<>();

            // Null or empty input brings back every item.
            if (constraint == null || constraint.length() == 0) {
                suggestions.addAll(allItems);
            } else {
                // Input is trimmed and lowercased and values are lowercased, so " NOR" matches
                // "North".
                String filterPattern = constraint.toString().toLowerCase().trim();

                for (ControlItemAutoComplete item : allItems) {
                    if (item.getValue().toLowerCase().contains(filterPattern)) {
                        suggestions.add(item);
                    }
                }
            }

            results.values = suggestions;
            results.count = suggestions.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List) results.values);
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The field receives the item's value text, not its toString.
            return ((ControlItemAutoComplete) resultValue).getValue();
        }

    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; the layout is inflated only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.autocomplete, parent, false);
        }

        TextView textViewName = convertView.findViewById(R.id.text_view_name);

        ControlItemAutoComplete item = getItem(position);

        if (item != null) {
            textViewName.setText(item.getValue());
        }

        return convertView;
    }
}
