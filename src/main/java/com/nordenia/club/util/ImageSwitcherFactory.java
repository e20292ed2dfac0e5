package com.nordenia.club.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

/**
 * ViewSwitcher calls makeView once for each child it holds. All children share the same params
 * object, and FIT_XY stretches the image to fill them regardless of aspect ratio.
 */
public class ImageSwitcherFactory implements ViewSwitcher.ViewFactory {
    private Context ctx;
    private FrameLayout.LayoutParams params;

    /**
     * Instantiates a new image switcher factory.
     *
     * @param ctx    the ctx
     * @param params the params
     */
    public ImageSwitcherFactory(Context ctx, FrameLayout.LayoutParams params) {
        this.ctx = ctx;
        this.params = params;
    }

    /* (non-Javadoc)
     * @see android.widget.ViewSwitcher.ViewFactory#makeView()
     */
    @Override
    public View makeView() {
        ImageView imageView = new ImageView(ctx);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }
}
