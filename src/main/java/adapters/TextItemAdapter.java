/*
 * Adapts a list of AudioCodec objects for a spinner-style widget, showing each codec's name in a
 * TextView with id text inside the given layout. The closed view and each drop-down row are built
 * by the same helper, so both look alike. A new view is inflated on every call.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.app.codec.AudioCodec;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter {
    private final LayoutInflater inflater;
    private final int layoutRes;
    private final List items;

    public TextItemAdapter(@NonNull Context context, int resource, @NonNull List objects) {
        // A text view id of 0 is passed, but both view methods are overridden, so the base class
        // never builds rows from it.
        super(context, resource, 0, objects);
        this.inflater = LayoutInflater.from(context);
        layoutRes = resource;

        items = objects;

    }

    @NonNull
    private View getItemView(int position,
                             @Nullable
                                     View convertView,
                             @NonNull
                                     ViewGroup parent) {

        // Always inflates afresh, so each row is a separate view object.
        final View view = inflater.inflate(layoutRes, parent, false);

        // Every element must be an AudioCodec; any other type throws ClassCastException here.
        final AudioCodec item = (AudioCodec) items.get(position);
        // The layout given as resource must contain a TextView with id text, or setText fails on
        // null.
        final TextView textView = view.findViewById(R.id.text);

        textView.setText(item.name);

        return view;
    }

    @NonNull
    @Override
    public View getDropDownView(int position,
                                @Nullable
                                        View convertView,
                                @NonNull
                                        ViewGroup parent) {

        return getItemView(position, convertView, parent);
    }

    @NonNull
    @Override
    public View getView(int position,
                        @Nullable
                                View convertView,
                        @NonNull
                                ViewGroup parent) {

        return getItemView(position, convertView, parent);
    }
}
