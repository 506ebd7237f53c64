/*
 * Lists the media files saved in one output folder, chosen by an integer type passed through the
 * fragment arguments. onCreate reads the type, and onCreateView lists and filters that folder,
 * wraps each file in a MediaItem and hands the list to a SavedFilesAdapter. The adapter's
 * selectionMode flag then decides which menu actions are visible. Menu actions share, delete,
 * enter selection or select all through the adapter. The up button and the back press both leave
 * selection mode and rebuild the menu. The host activity must implement SavedMediaListener, which
 * is told when selection mode starts.
 */
package app.savedmedia;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.SavedFilesAdapter;

import com.beldetra.videotomp3.R;

import app.util.FileActions;

import com.beldetra.videotomp3.app.model.MediaItem;

import java.io.File;
import java.util.ArrayList;

public class SavedMediaFragment extends BackHandlingFragment {

    /**
     * Picks the folder: 1 video-to-audio, 2 cut, 3 audio cutter, 4 merge, 5 motion, 6 reverse. It
     * stays 0 when no arguments were given, which matches none of the folder branches.
     */
    private int savedType = 0;

    private RecyclerView recyclerView;
    private TextView noDataView;

    /**
     * Created in onCreateView. The menu, option and back handlers all read its selectionMode, so
     * they rely on the view having been built first.
     */
    private SavedFilesAdapter adapter;

    /**
     * Set from the host context in onAttach and cleared in onDetach.
     */
    public SavedMediaListener listener;

