package app.res;

/**
 * Styleable attribute sets read by custom views.
 */
public final class StyleableAttrs {

    /**
     * VideoTrimmerView's attributes; index 0 is the trimmer's layout type.
     */
    public static final int[] attrIds50 = com.beldetra.videotomp3.R.styleable.VideoTrimmerView;

    private StyleableAttrs() {
    }
}
