package com.talrabex.insight.core.jpeg2000;

import com.talrabex.insight.core.util.CoreUtilities;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Turns a JPEG 2000 file into a JPEG.
 */
public class JPEG2KExtract
{
    private static final Pattern REGION = Pattern.compile("\\{(\\d+),(\\d+)\\},\\{(\\d+),(\\d+)\\}");

    /**
     * Decodes the JPEG 2000 file at the parameter's level reduction factor and writes a JPEG of the whole
     * picture, scaled to the region's height and width.
     *
     * @param flag accepted as the callers pass it; the file is written whatever its value.
     * @throws Exception if the file can't be decoded or the JPEG can't be written.
     */
    public static void extractImage(String inputPath, String outputPath, IJPEG2KDecodeParam param, boolean flag) throws Exception
    {
        BufferedImage image;
        // next() throws NoSuchElementException when no "jpeg2000" reader is registered.
        // JPEG2KCodec.configure() registers the plug-ins.
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg2000").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(inputPath)))
        {
            reader.setInput(in);
            ImageReadParam readParam = reader.getDefaultReadParam();
            // Each level halves both sides by reading every 2^n-th pixel. Factor 2 gives step 4,
            // so 4000 x 3000 is read as 1000 x 750.
            int step = 1 << param.getLevelReductionFactor();
            readParam.setSourceSubsampling(step, step, 0, 0);
            image = reader.read(0, readParam);
        }
        finally
        {
            // Frees the reader even when reading fails.
            reader.dispose();
        }

        int width = image.getWidth();
        int height = image.getHeight();
        if (param.getRegion() != null)
        {
            // Spaces are dropped first, so "{0, 0},{600, 800}" gives height 600 and width 800. Top
            // and left are matched but not used.
            Matcher region = REGION.matcher(param.getRegion().replace(" ", ""));
            if (!region.matches())
            {
                throw new Exception("Invalid region: " + param.getRegion());
            }
            height = Integer.parseInt(region.group(3));
            width = Integer.parseInt(region.group(4));
        }

        if (!ImageIO.write(CoreUtilities.scaleImage(image, width, height, true), "jpeg", new File(outputPath)))
        {
            throw new Exception("No JPEG writer for " + outputPath);
        }
    }
}
