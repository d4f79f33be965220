package unnamed;

import android.graphics.ColorSpace;

public abstract class ColorSpaceHelper {

    /**
     * Parameters are taken with g first and then a through f; they are passed to the
     * TransferParameters constructor in its order, a through g.
     */
    public static ColorSpace.Rgb.TransferParameters createTransferParameters(double g, double a, double b, double c, double d, double e, double f) {
        return new ColorSpace.Rgb.TransferParameters(a, b, c, d, e, f, g);
    }
}
