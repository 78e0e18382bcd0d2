/*
 * Turns one source image into the resized files of a batch profile, one per resolution, plus an
 * optional unchanged copy of the source. Settings come from the constructors and setters before
 * generateMedia() runs. It reads the tags, opens the image with ImageJ or ImageIO, and asks
 * determineActualResolutions for the resolutions. It sizes each file with getScalingRatio, places
 * it with getOutputPath and records it in a ProcessedMediaResults. cancel() may come from another
 * thread and is seen between resolutions, while BookMediaItem reuses one instance per page by
 * changing sourcePath and lpsPath between calls.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.util.CoreConstants;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.Debug;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatch;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;
import com.talrabex.insight.server.util.metadata.Tag;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ImageProcessor;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * A source image and the resized resolutions that are made of it.
 */
public class SourceMediaItem
{
    /** ImageJ processing method; any other value reads and writes through ImageIO (JAI Image I/O). */
    private static final int METHOD_IMAGEJ = 1;

    /** The element that describes the source file; null when built from paths. */
    protected MediaImportInterface importElement = null;

    /** The profile whose resolutions are made. */
    protected IMediaBatchProfile profile = IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE;

    /**
     * Path of the image to read; generateMedia and getOutputPath read it on each call, so
     * BookMediaItem can point it at one page after another.
     */
    protected String sourcePath = null;
    protected String destDirectory = null;
    /**
     * Relative folder with '/' separators; getOutputPath turns them into platform separators and
     * places the folder between the resolution's directory and the file name.
     */
    protected String lpsPath = null;

    protected String batchCode = null;
    protected int processingMethod = METHOD_IMAGEJ;
    /**
     * True picks bicubic resizing; false picks no interpolation in ImageJ or nearest neighbour
     * with ImageIO. The JPEG 2000 branch does not read it.
     */
    protected boolean resampleDuringResize = true;
    /**
     * Read only by copySourceImage, which passes it to MediaFileMetadata to decide which
     * extensions count as supplemental files.
     */
    protected String[] miscFileExts = CoreConstants.DEFAULT_MISC_FILE_EXTS;
    /**
     * When true, generateMedia reserves one extra result slot and copies the source file unchanged
     * into it after the resolutions.
     */
    protected boolean uploadSourceImage = false;

    /**
     * With both of these null the factory's default tool is used; if either is set, both are
     * passed to the factory. The tool is built once and cached, so changing them afterwards has no
     * effect.
     */
    protected String metadataCommandInstallationDir = null;
    protected String metadataToolName = null;
    protected MetadataTool metadataTool = null;
    /** The tags of the source, as Tag objects. */
    protected List metaDataSummaryList = null;

    /** The index of the resolution being written. */
    protected int resIndex = 0;

    /** Set by cancel(): no further resolution is written. */
    protected volatile boolean stopped = false;

    /**
     * The profile stays INSIGHT_JP2_BATCH_PROFILE and importElement stays null.
     */
    public SourceMediaItem(String sourcePath, String destDirectory, String lpsPath)
    {
        this.sourcePath = sourcePath;
        this.destDirectory = destDirectory;
        this.lpsPath = lpsPath;
    }

    /**
     * The destination directory, lps dir and profile come from the element's batch.
     */
    public SourceMediaItem(MediaImportInterface importElem)
    {
        this.importElement = importElem;
        // The element must belong to a batch. The batch's profile replaces the default, and its
        // destination directory and lps dir give the output location.
        IMediaBatch batch = importElem.getMediaBatchElement().getMediaBatch();
        this.sourcePath = importElem.getFullPath();
        this.destDirectory = batch.getDestinationDirectory();
        this.lpsPath = batch.getLpsDir();
        this.profile = batch.getProfile();
    }

    public static void debugOut(String msg)
    {
        debugOut(msg, 0);
    }

    /**
     * Debug.debugOut, as shown, prints every message to the error stream whatever the level.
     */
    public static void debugOut(String msg, int level)
    {
        Debug.debugOut("SourceMediaItem: " + msg, level);
    }

    public MediaImportInterface getImportElement()
    {
        return importElement;
    }

    public void setBatchCode(String batchCode)
    {
        this.batchCode = batchCode;
    }

    public void setProcessingMethod(int processingMethod)
    {
        this.processingMethod = processingMethod;
    }

    public void setResampleDuringResize(boolean resampleDuringResize)
    {
        this.resampleDuringResize = resampleDuringResize;
    }

    public void setMiscFileExtenstion(String[] miscFileExts)
    {
        this.miscFileExts = miscFileExts;
    }

    public void setUploadSourceImage(boolean uploadSourceImage)
    {
        this.uploadSourceImage = uploadSourceImage;
    }

    public void setMetadataCommandInstallationDir(String metadataCommandInstallationDir)
    {
        this.metadataCommandInstallationDir = metadataCommandInstallationDir;
    }

    public void setMetadataToolName(String metadataToolName)
    {
        this.metadataToolName = metadataToolName;
    }

