package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.ProgressListener;
import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.insightwizard.InsightWizardException;
import com.talrabex.insight.core.license.InsightLicenseClientManager;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Coordinates all the details involved in creating resized resolutions of
 * a source image file.
 */
public class MediaGenerator
{
    /** File structure constants */
    private static final String SIZE_DIR_PREFIX = "Size";
    private static final String AUDIO_DIR = "Audio";
    private static final String VIDEO_DIR = "Video";

    /** A bunch of zeros for converting a batch id into a string */
    public static final String A_BUNCH_OF_ZEROS = "000000000000000000000000000000";

    /** The total length of the batch portion of a batch_sequence code */
    public static int BATCH_NUM_LENGTH = 4;

    /** The total length of the sequence portion of a batch_sequence code */
    public static int SEQ_NUM_LENGTH = 3;

    /** The name of the file where the necessary "store" information for Media Generation is kept */
    public static final String STORE_FILE = "PersonalCollectionMediaGenerationStore.dat";

    /** The name of the store field that holds the max batchId in the store */
    public static final String STORE_MAX_BATCH_ID = "MaxBatch";

    /** The prefix of the store fields that hold max seqIds for a batch.  The field name will be STORE_MAX_SEQ_ID_PREFIX
     + <batchId in string form> */
    public static final String STORE_MAX_SEQ_ID_PREFIX = "MaxSeq";

    /** JAI processing method */
    private static final int METHOD_JAI = 0;

    /** ImageJ processing method */
    private static final int METHOD_IMAGEJ = 1;

    /** The files to be processed (MediaImportInterface objects since
     they have been imported already). */
    protected List sourceFiles = null;

    /** The directory into which the generated files should be placed */
    protected String destDirectory = null;

    /** The directory where Insight was installed (ie., Lunaprod) */
    protected String lpsPath = null;

    /** The processing method: 0 = JAI, 1 = ImageJ */
    protected int processingMethod = METHOD_IMAGEJ;

    /** Flag for using bicubic resampling */
    protected boolean resampleDuringResize = true;

    protected String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;

    /** If true, Upload the source image instead of a compressed version. */
    protected boolean uploadSourceImage = false;

    /** If true, processing will be paused.  Simply toggled if the pause() is called. */
    protected volatile boolean paused = false;

    /** If true, processing will be cancelled. */
    protected volatile boolean stopped = false;

    /** The object that should be notified after each resolution is generated */
    protected ProgressListener progressListener = null;

    /** The object that should be notified when the overall process is started,
     *  finished or cancelled. */
    protected MediaGeneratorListener mediaGeneratorListener;

    /** metadata command installation directory. */
    protected String metadataCommandInstallationDir = null;
    /** the metadata tool name. */
    protected String metadataToolName = null;
    /** the meta data tag list. */
    protected List metaDataTagList = null;

    /** the source items which is created */
    private volatile SourceMediaItem currentSourceMediaItem = null;

