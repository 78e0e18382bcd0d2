package com.talrabex.insight.server.mediacreation;

/**
 * A batch of imported source files that are processed with one profile into one destination directory.
 */
public interface IMediaBatch
{
    public int getBatchID();

    public IMediaBatchProfile getProfile();

    public String getDestinationDirectory();

    /**
     * SourceMediaItem reads this once, in its constructor. A later setLpsDir does not reach items
     * already built.
     */
    public String getLpsDir();

    public void setLpsDir(String lpsDir);
}
