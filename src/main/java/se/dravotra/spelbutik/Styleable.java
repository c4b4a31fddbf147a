package se.dravotra.spelbutik;

import se.dravotra.tur.R;

/** The styleable attribute arrays that views outside the app package read. */
public final class Styleable {
    public static final int[] FontTextView = R.styleable.FontTextView;

    private Styleable() {
    }
}