    /**
     * The type is stored under the "savedtype" key that onCreate reads back. Keeping it in the
     * arguments lets it survive when the system re-creates the fragment.
     */
    public static SavedMediaFragment newInstance(int type) {
        SavedMediaFragment fragment = new SavedMediaFragment();
        Bundle args = new Bundle();
        args.putInt("savedtype", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing at attach time means later listener calls, such as the one on entering selection
        // mode, can use the field directly while attached.
        if (context instanceof SavedMediaListener) {
            listener = (SavedMediaListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnSavedMediaFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        // Without arguments savedType keeps its default of 0.
        if (getArguments() != null) {
            savedType = getArguments().getInt("savedtype");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_saved_act, menu);
        // Selection mode shows delete, share and select-all and hides the enter-selection action;
        // normal mode is the reverse. Each invalidateOptionsMenu call below re-runs this method to
        // switch sets.
        if (adapter.selectionMode) {
            menu.findItem(R.id.action_delete).setVisible(true);
            menu.findItem(R.id.action_share).setVisible(true);
            menu.findItem(R.id.action_selection).setVisible(false);
            menu.findItem(R.id.action_select_all).setVisible(true);
        } else {
            menu.findItem(R.id.action_delete).setVisible(false);
            menu.findItem(R.id.action_share).setVisible(false);
            menu.findItem(R.id.action_selection).setVisible(true);
            menu.findItem(R.id.action_select_all).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // False for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_saved, container, false);
        TextView tvFolderPath = rootView.findViewById(R.id.tvFolderPath);
        recyclerView = rootView.findViewById(R.id.recyclerMedia);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noDataView = rootView.findViewById(R.id.tvNoData);

        // Each branch lists its own folder. A null from filterMediaFiles leaves the list empty, and
        // an empty list shows the no-data text instead of rows.
        if (savedType == 1) {
            tvFolderPath.setText("Save Path : " + FileActions.videoToAudioOutputDir);
            File dir = new File(FileActions.videoToAudioOutputDir);
            // listFiles yields null when the path is not a readable directory, and that value goes
            // straight into filterMediaFiles.
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {
                    // The MediaItem's second argument and the adapter's third argument are 1 here
                    // and for types 3 and 4, and 0 for types 2, 5 and 6.
                    MediaItem mediaItem = new MediaItem(f, 1, 0);
                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            // The adapter must be assigned before returning, because the menu callbacks
            // dereference it.
            adapter = new SavedFilesAdapter(getContext(), files, 1, this);

            recyclerView.setAdapter(adapter);
        } else if (savedType == 2) {
            tvFolderPath.setText("Save Path : " + FileActions.cutOutputDir);
            File dir = new File(FileActions.cutOutputDir);
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {

                    // Cut output is wrapped with 0 in both places, unlike the video-to-audio
                    // branch.
                    MediaItem mediaItem = new MediaItem(f, 0, 0);

                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter = new SavedFilesAdapter(getContext(), files, 0, this);
            recyclerView.setAdapter(adapter);
        } else if (savedType == 5) {
            // Motion output uses the same 0 values as the cut branch.
            tvFolderPath.setText("Save Path : " + FileActions.motionOutputDir);
            File dir = new File(FileActions.motionOutputDir);
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {
                    MediaItem mediaItem = new MediaItem(f, 0, 0);
                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter = new SavedFilesAdapter(getContext(), files, 0, this);
            recyclerView.setAdapter(adapter);
        } else if (savedType == 6) {
            // Reverse output also uses 0 for both the items and the adapter.
            tvFolderPath.setText("Save Path : " + FileActions.reverseOutputDir);
            File dir = new File(FileActions.reverseOutputDir);
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {
                    MediaItem mediaItem = new MediaItem(f, 0, 0);
                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter = new SavedFilesAdapter(getContext(), files, 0, this);
            recyclerView.setAdapter(adapter);
        } else if (savedType == 3) {
            // Audio cutter output uses 1, matching the video-to-audio branch.
            tvFolderPath.setText("Save Path : " + FileActions.audioCutterOutputDir);
            File dir = new File(FileActions.audioCutterOutputDir);
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {
                    MediaItem mediaItem = new MediaItem(f, 1, 0);
                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter = new SavedFilesAdapter(getContext(), files, 1, this);

            recyclerView.setAdapter(adapter);
        } else if (savedType == 4) {
            // Merge output uses 1, matching the video-to-audio branch.
            tvFolderPath.setText("Save Path : " + FileActions.mergeOutputDir);
            File dir = new File(FileActions.mergeOutputDir);
            File[] actualFiles = FileActions.filterMediaFiles(dir.listFiles());
            ArrayList<MediaItem> files = new ArrayList<>();
            if (actualFiles != null) {
                for (File f : actualFiles) {
                    MediaItem mediaItem = new MediaItem(f, 1, 0);
                    files.add(mediaItem);
                }
            }

            if (files.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
            }

            adapter = new SavedFilesAdapter(getContext(), files, 1, this);

            recyclerView.setAdapter(adapter);
        }
        // For a savedType outside 1 to 6, the view is returned with no adapter and the no-data
        // text as inflated.
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached fragment holds no reference to the activity.
        listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_share) {
            // getSelectedUris returns a raw list. When it is empty, a toast is shown and nothing
            // is shared.
            ArrayList selectedFileUri = adapter.getSelectedUris();

            if (selectedFileUri.size() > 0) {
                // The boolean is whether the adapter's mediaType equals 1. For example, it is true
                // for an adapter built with 1, as in the video-to-audio branch.
                FileActions.shareFiles(selectedFileUri, getContext(),
                        adapter.mediaType == 1);
            } else {
                Toast.makeText(getContext(),
                        "Please select atleast 1 file", Toast.LENGTH_LONG).show();
            }

            return true;
        } else if (item.getItemId() == R.id.action_delete) {
            adapter.deleteSelected();
            return true;
        } else if (item.getItemId() == R.id.action_selection) {
            // getActivity is null once detached, so the whole step is skipped then. selectionMode
            // is set first so the rebuilt menu shows the selection actions. notifyDataSetChanged
            // redraws the rows, and the listener is told nothing is selected yet.
            if (getActivity() != null) {
                adapter.selectionMode = true;
                getActivity().invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
                listener.onSelectionChanged("0 File Selected", adapter.selectionMode);
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Like consumeBackPress this leaves selection mode, but the up item is reported as
            // handled even when selection mode was already off.
            if (adapter.selectionMode) {
                adapter.exitSelectionMode();
                if (getActivity() != null) {
                    getActivity().invalidateOptionsMenu();
                }
            }
            Log.e("removeSelectionMode", adapter.selectionMode + "<<");
            return true;
        } else if (item.getItemId() == R.id.action_select_all) {
            // Ignored outside selection mode, where the select-all action is hidden anyway.
            if (adapter.selectionMode) {
                adapter.toggleSelectAll();
            }
            return true;
        }
        // Unrecognised item ids go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true only when it has just left selection mode, so onBackPressed reports the press
     * as handled. False lets the host's normal back action run.
     */
    @Override
    boolean consumeBackPress() {
        if (adapter.selectionMode) {
            adapter.exitSelectionMode();
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            return true;
        }
        return false;
    }

    /**
     * Implemented by the host activity. The one call here passes the label "0 File Selected" with
     * selection mode true.
     */
    public interface SavedMediaListener {
        void onSelectionChanged(String fileSelected, boolean selectionMode);
    }
}
