package com.talrabex.insight.core.jpeg2000;

/**
 * How a JPEG 2000 file is decoded.
 */
public interface IJPEG2KDecodeParam
{
    /**
     * @param levelReductionFactor the number of levels dropped: each halves the width and the height.
     */
    public void setLevelReductionFactor(int levelReductionFactor);

    /**
     * 0 reads at full size. JPEG2KExtract reads with a step of 2 to this power.
     */
    public int getLevelReductionFactor();

    /**
     * @param region "{top,left},{height,width}"; null for the whole picture at its decoded size.
     */
    public void setRegion(String region);

    public String getRegion();
}
