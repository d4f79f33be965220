/*
 * Encodes text as a QR code bit matrix. encode checks its arguments and reads the error-correction
 * level and margin from hints, defaulting to L and 4. The ZXing Encoder then builds the module
 * grid. renderMatrix scales that grid by a whole-number factor and centers it in an output at
 * least as large as the grid plus its quiet zone.
 */
package unnamed;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

public final class QrMatrixWriter implements Writer {
    public static BitMatrix renderMatrix(QRCode matrixSource, int width, int height, int quietZone) {
        ByteMatrix matrix = matrixSource.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int qrWidth = matrixWidth + (quietZone << 1);
        int qrHeight = matrixHeight + (quietZone << 1);
        // The output is never smaller than the grid plus quiet zone; with width 0 and a 21-module
        // grid and quietZone 4 it is 29 wide, scale 1, padding 4.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // Example: a 21x21 grid with quietZone 4 needs 29x29; for 200x100 the scale is min(6, 3) =
        // 3, giving padding (200-63)/2 = 68 left and (100-63)/2 = 18 top.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);

        // The quiet zone is never drawn, only left inside this padding, and integer division may
        // leave one extra column or row on the right or bottom.
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
                // Each dark module becomes a multiple-by-multiple block; every other cell stays
                // unset.
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map hints) throws WriterException {
        // A null contents throws NullPointerException here.
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }
        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Reading through toString accepts either an ErrorCorrectionLevel or its name; an
                // unknown name makes valueOf throw IllegalArgumentException, and a non-numeric
                // margin makes parseInt throw NumberFormatException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        // The whole hints map, or null, is also passed on to Encoder.encode.
        QRCode codeMatrix = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(codeMatrix, width, height, quietZone);
    }

}
