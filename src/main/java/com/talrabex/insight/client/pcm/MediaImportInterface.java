package com.talrabex.insight.client.pcm;

import com.talrabex.insight.server.mediacreation.MediaBatchElement;

/**
 * A source file that has been imported into a media batch.
 */
public interface MediaImportInterface
{
    /**
     * The path of an image file, or of a folder for a book.
     */
    public String getFullPath();

    public MediaBatchElement getMediaBatchElement();

    public boolean isWebElement();
}
