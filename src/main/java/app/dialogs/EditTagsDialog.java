/*
 * Collects tag text (artist, album, title, year, genre) and a cover image, reporting edits through
 * an EditTagsListener. fillFields preloads earlier tags once the dialog has been created. The
 * genre is stored by name and turned into a spinner position with findGenreIndex. Choosing an
 * image is left to the listener through onPickImage, and the caller then shows the result with
 * setCoverImage. Removing the cover clears the view and calls onRemoveImage. Only OK and cancel
 * close the dialog, while the two image buttons leave it open.
 */
package app.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDialog;

import com.bumptech.glide.Glide;
import com.beldetra.videotomp3.R;

public class EditTagsDialog extends AppCompatDialog implements View.OnClickListener {

	private Activity activity;

	// Member variables
	private EditText artistEdit;
	private EditText albumEdit;
	private EditText titleEdit;
	private EditText yearEdit;
	private Spinner genreSpinner;
	private Button cancelButton;
	private Button okButton;
	private EditTagsListener listener;
	private ImageView coverImage;
	private ImageView pickImageButton;
	private ImageView removeImageButton;
	private String coverPath;

	public EditTagsDialog(Activity activity, EditTagsListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
	}

	// Find the index of selected genre
	private int findGenreIndex(String genre) {
		// contentEquals is an exact, case-sensitive match, so "rock" does not find "Rock" and
		// gives -1.
		int len, i, genre_index = -1;
		String[] genres = activity.getResources().getStringArray(R.array.audio_genre);
		len = genres.length;
		for (i = 0; i < len; i++) {
			if (genres[i].contentEquals(genre)) {
				genre_index = i;
				break;
			}
		}

		return genre_index;
	}

	// Clear cover image and path
	private void clearCover() {
		// Loading an empty string into Glide replaces the image shown in coverImage, and the view
		// is hidden as well.
		coverPath = "";
		coverImage.setVisibility(View.GONE);
		removeImageButton.setVisibility(View.GONE);
		Glide.with(activity).load("").into(coverImage);
		if (listener != null) {
			listener.onRemoveImage();
		}
	}

	// Fill in the fields with previous details
	public void fillFields(String artist, String album, String title, String genre, String image, String year) {
		// Empty or null arguments are skipped, so whatever the field already holds stays in place.
		if (!TextUtils.isEmpty(artist)) artistEdit.setText(artist);
		if (!TextUtils.isEmpty(title)) titleEdit.setText(title);
		if (!TextUtils.isEmpty(album)) albumEdit.setText(album);
		if (!TextUtils.isEmpty(year)) yearEdit.setText(year);
		if (!TextUtils.isEmpty(genre)) genreSpinner.setSelection(findGenreIndex(genre));
		if (!TextUtils.isEmpty(image)) setCoverImage(image);
	}

	public void setCoverImage(String cover) {
		// coverPath records the path last shown, and clearCover resets it to an empty string.
		coverPath = cover;
		coverImage.setVisibility(View.VISIBLE);
		removeImageButton.setVisibility(View.VISIBLE);
		Glide.with(activity).load(cover).into(coverImage);
		Log.e("CoverImage", cover);
	}

	@Override
	public void onClick(View v) {

		if (v == okButton) {

			if (listener != null) {
				// Values are trimmed, so a field holding only spaces arrives as an empty string,
				// not null.
				String artist = artistEdit.getText().toString().trim();
				String album = albumEdit.getText().toString().trim();
				String title = titleEdit.getText().toString().trim();
				String year = yearEdit.getText().toString().trim();
				String genre = null;
				// Position 0 counts as no genre and sends null. Any other position sends the
				// audio_genre name at that index.
				if (genreSpinner.getSelectedItemPosition() != 0) {
					genre = activity.getResources().getStringArray(R.array.audio_genre)[genreSpinner.getSelectedItemPosition()];
				}
				listener.onSave(artist, album, title, genre, year);
			}
			dismiss();
		} else if (v == cancelButton) {
			dismiss();
		} else if (v == pickImageButton) {
			if (listener != null) {
				// The dialog stays open so the picked image can be shown here through
				// setCoverImage.
				listener.onPickImage();
			}
		} else if (v == removeImageButton) {
			clearCover();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edit_tags);

		// Set dialog layout
		if (getWindow() != null) {
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		pickImageButton = findViewById(R.id.btnPickImage);
		pickImageButton.setOnClickListener(this);
		removeImageButton = findViewById(R.id.btnRemoveImage);
		removeImageButton.setOnClickListener(this);
		coverImage = findViewById(R.id.ivCoverImage);
		artistEdit = findViewById(R.id.etArtist);
		albumEdit = findViewById(R.id.etAlbum);
		titleEdit = findViewById(R.id.etTitle);
		yearEdit = findViewById(R.id.etYear);
		// This requests focus on the title field so that it receives the first typed text.
		if (titleEdit != null) {
			titleEdit.requestFocus();
		}
		cancelButton = findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);
		okButton = findViewById(R.id.btnOk);
		okButton.setOnClickListener(this);
		genreSpinner = findViewById(R.id.spinnerGenre);
	}

	public interface EditTagsListener {
		void onSave(String artist, String album, String title, String genre, String year);
		void onPickImage();
		void onRemoveImage();
	}
}
