/*
 * Fills a RecyclerView with app entries read from a JSON array, one row per array element. Each
 * row loads its icon with Glide and shows a name and description, all taken from that element.
 * Tapping anywhere on the row opens the app when it is installed and otherwise sends the user to
 * its store page. The button text shows the installed state as it was when the row was bound.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beldetra.videotomp3.R;
import app.util.FileActions;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each element of apps must be a JSON object with the string keys "appIcon", "appName", "appDesc"
 * and "package".
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.MoreAppsViewHolder> {

    private JSONArray apps;
    private Context context;

    public MoreAppsAdapter(Context context, JSONArray apps) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull MoreAppsViewHolder holder, int position) {
        bindApp(holder, position);
    }

    /**
     * If a key is missing, the JSONException stops binding at that point, so later views of the
     * row keep whatever a recycled holder last showed.
     */
    public void bindApp(final MoreAppsViewHolder holder, final int position) {
        try {
            // DiskCacheStrategy.ALL keeps both the downloaded icon and its resized form on disk,
            // so scrolling back does not fetch the icon again.
            Glide.with(context).load(apps.getJSONObject(position).getString("appIcon")).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.iconView);
            holder.nameView.setText(apps.getJSONObject(position).getString("appName"));
            holder.descView.setText(apps.getJSONObject(position).getString("appDesc"));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {


                        // Install status is checked again on each tap rather than reused from bind
                        // time, so an app installed after the list appeared is launched, not sent
                        // to the store.
                        if (FileActions.isAppInstalled(apps.getJSONObject(position).getString("package"), context)) {
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(apps.getJSONObject(position).getString("package"));
                            if (launchIntent != null)
                                context.startActivity(launchIntent);//null pointer check in case package name was not found
                        } else
                            FileActions.openInStore(context, apps.getJSONObject(position).getString("package"));


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            });

            // This label is set only during binding, so it changes only when the row is bound
            // again.
            if (FileActions.isAppInstalled(apps.getJSONObject(position).getString("package"), context)) {
                holder.installButton.setText("Open");
            } else {
                holder.installButton.setText("Install");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public MoreAppsAdapter.MoreAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_more_apps, parent, false);
        return new MoreAppsAdapter.MoreAppsViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // apps must not be null; its length is the row count.
        return apps.length();
    }

    public static class MoreAppsViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        /**
         * Held as a TextView and only given a label; taps are handled by the whole row's listener.
         */
        private TextView installButton;

        public MoreAppsViewHolder(View view) {
            super(view);
            iconView = view.findViewById(R.id.ivAppIcon);
            nameView = view.findViewById(R.id.tvAppName);
            descView = view.findViewById(R.id.tvAppDesc);
            installButton = view.findViewById(R.id.btnInstall);
        }
    }
}
