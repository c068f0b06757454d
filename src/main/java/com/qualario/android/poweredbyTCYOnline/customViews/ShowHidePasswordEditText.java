/*
 * Starts masked, with the show-password icon at the end, and flips between masked and plain text
 * when a touch is released over that icon; any other touch goes to the normal edit-text handling.
 */
package com.qualario.android.poweredbyTCYOnline.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.qualario.android.poweredbyTCYOnline.R;

/** A password field whose text a tap on its end drawable shows or hides. */
public class ShowHidePasswordEditText extends AppCompatEditText {

    private boolean shown;

    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.show_password, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 of the compound drawables is the right-hand one.
        Drawable end = getCompoundDrawables()[2];
        if (event.getAction() == MotionEvent.ACTION_UP && end != null
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            shown = !shown;
            setTransformationMethod(shown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Puts the cursor back after the last character once the text is redrawn.
            setSelection(length());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
