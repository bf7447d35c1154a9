/*
 * Builds rectangle GradientDrawables for buttons and panels. Stroke shapes have a white fill and a
 * coloured 4px outline. Gradient shapes fill with one colour or a linear gradient. Each kind takes
 * either one uniform corner radius or per-corner radii.
 */
package app.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeDrawables {



    public static Drawable createStrokeRect(int color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Outline width is 4 pixels, independent of screen density.
        gradientDrawable.setStroke(4, color);
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }
    public static Drawable createStrokeRadii(int color, float[] radii) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(4, color);
        gradientDrawable.setColor(Color.WHITE);
        // setCornerRadii expects 8 values: x/y pairs for top-left, top-right, bottom-right and
        // bottom-left.
        gradientDrawable.setCornerRadii(radii);
        return gradientDrawable;
    }

    public static Drawable createGradientRect(int[] color, float radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        // A single-entry array gives a solid fill through setColor; two or more entries become a
        // linear gradient through setColors.
        if(color.length==1){
            gradientDrawable.setColor(color[0]);
        }else{
            gradientDrawable.setColors(color);
        }
        gradientDrawable.setCornerRadius(radius);
        return gradientDrawable;
    }
    public static Drawable createGradientRadii(int[] color, float[] radii) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        if(color.length==1){
            gradientDrawable.setColor(color[0]);
        }else{
            gradientDrawable.setColors(color);
        }
        gradientDrawable.setCornerRadii(radii);
        return gradientDrawable;
    }
}
