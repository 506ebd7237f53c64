package com.beldetra.videotomp3.app.model;

import java.io.File;

import app.util.FileActions;

/**
 * One row of the saved-files list: a file (type 1 audio, 0 video) or an ad slot (viewType 1).
 */
public class MediaItem {

    private final File file;
    private final int type;
    private final int viewType;
    private boolean selected;

    /**
     * @param type     1 for audio, 0 for video
     * @param viewType 0 for a file row, 1 for an ad row
     */
    public MediaItem(File file, int type, int viewType) {
        this.file = file;
        this.type = type;
        this.viewType = viewType;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    /**
     * The bare file name shown in the row.
     */
    public String getDisplayName() {
        return file.getName();
    }

    public String getSizeText() {
        return FileActions.formatSize(file.length());
    }

    public int getType() {
        return type;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
