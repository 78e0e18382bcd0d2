package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.core.insightwizard.InsightWizardException;

import java.util.List;

/**
 * Notified when a MediaGenerator run starts, starts each source, ends or is cancelled.
 */
public interface MediaGeneratorListener
{
    public void processingStarted(int progressBarIndex, int maximumProgress);

    /**
     * BookMediaItem calls this once for each page file, with the page's path, not the book's.
     */
    public void processingSourceStarted(String sourceName);

    public void processingFinished() throws InsightWizardException;

    public void processingCancelled();

    /**
     * @param results the ProcessedMediaResults of the run, one for each source.
     */
    public void setResults(List results);
}
