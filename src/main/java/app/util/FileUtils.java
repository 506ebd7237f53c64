/*
 * Resolves a content, file or document Uri to a local File, mostly by asking the owning provider
 * for its _data column. getFilePath chooses a strategy from the document authority or the scheme.
 * External-storage ids are joined to the storage root, and Downloads and media ids are looked up
 * through getDataColumn. Drive content is copied into the cache by copyToCache, and Downloads
 * content that yields no path is decoded as a bitmap and written out by saveBitmap. closeQuietly
 * and the authority predicates support these paths.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.storage.StorageLocations;

public abstract class FileUtils {

    /**
     * Closes the resource when there is one and swallows anything close throws, Errors included,
     * so cleanup can't replace the result or the exception already under way.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable th) {}
    }

    /**
     * Returns the first row's _data value, or _display_name for gallery3d Uris, and null when the
     * query gives no cursor, no rows or no such column.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Both columns are requested so that either one can be read below.
        String[] projection = {"_data", "_display_name"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
            // Gallery3d content only exposes the display name
            int columnIndex = uri.toString().startsWith("content://com.google.android.gallery3d") ? cursor.getColumnIndex("_display_name") : cursor.getColumnIndex("_data");
            if (columnIndex == -1) {
                cursor.close();
                return null;
            }
            String string = cursor.getString(columnIndex);
            cursor.close();
            return string;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Returns null when no branch produces a path, and a returned File is not checked for
     * existence.
     */
    public static File getFilePath(Context context, Uri uri) {
        String path;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // An id such as primary:Music/a.mp3 becomes the storage root plus /Music/a.mp3;
                // any volume other than primary gives null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                path = "primary".equalsIgnoreCase(parts[0]) ? Environment.getExternalStorageDirectory() + "/" + parts[1] : null;
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                Log.e("DownloadId", " IDD >> " + documentId);
                if (documentId != null && documentId.startsWith("raw:")) {
                    // Drops the four characters of the raw: prefix, keeping the path that follows.
                    path = documentId.substring(4);
                } else {
                    path = null;
                }
                String[] downloadUris = {"content://downloads/public_downloads", "content://downloads/my_downloads", "content://downloads/all_downloads"};
                // The three provider URIs are tried in turn, and a later non-null result
                // overwrites an earlier one, including a raw path. A non-numeric id makes
                // Long.parseLong throw, which is caught on each attempt.
                for (int i = 0; i < 3; i++) {
                    try {
                        String dataColumn = getDataColumn(context, ContentUris.withAppendedId(Uri.parse(downloadUris[i]), Long.parseLong(documentId)), null, null);
                        if (dataColumn != null) {
                            path = dataColumn;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (TextUtils.isEmpty(path)) {
                    // Fall back to saving the content as an image file
                    try {
                        // Only IOException is caught here. The path becomes that of the
                        // temp_file.jpg that saveBitmap wrote, or stays null when nothing was saved.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                        Uri savedUri = saveBitmap(context, bitmap, "temp_file.jpg");
                        // The path is rebuilt from the output directory and the fixed name instead
                        // of taken from the returned content Uri, which is not a file path.
                        path = savedUri == null ? null : new File(StorageLocations.getOutputDirectory(context), "temp_file.jpg").getPath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (isMediaDocument(uri)) {
                // An id such as "image:42" queries the image table with _id 42. The prefix selects
                // the image, video or audio table; any other prefix gives null.
                String[] parts = DocumentsContract.getDocumentId(uri).split(":");
                String type = parts[0];
                Uri table = "image".equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : "video".equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : "audio".equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                // The part after the colon is bound as the _id selection argument.
                path = table == null ? null : getDataColumn(context, table, "_id=?", new String[]{parts[1]});
            } else {
                if (isGoogleDriveDocument(uri)) {
                    // Drive documents skip the path lookup: the copied cache File is returned
                    // directly, including null when copying failed.
                    return copyToCache(context, uri);
                }
                path = null;
            }
        } else if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            // For Google Photos content the last path segment itself is used as the path; other
            // content Uris have their _data column queried.
            path = isGooglePhotosDocument(uri) ? uri.getLastPathSegment() : getDataColumn(context, uri, null, null);
        } else if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries its path.
            path = uri.getPath();
        } else {
            path = null;
        }
        if (path != null) {
            return new File(path);
        }
        return null;
    }

    // Copies the content behind the Uri into a temporary file in the cache directory
    private static File copyToCache(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Every call writes to the same cache/tmp file, so each copy overwrites the previous one.
        String absolutePath = new File(context.getCacheDir(), "tmp").getAbsolutePath();
        try {
            ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (openFileDescriptor == null) {
                return null;
            }
            // Closing this stream also closes the descriptor.
            FileInputStream input = new ParcelFileDescriptor.AutoCloseInputStream(openFileDescriptor);
            try {
                FileOutputStream output = new FileOutputStream(absolutePath);
                try {
                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int read = input.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    File file = new File(absolutePath);
                    // Both streams are closed before returning, on success and on every caught
                    // failure.
                    closeQuietly(input);
                    closeQuietly(output);
                    return file;
                } catch (IOException e) {
                    closeQuietly(input);
                    closeQuietly(output);
                    return null;
                } catch (Throwable error) {
                    closeQuietly(input);
                    closeQuietly(output);
                    throw error;
                }
            } catch (IOException e) {
                closeQuietly(input);
                return null;
            } catch (Throwable error) {
                closeQuietly(input);
                throw error;
            }
        } catch (IOException e) {
            // Also covers openFileDescriptor failing, for example with a FileNotFoundException for
            // a missing document.
            return null;
        }
    }

    /**
     * Each predicate compares the authority exactly and gives false for a null authority.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGoogleDriveDocument(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosDocument(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Writes the bitmap as JPEG at quality 100 into the output directory under file_name and
     * returns a FileProvider content Uri for it; the authority is the package name plus .provider,
     * which FileProvider requires to match a provider declared by the app.
     */
    public static Uri saveBitmap(Context context, Bitmap bitmap, String file_name) {
        if (bitmap == null) {
            // A null bitmap shows a toast and returns null, so this must run on a thread that can
            // show a Toast.
            Toast.makeText(context, "Oops! something went wrong...", Toast.LENGTH_LONG).show();
            return null;
        }
        FileOutputStream fileOutputStream = null;
        try {
            // An existing file with the same name is overwritten.
            String storagePath = StorageLocations.getOutputDirectory(context).getPath() + "/" + file_name;
            fileOutputStream = new FileOutputStream(storagePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(storagePath));
            try {
                // The stream is closed here and again in finally; a second close of a
                // FileOutputStream has no further effect.
                fileOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return uri;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
