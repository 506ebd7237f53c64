/*
 * Displays video frame thumbnails as a row of images, typically for a trimming strip. Frames
 * arrive one at a time through addThumb, which appends and refreshes the whole list, so rows
 * appear in the order frames are added. Every image is sized to one eighth of
 * ScreenInfo.screenWidth, so eight thumbnails span that width.
 */
package adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.beldetra.videotomp3.R;

import app.util.ScreenInfo;

import java.util.ArrayList;
import java.util.List;

public class TrimmerThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty, so the list shows nothing until the first addThumb call.
     */
    private List<Bitmap> thumbs = new ArrayList<>();

    public TrimmerThumbAdapter(Context context) {
        this.context = context;
        this.inflater =LayoutInflater.from(this.context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((ThumbViewHolder) holder).thumbImage.setImageBitmap(thumbs.get(i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ThumbViewHolder( inflater.inflate(R.layout.video_thumb_item_layout, viewGroup, false));
    }

    /**
     * Must run on the main thread because it notifies the RecyclerView. Each call rebinds every
     * row, not just the new one.
     */
    public void addThumb(Bitmap bitmap) {
        Log.d("VideoTrimmerAdapter" , "Bitmap Added");
        thumbs.add(bitmap);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Equals the number of bitmaps added so far.
        return thumbs.size();
    }

    private final class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        ThumbViewHolder(View view) {
            super(view);
            // The cast requires the thumb image's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = 
                    (LinearLayout.LayoutParams) (thumbImage = view.findViewById(R.id.thumb)).getLayoutParams();
            // Integer division, for example a screenWidth of 1080 gives 135 pixels per thumbnail.
            // ScreenInfo.screenWidth must be set before any holder is created, or the width is 0.
            layoutParams.width = ScreenInfo.screenWidth / 8;
            thumbImage.setLayoutParams(layoutParams);
        }

    }
}
