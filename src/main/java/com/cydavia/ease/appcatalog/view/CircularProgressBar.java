/*
 * Provides a ProgressBar whose indeterminate drawable is a CircularProgressDrawable built from
 * styled attributes, using resource defaults where an attribute is absent. The three-argument
 * constructor does all the setup, and the other two chain to it, with the two-argument one passing
 * R.attr.cpbStyle as the default style. progressiveStop forwards to the current indeterminate
 * drawable, so that drawable must still be the one built here.
 */
package com.cydavia.ease.appcatalog.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.cpic.appstore.R;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.cpbStyle);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In the layout editor no styled values are read, and a drawable with the builder's
        // defaults is shown instead.
        if (isInEditMode()) {
            setIndeterminateDrawable(new CircularProgressDrawable.Builder(context, true).build());
        } else {
            Resources res = context.getResources();
            // Values are read by position in the styleable array, and each read falls back to a
            // resource default. The speed defaults are string resources parsed as floats, so a
            // non-numeric string there throws NumberFormatException.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    com.cpic.appstoreft.R.styleable.CircularProgressBar, defStyle, 0);
            int color = a.getColor(1,
                    res.getColor(R.color.cpb_default_color));
            float strokeWidth = a.getDimension(6,
                    res.getDimension(R.dimen.cpb_default_stroke_width));
            float sweepSpeed = a.getFloat(7,
                    Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed)));
            float rotationSpeed = a.getFloat(5,
                    Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed)));
            int colorsId = a.getResourceId(2, 0);
            int minSweepAngle = a.getInteger(4,
                    res.getInteger(R.integer.cpb_default_min_sweep_angle));
            int maxSweepAngle = a.getInteger(3,
                    res.getInteger(R.integer.cpb_default_max_sweep_angle));
            // The TypedArray is recycled only after every value has been copied into a local.
            a.recycle();

            int colors[] = null;
            // A resource id of zero means no color array was given, and colors stays null.
            if (colorsId != 0) {
                colors = res.getIntArray(colorsId);
            }

            CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder(context)
                    .setSweepSpeed(sweepSpeed).setRotationSpeed(rotationSpeed)
                    .setStrokeWidth(strokeWidth)
                    .setMinSweepAngle(minSweepAngle).setMaxSweepAngle(maxSweepAngle);
            // A non-empty color array takes precedence over the single color, while a null or
            // empty array falls back to setColor.
            if (colors != null && colors.length > 0) {
                builder.setColors(colors);
            } else {
                builder.setColor(color);
            }
            setIndeterminateDrawable(builder.build());
        }
    }

    private CircularProgressDrawable getCircularDrawable() {
        final Drawable currentDrawable = getIndeterminateDrawable();
        // Throws if no indeterminate drawable is set or if a different drawable has replaced the
        // one set in the constructor.
        if (currentDrawable == null || !(currentDrawable instanceof CircularProgressDrawable)) {
            throw new RuntimeException("The drawable is not a CircularProgressDrawable");
        }
        return (CircularProgressDrawable) currentDrawable;
    }

    
    public void progressiveStop(CircularProgressDrawable.StopListener stopListener) {
        final CircularProgressDrawable drawable = getCircularDrawable();
        drawable.progressiveStop(stopListener);
    }
}
