package com.talrabex.insight.core.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class CoreUtilities
{
    /**
     * Copies the file at sourcePath to destPath, replacing what is there.
     * @return true if the copy succeeded.
     */
    public static boolean copyFileBytes(String sourcePath, String destPath)
    {
        try
        {
            // Only IOException becomes false. A path string that cannot be parsed throws from
            // Paths.get.
            Files.copy(Paths.get(sourcePath), Paths.get(destPath), StandardCopyOption.REPLACE_EXISTING);
            return true;
        }
        catch (IOException ex)
        {
            return false;
        }
    }

    /**
     * @return the image scaled to width x height as a 3-byte BGR image (the form that the JPEG 2000 writer reads right), bicubic or nearest neighbour.
     */
    public static BufferedImage scaleImage(BufferedImage image, int width, int height, boolean bicubic)
    {
        // width and height must be above 0. Alpha is dropped, so transparent areas come out black.
        BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, bicubic ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
                                                                            : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        // A null observer is enough because a BufferedImage is drawn at once.
        graphics.drawImage(image, 0, 0, width, height, null);
        graphics.dispose();
        return scaled;
    }
}