    public static void debugOut(String msg)
    {
        debugOut(msg, 0);
    }

    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("MediaGenerator: " + msg, level);
    }

    public static MediaGenerator getInstance()
    {
        return new MediaGenerator();
    }

    /**
     * Creates a string based on the given batch Id.  The string is reversed and A_BUNCH_OF_ZEROS is appended to
     * the end of it.  Then the reverse of that is returned as a string with the total length of BATCH_NUM_LENGTH.
     * This method is used to create the first part of a batch_seq code.
     */
    private static String generateBatchCode(int batchID)
    {
        // Pads the decimal form of the id on the left with zeros to BATCH_NUM_LENGTH digits by
        // reversing it, appending zeros and reversing back. For example, 42 becomes "24", then
        // "2400", then "0042".
        StringBuffer batchString = new StringBuffer(batchID + "").reverse();

        // An id with more digits than BATCH_NUM_LENGTH permanently widens the static field, so
        // every later batch code in this JVM is produced at the new width. For example, after id
        // 12345 the id 7 yields "00007" rather than "0007".
        if (BATCH_NUM_LENGTH < batchString.length())
        {
            BATCH_NUM_LENGTH = batchString.length();
        }

        // The zero count is never negative because the length was widened just above. The width
        // must stay at or below the 30 characters of A_BUNCH_OF_ZEROS, or the append fails.
        batchString.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, BATCH_NUM_LENGTH - batchString.length());

        // A negative id keeps its minus sign, which ends up after the zeros. For example, -5
        // becomes "5-", then "5-00", then "00-5".
        return batchString.reverse().toString();
    }

    /**
     * This method behaves exactly like generateBatchCode () except operates on the sequence.
     * @see #generateBatchCode(int)
     */
    private static String generateSequenceCode(int sequenceID)
    {
        // This uses the same padding as generateBatchCode, but at SEQ_NUM_LENGTH. For example, 7
        // becomes "007".
        StringBuffer sequenceString = new StringBuffer(sequenceID + "").reverse();

        // An oversized sequence id widens SEQ_NUM_LENGTH for all later calls in the same way as
        // the batch width.
        if (SEQ_NUM_LENGTH < sequenceString.length())
        {
            SEQ_NUM_LENGTH = sequenceString.length();
        }

        sequenceString.append(A_BUNCH_OF_ZEROS.toCharArray(), 0, SEQ_NUM_LENGTH - sequenceString.length());

        return sequenceString.reverse().toString();
    }

     public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutions)
     {
        removeGeneratedResolutions(resolutions, false);
     }

    /**
     * Removes all of the resolutions in the given array from the filesystem.
     */
    public static void removeGeneratedResolutions(ProcessedMediaResolutionResults[] resolutions, boolean skipOriginal)
    {
        if (resolutions == null)
        {
            return;
        }

        debugOut("Removing generated resolutions for " + resolutions.length + " source resolutions.");

        for(int i=0; i < resolutions.length; i++)
        {
            ProcessedMediaResolutionResults resolutionResult = resolutions[i];

            // When skipOriginal is set, entries with resolution number 0 are left on disk and
            // every other entry is deleted. A null element in the array throws here, outside the
            // try, and stops the loop.
            if ((!skipOriginal) || (resolutionResult.resolution.getResolutionNumber()!=0))
            {
                try
                {

                    debugOut("... Deleting \"" + resolutionResult.generatedFilepath + "\"");
                    // A failed delete only logs a message and the loop carries on, so a partly
                    // failed cleanup leaves some files behind without reporting it to the caller.
                    if (!(new File(resolutionResult.generatedFilepath)).delete())
                    {
                        debugOut("... Unable to delete file.");
                    }
                    else
                    {
                        debugOut("... Successfully deleted file.");
                    }
                }
                catch (Exception ex)
                {
                    debugOut("Exception caught while deleting generated media file: " + ex);
                }
            }

        }
    }
    /*
     **Remove all of the bookFiles from the list from the file System
     */
     public static void removeGeneratedBookFiles(List list)
     {
        if (list == null)
        {
            return;
        }

        debugOut("Removing generated bookFiles.");

       int size = list.size();
       for(int i = 0; i <size; i++)
        {
            // Every element must be a path String, or the cast throws outside the try and ends the
            // whole cleanup.
            String bookFile = (String)list.get(i);

            try
            {
                debugOut("... Deleting \"" + bookFile + "\"");
                File file = new File(bookFile);
                boolean deleted ;

                // File.delete cannot remove a directory that still has children, so its entries
                // are deleted first. Only one level is cleared: a nested subdirectory that is not
                // empty makes the children's delete, and then the parent's delete, fail.
                if (file.isDirectory())
                {
                    File[] children  = file.listFiles();
                    if (children !=null && children.length>0)
                    {
                        int length = children.length;
                        // Children are deleted from the last entry to the first. Their individual
                        // results are ignored, and only the directory's own delete decides the
                        // message that gets logged.
                        for(;length>0;)
                        {
                            children[length-1].delete();
                            length--;
                        }
                     }

                    deleted = file.delete();
                }
                else
                {
                    deleted = file.delete();
                }

                if (!deleted)
                {
                    debugOut("... Unable to delete file.");
                }
                else
                {
                    debugOut("... Successfully deleted file.");
                }
            }
            catch (Exception ex)
            {
                debugOut("Exception caught while deleting generated media file: " + ex);
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener)
    {
        this.progressListener = progressListener;
    }

    /**
     * Sets the object that should be notified when the overall process is started,
     * finished or cancelled.
     */
    public void setMediaGeneratorListener(MediaGeneratorListener mediaGeneratorListener)
    {
        this.mediaGeneratorListener = mediaGeneratorListener;
    }

    /**
     * Pauses processing. Simply toggles the boolean flag "paused".
     */
    public void pause()
    {
        debugOut("in pause()");
        // Each call flips the flag, so the same method both pauses and resumes. Processing loops
        // in other threads check it only between source items, never inside one.
        paused = !paused;
    }

    /**
     * Cancels processing. Removes any files already generated.
     */
    public void cancel()
    {
        debugOut("in cancel()");
        // The flag is read only at the top of each loop iteration and after the loop, so the item
        // in progress is cut short only by the cancel() call on the current item below. Files
        // from items that were already processed are deleted by the running loop, not here.
        stopped = true;

        // Read once: the running loop sets the field back to null when an item is done.
        SourceMediaItem sourceMediaItem = currentSourceMediaItem;
        if(sourceMediaItem != null)
        {
            sourceMediaItem.cancel();
        }
    }

    public void setSourceFileList(List files)
    {
        this.sourceFiles = files;
    }

    public void setDestinationDirectory(String destDir)
    {
        this.destDirectory = destDir;
    }

    public void setLpsPath(String lpsPath)
    {
        this.lpsPath = lpsPath;
    }

    public void setProcessingMethod(int method)
    {
        this.processingMethod = method;
    }

    public void setResampleDuringResize(boolean shouldResample)
    {
        this.resampleDuringResize = shouldResample;
    }

    public void setMiscFileExtension(String [] exts)
    {
        this.miscFileExts = exts;
    }

    public void setUploadSourceImage(boolean shouldUploadSourceImage)
    {
        this.uploadSourceImage = shouldUploadSourceImage;
    }

    /**
     * Sets the metadata command installation directory.
     * @param installationPath the installation directory
     */
    public void setMetadataCommandInstallationDir(String installationPath)
    {
    	this.metadataCommandInstallationDir = installationPath;
    }
    
    /**
     * @return commandInstall path.
     */
    public String getMetadataCommandInstallationDir()
    {
    	return this.metadataCommandInstallationDir;
    }
    
    /**
     * Sets the metadata tool name.
     * @param metadataTool the tool name
     */
    public void setMetadataToolName(String metadataTool)
    {
    	this.metadataToolName = metadataTool;
    }
    
    /**
     * @return metadataTool name.
     */
    public String getMetadataToolName()
    {
    	return this.metadataToolName;
    }
    
    /**
     * @return the meta data tag list of the last generated source item.
     */
    public List getMetaDataTagList()
    {
    	return this.metaDataTagList ;
    }

 

    /**
     * Generates the destination media for each MediaImportInterface in the given list.
     */
    public void generateDestinationMedia(List filesList)
    {
        List generatedMediaList = new Vector();
        int progressBarIndex = 1;

        // The listener hears processingStarted only for a non-empty list. A null filesList passes
        // this test but then throws at the loop condition.
        if ((filesList != null) && (filesList.size() > 0) && (mediaGeneratorListener != null))
        {
            // The maximum is size + 1 because the progress index starts at 1 and is raised once
            // for each item. For example, 3 files run the index from 1 up to 4.
            mediaGeneratorListener.processingStarted(progressBarIndex, filesList.size() + 1);
        }

        for (int i = 0; i < filesList.size(); i++)
        {

            // Check to see if we should stop processing
            if (stopped)
            {
                if (mediaGeneratorListener != null)
                {
                    mediaGeneratorListener.setResults(generatedMediaList);
                    mediaGeneratorListener.processingCancelled();
                }

                removeGeneratedFiles(generatedMediaList);

                return;
            }

            // Check to see if we should pause...
            while (paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    debugOut("Pause: Interrupted while trying to sleep: " + e);
                }
            }

            MediaImportInterface sourceMedia = (MediaImportInterface)filesList.get(i);
            SourceMediaItem sourceItem = new SourceMediaItem(sourceMedia);
            // This is published so that cancel(), called from another thread, can reach the item
            // being processed.
            currentSourceMediaItem = sourceItem;

            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.processingSourceStarted(sourceMedia.getFullPath());
            }

            // The batch code comes from the batch of each element, so items from different batches
            // in one list get different codes. A missing batch element throws here and is not
            // caught.
            sourceItem.setBatchCode(generateBatchCode(sourceMedia.getMediaBatchElement().getMediaBatch().getBatchID()));
            sourceItem.setProcessingMethod(processingMethod);
            sourceItem.setResampleDuringResize(resampleDuringResize);
            sourceItem.setMiscFileExtenstion(miscFileExts);
            sourceItem.setUploadSourceImage(uploadSourceImage);
            // set commond installation information
            if(metadataCommandInstallationDir != null)
            {
            	sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
            }
            debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = " + metadataCommandInstallationDir);
            // set the tool information
            if(metadataToolName != null)
            {
            	sourceItem.setMetadataToolName(metadataToolName);
            }
            debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);
            
            // This placeholder is kept if generateMedia throws, so every source still adds one
            // entry to the results, in input order.
            ProcessedMediaResults sourceResult = new ProcessedMediaResults(sourceItem);

            try
            {
                sourceResult = sourceItem.generateMedia();
                // set the meta data tag list
                metaDataTagList = sourceItem.getMetaDataTagList();
            }
            catch (Exception ex)
            {
                // Exceptions generated from generateMedia () are not fatal.  However, the
                // sourceResults will have some undefined state.

                debugOut("Exception occurred generating media for " + i + "th source item: \"" + sourceMedia.getFullPath() + "\"\n" + InsightUtilities.getStackTrace(ex));
            }

            currentSourceMediaItem = null;
            generatedMediaList.add(sourceResult);

            if (progressListener != null)
            {
                // Progress is raised only when a ProgressListener is set. Without one the index
                // stays at 1 and is never used again.
                ++progressBarIndex;
                progressListener.setProgress(progressBarIndex);
            }
        }

        // Check to see if we should stop processing
        if (stopped)
        {
            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.setResults(generatedMediaList);
                mediaGeneratorListener.processingCancelled();
            }

            removeGeneratedFiles(generatedMediaList);

            return;
        }

        if (mediaGeneratorListener != null)
        {
            mediaGeneratorListener.setResults(generatedMediaList);
            try
            {
                // processingFinished is declared to throw InsightWizardException, and that
                // exception is swallowed here without being logged.
                mediaGeneratorListener.processingFinished();
            }
            catch(InsightWizardException iwEx)
            {
                //shouldn't happen here
            }
        }
    }

  
    public void generateDestinationBookMedia(List filesList, boolean generatePDF )
    {
        List generatedMediaList = new Vector();
        int progressBarIndex = 1;

        if ((filesList != null) && (filesList.size() > 0) && (mediaGeneratorListener != null))
        {
            mediaGeneratorListener.processingStarted(progressBarIndex, filesList.size() + 1);
        }

        for (int i = 0; i < filesList.size(); i++)
        {
            // Check to see if we should stop processing
            if (stopped)
            {
                if (mediaGeneratorListener != null)
                {
                    mediaGeneratorListener.setResults(generatedMediaList);
                    mediaGeneratorListener.processingCancelled();
                }

                removeGeneratedFiles(generatedMediaList);

                return;
            }

            // Check to see if we should pause...
            while (paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    debugOut("Pause: Interrupted while trying to sleep: " + e);
                }
            }

            MediaImportInterface sourceMedia = (MediaImportInterface)filesList.get(i);
            // This follows the same loop protocol as generateDestinationMedia, but with
            // BookMediaItem. The listener is also handed to generateBookMedia, which can report to
            // it directly.
            BookMediaItem sourceItem = new BookMediaItem(sourceMedia, generatePDF);
            currentSourceMediaItem = sourceItem;
           
            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.processingSourceStarted(sourceMedia.getFullPath());
            }
           
            sourceItem.setBatchCode(generateBatchCode(sourceMedia.getMediaBatchElement().getMediaBatch().getBatchID()));
            sourceItem.setProcessingMethod(processingMethod);
            sourceItem.setResampleDuringResize(resampleDuringResize);
            sourceItem.setMiscFileExtenstion(miscFileExts);
            sourceItem.setUploadSourceImage(uploadSourceImage);
            // set commond installation information
            if(metadataCommandInstallationDir != null)
            {
            	sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
            }
            debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = " + metadataCommandInstallationDir);
            // set the tool information
            if(metadataToolName != null)
            {
            	sourceItem.setMetadataToolName(metadataToolName);
            }
            debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);

           
            ProcessedMediaResults sourceResult = new ProcessedMediaResults(sourceItem);

            try
            {
                sourceResult = sourceItem.generateBookMedia(mediaGeneratorListener);
                // The book name is written back to the batch element only for elements that are
                // not web elements, and only when generateBookMedia did not throw.
                if(!sourceMedia.isWebElement())
                {
                    sourceMedia.getMediaBatchElement().updateBookName(sourceItem.getBookName());
                }
            }
            catch (Exception ex)
            {                
                ex.printStackTrace();
                debugOut("Exception occurred generating media for the book  source item: " + sourceItem.sourcePath + "\n" + ex.toString()     );
            }

            finally
            {
                // This runs whether or not the generation succeeded, and resets the item's
                // sourcePath to the import element's full path.
                sourceItem.sourcePath = sourceItem.getImportElement().getFullPath();
            }

            currentSourceMediaItem = null;
            generatedMediaList.add(sourceResult);

            if (progressListener != null)
            {
                ++progressBarIndex;
                progressListener.setProgress(progressBarIndex);
            }
        }

        // Check to see if we should stop processing
        if (stopped)
        {
            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.setResults(generatedMediaList);
                mediaGeneratorListener.processingCancelled();
            }

            removeGeneratedFiles(generatedMediaList);

            return;
        }

        if (mediaGeneratorListener != null)
        {
            mediaGeneratorListener.setResults(generatedMediaList);
            try
            {
                mediaGeneratorListener.processingFinished();
            }
            catch(InsightWizardException iwEx)
            {
                //shouldn't happen here
            }
        }
    }

   /**
    * method to create images for supplemental materials
    */
   public void addSupplMedia(List filesList, String srcMediaName )
    {
        List generatedMediaList = new Vector();
        int progressBarIndex = 1;

        if ((filesList != null) && (filesList.size() > 0) && (mediaGeneratorListener != null))
        {
            mediaGeneratorListener.processingStarted(progressBarIndex, filesList.size() + 1);
        }

        for (int i = 0; i < filesList.size(); i++)
        {
            // Check to see if we should stop processing
            if (stopped)
            {
                if (mediaGeneratorListener != null)
                {
                    mediaGeneratorListener.setResults(generatedMediaList);
                    mediaGeneratorListener.processingCancelled();
                }

                removeGeneratedFiles(generatedMediaList);

                return;
            }

            // Check to see if we should pause...
            while (paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    debugOut("Pause: Interrupted while trying to sleep: " + e);
                }
            }

            MediaImportInterface sourceMedia = (MediaImportInterface)filesList.get(i);
            
            // The main media name is passed through unchanged to SupplMediaItem. Everything else
            // follows the generateDestinationMedia loop.
            SupplMediaItem sourceItem = new SupplMediaItem(sourceMedia, srcMediaName);
            currentSourceMediaItem = sourceItem;
           
            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.processingSourceStarted(sourceMedia.getFullPath());
            }
           
            sourceItem.setBatchCode(generateBatchCode(sourceMedia.getMediaBatchElement().getMediaBatch().getBatchID()));
            sourceItem.setProcessingMethod(processingMethod);
            sourceItem.setResampleDuringResize(resampleDuringResize);
            sourceItem.setMiscFileExtenstion(miscFileExts);
            sourceItem.setUploadSourceImage(uploadSourceImage);
            // set commond installation information
            if(metadataCommandInstallationDir != null)
            {
            	sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
            }
            debugOut("generateDestinationMedia(..): metadataCommandInstallationDir = " + metadataCommandInstallationDir);
            // set the tool information
            if(metadataToolName != null)
            {
            	sourceItem.setMetadataToolName(metadataToolName);
            }
            debugOut("generateDestinationMedia(..): metadataTool = " + metadataToolName);

           
            ProcessedMediaResults sourceResult = new ProcessedMediaResults(sourceItem);

            try
            {
                sourceResult = sourceItem.generateSupplMediaResult();
               
             }
            catch (Exception ex)
            {                
                ex.printStackTrace();
                debugOut("Exception occurred generating media for the book  source item: " + sourceItem.sourcePath + "\n" + ex.toString()     );
            }

            finally
            {
                sourceItem.sourcePath = sourceItem.getImportElement().getFullPath();
            }

            currentSourceMediaItem = null;
            generatedMediaList.add(sourceResult);

            if (progressListener != null)
            {
                ++progressBarIndex;
                progressListener.setProgress(progressBarIndex);
            }
        }

        // Check to see if we should stop processing
        if (stopped)
        {
            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.setResults(generatedMediaList);
                mediaGeneratorListener.processingCancelled();
            }

            removeGeneratedFiles(generatedMediaList);

            return;
        }

        if (mediaGeneratorListener != null)
        {
            mediaGeneratorListener.setResults(generatedMediaList);
            try
            {
                mediaGeneratorListener.processingFinished();
            }
            catch(InsightWizardException iwEx)
            {
                //shouldn't happen here
            }
        }
    }

    
    public void prepareJp2Convertion(List filesList)
    {
        List generatedJpList = new Vector();
        int progressBarIndex = 1;
      
        if ((filesList != null) && (filesList.size() > 0) && (mediaGeneratorListener != null))
        {
            mediaGeneratorListener.processingStarted(progressBarIndex, filesList.size() + 1);
        }

        for (int i = 0; i < filesList.size(); i++)
        {
            // Check to see if we should stop processing
            if (stopped)
            {            
                if (mediaGeneratorListener != null)
                {
                    mediaGeneratorListener.setResults(generatedJpList);
                    mediaGeneratorListener.processingCancelled();
                }

                removeGeneratedFiles(generatedJpList);

                return;
            }

            // Check to see if we should pause...
            while (paused)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (Exception e)
                {
                    debugOut("Pause: Interrupted while trying to sleep: " + e);
                }
            }

            MediaImportInterface sourceMedia = (MediaImportInterface)filesList.get(i);
            SourceJp2Item sourceItem = new SourceJp2Item(sourceMedia);
            currentSourceMediaItem = sourceItem;

            if (mediaGeneratorListener != null)
            {
                mediaGeneratorListener.processingSourceStarted(sourceMedia.getFullPath());
            }

            sourceItem.setBatchCode(generateBatchCode(sourceMedia.getMediaBatchElement().getMediaBatch().getBatchID()));
            sourceItem.setProcessingMethod(processingMethod);
            sourceItem.setResampleDuringResize(resampleDuringResize);
            sourceItem.setMiscFileExtenstion(miscFileExts);
            sourceItem.setUploadSourceImage(uploadSourceImage);
            // set commond installation information
            if(metadataCommandInstallationDir != null)
            {
            	sourceItem.setMetadataCommandInstallationDir(metadataCommandInstallationDir);
            }
            debugOut("prepareJp2Convertion(..): metadataCommandInstallationDir = " + metadataCommandInstallationDir);
            // set the tool information
            if(metadataToolName != null)
            {
            	sourceItem.setMetadataToolName(metadataToolName);
            }
            debugOut("prepareJp2Convertion(..): metadataTool = " + metadataToolName);

           
            try
            {
                // The -1 argument is passed as-is. A failure here is only logged, and the item
                // then goes on to minimal JPEG generation anyway.
                sourceItem.getActualResolutions(-1);
            }
            catch (Exception ex)
            {
                // Exceptions generated from getActualResolutions () are not fatal.  However, the
                // list of resolutions will have some undefined state.

                debugOut("Exception occurred reading image dimension for " + i + "th source item: \"" + sourceMedia.getFullPath() + "\"\n" + InsightUtilities.getStackTrace(ex));
            }    
            
            // Generate a minimal Jpeg ImageFile to be able to generate a thumbnail and preview
              
            try
            {                
                // Only items for which this block throws nothing are added to generatedJpList. A
                // failed item leaves no entry at all, unlike the other generators, which keep a
                // placeholder.
                ProcessedMediaResults processedMediaResults =sourceItem.getProcessedResults();                
                sourceItem.generateMinimalJpeg(processedMediaResults);  
                generatedJpList.add(processedMediaResults);
                
            }
            catch (Exception ex)
            {
                // Exceptions generated while creating the minimal Jpeg are not fatal;
                // the item is simply left out of the results.

                debugOut("Exception occurred generating Jpeg for " + i + "th source item: \"" + sourceMedia.getFullPath() + "\"\n" + InsightUtilities.getStackTrace(ex));
            }    
           
            currentSourceMediaItem = null;
           
            if (progressListener != null)
            {
                ++progressBarIndex;
                progressListener.setProgress(progressBarIndex);
            }
        }


        // Check to see if we should stop processing
        if (stopped)
        {
            if (mediaGeneratorListener != null)
            {                
                mediaGeneratorListener.setResults(generatedJpList);
                mediaGeneratorListener.processingCancelled();
            }    

            removeGeneratedFiles(generatedJpList);

          return;
        }

        if (mediaGeneratorListener != null)
        {
            mediaGeneratorListener.setResults(generatedJpList);
            try
            {
                mediaGeneratorListener.processingFinished();
            }
            catch(InsightWizardException iwEx)
            {
                //shouldn't happen here
            }
        }
    }


    /**
     * This runs with no listener, no pause or stop checks and no progress reporting. It needs a
     * non-null list, and any exception from a copy ends the loop.
     */
    public void copyJp2ToDestination(List filesList)
    {
       for(int i =0; i<filesList.size();i++)
        {
            MediaImportInterface sourceMedia = (MediaImportInterface)filesList.get(i);
            SourceJp2Item sourceItem = new SourceJp2Item(sourceMedia);   
            sourceItem.copyJp2Image();
        }
    }
    
    
    /**
     * Removes all of the media on the filesystem that is represented in the given results list.
     */
    protected void removeGeneratedFiles(List results)
    {
        if (results == null)
        {
            return;
        }

        debugOut("Removing generated media for " + results.size() + " source files.");

        for (int i = 0; i < results.size(); i++)
        {
            ProcessedMediaResults sourceResult = (ProcessedMediaResults)results.get(i);

           // Null entries and results without generated resolutions are skipped. Original
           // resolutions are deleted too, because the one-argument overload passes skipOriginal as
           // false.
           if (sourceResult != null)
           {
               if(sourceResult.getGeneratedResolutions() != null)
               removeGeneratedResolutions(sourceResult.getGeneratedResolutions());
           }
        }
    }

    /**
     * Main method for testing.
     */
    public static void main(String[] args)
    {
        // At least one source file is required after the three fixed arguments.
        if (args.length < 4)
        {
            System.out.println("\nUSAGE: java MediaGenerator destDirectory lpsPath processingMethod srcfile01 [srcfile02, srcfile03, ...]");
            System.out.println("\n\n       processingMethod = 0 for JAI, 1 for ImageJ");

            System.exit(0);
        }

        String destDirectory = args[0];
        String lpsPath = args[1];
        int processingMethod = METHOD_IMAGEJ;
        
        try
        {
            processingMethod = Integer.parseInt(args[2]);
        }
        catch(NumberFormatException e)
        {
            System.out.println("Invalid processingMethod");
            System.exit(0);
        }

        InsightLicenseClientManager insightLicenseMan = new InsightLicenseClientManager("License-Files");
        // When no encoder license is found, the run still goes ahead. The flag is only recorded on
        // the shared profile below.
        boolean isLicensedForKakadu = insightLicenseMan.checkInsightJp2kEncoderLicense(false);
        
        if(!isLicensedForKakadu)
        {
            System.out.println(" No Jpeg2000 Files will be generated during image processing.");
        }

        // INSIGHT_JP2_BATCH_PROFILE is a shared static instance, so this setter changes it for the
        // whole JVM.
        IMediaBatchProfile profile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;
        profile.setLicensedJp2kEncoder(isLicensedForKakadu);
        
        // This builds a throwaway batch with id -1, so generated batch codes here come out as
        // "00-1".
        IMediaBatch testBatch = new MediaBatch(new Integer(-1), profile,
                                               new CollectionKeyWrapper("test", "test", "test"),
                                               "Test Batch", destDirectory, "");
        testBatch.setLpsDir(lpsPath);
        
        List sourceMediaList = new ArrayList();

        for (int i = 3; i < args.length; i++)
        {
            File imageFile = new File(args[i]);
            sourceMediaList.add(new MediaImportElement(new MediaBatchElement(testBatch, imageFile.getParent(), imageFile.getName())));
        }

        // This listener does nothing except keep the results list, so that main can print it once
        // the synchronous run returns.
        class MediaGeneratorListenerImpl implements MediaGeneratorListener
        {
        
           public List results; 
            public void processingStarted(int progressBarIndex, int maximumProgress) {  }
            public void processingSourceStarted(String sourceName) {  }
            public void processingFinished() { }
            public void processingCancelled() { }

            public void setResults(List results) { this.results = results; }
        }

        MediaGeneratorListenerImpl generatorListener = new MediaGeneratorListenerImpl();

        MediaGenerator mediaGen = MediaGenerator.getInstance();
        mediaGen.setSourceFileList(sourceMediaList);
        mediaGen.setDestinationDirectory(destDirectory);
        mediaGen.setLpsPath(lpsPath);
        mediaGen.setProcessingMethod(processingMethod);
        mediaGen.setResampleDuringResize(true);
        mediaGen.setMediaGeneratorListener(generatorListener);

        System.out.println("\n[" + new Date() + "] Calling generateDestinationMedia()...");

        mediaGen.generateDestinationMedia(sourceMediaList);

        // This is null if the run throws before setResults is reached.
        List results = generatorListener.results;

        System.out.println("\n[" + new Date() + "] generateDestinationMedia() returned...");
        System.out.println("Results:\n");
        System.out.println(results);
    }
}
