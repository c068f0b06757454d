package com.qualario.android.poweredbyTCYOnline.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A TextView whose typeface the screens set (CommonUtilities.setTypeface). */
public class CustomTextviews extends AppCompatTextView {

    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
