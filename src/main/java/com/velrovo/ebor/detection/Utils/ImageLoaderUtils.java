package com.velrovo.ebor.detection.Utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows pictures through the ImageLoader that MyApplication sets up, with one set of options for
 * the loading, empty-URL and failure images.
 */
public class ImageLoaderUtils {
    private static DisplayImageOptions options;

    public static void setGlobalImageOptions(int loadingRes, int emptyRes, int failRes) {
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static void displayImageUrl(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
