/*
 * Unlike Glide, nothing is cached in memory or on disk, so each into call downloads the url again,
 * and the bitmap is decoded at full size instead of being scaled down to fit the view.
 */
package com.bumptech.glide;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for Glide (com.github.bumptech.glide), a small replacement with the calls this project
 * makes: {@code Glide.with(...).load(url).apply(options).into(imageView)}. The image is fetched over
 * OkHttp on OkHttp's worker threads, decoded with BitmapFactory, optionally circle-cropped, and set
 * on the main thread. A request is dropped when its Activity or Fragment is gone by then.
 */
public class Glide {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The url each view was last asked to show, so a recycled view ignores older answers. */
    private static final Map<ImageView, String> TARGETS = new WeakHashMap<>();

    private final Context context;
    private final Fragment fragment;
    private String url;
    private RequestOptions options;

    private Glide(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static Glide with(Context context) {
        return new Glide(context, null);
    }

    public static Glide with(Fragment fragment) {
        return new Glide(null, fragment);
    }

    public Glide load(String url) {
        this.url = url;
        return this;
    }

    public Glide apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    public void into(final ImageView view) {
        int placeholder = options == null ? 0 : options.getPlaceholderId();
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        } else {
            view.setImageDrawable(null);
        }
        TARGETS.put(view, url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String requestUrl = url;
        final CircleCrop crop = options == null ? null : options.getTransformation();
        // Glide cancels an earlier request on the same view, but here the older download still
        // runs to its end and its answer is only ignored.
        CLIENT.newCall(new Request.Builder().url(requestUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap decoded = null;
                try {
                    if (response.isSuccessful()) {
                        decoded = BitmapFactory.decodeStream(response.body().byteStream());
                    }
                } finally {
                    response.close();
                }
                if (decoded == null) {
                    return;
                }
                final Bitmap bitmap = crop == null ? decoded : crop.transform(decoded);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestUrl.equals(TARGETS.get(view)) && !isGone()) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private boolean isGone() {
        if (fragment != null) {
            return fragment.getActivity() == null;
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
