/*
 * Loads the font once, in the constructor, and sets it on the paint both for measuring and for
 * drawing, so text is laid out with the same glyph widths that are drawn.
 */
package cat.bcn.lesbarcelones.cat.bcn.lesbarcelones.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text with a font file from the assets' fonts folder.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public TypefaceSpan(Context context, String typefaceName) {
        // typefaceName is a file name inside fonts/: for example x.ttf loads fonts/x.ttf.
        typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", typefaceName));
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
    }
}