    /**
     * @return the tags read from the source by the last generateMedia().
     */
    public List getMetaDataTagList()
    {
        // Null until readMetaDataTags has once succeeded; a failed read leaves the list from the
        // previous source in place.
        return metaDataSummaryList;
    }

    /**
     * Stops the generation before the next resolution.
     */
    public void cancel()
    {
        // The flag is volatile, so a call from another thread is seen by the running loop. The
        // file being written is finished, while later resolutions and the source copy are skipped.
        // Nothing resets the flag.
        stopped = true;
    }

    /**
     * Reads the tags of the source into metaDataSummaryList with the metadata tool.
     */
    protected void readMetaDataTags() throws Exception
    {
        // The tool is built on the first call only.
        if (metadataTool == null)
        {
            if( metadataCommandInstallationDir == null && metadataToolName == null)
            {
                metadataTool = MetadataToolFactory.getMetadataTool();
            }
            else
            {
                metadataTool = MetadataToolFactory.getMetadataTool(metadataCommandInstallationDir, metadataToolName);
            }
        }
        // If this throws, metaDataSummaryList keeps its old value, and generateMedia logs the
        // error and goes on.
        metadataTool.readExifTags(sourcePath, true);
        // This replaces the summary list on every call. As a side effect,
        // getDimension refreshes metaDataSummaryList.
        metaDataSummaryList = new ArrayList<Tag>(metadataTool.getTagList());
    }

    /**
     * @return the profile's resolutions in order, less those wider than maxWidth unless it is -1.
     */
    public Vector determineActualResolutions(Dimension srcDimension, int maxWidth)
    {
        Vector resolutions = new Vector();
        for (Object resolution : profile.getResolutions())
        {
            IMediaBatchProfileResolution res = (IMediaBatchProfileResolution) resolution;
            // With maxWidth -1 every resolution is kept. Otherwise the scaled width, never above
            // the source width, must fit: a 3000x2000 source in a 1536 box gets ratio 0.512 and
            // width 1536, so maxWidth 1000 drops it, while a 768 box gives 768 and is kept.
            if (maxWidth == -1
                || srcDimension.getWidth() * Math.min(1, getScalingRatio(srcDimension.width, srcDimension.height, res)) <= maxWidth)
            {
                resolutions.add(res);
            }
        }
        return resolutions;
    }

    /**
     * @return the ratio that fits width x height into the resolution's box; 1 for a full-size resolution.
     */
    public float getScalingRatio(int width, int height, IMediaBatchProfileResolution res)
    {
        if (res.getBoundingBox() <= 0)
        {
            return 1.0f;
        }
        // The smaller of the two ratios keeps the aspect ratio and fits the longer side: 3000x2000
        // in a 768 box gives min(0.256, 0.384) = 0.256. Values above 1 are returned as they are,
        // and callers cap them at 1.
        return Math.min((float) res.getBoundingBox() / width, (float) res.getBoundingBox() / height);
    }

    /**
     * @return destDirectory/relative directory/lpsPath/the URL-encoded source name, ending in .jpg for format 0.
     */
    protected String getOutputPath(IMediaBatchProfileResolution res) throws Exception
    {
        String filename = new File(sourcePath).getName();
        if (res.getFormat() == 0)
        {
            // Only the last extension is swapped, so "a.b.tif" becomes "a.b.jpg". In a name
            // without a dot, lastIndexOf returns -1 and substring throws.
            filename = filename.substring(0, filename.lastIndexOf('.')) + ".jpg";
        }
        // Only the file name is URL-encoded with UTF-8, so spaces become '+' and other reserved
        // characters become percent escapes; the directories are used as given.
        return destDirectory + File.separator + res.getRelativeDirectoryPath() + File.separator
               + lpsPath.replace('/', File.separatorChar) + File.separator + URLEncoder.encode(filename, "UTF-8");
    }

