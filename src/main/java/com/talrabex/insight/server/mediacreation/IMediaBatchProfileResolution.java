package com.talrabex.insight.server.mediacreation;

/**
 * One resolution of a profile: its number, format and the box that it fits the image into.
 */
public interface IMediaBatchProfileResolution
{
    /**
     * Also names the output directory of MediaBatchProfileResolution, as Size followed by this
     * number.
     */
    public int getResolutionNumber();

    public int getFormat();

    public int getMediaType();

    /**
     * @return the side of the square that the image is fitted into; 0 or less for full size.
     */
    public int getBoundingBox();

    /**
     * @return the directory, below the destination directory, where this resolution is written.
     */
    public String getRelativeDirectoryPath();
}
