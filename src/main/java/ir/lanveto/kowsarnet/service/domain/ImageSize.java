/*
 * Named image sizes with pixel dimensions; Master uses -1 for no fixed size. fromWidth picks the
 * largest declared size that fits a given width.
 */
package ir.lanveto.kowsarnet.service.domain;

import com.google.gson.annotations.SerializedName;

public enum ImageSize {

    @SerializedName("tiny")
    Tiny("tiny", 240, 320),

    @SerializedName("small")
    Small("small", 320, 480),

    @SerializedName("medium")
    Medium("medium", 480, 640),

    @SerializedName("large")
    Large("large", 640, 960),

    @SerializedName("master")
    Master("master", -1, -1);

    private final String value;
    private final int height;
    private final int width;

    /**
     * Arguments are width then height, so Tiny is 240 wide and 320 tall.
     */
    ImageSize(String value, int width, int height) {
        this.value = value;
        this.width = width;
        this.height = height;
    }

    /**
     * Walks the constants in declaration order and stops at the first one wider than the request,
     * returning the one before it. With 500, Tiny 240, Small 320 and Medium 480 fit and Large 640
     * does not, so the result is Medium. With 100, Tiny already exceeds and lastResult is still
     * Master, so Master is returned. With 640 or more, Master's -1 never exceeds and the result
     * stays Master.
     */
    public static ImageSize fromWidth(int width) {
        ImageSize result = Master;
        ImageSize lastResult = Master;

        ImageSize[] imageSizes = ImageSize.values();

        for (ImageSize size : imageSizes) {

            if (size.width > width) {
                result = lastResult;
                break;
            }

            lastResult = size;
        }

        return result;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return value;
    }

}
