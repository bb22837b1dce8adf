/*
 * Stand-in for the screen-scaling library ASSL, which no registry serves: scales a layout's sizes,
 * drawn for a reference screen, to this screen.
 */
package rmn.androidscreenlibrary;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ASSL {

    private static float xScale = 1f, yScale = 1f;

    /**
     * Scales root and its children from a refHeight x refWidth reference screen; with
     * keepAspect both axes take the smaller factor.
     */
    public ASSL(Activity activity, ViewGroup root, int refHeight, int refWidth, boolean keepAspect) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        xScale = metrics.widthPixels / (float) refWidth;
        yScale = metrics.heightPixels / (float) refHeight;
        if (keepAspect) {
            xScale = yScale = Math.min(xScale, yScale);
        }
        if (root != null) {
            scale(root);
        }
    }

    public static float Xscale() {
        return xScale;
    }

    public static float Yscale() {
        return yScale;
    }

    private static void scale(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = (int) (params.width * xScale);
            }
            if (params.height > 0) {
                params.height = (int) (params.height * yScale);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.setMargins((int) (margins.leftMargin * xScale), (int) (margins.topMargin * yScale),
                        (int) (margins.rightMargin * xScale), (int) (margins.bottomMargin * yScale));
            }
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * yScale);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scale(group.getChildAt(i));
            }
        }
    }
}