    /**
     * Writes every resolution of the profile for the source image.
     *
     * @return the files written, by resolution number; the source's copy in the last slot with uploadSourceImage.
     * @throws Exception if the source is no image or a file can't be written.
     */
    public ProcessedMediaResults generateMedia() throws Exception
    {
        try
        {
            // Tag reading is best effort: a failure is logged and the image is still processed.
            readMetaDataTags();
        }
        catch (Exception ex)
        {
            debugOut("Could not read the tags of \"" + sourcePath + "\"\n" + InsightUtilities.getStackTrace(ex));
        }

        ImagePlus imagePlus = null;
        BufferedImage image = null;
        if (processingMethod == METHOD_IMAGEJ)
        {
            imagePlus = IJ.openImage(sourcePath);
        }
        else
        {
            image = ImageIO.read(new File(sourcePath));
        }
        // IJ.openImage and ImageIO.read give null for a file they can't decode, and that ends the
        // run for this source with an exception.
        if (imagePlus == null && image == null)
        {
            throw new Exception("Not an image: " + sourcePath);
        }
        int width = (imagePlus != null) ? imagePlus.getWidth() : image.getWidth();
        int height = (imagePlus != null) ? imagePlus.getHeight() : image.getHeight();

        // With -1 no width limit applies, so every profile resolution is made.
        Vector resolutions = determineActualResolutions(new Dimension(width, height), -1);
        // The array is sized to the resolutions, plus one when the source copy is wanted, so
        // copySourceImage can take the last slot.
        ProcessedMediaResults results = new ProcessedMediaResults(this, resolutions.size() + (uploadSourceImage ? 1 : 0));
        results.setMediaType(1);

        for (resIndex = 0; resIndex < resolutions.size() && !stopped; resIndex++)
        {
            IMediaBatchProfileResolution res = (IMediaBatchProfileResolution) resolutions.get(resIndex);
            // Capping at 1 keeps smaller sources from being enlarged. A 500x400 source in a 1536
            // box stays 500x400, while 3000x2000 in a 768 box becomes 768x512 after rounding.
            float ratio = Math.min(1.0f, getScalingRatio(width, height, res));
            Dimension resDimension = new Dimension(Math.round(width * ratio), Math.round(height * ratio));
            String outName = getOutputPath(res);
            File outFile = new File(outName);
            // The writers don't create missing folders, so the parent chain is made first.
            outFile.getParentFile().mkdirs();
            debugOut("Writing \"" + outName + "\"", 3);

            boolean written;
            if (res.getFormat() == 13)
            {
                // The JPEG 2000 file is drawn at the source's full width and height with
                // nearest-neighbour interpolation, in the 3-byte BGR form that scaleImage returns.
                // With ImageJ the picture is first taken out as a BufferedImage.
                written = ImageIO.write(CoreUtilities.scaleImage((image != null) ? image : imagePlus.getBufferedImage(), width, height, false),
                                        "jpeg2000", outFile);
            }
            else if (imagePlus != null)
            {
                ImageProcessor processor = imagePlus.getProcessor();
                // The interpolation is set on the image's processor before each resize, so a
                // change to resampleDuringResize takes effect on the next resolution.
                processor.setInterpolationMethod(resampleDuringResize ? ImageProcessor.BICUBIC : ImageProcessor.NONE);
                ImageProcessor resized = processor.resize(resDimension.width, resDimension.height);
                written = new FileSaver(new ImagePlus(outFile.getName(), resized)).saveAsJpeg(outName);
            }
            else
            {
                written = ImageIO.write(CoreUtilities.scaleImage(image, resDimension.width, resDimension.height, resampleDuringResize),
                                        "jpeg", outFile);
            }
            // ImageIO.write returns false when no writer for the format is registered. That, or a
            // failed JPEG save, stops the run with an exception, and files already written stay on
            // disk.
            if (!written)
            {
                throw new Exception("Could not write \"" + outName + "\"");
            }

            // The entry is stored at the profile's resolution number, not at the loop position; a
            // number past the end of the array makes the array grow.
            results.addGeneratedResolution(new ProcessedMediaResolutionResults(res, outName, outFile.getName(), resDimension,
                                                                               res.getMediaType(), res.getFormat()),
                                           res.getResolutionNumber());
        }

        if (uploadSourceImage && !stopped)
        {
            copySourceImage(results, width, height);
        }
        // Status 2 is set even after cancel() stopped the loop, so the results may then hold only
        // the files written before it.
        results.setStatus(2);
        return results;
    }

    /**
     * Copies the source file unchanged and records it in the last slot of the results.
     */
    protected void copySourceImage(ProcessedMediaResults results, int width, int height)
    {
        MediaFileMetadata metadata = new MediaFileMetadata(sourcePath, miscFileExts);
        metadata.getMetadata();
        // This is the extra slot that generateMedia reserves when uploadSourceImage is set;
        // generateMedia is the only caller shown.
        int slot = results.generatedResolutions.length - 1;
        // The format comes from the extension: 0 for jpg or jpeg, 13 for jp2 or j2k, 17 for a
        // listed supplemental extension and -1 for one that is neither. With format 0,
        // getOutputPath also renames a .jpeg copy to .jpg.
        MediaBatchProfileResolution res = new MediaBatchProfileResolution(slot, metadata.getMediaFormat());
        try
        {
            String outName = getOutputPath(res);
            new File(outName).getParentFile().mkdirs();
            if (!CoreUtilities.copyFileBytes(sourcePath, outName))
            {
                throw new Exception("Could not copy \"" + sourcePath + "\" to \"" + outName + "\"");
            }
            results.addGeneratedResolution(new ProcessedMediaResolutionResults(res, outName, new File(outName).getName(),
                                                                               new Dimension(width, height),
                                                                               metadata.getMediaType(), metadata.getMediaFormat()),
                                           slot);
        }
        catch (Exception ex)
        {
            // The failure is logged and swallowed, so the results lack the copy while
            // generateMedia still sets status 2.
            debugOut("Exception occurred copying the source image:\n" + InsightUtilities.getStackTrace(ex));
        }
    }
}
