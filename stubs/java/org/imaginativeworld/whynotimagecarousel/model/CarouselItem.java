// A stand-in for the image carousel library's CarouselItem, because that library is not served
// to this build. Only what the app calls: an item made of a drawable and a caption.
package org.imaginativeworld.whynotimagecarousel.model;

public class CarouselItem {
    private final int imageDrawable;
    private final String caption;

    public CarouselItem(int imageDrawable, String caption) {
        this.imageDrawable = imageDrawable;
        this.caption = caption;
    }

    public int getImageDrawable() {
        return imageDrawable;
    }

    public String getCaption() {
        return caption;
    }
}
