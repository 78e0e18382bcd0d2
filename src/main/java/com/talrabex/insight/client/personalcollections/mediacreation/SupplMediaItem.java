package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.core.util.CoreUtilities;
import com.talrabex.insight.server.InsightUtilities;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;

import java.awt.Dimension;
import java.io.File;
import java.net.URLEncoder;

/*
 *  A class that provides a common interface to the supplementary
 *  source resolutions.
 */
public class SupplMediaItem extends SourceMediaItem
{
	/** The name of the source media relative to which this supplemental
	 *  file has been imported.
	 */
	String srcMediaName = null;


	public SupplMediaItem(MediaImportInterface importElem, String srcMediaName)
	{
        super(importElem);
        
        this.srcMediaName = srcMediaName;
	}


	/**
	 * Copies the supplemental file to its destination and builds the
	 * results object for it. The resolution is only added when the copy
	 * succeeds.
	 */
	protected ProcessedMediaResults generateSupplMediaResult()
	{
		 ProcessedMediaResults generationResults = new ProcessedMediaResults(this, 1);
		 ProcessedMediaResolutionResults resolutionResults = null;

		 // Supplemental results use media type 8, and the resolution below is built with 2 and 17.
		 // The results entry repeats type 8 and format 17.
		 generationResults.setMediaType(8);

		 // Create a resolution object appropriate to the supplemental file.
		  MediaBatchProfileResolution resolution = new MediaBatchProfileResolution (2, 17);
		  //build destination file
		  String mainFileName = null;
		  String filename = null;

		try
		{
			// Output goes into a subdirectory named after the main media's base name, without its
			// extension. If srcMediaName has no dot, substring throws, the exception is caught,
			// and the results are returned empty.
			mainFileName = srcMediaName.substring(0, srcMediaName.lastIndexOf("."));
			mainFileName = URLEncoder.encode(mainFileName, "UTF-8");
			String outDirPath = destDirectory + File.separator + "SUPPL" + File.separator + lpsPath.replace('/', File.separatorChar) + File.separator + mainFileName;
			filename  = getImportElement().getMediaBatchElement().getSourceFilename();
			filename = URLEncoder.encode(filename, "UTF-8");

			String supplImagePath = outDirPath + File.separator + filename;
			debugOut("Output file path: \"" + supplImagePath + "\"", 3);

			File supplImageDirectory = new File(outDirPath);
			supplImageDirectory.mkdirs();

			if (CoreUtilities.copyFileBytes(sourcePath, supplImagePath))
			{
				debugOut("Successfully copied file \"" + sourcePath + "\" to \"" + supplImagePath + "\".");

				 // Create a results object for this resolution and add it to the generationResults
				 // object as an array entry.
				 resolutionResults = new ProcessedMediaResolutionResults (resolution,
					 	 																				supplImagePath,
					 	 																				filename,
					 	 																				new Dimension(-1, -1),
					 	 																				8,
					 	 																			    17);

				// The entry and status 2 are set only after a successful copy. On failure the
				// caller receives results with no resolution added.
				generationResults.addGeneratedResolution(resolutionResults, resIndex);
				generationResults.setStatus(2);
			}

		  }

           catch (Exception e)
           {
        	debugOut("Exception occurred while generating placeholder derivative image for resolution " +resIndex + ":\n" + InsightUtilities.getStackTrace(e));
           }


		 return generationResults;
	}

}
