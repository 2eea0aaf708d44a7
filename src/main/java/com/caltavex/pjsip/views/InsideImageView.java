/*
 * A RelativeLayout that inflates one ImageView, then sets its size and background from XML
 * attributes, with a default of 30dp square. The one-argument constructor reads no attributes, so
 * the size stays at 30dp and insideDrawable stays 0, which sets no background.
 */
package com.caltavex.pjsip.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.caltavex.pjsip.R;
import util.FileUtils;

/**
 * 数字键盘自定义图片按钮（内部图片）
 */
public class InsideImageView extends RelativeLayout {


    private ImageView img;
    
    /**
     * Field initializers run after super(context), so getContext() already returns the context at
     * this point.
     */
    private float insideWidth = FileUtils.dipToPixels( getContext() , 30 );
    private float insideHeight = FileUtils.dipToPixels( getContext() , 30 );
    private int insideDrawable ;

    public InsideImageView(Context context) {
        super(context);
        initView(context);
    }

    public InsideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes( attrs , R.styleable.PJSip_SDK_InsideImageView);
        insideWidth = ta.getDimension(R.styleable.PJSip_SDK_InsideImageView_insideWidth,insideWidth);
        insideHeight = ta.getDimension(R.styleable.PJSip_SDK_InsideImageView_insideHeight,insideHeight);
        // Falls back to phone_key_background_normal when the XML sets no insideDrawable.
        insideDrawable = ta.getResourceId(R.styleable.PJSip_SDK_InsideImageView_insideDrawable, R.drawable.phone_key_background_normal);
        ta.recycle();
        initView(context);
    }

    private void initView(Context context) {
        View view = View.inflate(context, R.layout.view_inside_imageview, this);
        img = view.findViewById(R.id.img_view_inside_imageview);

        LayoutParams layoutParams;
        // The ImageView is inflated into this RelativeLayout, so its params are
        // RelativeLayout.LayoutParams. The float pixel sizes are truncated to int.
        layoutParams  = (LayoutParams)img.getLayoutParams();
        layoutParams.width = (int) insideWidth;
        layoutParams.height = (int) insideHeight;
        img.setLayoutParams( layoutParams);
        img.setBackgroundResource( insideDrawable );
    }

    /**
     * Replaces only the background image; the size set in initView is kept.
     */
    public void setInsideDrawable( int drawable){
        img.setBackgroundResource( drawable );
    }
}
