package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.media.MediaFileMetadata;
import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.jpeg2000.IJPEG2KDecodeParam;
import com.talrabex.insight.core.jpeg2000.JPEG2KCodec;
import com.talrabex.insight.core.jpeg2000.JPEG2KExtract;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfileResolution;
import com.talrabex.insight.server.util.metadata.Tag;
import com.talrabex.insight.server.util.metadata.tool.MetadataTool;
import com.talrabex.insight.server.util.metadata.tool.MetadataToolFactory;

import java.awt.Dimension;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * This class is used to process jpeg2000 source images.
 */
public class SourceJp2Item extends SourceMediaItem
{
	protected String extractionCommandInstallationDir = null;

	protected String extractionToolName = null;



	protected MetadataTool extractionTool = null;


	/**
	 * Constructor used to make a SourceJp2Item object.
	 *
	 * @param sourcePath the absolute path to the source file.
	 * @param destDirectory the destination directory in which the derivative images will be placed.
	 * @param lpsPath the LPS path describing where in the database the source file will live.
	 *
	 */
	public SourceJp2Item(String sourcePath, String destDirectory, String lpsPath)
	{
		super(sourcePath, destDirectory, lpsPath);
	}

	/**
	 * Constructor used to make a SourceJp2Item object.
	 *
	 * @param importElem the MediaImportElement that describes the source file.
	 *
	 */
	public SourceJp2Item(MediaImportInterface importElem)
	{
		super(importElem);
	}

	/**
	 * Calculates the resolutions of the derivative images to be produced
	 * from this jp2k source.
	 *
	 * @param maxResolutonWidth the maximum resolution width that will be allowed.
	 * If a value of -1 is specified then no maximum will be enforced.
	 *
	 * @return a Vector contaning the resolutions to generate as IMediaBatchProfileResolution
	 * objects.
	 *
	 * @throws Exception if the dimension of the source file cannot be determined.
	 */
	public Vector getActualResolutions(int maxResolutonWidth) throws Exception
	{
		Dimension srcDimension = getDimension();
		if (srcDimension == null)
		{
			throw new Exception("Dimension is null!");
		}
		Vector  srcResolutions = determineActualResolutions(srcDimension, maxResolutonWidth);

		return srcResolutions;
	}

