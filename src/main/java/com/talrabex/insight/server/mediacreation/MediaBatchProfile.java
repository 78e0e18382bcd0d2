/*
 * Builds a batch's list of resolutions from a fixed array of JPEG bounding boxes, optionally
 * preceded by one full-size format-13 entry when the licence flag is set.
 */
package com.talrabex.insight.server.mediacreation;

import java.util.Vector;

public class MediaBatchProfile implements IMediaBatchProfile
{
    /** The square bounding boxes of the JPEG resolutions, largest first. */
    protected int[] jpegSizes;

    protected boolean licensedJp2kEncoder = false;

    public MediaBatchProfile(int[] jpegSizes)
    {
        this.jpegSizes = jpegSizes;
    }

    public void setLicensedJp2kEncoder(boolean licensed)
    {
        this.licensedJp2kEncoder = licensed;
    }

    public Vector getResolutions()
    {
        Vector resolutions = new Vector();
        if (licensedJp2kEncoder)
        {
            // Full size with number 0; its directory is JP2K rather than Size0.
            resolutions.add(new MediaBatchProfileResolution(0, 13));
        }
        for (int size : jpegSizes)
        {
            // Numbers each JPEG entry by the list's current size, so JPEG numbering starts at 1
            // when the format-13 entry holds 0, else at 0: with {192, 96} and no licence the
            // entries are Size0 at 192 and Size1 at 96.
            resolutions.add(new MediaBatchProfileResolution(resolutions.size(), 0, size));
        }
        return resolutions;
    }
}
