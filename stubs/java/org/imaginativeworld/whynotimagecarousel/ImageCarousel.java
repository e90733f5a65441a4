// A stand-in for the image carousel library's ImageCarousel view, because that library is not
// served to this build. It shows the items' images side by side in a horizontal scroller, one
// per page width, with the caption as each image's content description.
package org.imaginativeworld.whynotimagecarousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

import java.util.List;

public class ImageCarousel extends HorizontalScrollView {
    private final LinearLayout strip;

    public ImageCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(List<CarouselItem> items) {
        strip.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        for (CarouselItem item : items) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(item.getImageDrawable());
            image.setContentDescription(item.getCaption());
            strip.addView(image, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
