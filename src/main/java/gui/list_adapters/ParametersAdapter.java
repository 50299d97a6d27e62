/*
 * Shows a list of Parameter objects as rows built from the parameter_item layout. getView looks up
 * a row's three text views only when it inflates a new row, keeps them in a ViewHolder stored as
 * the row's tag, and reuses that holder for recycled rows. Each call then fills the label, code
 * and nit text and sets their visibility.
 */
package gui.list_adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenlarel.routeassistant2.R;

import java.util.ArrayList;

import profiles.parameters.Parameter;

public class ParametersAdapter extends ArrayAdapter<Parameter>{

    public ParametersAdapter(@NonNull Context context, @NonNull ArrayList<Parameter> objects) {
        super(context, R.layout.parameter_item, objects);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        Parameter currentParameter = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row to reuse. Passing false for
        // attachToRoot still applies the parent's layout params, but leaves it to the list to
        // attach the returned view.
        if (convertView == null) {
            // ViewHolder pattern
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.parameter_item, parent, false);
            // Instance of the view according to their ID
            viewHolder.label = convertView.findViewById(R.id.parameter_label);
            viewHolder.autcomplete_value = convertView.findViewById(R.id.parameter_autocomplete_value);
            viewHolder.nit = convertView.findViewById(R.id.parameter_nit);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already carries the holder that was set as its tag when the row was
            // first inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Populate the object in the view
        viewHolder.label.setText(currentParameter.getLabel());
        viewHolder.autcomplete_value.setText("Codigo: " + currentParameter.getValueAutocomplete());
        // An empty nit hides its view with GONE, so the row takes no space for it. Both branches
        // set visibility because a recycled row keeps the previous item's state.
        if(!"".equals(currentParameter.getNit())){
            viewHolder.nit.setText("Nit: " + currentParameter.getNit());
            viewHolder.nit.setVisibility(View.VISIBLE);
        }else{
            viewHolder.nit.setVisibility(View.GONE);
        }

        // For "tag" items, INVISIBLE hides the code but keeps its space, unlike the GONE used for
        // the nit.
        if(currentParameter.getType().equals("tag")){
            viewHolder.autcomplete_value.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.autcomplete_value.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Private class for the viewHolder pattern
     */
    private static class ViewHolder {
        TextView label;
        TextView autcomplete_value;
        TextView nit;
    }
}
