package com.talrabex.insight.core.jpeg2000;

import javax.imageio.ImageIO;

/**
 * Gives the JPEG 2000 decoder of jai-imageio-jpeg2000 and its parameters.
 */
public class JPEG2KCodec
{
    /**
     * Readies the decoder: registers the ImageIO plug-ins found on the class path.
     */
    public static void configure()
    {
        // Registers plug-ins ImageIO has not yet picked up, so the "jpeg2000" reader and writer
        // used elsewhere can be found.
        ImageIO.scanForPlugins();
    }

    /**
     * @return a new parameter set: reduction 0, no region.
     */
    public static IJPEG2KDecodeParam getDefaultJPEG2KDecodeParam()
    {
        // A fresh object on every call, so one caller's settings never reach another's.
        return new DecodeParam();
    }

    private static class DecodeParam implements IJPEG2KDecodeParam
    {
        private int levelReductionFactor = 0;
        private String region = null;

        public void setLevelReductionFactor(int levelReductionFactor)
        {
            this.levelReductionFactor = levelReductionFactor;
        }

        public int getLevelReductionFactor()
        {
            return levelReductionFactor;
        }

        public void setRegion(String region)
        {
            this.region = region;
        }

        public String getRegion()
        {
            return region;
        }
    }
}
