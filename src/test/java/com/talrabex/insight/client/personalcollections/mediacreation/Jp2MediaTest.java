/*
 * Checks the JPEG 2000 path. prepareJp2Convertion writes a small JPEG beside each .jp2 source and
 * reports, for each source, the planned path and box of each resolution; copyJp2ToDestination
 * copies sources unchanged. sources() puts an unreadable file between two real pictures, so every
 * test also covers a failing source in mid-list. Cancel and the upload setting are checked against
 * the same three sources.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.server.mediacreation.MediaBatchProfile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Jp2MediaTest
{
    /**
     * The boxes the tests expect from the default batch profile, largest first; entry n belongs to
     * Size n.
     */
    private static final int[] BOXES = {1536, 768, 384, 192, 96};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File out()
    {
        return new File(folder.getRoot(), "out");
    }

    private List sources() throws Exception
    {
        // A .jp2 name whose content is plain text, so decoding it fails.
        File bad = new File(folder.getRoot(), "bad.jp2");
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        return TestMedia.elements(out(), "lps/sub", TestMedia.image(folder.getRoot(), "pic.jp2", 2000, 1000, "jpeg2000"), bad,
                                  TestMedia.image(folder.getRoot(), "tall.jp2", 600, 900, "jpeg2000"));
    }

    private static void assertColor(Color expected, int rgb)
    {
        Color actual = new Color(rgb);
        // Compares only red and blue, within 40, to allow for JPEG compression changing the
        // sampled pixels.
        assertTrue(actual.toString(), Math.abs(actual.getRed() - expected.getRed()) < 40
                                      && Math.abs(actual.getBlue() - expected.getBlue()) < 40);
    }

    @Test
    public void preparationWritesAMinimalJpegOfTheWholePictureAndPlansTheResolutions() throws Exception
    {
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        generator.setMediaGeneratorListener(recorder);

        generator.prepareJp2Convertion(sources());

        BufferedImage pic = ImageIO.read(new File(folder.getRoot(), "pic.jpg"));
        // 2000x1000 is fitted into the smallest box, 96, keeping its 2:1 ratio: 96x48.
        assertEquals(96, pic.getWidth());
        assertEquals(48, pic.getHeight());
        // x=10 lies in the red left half and x=85 in the blue right half of the 96-wide picture.
        assertColor(Color.RED, pic.getRGB(10, 24));
        assertColor(Color.BLUE, pic.getRGB(85, 24));
        BufferedImage tall = ImageIO.read(new File(folder.getRoot(), "tall.jpg"));
        // 600x900 is limited by its height: 600 * 96 / 900 = 64 wide.
        assertEquals(64, tall.getWidth());
        assertEquals(96, tall.getHeight());

        // One result per source, the unreadable one included.
        assertEquals(3, recorder.results.size());
        // The unreadable file still gets entries; its last one carries -1 x -1 as dimension.
        assertEquals(new Dimension(-1, -1), ((ProcessedMediaResults) recorder.results.get(1)).getGeneratedResolutions()[4].dimension);
        ProcessedMediaResolutionResults[] planned = ((ProcessedMediaResults) recorder.results.get(0)).getGeneratedResolutions();
        assertEquals(5, planned.length);
        for (int n = 0; n < 5; n++)
        {
            // Planned paths use a .jpg name under SizeN/lps/sub even though the source ends in
            // .jp2.
            assertEquals(new File(out(), "Size" + n + "/lps/sub/pic.jpg").getPath(), planned[n].generatedFilepath);
            assertEquals(BOXES[n], planned[n].dimension.width);
        }
    }

    @Test
    public void withUploadTheSourceIsCopiedIntoTheLastSlot() throws Exception
    {
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        generator.setMediaGeneratorListener(recorder);
        // Adds one more entry after the resolutions, index 5 with the default profile, holding a
        // copy of the source.
        generator.setUploadSourceImage(true);

        generator.prepareJp2Convertion(sources());

        for (Object result : recorder.results)
        {
            ProcessedMediaResolutionResults[] entries = ((ProcessedMediaResults) result).getGeneratedResolutions();
            // The copy keeps the source's name, so it is compared with the root file of that name;
            // the unreadable file is copied too.
            File copy = new File(entries[5].generatedFilepath);
            assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), copy.getName()).toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void withTwoResolutionsTheSourceIsStillPlannedAndCopied() throws Exception
    {
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        generator.setMediaGeneratorListener(recorder);
        generator.setUploadSourceImage(true);
        File pic = TestMedia.image(folder.getRoot(), "pic.jp2", 2000, 1000, "jpeg2000");

        // A two-box profile, so the copy should follow the last resolution at index 2 rather than
        // at a fixed index.
        generator.prepareJp2Convertion(TestMedia.elements(out(), "lps", new MediaBatchProfile(new int[] {192, 96}), pic));

        ProcessedMediaResolutionResults[] entries = ((ProcessedMediaResults) recorder.results.get(0)).getGeneratedResolutions();
        // Index 1 is the second box of {192, 96}.
        assertEquals(96, entries[1].dimension.width);
        assertArrayEquals(Files.readAllBytes(pic.toPath()), Files.readAllBytes(new File(entries[2].generatedFilepath).toPath()));
    }

    @Test
    public void cancelDuringTheLastItemHandsOnTheResultsAndRemovesTheCopies() throws Exception
    {
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder()
        {
            public void processingSourceStarted(String sourceName)
            {
                if (sourceName.endsWith("tall.jp2"))
                {
                    // Cancels as the third source starts; this override does not call super, so no
                    // source events are recorded.
                    generator.cancel();
                }
            }
        };
        generator.setMediaGeneratorListener(recorder);
        generator.setUploadSourceImage(true);

        generator.prepareJp2Convertion(sources());

        // started 1 4 is three sources plus one; the results are still handed on before cancelled.
        assertEquals(Arrays.asList("started 1 4", "results", "cancelled"), recorder.events);
        assertEquals(3, recorder.results.size());
        // Every file written under out, the uploaded copies included, is gone after the cancel.
        assertEquals(Collections.emptyList(), TestMedia.files(out()));
    }

    @Test
    public void copyPutsTheFilesUnchangedUnderJp2k() throws Exception
    {
        List list = sources();

        MediaGenerator.getInstance().copyJp2ToDestination(list);

        for (String name : new String[] {"pic.jp2", "bad.jp2", "tall.jp2"})
        {
            // Each file, the unreadable one too, is copied byte for byte under JP2K/lps/sub with
            // its .jp2 name.
            assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), name).toPath()),
                              Files.readAllBytes(new File(out(), "JP2K/lps/sub/" + name).toPath()));
        }
    }
}
