package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.pcm.MediaImportInterface;
import com.talrabex.insight.server.mediacreation.MediaBatchProfileResolution;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * A book: a folder of page images, whose pages get the resolutions of a source image each,
 * and, when asked, one PDF of all the pages.
 */
public class BookMediaItem extends SourceMediaItem
{
    protected boolean generatePDF;

    public BookMediaItem(MediaImportInterface importElem, boolean generatePDF)
    {
        super(importElem);
        this.generatePDF = generatePDF;
    }

    /**
     * @return the name of the book's folder.
     */
    public String getBookName()
    {
        return new File(getImportElement().getFullPath()).getName();
    }

    /**
     * Writes the resolutions of each page, in file-name order, under lpsPath/book name, and the PDF.
     * Files that are no images are left out.
     *
     * @return the files of all pages, and the PDF in the last slot.
     * @throws Exception if the book's folder can't be read or the PDF can't be written.
     */
    public ProcessedMediaResults generateBookMedia(MediaGeneratorListener listener) throws Exception
    {
        // Only plain files count, so subfolders are skipped. listFiles gives null when sourcePath
        // is not a readable directory.
        File[] files = new File(sourcePath).listFiles(File::isFile);
        if (files == null)
        {
            throw new Exception("Not a book folder: " + sourcePath);
        }
        // Sorting by path sets the page order, so "10.jpg" comes before "2.jpg".
        Arrays.sort(files);

        ProcessedMediaResults results = new ProcessedMediaResults(this);
        results.setMediaType(1);
        List<File> pages = new ArrayList<File>();
        // The index runs over the whole book, so each page gets its own slots. With five entries
        // per page, page two starts at slot 5.
        int index = 0;
        String bookLpsPath = lpsPath;
        // Pages go under lpsPath/book name. It is restored before writePDF, so the PDF sits under
        // the batch's own lps path.
        lpsPath = bookLpsPath + "/" + getBookName();
        try
        {
            for (int i = 0; i < files.length && !stopped; i++)
            {
                if (listener != null)
                {
                    listener.processingSourceStarted(files[i].getPath());
                }
                // generateMedia reads sourcePath, so it is pointed at each page in turn.
                sourcePath = files[i].getPath();
                try
                {
                    ProcessedMediaResolutionResults[] pageResults = generateMedia().getGeneratedResolutions();
                    for (int j = 0; pageResults != null && j < pageResults.length; j++)
                    {
                        results.addGeneratedResolution(pageResults[j], index++);
                    }
                    // Only pages whose generateMedia succeeded go into the PDF.
                    pages.add(files[i]);
                }
                catch (Exception ex)
                {
                    // A failing file, such as one that is not an image, is logged and skipped, and
                    // the book goes on.
                    debugOut("Left out of the book: \"" + files[i] + "\": " + ex);
                }
            }
        }
        finally
        {
            lpsPath = bookLpsPath;
        }

        // A cancel skips the PDF.
        if (generatePDF && !stopped)
        {
            // index is one past the last page entry, so the PDF takes the last slot.
            results.addGeneratedResolution(writePDF(pages, index), index);
        }
        results.setStatus(2);
        return results;
    }

    /**
     * Writes destDirectory/PDF/lpsPath/book name.pdf with one page for each page image.
     */
    protected ProcessedMediaResolutionResults writePDF(List<File> pages, int index) throws Exception
    {
        File pdfDirectory = new File(destDirectory + File.separator + "PDF" + File.separator + lpsPath.replace('/', File.separatorChar));
        pdfDirectory.mkdirs();
        File pdfFile = new File(pdfDirectory, getBookName() + ".pdf");

        try (PDDocument document = new PDDocument())
        {
            for (File page : pages)
            {
                // Each page is recompressed as JPEG through ImageIO, whatever its source format.
                PDImageXObject image = JPEGFactory.createFromImage(document, ImageIO.read(page));
                // The page size is the image's size in pixels taken as points, so the image drawn
                // at 0,0 fills the page.
                PDPage pdfPage = new PDPage(new PDRectangle(image.getWidth(), image.getHeight()));
                document.addPage(pdfPage);
                try (PDPageContentStream content = new PDPageContentStream(document, pdfPage))
                {
                    content.drawImage(image, 0, 0);
                }
            }
            document.save(pdfFile);
        }

        // The PDF is kept as a supplemental file: media type 8, format 17.
        return new ProcessedMediaResolutionResults(new MediaBatchProfileResolution(index, 17), pdfFile.getPath(),
                                                   pdfFile.getName(), new Dimension(-1, -1), 8, 17);
    }
}
