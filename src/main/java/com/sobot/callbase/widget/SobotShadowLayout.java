/*
 * Gives a FrameLayout a white rounded background and elevation, so the platform draws a shadow
 * under the card.
 */
package com.sobot.callbase.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的卡片容器
 * A card holding its children: white, rounded, raised with a shadow.
 */
public class SobotShadowLayout extends FrameLayout {

    public SobotShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        // Radius 8 dp and elevation 4 dp become px through density, e.g. 16 px and 8 px at density
        // 2.
        card.setCornerRadius(8 * density);
        setBackground(card);
        setElevation(4 * density);
    }
}
