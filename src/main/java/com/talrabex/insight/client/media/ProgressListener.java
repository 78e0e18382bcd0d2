package com.talrabex.insight.client.media;

/**
 * Told the progress index after each source file is processed.
 */
public interface ProgressListener
{
    /**
     * The value is an index of files done, not a percentage.
     */
    public void setProgress(int progress);
}
