/*
 * An EditText that shows a clear icon as its right compound drawable whenever it holds text, and
 * empties itself when a touch is released over that icon. The view listens to its own text
 * changes, so every edit, including the clearing, decides again whether the icon shows.
 */
package com.belnedor.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.belnedor.sdk.center.ResourceHelper;

/**
 * 带清除按钮的输入框：有内容时右侧显示game_sdk_clear图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements TextWatcher {

    private Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(ResourceHelper.getDrawableId(context, "game_sdk_clear"));
        // The icon is a square whose side equals the text size in pixels, and that width also sets
        // the tap area in onTouchEvent.
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        // Called once here because text set from the XML attributes arrives before the listener is
        // added, and that text would not otherwise show the icon.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot is replaced; left, top and bottom drawables already set are kept.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit strip runs from the icon's left edge, measured inward from the right padding, to
        // the view's right edge. setText then triggers afterTextChanged, which removes the icon,
        // and the event still goes to super for normal cursor handling.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
    }
}
