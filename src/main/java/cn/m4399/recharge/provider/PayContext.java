/*
 * Keeps process-wide static state: the application Context and the image display options, both set
 * by load. It also gives access to the image loader singleton. getAppContext and
 * getImageLoadOptions return null until load has run.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.utils.common.SystemUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 支付上下文：应用上下文与图片加载器
 */
public class PayContext {
    private static PayContext sPayContext;
    private static Context sAppContext;
    private static DisplayImageOptions sImageLoadOptions;

    public static PayContext getPayContext() {
        // Created lazily without synchronization. The instance has no fields of its own.
        if (sPayContext == null) {
            sPayContext = new PayContext();
        }
        return sPayContext;
    }

    public void load(Context context) {
        // Stores the application Context rather than the caller's, so the static field does not
        // hold on to an Activity.
        sAppContext = context.getApplicationContext();

        ImageLoader loader = ImageLoader.getInstance();
        // Only the first load configures the loader. Later calls keep that configuration but
        // rebuild the options below.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(sAppContext));
        }
        sImageLoadOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static String getTelNum() {
        return SystemUtils.getTelNum(sAppContext);
    }

    public static ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions getImageLoadOptions() {
        return sImageLoadOptions;
    }
}
