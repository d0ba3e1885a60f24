// Stand-in for BGABanner's BGABannerUtil (cn.bingoogolapple.bgabanner): makes the ImageView of a guide page.
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class BGABannerUtil {
    private BGABannerUtil() {
    }

    /** An ImageView showing the drawable, a bitmap halved while it is larger than the maximum and stays above the minimum. */
    public static ImageView getItemImageView(Context context, int drawableResId, BGALocalImageSize size, ImageView.ScaleType scaleType) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
        int sample = 1;
        while ((options.outWidth / sample > size.maxWidth || options.outHeight / sample > size.maxHeight)
                && options.outWidth / (2 * sample) >= size.minWidth && options.outHeight / (2 * sample) >= size.minHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableResId, options);
        ImageView imageView = new ImageView(context);
        if (bitmap != null) imageView.setImageBitmap(bitmap);
        else imageView.setImageResource(drawableResId); // not a bitmap (e.g. a shape drawable)
        imageView.setScaleType(scaleType);
        return imageView;
    }
}
