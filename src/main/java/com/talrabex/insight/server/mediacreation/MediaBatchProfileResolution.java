/*
 * Immutable value for one resolution: a number, a format code and a bounding box. The media type
 * and output directory are not stored but derived from the format each time they are asked for.
 */
package com.talrabex.insight.server.mediacreation;

public class MediaBatchProfileResolution implements IMediaBatchProfileResolution
{
    protected int resolutionNumber;
    protected int format;
    protected int boundingBox;

    /**
     * A full-size resolution.
     */
    public MediaBatchProfileResolution(int resolutionNumber, int format)
    {
        // Delegates with a bounding box of 0, the value that means full size.
        this(resolutionNumber, format, 0);
    }

    /**
     * Used by MediaBatchProfile for each JPEG size, with the list position as the number and
     * format 0.
     */
    public MediaBatchProfileResolution(int resolutionNumber, int format, int boundingBox)
    {
        this.resolutionNumber = resolutionNumber;
        this.format = format;
        this.boundingBox = boundingBox;
    }

    public int getResolutionNumber()
    {
        return resolutionNumber;
    }

    public int getFormat()
    {
        return format;
    }

    /**
     * @return 8 (supplemental file) for format 17, else 1 (image).
     */
    public int getMediaType()
    {
        return (format == 17) ? 8 : 1;
    }

    public int getBoundingBox()
    {
        return boundingBox;
    }

    /**
     * @return JP2K for JPEG 2000, else Size followed by the resolution number.
     */
    public String getRelativeDirectoryPath()
    {
        return (format == 13) ? "JP2K" : "Size" + resolutionNumber;
    }
}
