/*
 * Runs once at process start: it keeps the application context in a static field for code outside
 * any activity, then sets up the shared image loader. initImageLoader reads the maximum image size
 * from dimension resources into GlobalVarUtil and uses it as the memory cache bound.
 */
package com.ralsavo.guanjia;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.ralsavo.guanjia.util.GlobalVarUtil;

public class ApplicationUtil extends Application {
    /**
     * context
     */
    public static Context myContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context is stored, not the Application itself, so holders of this static
        // field do not keep an activity alive.
        myContext = getApplicationContext();

        //图片显示参数初始化
        initImageLoader(this);
    }

    /**
     * 图片显示初始化参数
     * @param context
     */
    private void initImageLoader(Context context) {
        // These shared fields must be filled before the builder call, which uses them as the width
        // and height limit for decoded bitmaps held in memory.
        GlobalVarUtil.ImageMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.image_max_width);
        GlobalVarUtil.imageMaxHeight = context.getResources().getDimensionPixelSize(R.dimen.image_max_height);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(GlobalVarUtil.ImageMaxWidth, GlobalVarUtil.imageMaxHeight)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(5)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache())
                .build();
        // The ImageLoader singleton has to be initialised like this before any display call
        // elsewhere uses it.
        ImageLoader.getInstance().init(config);
    }
}
