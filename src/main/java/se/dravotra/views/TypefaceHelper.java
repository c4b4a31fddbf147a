/*
 * Replaces a TextView's typeface with one of four bundled asset fonts, chosen from the view's
 * current bold and italic style and an XML flag. Each font is loaded once and cached in static
 * fields, so later views reuse it. applyFont reads the flag first, then skips all font work in the
 * layout editor.
 */
package se.dravotra.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import se.dravotra.tur.R;

public class TypefaceHelper {
    /**
     * Shared by every helper instance; each stays null until a view first needs that style.
     */
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    public static Typeface italicTypeface;
    public static Typeface mediumTypeface;

    // Loads the font from the assets unless a cached instance is given.
    private Typeface resolveTypeface(Context context, Typeface cache, String fontFileName) {
        return cache == null ? Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName) : cache;
    }

    public void applyFont(TextView view, AttributeSet attributes) {
        final Context context = view.getContext();

        boolean useNormalPriceTypeface = false;
        if (attributes != null) {
            // With null attributes this is skipped and the flag stays false.
            TypedArray ta = context.obtainStyledAttributes(attributes, R.styleable.FontTextView);
            // Read as false when absent or when there are no attributes.
            useNormalPriceTypeface = ta.getBoolean(R.styleable.FontTextView_normalPriceTypeface, false);
            ta.recycle();
        }

        if (!view.isInEditMode()) {
            final Typeface defaultTypeface = view.getTypeface();
            boolean isBold = false;
            boolean isItalic = false;

            // A view without a typeface counts as neither bold nor italic.
            if (defaultTypeface != null) {
                isBold = defaultTypeface.isBold();
                isItalic = defaultTypeface.isItalic();
            }

            Typeface typeface;

            // Bold wins over the price flag, which wins over italic, so a bold-italic view gets
            // PlatformBold.
            if (isBold) {
                typeface = resolveTypeface(context, boldTypeface, "PlatformBold.otf");
                boldTypeface = typeface;
            } else if (useNormalPriceTypeface) {
                typeface = resolveTypeface(context, mediumTypeface, "PlatformMedium.otf");
                mediumTypeface = typeface;
            } else if (isItalic) {
                typeface = resolveTypeface(context, italicTypeface, "PlatformItalic.otf");
                italicTypeface = typeface;
            } else {
                typeface = resolveTypeface(context, regularTypeface, "PlatformRegular.otf");
                regularTypeface = typeface;
            }

            if (typeface != null) {
                view.setTypeface(typeface);
            }
        }
    }
}
