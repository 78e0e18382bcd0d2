package com.talrabex.insight.client.pcm;

import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.io.File;

/**
 * A local source file of a media batch.
 */
public class MediaImportElement implements MediaImportInterface
{
    protected MediaBatchElement mediaBatchElement;

    public MediaImportElement(MediaBatchElement mediaBatchElement)
    {
        this.mediaBatchElement = mediaBatchElement;
    }

    /**
     * @return the element's directory, the separator and its file name (the file name alone when there is no directory).
     */
    public String getFullPath()
    {
        // BookMediaItem takes this path as the book's folder, and SourceMediaItem takes it as the
        // image file.
        return new File(mediaBatchElement.getDirectory(), mediaBatchElement.getSourceFilename()).getPath();
    }

    public MediaBatchElement getMediaBatchElement()
    {
        return mediaBatchElement;
    }

    /**
     * Always false, because the element is a local file.
     */
    public boolean isWebElement()
    {
        return false;
    }
}
