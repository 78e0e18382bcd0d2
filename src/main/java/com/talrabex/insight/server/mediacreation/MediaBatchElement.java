/*
 * Ties one source, given as its parent directory and bare file name, to the batch whose profile
 * and destination decide where its outputs go; the book name is filled in later through
 * updateBookName.
 */
package com.talrabex.insight.server.mediacreation;

/**
 * One source file (or book folder) of a batch.
 */
public class MediaBatchElement
{
    protected IMediaBatch mediaBatch;
    protected String directory;
    protected String sourceFilename;
    /**
     * Stays null until updateBookName is called; after a book run, BookMediaTest expects the
     * folder's name, mybook, on the element.
     */
    protected String bookName = null;

    public MediaBatchElement(IMediaBatch mediaBatch, String directory, String sourceFilename)
    {
        this.mediaBatch = mediaBatch;
        this.directory = directory;
        this.sourceFilename = sourceFilename;
    }

    public IMediaBatch getMediaBatch()
    {
        return mediaBatch;
    }

    public String getDirectory()
    {
        return directory;
    }

    public String getSourceFilename()
    {
        return sourceFilename;
    }

    public String getBookName()
    {
        return bookName;
    }

    public void updateBookName(String bookName)
    {
        this.bookName = bookName;
    }
}
