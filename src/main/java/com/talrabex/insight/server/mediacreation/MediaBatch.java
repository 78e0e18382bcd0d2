/*
 * Holds the settings that every element of one media batch shares: its id, the profile that gives
 * its resolutions, the destination directory, and an extra sub-directory (lpsDir) that is set
 * after construction. The tests build one batch and give it to all their elements, and the
 * expected output paths nest lpsDir between the resolution directory and the file name.
 */
package com.talrabex.insight.server.mediacreation;

import com.talrabex.insight.server.CollectionKeyWrapper;

public class MediaBatch implements IMediaBatch
{
    protected Integer batchID;
    protected IMediaBatchProfile profile;
    protected CollectionKeyWrapper collectionKey;
    protected String name;
    protected String destinationDirectory;
    protected String description;
    /**
     * Starts as an empty string rather than null, so a batch whose setter is never called still
     * yields a usable path part.
     */
    protected String lpsDir = "";

    public MediaBatch(Integer batchID, IMediaBatchProfile profile, CollectionKeyWrapper collectionKey,
                      String name, String destinationDirectory, String description)
    {
        this.batchID = batchID;
        this.profile = profile;
        this.collectionKey = collectionKey;
        this.name = name;
        this.destinationDirectory = destinationDirectory;
        this.description = description;
    }

    public int getBatchID()
    {
        // Unboxes the stored Integer, so a batch built with a null id throws NullPointerException
        // here.
        return batchID.intValue();
    }

    public IMediaBatchProfile getProfile()
    {
        return profile;
    }

    public String getDestinationDirectory()
    {
        return destinationDirectory;
    }

    public String getLpsDir()
    {
        return lpsDir;
    }

    public void setLpsDir(String lpsDir)
    {
        this.lpsDir = lpsDir;
    }
}
