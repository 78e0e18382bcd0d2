/*
 * Holds the record of one generated file: its profile resolution, full path, bare file name, pixel
 * size, media type and format. SourceMediaItem and BookMediaItem build these, and
 * ProcessedMediaResults keeps each one in an indexed slot.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;

import java.awt.Dimension;

/**
 * One file written (or planned) for a resolution of a source.
 */
public class ProcessedMediaResolutionResults
{
    public IMediaBatchProfileResolution resolution;
    public String generatedFilepath;
    public String filename;
    /**
     * Pixel size of the file; BookMediaItem passes -1 x -1 for its PDF, and toString reads the
     * width and height without a null check.
     */
    public Dimension dimension;
    public int mediaType;
    public int format;

    public ProcessedMediaResolutionResults(IMediaBatchProfileResolution resolution, String generatedFilepath, String filename,
                                           Dimension dimension, int mediaType, int format)
    {
        this.resolution = resolution;
        this.generatedFilepath = generatedFilepath;
        this.filename = filename;
        this.dimension = dimension;
        this.mediaType = mediaType;
        this.format = format;
    }

    public String toString()
    {
        return generatedFilepath + " (" + dimension.width + "x" + dimension.height + ")";
    }
}
