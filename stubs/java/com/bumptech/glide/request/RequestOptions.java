package com.bumptech.glide.request;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

/**
 * Stand-in for Glide's RequestOptions (com.github.bumptech.glide), a small replacement holding the
 * options this project sets: a circle crop and a placeholder drawable.
 */
public class RequestOptions {
    private CircleCrop transformation;
    private int placeholderId;

    public static RequestOptions bitmapTransform(CircleCrop transformation) {
        RequestOptions options = new RequestOptions();
        options.transformation = transformation;
        return options;
    }

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public CircleCrop getTransformation() {
        return transformation;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }
}
