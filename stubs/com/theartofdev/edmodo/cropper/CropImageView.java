// Stand-in for Android Image Cropper's CropImageView: only the guideline choices and the result
// type its callers use; it is not a View.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * The picked image.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        /**
         * The picked image's content URI; null when the picker returned none.
         */
        public Uri getUri() {
            return uri;
        }
    }
}
