/*
 * Lists saved media files, with ad rows mixed in, and lets the user open, edit, share, rename or
 * delete them one at a time or as a selection. The items list passed to the constructor is used
 * directly, so removals and the rebuild after a rename change the caller's list too. Selection
 * state lives in two places, each MediaItem's selected flag and selectedCount, and every method
 * that changes one also updates the other and reports the new count through
 * callback.listener.onSelectionChanged. Cover images are loaded by two AsyncTasks that hold their
 * ImageView only weakly. selectionMode is cleared here but set from outside.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.beldetra.videotomp3.R;
import com.beldetra.videotomp3.activities.DormeTixActivity;
import com.beldetra.videotomp3.activities.MotionVideoActivity;
import com.beldetra.videotomp3.activities.ReverseVideoActivity;
import com.beldetra.videotomp3.activities.VideoCutterActivity;
import com.beldetra.videotomp3.activities.VideoToAudioActivity;
import com.beldetra.videotomp3.app.callbacks.ResultCallback;
import app.dialogs.RenameFileDialog;
import com.beldetra.videotomp3.app.model.MediaItem;
import app.savedmedia.SavedMediaFragment;
import app.util.FileActions;
import com.beldetra.videotomp3.nativetemplates.TemplateView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SavedFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Items whose view type is 1 get the ad layout. Every other type gets the file row layout, but
     * only type 0 is bound.
     */
    private static final int AD_NORMAL_VIEW = 1;
    /**
     * Decides whether file rows show a checkbox or the more button. Changing it takes effect on
     * rows when they are bound again.
     */
    public boolean selectionMode = false;
    /**
     * Passed to each MediaItem created when the list is rebuilt after a rename.
     */
    public int mediaType;
    private Context context;
    private ArrayList<MediaItem> items;
    /**
     * Only its listener field is used, to receive the title text and the selection mode flag.
     */
    private SavedMediaFragment callback;
    /**
     * Must equal the number of items whose selected flag is set. toggleSelectAll compares it with
     * the file row count.
     */
    private int selectedCount = 0;


    public SavedFilesAdapter(Context context, ArrayList<MediaItem> items, int mediaType, SavedMediaFragment callback) {
        this.callback = callback;
        this.context = context;
        this.items = items;
        this.mediaType = mediaType;

    }

    /**
     * Does not check the current flag, so callers must only call it for an unselected item, or the
     * count drifts. No notify call is needed because the checkbox already shows its new state.
     */
    private void selectAt(int pos) {
        selectedCount++;
        callback.listener.onSelectionChanged(selectedCount + " File Selected", selectionMode);
        items.get(pos).setSelected(true);
    }

    /**
     * Unlike exitSelectionMode, this keeps selection mode on and reports "0 File Selected" instead
     * of resetting the title.
     */
    private void deselectAll() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        selectedCount = 0;
        callback.listener.onSelectionChanged(selectedCount + " File Selected", selectionMode);
        notifyDataSetChanged();
    }

    /**
     * Callers must only call it for a selected item; otherwise the count can fall below the real
     * number of selected items.
     */
    private void deselectAt(int pos) {
        selectedCount--;
        callback.listener.onSelectionChanged(selectedCount + " File Selected", selectionMode);
        items.get(pos).setSelected(false);
    }

    /**
     * Every file row is flagged and counted; ad rows are neither.
     */
    private void selectAll() {
        selectedCount = 0;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(items.get(i).getViewType() != AD_NORMAL_VIEW);
            // Example: five items with one ad row give four flags set and selectedCount 4.
            selectedCount += items.get(i).isSelected() ? 1 : 0;
        }
        callback.listener.onSelectionChanged(selectedCount + " File Selected", selectionMode);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Only file rows (type 0) are bound; ad rows keep their inflated layout as it is.
        int viewType = getItemViewType(position);

        if (viewType == 0) {

            final MediaItem mediaItem = items.get(position);
            final FileViewHolder fileHolder = (FileViewHolder) holder;
            // Selection mode swaps the more button for the checkbox, so the per-file menu cannot
            // be opened while selecting.
            if (selectionMode) {
                fileHolder.checkBox.setVisibility(View.VISIBLE);
                fileHolder.moreButton.setVisibility(View.GONE);
            } else {
                fileHolder.checkBox.setVisibility(View.GONE);
                fileHolder.moreButton.setVisibility(View.VISIBLE);
            }
            // The stored flag is applied before the listener is set. A recycled checkbox therefore
            // shows this item's state and not the previous item's.
            fileHolder.checkBox.setChecked(mediaItem.isSelected());
            fileHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap has already toggled the box on screen, so this only brings the flag
                    // and count into line with it.
                    if (mediaItem.isSelected()) {
                        deselectAt(position);
                    } else {
                        selectAt(position);
                    }
                }
            });

            fileHolder.fileNameView.setText(mediaItem.getDisplayName());
            fileHolder.fileSizeView.setText(mediaItem.getSizeText());
            // Type 1 is loaded as audio cover art and type 0 as a video frame, both off the main
            // thread. The image is cleared first so a recycled row does not keep another file's
            // cover while loading or when the file has none.
            if (mediaItem.getType() == 1) {
                fileHolder.coverImage.setImageBitmap(null);
                new AudioCoverTask(mediaItem.getPath(), fileHolder.coverImage).execute(new String[0]);
            } else if (mediaItem.getType() == 0) {
                fileHolder.coverImage.setImageBitmap(null);
                new VideoThumbTask(mediaItem.getPath(), fileHolder.coverImage, context).execute(new String[0]);
            }
            fileHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionMode) {
                        // The tap landed on the row, not on the box, so the box is toggled by hand
                        // before the flag is updated.
                        fileHolder.checkBox.setChecked(!mediaItem.isSelected());

                        if (mediaItem.isSelected()) {
                            deselectAt(position);
                        } else {
                            selectAt(position);
                        }
                    } else {
                        // The third argument is true only for audio items (type 1).
                        FileActions.openWith(mediaItem.getPath(), context, mediaItem.getType() == 1);
                    }
                }
            });
            fileHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new menu is built on each tap, so the visibility changes below apply only
                    // to this item.
                    PopupMenu menu = new PopupMenu(context, fileHolder.moreButton);
                    menu.inflate(R.menu.menu_saved_item_opt);
                    // Video items (type 0) hide set-as and cut audio. Audio items (type 1) hide
                    // every video action and convert-to-audio. Other types keep the menu's default
                    // visibility.
                    if (mediaItem.getType() == 0) {
                        menu.getMenu().findItem(R.id.action_set_as).setVisible(false);
                        menu.getMenu().findItem(R.id.action_cut_video).setVisible(true);
                        menu.getMenu().findItem(R.id.action_cut_audio).setVisible(false);
                        menu.getMenu().findItem(R.id.action_reverse_video).setVisible(true);
                        menu.getMenu().findItem(R.id.action_video_motion).setVisible(true);
                    } else if (mediaItem.getType() == 1) {
                        menu.getMenu().findItem(R.id.action_cut_video).setVisible(false);
                        menu.getMenu().findItem(R.id.action_cut_audio).setVisible(true);
                        menu.getMenu().findItem(R.id.action_convert_to_audio).setVisible(false);
                        menu.getMenu().findItem(R.id.action_reverse_video).setVisible(false);
                        menu.getMenu().findItem(R.id.action_video_motion).setVisible(false);
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each handled action returns true to consume the click; any other id
                            // returns false.
                            if (item.getItemId() == R.id.action_open_with) {
                                FileActions.openWith(mediaItem.getPath(), context, mediaItem.getType() == 1);
                                return true;
                            } else if (item.getItemId() == R.id.action_cut_video) {
                                // Video tools read the path from the "video_path" extra; the audio
                                // cutter below reads "audio_path".
                                Intent i = new Intent(context, VideoCutterActivity.class);
                                i.putExtra("video_path", mediaItem.getPath());
                                context.startActivity(i);
                                return true;
                            } else if (item.getItemId() == R.id.action_cut_audio) {
                                Intent i = new Intent(context, DormeTixActivity.class);
                                i.putExtra("audio_path", mediaItem.getPath());
                                context.startActivity(i);
                                return true;
                            } else if (item.getItemId() == R.id.action_convert_to_audio) {
                                Intent i = new Intent(context, VideoToAudioActivity.class);
                                i.putExtra("video_path", mediaItem.getPath());
                                context.startActivity(i);
                                return true;
                            } else if (item.getItemId() == R.id.action_video_motion) {
                                Intent i = new Intent(context, MotionVideoActivity.class);
                                i.putExtra("video_path", mediaItem.getPath());
                                context.startActivity(i);
                                return true;
                            } else if (item.getItemId() == R.id.action_reverse_video) {
                                Intent i = new Intent(context, ReverseVideoActivity.class);
                                i.putExtra("video_path", mediaItem.getPath());
                                context.startActivity(i);
                                return true;
                            } else if (item.getItemId() == R.id.action_delete) {
                                ArrayList<String> paths = new ArrayList<>();
                                paths.add(mediaItem.getPath());
                                // The item is removed only when the callback reports Boolean true.
                                // Removing by object rather than by position stays correct even if
                                // the row moved since it was bound.
                                FileActions.deleteFiles(paths, context, new ResultCallback() {
                                    @Override
                                    public void onResult(Object result) {
                                        if ((Boolean) result) {
                                            items.remove(mediaItem);
                                            notifyDataSetChanged();
                                        }
                                    }
                                });
                                return true;
                            } else if (item.getItemId() == R.id.action_rename) {
                                new RenameFileDialog(context, new File(mediaItem.getPath()), new RenameFileDialog.RenameListener() {
                                    @Override
                                    public void onRenamed(String newName) {
                                        Toast.makeText(context, "File Renamed Successfully!", Toast.LENGTH_LONG).show();
                                        // After a rename the whole list is rebuilt from the
                                        // renamed file's folder, so its contents and order follow
                                        // the filtered directory listing. If the filter returns null,
                                        // the old list is kept unchanged.
                                        File[] files = FileActions.filterMediaFiles(new File(mediaItem.getPath()).getParentFile().listFiles());
                                        if (files != null) {
                                            items.clear();
                                            for (int i = 0; i < files.length; i++) {
                                                items.add(new MediaItem(files[i], mediaType, 0));
                                            }
                                            notifyDataSetChanged();
                                        }
                                    }
                                }).show();
                                return true;
                            } else if (item.getItemId() == R.id.action_set_as) {
                                // The more button is passed as the anchor view for what setAs
                                // shows.
                                FileActions.setAs(context, mediaItem.getPath(), fileHolder.moreButton);
                                return true;
                            } else if (item.getItemId() == R.id.action_share) {
                                FileActions.share(mediaItem.getPath(), context, mediaItem.getType() == 1);
                                return true;
                            }
                            // Reached only for menu ids not handled above.
                            return false;
                        }
                    });
                    menu.show();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // This must agree with getItemViewType, which returns each item's own view type.
        if (viewType == AD_NORMAL_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adview_saved_media, parent, false);
            viewHolder = new SavedFilesAdapter.AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_item, parent, false);
            viewHolder = new SavedFilesAdapter.FileViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * When every file row is selected this clears them all. Otherwise it selects all, including
     * any partly selected list.
     */
    public void toggleSelectAll() {
        int fileRows = 0;
        for (MediaItem item : items) {
            // Ad rows are left out because selectAll never flags them.
            fileRows += item.getViewType() != AD_NORMAL_VIEW ? 1 : 0;
        }
        // Example: with 4 file rows, 4 selected clears the selection, while 2 selected selects all
        // 4.
        if (selectedCount == fileRows) {
            deselectAll();
        } else {
            selectAll();
        }
    }

    /**
     * Paths and items are gathered in one pass, so the items removed on success are exactly those
     * whose files were sent for deletion. With nothing selected, no delete is attempted and only a
     * toast appears.
     */
    public void deleteSelected() {
        final ArrayList<String> paths = new ArrayList<>();
        final ArrayList<MediaItem> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                paths.add(items.get(i).getPath());
                selectedItems.add(items.get(i));
            }
        }
        // An empty path list means nothing is selected.
        if (paths.size() > 0) {
            FileActions.deleteFiles(paths, context, new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    if ((Boolean) result) {
                        // exitSelectionMode resets the flags, the count and the title. The options
                        // menu is then rebuilt, which requires context to be an AppCompatActivity.
                        items.removeAll(selectedItems);
                        exitSelectionMode();
                        ((AppCompatActivity) context).invalidateOptionsMenu();
                        notifyDataSetChanged();
                    }
                }
            });
        } else {
            Toast.makeText(context, "Please select atleast 1 file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each Uri is a file:// Uri of the stored path, so characters such as '#' stay in the name.
     */
    public ArrayList<Uri> getSelectedUris() {
        // The Uris follow the list's order. The list is empty when nothing is selected.
        ArrayList<Uri> uris = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                uris.add(Uri.fromFile(new File(items.get(i).getPath())));
            }
        }
        return uris;
    }

    public void exitSelectionMode() {
        // Clears every flag and the count together so they still match, and puts the title back to
        // "Saved Files".
        selectionMode = false;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        selectedCount = 0;
        callback.listener.onSelectionChanged("Saved Files", selectionMode);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each MediaItem chooses its own layout: 1 is an ad row, and 0 is a file row that gets
        // bound.
        return items.get(position).getViewType();
    }

    class FileViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView coverImage;
        private ImageView moreButton;
        private TextView fileNameView;
        private TextView fileSizeView;
        private ConstraintLayout itemLayout;
        private CheckBox checkBox;

        FileViewHolder(View v) {
            super(v);
            coverImage = v.findViewById(R.id.ivCoverImage);
            moreButton = v.findViewById(R.id.ivMore);
            fileNameView = v.findViewById(R.id.tvFileName);
            fileSizeView = v.findViewById(R.id.tvFileSize);
            itemLayout = v.findViewById(R.id.clItemView);
            checkBox = v.findViewById(R.id.chkCheck);
        }
    }

    /**
     * A raw AsyncTask that reads a file's embedded cover picture off the main thread. Only a weak
     * reference to the ImageView is kept, so a row discarded meanwhile is not kept alive and
     * simply receives nothing.
     */
    public static class AudioCoverTask extends AsyncTask {
        private String path;
        private WeakReference<ImageView> imageRef;

        AudioCoverTask(String path, ImageView imageView) {
            this.path = path;
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        protected void onPostExecute(Object o) {
            showCover((Bitmap) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast works because execute is called with a String[], and that array is passed
            // on as is. The path comes from the field, not from these arguments.
            return extractCover((String[]) objects);
        }

        protected Bitmap extractCover(String... strings) {
            MediaMetadataRetriever mmr = null;
            try {
                Bitmap thumb;
                mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                // getEmbeddedPicture gives null when the file has no cover, which leaves the image
                // cleared as the bind set it.
                byte[] data = mmr.getEmbeddedPicture();
                if (data != null) {
                    thumb = BitmapFactory.decodeByteArray(data, 0, data.length);
                } else {
                    thumb = null;
                }
                return thumb;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    // mmr stays null if the constructor threw, so release is only called on a
                    // retriever that was created.
                    if (mmr != null) {
                        mmr.release();
                    }
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

        protected void showCover(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The view is updated only if it is still reachable and a bitmap was produced;
            // otherwise the cleared image stays.
            if (bitmap != null && imageRef.get() != null) {
                imageRef.get().setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Builds a video frame thumbnail off the main thread. The Context and ImageView are both held
     * weakly so a closed screen or recycled view is not kept alive by a pending task.
     */
    public static class VideoThumbTask extends AsyncTask {
        private WeakReference<Context> contextRef;
        private String path;
        private WeakReference<ImageView> imageRef;

        VideoThumbTask(String path, ImageView imageView, Context context) {
            this.path = path;
            contextRef = new WeakReference<>(context);
            imageRef = new WeakReference<>(imageView);
        }

        @Override
        protected void onPostExecute(Object o) {
            showThumbnail((Bitmap) o);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return createThumbnail((String[]) objects);
        }

        protected Bitmap createThumbnail(String... strings) {
            // FULL_SCREEN_KIND asks for the larger thumbnail size. The call gives null when no
            // frame can be made.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            if (contextRef != null && contextRef.get() != null) {
                // The thumbnail is returned only while the context is still reachable; otherwise
                // the task yields null and nothing is shown.
                return new BitmapDrawable(contextRef.get().getResources(), thumbnail).getBitmap();
            }
            return null;
        }

        protected void showThumbnail(Bitmap bmp) {
            super.onPostExecute(bmp);
            // A null bitmap or a view that is already gone leaves the row's image as it is.
            if (bmp != null && imageRef.get() != null) {
                imageRef.get().setImageBitmap(bmp);
            }
        }
    }

    /**
     * Holds the views of the ad row layout. This adapter binds nothing into them.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        TemplateView templateView;
        FrameLayout adContainer;

        AdViewHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.my_template);
            adContainer = itemView.findViewById(R.id.frmAdContainer);
        }
    }
}
