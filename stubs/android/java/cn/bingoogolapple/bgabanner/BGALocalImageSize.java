// Stand-in for BGABanner's BGALocalImageSize (cn.bingoogolapple.bgabanner): the size bounds a local guide image is
// decoded to.
package cn.bingoogolapple.bgabanner;

public class BGALocalImageSize {
    final int maxWidth, maxHeight;
    final float minWidth, minHeight;

    public BGALocalImageSize(int maxWidth, int maxHeight, float minWidth, float minHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }
}
