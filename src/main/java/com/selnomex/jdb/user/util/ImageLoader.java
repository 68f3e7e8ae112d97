/*
 * Shows images in ImageViews through Glide. The shorter display overloads fill in defaults: the
 * default_pic placeholder, no circle crop and caching on. They all end in either the five-argument
 * display, which picks the source from the shape of the url, or directly in show. show then adds
 * the placeholder, a cross-fade, the optional circle crop and the cache bypass before into starts
 * the request. CircleTransform cuts the centred square of the decoded bitmap into a circle with
 * transparent corners.
 */
package com.selnomex.jdb.user.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.selnomex.jdb.user.R;
import com.selnomex.jdb.user.net.NetUrl;

import java.io.File;

/**
 * 用Glide加载图片。路径规则：http(s)://开头的原样加载，"/"开头的是本地文件，
 * 其余是服务器的相对路径（经NetUrl.getResourceUrl补全），为空时只显示占位图
 */
public class ImageLoader {

    public static void display(ImageView img, String url) {
        display(img, url, R.drawable.default_pic, false, true);
    }

    /**
     * @param round 是否裁剪成圆形（头像、机构logo）
     */
    public static void display(ImageView img, String url, boolean round) {
        display(img, url, R.drawable.default_pic, round, true);
    }

    public static void display(ImageView img, int resId, boolean round) {
        // A drawable resource goes straight to show with placeholder resource 0, skipping the url
        // rules.
        show(img, Glide.with(img.getContext()).load(resId), 0, round, true);
    }

    public static void display(ImageView img, String url, int placeholderRes) {
        display(img, url, placeholderRes, false, true);
    }

    /**
     * @param useCache false时跳过内存与磁盘缓存，用于会被重新写入的本地文件（如裁剪后的头像）
     */
    public static void display(ImageView img, String url, int placeholderRes, boolean round, boolean useCache) {
        RequestManager manager = Glide.with(img.getContext());
        DrawableRequestBuilder<?> builder;
        if (StringUtil.isNullOrEmpty(url)) {
            // The cast selects the String overload of load; a bare null would be ambiguous among
            // load's overloads.
            builder = manager.load((String) null);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            builder = manager.load(url);
        } else if (url.startsWith("/")) {
            builder = manager.load(new File(url));
        } else {
            // Anything else, such as a path with no scheme and no leading slash, is completed to a
            // full URL by NetUrl.getResourceUrl.
            builder = manager.load(NetUrl.getResourceUrl(url));
        }
        show(img, builder, placeholderRes, round, useCache);
    }

    private static void show(ImageView img, DrawableRequestBuilder<?> builder, int placeholderRes,
                             boolean round, boolean useCache) {
        builder.placeholder(placeholderRes).crossFade();
        if (round) builder.transform(new CircleTransform(img.getContext()));
        // Both caches are skipped, so a file rewritten at the same path is decoded again rather
        // than served from memory or disk.
        if (!useCache) builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        builder.into(img);
    }

    /**
     * 取图片中间的正方形并裁成圆形
     */
    private static class CircleTransform extends BitmapTransformation {

        CircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
            // The side is the shorter edge; a 300x200 source gives a 200x200 result.
            int size = Math.min(source.getWidth(), source.getHeight());
            // A pooled bitmap of the right size is reused when Glide has one; otherwise a new one
            // is allocated.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Shifts the source so its centre meets the square's centre; for 300x200 the shift is
            // (-50, 0), cutting 50 px from each side.
            matrix.setTranslate((size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(shader);
            float r = size / 2f;
            // Only the circle of radius size/2 is painted, so the corners of the square stay
            // transparent.
            new Canvas(result).drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key for transformed images; it is constant because
            // the transform has no parameters.
            return "ImageLoader.CircleTransform";
        }
    }
}
