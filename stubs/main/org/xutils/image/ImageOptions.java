// Stand-in for xUtils 3 (org.xutils): ImageOptions for x.image().bind, written from the app's callers.
package org.xutils.image;

import android.widget.ImageView;

public class ImageOptions {

    private int radius;
    private int loadingDrawableId;
    private int failureDrawableId;
    private ImageView.ScaleType imageScaleType;

    private ImageOptions() {
    }

    public int getRadius() {
        return radius;
    }

    public int getLoadingDrawableId() {
        return loadingDrawableId;
    }

    public int getFailureDrawableId() {
        return failureDrawableId;
    }

    public ImageView.ScaleType getImageScaleType() {
        return imageScaleType;
    }

    public static class Builder {
        private final ImageOptions options = new ImageOptions();

        public Builder setRadius(int radius) {
            options.radius = radius;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setFailureDrawableId(int failureDrawableId) {
            options.failureDrawableId = failureDrawableId;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType imageScaleType) {
            options.imageScaleType = imageScaleType;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
