package com.talrabex.insight.server.mediacreation;

import java.util.Vector;

/**
 * The resolutions that are made of every source image of a batch.
 */
public interface IMediaBatchProfile
{
    /** JPEG boxes of 1536, 768, 384, 192 and 96 pixels; a full-size JPEG 2000 first when licensed. */
    public static final IMediaBatchProfile INSIGHT_JP2_BATCH_PROFILE = new MediaBatchProfile(new int[] {1536, 768, 384, 192, 96});

    /**
     * The default profile is one shared instance, so setting this on it changes every item that
     * uses it.
     */
    public void setLicensedJp2kEncoder(boolean licensed);

    /**
     * @return the IMediaBatchProfileResolution objects, numbered by position.
     */
    public Vector getResolutions();
}
