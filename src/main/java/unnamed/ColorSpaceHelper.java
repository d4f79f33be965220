package unnamed;

import android.graphics.ColorSpace;

public abstract class ColorSpaceHelper {

    /**
     * Parameter order matches the TransferParameters constructor, with g first and then a through
     * f.
     */
    public static ColorSpace.Rgb.TransferParameters createTransferParameters(double g, double a, double b, double c, double d, double e, double f) {
        return new ColorSpace.Rgb.TransferParameters(g, a, b, c, d, e, f);
    }
}
