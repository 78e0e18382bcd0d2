/*
 * Checks book processing, where a folder of page images becomes one element. The run should
 * produce a JPEG of each page at each profile resolution and, when asked, one PDF of all pages.
 * book() builds a three-page folder plus a text file; each test passes it to
 * generateDestinationBookMedia and inspects what was written under out.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.client.pcm.MediaImportInterface;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BookMediaTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List book() throws Exception
    {
        File book = folder.newFolder("mybook");
        TestMedia.image(book, "p1.jpg", 1200, 800, "jpeg");
        TestMedia.image(book, "p2.png", 800, 1200, "png");
        TestMedia.image(book, "p3.jpg", 1000, 1000, "jpeg");
        // A non-image file, so the tests show it is announced as a source yet yields no page: 3
        // pages x 5 sizes = 15 files.
        Files.write(new File(book, "notes.txt").toPath(), "not a page".getBytes("UTF-8"));
        // Passes the folder itself, not its pages, as the single source.
        return TestMedia.elements(new File(folder.getRoot(), "out"), "lps/sub", book);
    }

    @Test
    public void bookPagesAndItsPdfAreWritten() throws Exception
    {
        List list = book();
        File out = new File(folder.getRoot(), "out");
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        generator.setMediaGeneratorListener(recorder);

        generator.generateDestinationBookMedia(list, true);

        // Progress bar 1 with maximum 2, one element plus one; the folder is announced first, then
        // its entries in name order, notes.txt included.
        assertEquals(Arrays.asList("started 1 2", "source mybook", "source notes.txt", "source p1.jpg", "source p2.png",
                                   "source p3.jpg", "results", "finished"), recorder.events);
        assertEquals("mybook", ((MediaImportInterface) list.get(0)).getMediaBatchElement().getBookName());
        List<String> written = new ArrayList<String>();
        for (ProcessedMediaResolutionResults resolution : ((ProcessedMediaResults) recorder.results.get(0)).getGeneratedResolutions())
        {
            written.add(resolution.generatedFilepath);
        }
        for (String page : new String[] {"p1", "p2", "p3"})
        {
            for (int n = 0; n < 5; n++)
            {
                // Each page is written as .jpg whatever its source format (p2.png too), under
                // SizeN, then the lps dir, then the book name.
                File file = new File(out, "Size" + n + "/lps/sub/mybook/" + page + ".jpg");
                assertTrue(file.getPath(), written.contains(file.getPath()) && ImageIO.read(file) != null);
            }
        }
        File pdf = new File(out, "PDF/lps/sub/mybook.pdf");
        // The PDF sits under PDF/lps/sub, named after the book, and is the last path reported.
        assertEquals(pdf.getPath(), written.get(written.size() - 1));
        // 15 page images (3 pages x 5 resolutions) plus the PDF.
        assertEquals(16, written.size());
        try (PDDocument document = Loader.loadPDF(pdf))
        {
            assertEquals(3, document.getNumberOfPages());
            // Page index 1 is p2, whose 800-pixel width the PDF page keeps.
            assertEquals(800, document.getPage(1).getMediaBox().getWidth(), 0);
        }
    }

    @Test
    public void withoutPdfOnlyThePagesAreWritten() throws Exception
    {
        List list = book();
        File out = new File(folder.getRoot(), "out");

        MediaGenerator.getInstance().generateDestinationBookMedia(list, false);

        // Only the 15 page JPEGs; with false no PDF directory is created at all.
        assertEquals(15, TestMedia.files(out).size());
        assertFalse(new File(out, "PDF").exists());
    }
}
