package com.talrabex.insight.client.personalcollections.mediacreation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files written for one source, kept by index.
 */
public class ProcessedMediaResults
{
    protected SourceMediaItem sourceItem;

    /** The entries by index; the last slot is the one for the source's own copy. */
    ProcessedMediaResolutionResults[] generatedResolutions;

    protected int mediaType = -1;
    /** 2 once the files are generated. */
    protected int status = -1;

    public ProcessedMediaResults(SourceMediaItem sourceItem)
    {
        this(sourceItem, 0);
    }

    public ProcessedMediaResults(SourceMediaItem sourceItem, int count)
    {
        this.sourceItem = sourceItem;
        // count only presizes the array, because addGeneratedResolution grows it for any larger
        // index.
        this.generatedResolutions = new ProcessedMediaResolutionResults[count];
    }

    public void setMediaType(int mediaType)
    {
        this.mediaType = mediaType;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public int getStatus()
    {
        return status;
    }

    /**
     * Keeps the entry at the index, making room for it when the index is past the last slot.
     */
    public void addGeneratedResolution(ProcessedMediaResolutionResults resolutionResults, int index)
    {
        if (index >= generatedResolutions.length)
        {
            // Grows to exactly index + 1, so length 3 and index 5 give length 6 with slots 3 and 4
            // left null. A negative index throws.
            generatedResolutions = Arrays.copyOf(generatedResolutions, index + 1);
        }
        // A second entry at the same index replaces the first.
        generatedResolutions[index] = resolutionResults;
    }

    /**
     * @return the entries added, in index order, without gaps; null when none were added.
     */
    public ProcessedMediaResolutionResults[] getGeneratedResolutions()
    {
        List<ProcessedMediaResolutionResults> added = new ArrayList<ProcessedMediaResolutionResults>();
        // Null slots are gaps left by skipped or failed entries. They are dropped, so positions in
        // the result need not match indexes.
        for (ProcessedMediaResolutionResults resolutionResults : generatedResolutions)
        {
            if (resolutionResults != null)
            {
                added.add(resolutionResults);
            }
        }
        // Null, not an empty array, when nothing was added, so callers test for null.
        return added.isEmpty() ? null : added.toArray(new ProcessedMediaResolutionResults[0]);
    }

    public String toString()
    {
        StringBuilder text = new StringBuilder("Source " + sourceItem.sourcePath + " (status " + status + ")");
        ProcessedMediaResolutionResults[] added = getGeneratedResolutions();
        for (int i = 0; added != null && i < added.length; i++)
        {
            text.append("\n    ").append(added[i]);
        }
        return text.toString();
    }
}