	/**
	 * Determines the dimension of the source image.
	 *
	 * @return a Dimension object representing the dimension of the source image.
	 * Returns null if the dimensions cannot be determined.
	 */
	private Dimension getDimension()
	{
		 MediaFileMetadata metadata = new MediaFileMetadata(sourcePath, miscFileExts);
		 metadata.getMetadata();

		 int mediaType = metadata.getMediaType();
		 int format = metadata.getMediaFormat();

		 //As we are dealing with jpeg 2000 images.
		 if(mediaType == 1 && format == 13)
		 {

			try
			{
			     // The metadata tool is created lazily and reused on later calls. The two-argument
			     // factory is used unless both the directory and the tool name are null.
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
			     metadataTool.readExifTags(sourcePath, true);
			     // This replaces the inherited summary list on every call. As a side effect,
			     // getDimension refreshes metaDataSummaryList.
			     metaDataSummaryList = new ArrayList<Tag>(metadataTool.getTagList());
			     if(metaDataSummaryList != null)
			     {
			     	for(Tag tag : (List<Tag>) metaDataSummaryList)
			     	{
			     		// The first "Imagesize" tag that splits into exactly two parts on "x"
			     		// decides the result. For example, "1024x768" gives 1024 by 768. A
			     		// non-numeric part throws NumberFormatException, which is caught, and null
			     		// is returned.
			     		if(tag.getTagName().equalsIgnoreCase("Imagesize"))
			     		{
			     			String value = tag.getValue();
			     			//this should be something in form WIDTHxHEIGHT
			     			String[] dim = value.split("x");
			     			if(dim != null && dim.length == 2)
			     			{
			     				int width = Integer.parseInt(dim[0].trim());
			     				int height = Integer.parseInt(dim[1].trim());
			     				Dimension dimension = new Dimension(width, height);

			    				return dimension;
			     			}
			     		}
			     	}
			     }
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return null;
	}


	/**
	 * Calculates the resolutions to be generated from this source image and
	 * keeps track of the location of the output files that will be generated.
	 * The output files are not generated by this method.
     *
	 * @return a ProcessedMediaResults object containing the details of the
	 * resolutions that will be generated from this source image.
	 */
	public ProcessedMediaResults getProcessedResults()
	{
		ProcessedMediaResults results = null;
		String filename = null;
		// A null dimension is not checked here, so the scaling step further down would throw
		// NullPointerException.
		Dimension srcDimension = getDimension();
	    Vector resolutions = determineActualResolutions(srcDimension, -1);


		if (uploadSourceImage == true)
		{
			// When the source is uploaded as well, one extra slot is reserved for it. This loop
			// fills only the derivative slots.
			results = new ProcessedMediaResults (this, resolutions.size() + 1);  // one extra entry for the source image
		}
		else
		{
			results = new ProcessedMediaResults (this, resolutions.size());
		}

		results.setMediaType(1);
		float ratio = 1.0f;

	    for (int i = 0; i < resolutions.size(); i++)
		{
			IMediaBatchProfileResolution res = (IMediaBatchProfileResolution) resolutions.get(i);
			// The filename is read afresh on every pass, so the .jpg change for one resolution
			// does not carry over to the next.
			filename = getImportElement().getMediaBatchElement().getSourceFilename();
			// Change the Extension of the file to .jpg
			if (res.getFormat() == 0)
			{
				// Format 0 resolutions get a .jpg extension. A name without a dot makes substring
				// throw.
				filename = filename.substring(0, filename.lastIndexOf('.'))+ ".jpg";;
			}

			// should encode filename before storing
			try 
			{
				// The name is URL-encoded after the extension change, so the dot is kept and only
				// the file name part is encoded.
				filename = URLEncoder.encode(filename, "UTF-8");
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			} 
			
			// Output path layout: destDirectory, then the resolution's relative directory, then
			// lpsPath with '/' turned into the platform separator.
			String dest = destDirectory + File.separator + res.getRelativeDirectoryPath() + File.separator +lpsPath.replace('/', File.separatorChar);
			String outName = dest + File.separator + filename;

			ratio = getScalingRatio((int)srcDimension.getWidth(), (int)srcDimension.getHeight(), res);
			// The ratio is capped at 1, so a resolution larger than the source keeps the source
			// dimension.
			if(ratio > 1)
			{
				ratio = 1.0f;
			}

			Dimension resDimension = new Dimension((int)(srcDimension.getWidth() * ratio), (int)(srcDimension.getHeight() * ratio));

			ProcessedMediaResolutionResults resRes =  new ProcessedMediaResolutionResults(res, outName, filename, resDimension, res.getMediaType(),res.getFormat());
			results.addGeneratedResolution (resRes, res.getResolutionNumber());
		}
		return results;
	}


	/**
	 * Generates a minimal sized jpeg file next to the source file, extracted
	 * from the jpeg 2000 source at the smallest jpeg resolution. If
	 * <code>uploadSourceImage</code> is set, this method will also copy the
	 * original source file.
	 *
	 * @param results a ProcessedMediaResults object describing where on the local
	 * system the file will be.
	 *
	 */
	public void generateMinimalJpeg(ProcessedMediaResults results)
	{
 		Dimension srcDimension = getDimension();
	    // getDimension can return null here, and the loop and scaling calls below dereference
	    // srcDimension and resolutions without checking.
	    Vector resolutions = determineActualResolutions(srcDimension,-1);
		IMediaBatchProfileResolution min = null;
		float ratio = 1.0f;
		int j = 0;
		// This flag is computed but never read afterwards.
		boolean computeHigherReductionFactor = (resolutions != null && resolutions.size() > 5) ? true : false;


	    // This walks from the last resolution down to index 2 and stops at the first entry whose
	    // predecessor has format 0. That entry becomes the minimal target. If no entry qualifies,
	    // min stays null and the scaling call receives null.
	    for(int i = resolutions.size()-1; i > 1; i--)
	    {
	    	if(((IMediaBatchProfileResolution)resolutions.get(i-1)).getFormat() == 0)
	    	{
	    		min = (IMediaBatchProfileResolution) resolutions.get(i);
	    		break;
	    	}
	    	// j counts the entries skipped above the chosen one and is passed on as the level
	    	// reduction factor. For example, with six resolutions where only index 2 has format 0,
	    	// the scan stops at i = 3 after skipping 5 and 4, so j = 2.
	    	j++;
	    }



		// The ratio is capped at 1 so the extracted image is never larger than the source.
		ratio = getScalingRatio((int)srcDimension.getWidth(), (int)srcDimension.getHeight(), min);
		if(ratio > 1)
		{
			ratio = 1.0f;
		}

		Dimension dimension = new Dimension((int)(srcDimension.getWidth() * ratio), (int)(srcDimension.getHeight() * ratio));

		try
		{
		    // Note that there will be just one file and one derivative.
		    File file = new File(sourcePath);
		    // The jpeg is written next to the source file, using the source base name with a .jpg
		    // extension. If the name has no dot, lastIndexOf returns -1 and substring throws. That
		    // exception is caught below, so only the extraction is skipped.
		    String outputPath = file.getName().substring(0,file.getName().lastIndexOf("."))+".jpg";
		    convertJP2KImage(sourcePath, file.getParent() + File.separator + outputPath, dimension, j);
		}
		catch (Exception e)
		{
		    e.printStackTrace();
		}

		// The source copy runs even when extraction failed, because the exception above is
		// swallowed.
		if (uploadSourceImage == true)
		{
			copySourceImage(results, (int) srcDimension.getWidth(), (int) srcDimension.getHeight());
		}
	}


    /**
     * @param inputPath 	: path of the jp2k file
     * @param outputPath 	: path of the intermediate output file
     * @param newDimension	: dimension of the image
     * @param j				: level reduction factor used when decoding the image

     * @throws Exception : any exception
     */
    private void convertJP2KImage(String inputPath, String outputPath, Dimension newDimension,int j) throws Exception
    {
    	
    	JPEG2KCodec.configure();

        try
        {
            int x1 = 0;
            int y1 = 0;

            // Height goes into x2 and width into y2, and the region string below reverses each
            // pair again. For a 400x300 target the result is "{0,0},{300,400}". Keep both swaps in
            // step when changing either one.
            int x2 = (int) newDimension.getHeight();
            int y2 = (int) newDimension.getWidth();

            String roi = "{"+y1+","+x1+"},{"+x2+","+y2+"}";

            IJPEG2KDecodeParam param = JPEG2KCodec.getDefaultJPEG2KDecodeParam();
            param.setLevelReductionFactor(j);
            param.setRegion(roi);

            // Converting the image
            JPEG2KExtract.extractImage(inputPath, outputPath, param, false);
        }
        catch (Exception e)
        {
            debugOut("Error while generating the thumbnail images for the book " + e.toString());
            throw e;
        }
    }

    /**
	 * Copies a JP2 image file located at the absolute path specified by
	 * <code>sourcePath</code> to <code>destDirectory</code>/JP2K/<code>lpsPath</code>.
	 * This method will create any necessary directories along the way to
	 * place the file at the required destination.
	 *
	 */
	protected void copyJp2Image()
    {
		// JP2 copies go under a fixed "JP2K" directory, followed by the lpsPath converted to
		// platform separators.
		String jp2kLpePath = destDirectory + File.separator + "JP2K" + File.separator +lpsPath.replace('/', File.separatorChar);
		String destFilename = getImportElement().getMediaBatchElement().getSourceFilename();

		try
		{
			destFilename = URLEncoder.encode(destFilename, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			debugOut("Exception in encoding source file name " + e, 3);
		}


		String outputPath = jp2kLpePath + File.separator + destFilename;
		debugOut("Output file path: \"" + outputPath + "\"", 3);

		File jp2kDirectory = new File(jp2kLpePath);
		// mkdirs result is ignored, and a failure only shows up as a failed copy below.
		jp2kDirectory.mkdirs();

		debugOut("Copying Jp2 image "+destFilename + " file to destination.");


		// A failed copy is only logged, and no status is returned to the caller.
		if (CoreUtilities.copyFileBytes(sourcePath, outputPath ))
		{
			debugOut("Successfully copied file \"" + sourcePath
								+ "\" to \"" + outputPath
								+ "\".");
		}
		else
		{
			debugOut("Could not copy file \"" + sourcePath + "\" to \"" + outputPath + "\".");
		}
    }


	public String getExtractionCommandInstallationDir() {
		return extractionCommandInstallationDir;
	}

	public void setExtractionCommandInstallationDir(
			String extractionCommandInstallationDir) {
		this.extractionCommandInstallationDir = extractionCommandInstallationDir;
	}

	public String getExtractionToolName() {
		return extractionToolName;
	}

	public void setExtractionToolName(String extractionToolName) {
		this.extractionToolName = extractionToolName;
	}

	public MetadataTool getExtractionTool() {
		return extractionTool;
	}

	public void setExtractionTool(MetadataTool extractionTool) {
		this.extractionTool = extractionTool;
	}


}
