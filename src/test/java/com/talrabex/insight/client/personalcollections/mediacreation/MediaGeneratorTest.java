/*
 * Drives MediaGenerator through its command-line entry point and its instance methods. The tests
 * check the files written, the events and progress a listener receives, cancel and pause,
 * supplemental copies and the removal of outputs. Each test takes the generator from
 * getInstance(), sets its listeners and settings before starting a run, and writes into its own
 * temporary folder.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrabex.insight.server.util.metadata.Tag;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaGeneratorTest
{
    /**
     * Expected widths of Size0 to Size4, largest first.
     */
    private static final int[] BOXES = {1536, 768, 384, 192, 96};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Captures what main prints by putting a UTF-8 buffer in place of System.out; the finally
     * restores the real stream even if main throws, so later tests print normally.
     */
    private String runMain(String... args) throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try
        {
            MediaGenerator.main(args);
        }
        finally
        {
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    @Test
    public void mainWritesEveryResolutionOfEverySourceWithBothMethods() throws Exception
    {
        File wide = TestMedia.image(folder.getRoot(), "a.jpg", 2000, 1000, "jpeg");
        File tall = TestMedia.image(folder.getRoot(), "b b.png", 300, 600, "png");
        for (String method : new String[] {"1", "0"})
        {
            File out = new File(folder.getRoot(), "out" + method);
            // Arguments are destination, lps dir, method (1, then 0 on the second pass), then the
            // sources; each pass writes to its own out folder.
            String printed = runMain(out.getPath(), "lps/sub", method, wide.getPath(), tall.getPath());

            assertTrue(printed.contains("No Jpeg2000 Files will be generated during image processing."));
            for (int n = 0; n < BOXES.length; n++)
            {
                File a = new File(out, "Size" + n + "/lps/sub/a.jpg");
                // The space in b b.png becomes + in the output name, and the extension becomes
                // .jpg.
                File b = new File(out, "Size" + n + "/lps/sub/b+b.jpg");
                assertTrue(printed, printed.contains(a.getPath()) && printed.contains(b.getPath()));
                BufferedImage aImage = ImageIO.read(a);
                BufferedImage bImage = ImageIO.read(b);
                // The 2000x1000 source fills each box in width, e.g. 384x192 for box 384.
                assertEquals(BOXES[n], aImage.getWidth());
                assertEquals(BOXES[n] / 2, aImage.getHeight());
                // The 300x600 source is never enlarged: for box 1536 it stays 300x600, for box 384
                // it becomes 192x384.
                assertEquals(Math.min(600, BOXES[n]), bImage.getHeight());
                assertEquals(Math.min(300, BOXES[n] / 2), bImage.getWidth());
            }
            // 2 sources x 5 sizes, and nothing else is written.
            assertEquals(10, TestMedia.files(out).size());
        }
    }

    @Test
    public void listenersHearEverySourceAndTheTagsOfTheLastAreKept() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        List list = TestMedia.elements(out, "lps", TestMedia.image(folder.getRoot(), "one.jpg", 200, 100, "jpeg"),
                                       TestMedia.image(folder.getRoot(), "two.png", 50, 80, "png"));
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        List<Integer> progress = new ArrayList<Integer>();
        generator.setMediaGeneratorListener(recorder);
        generator.setProgressListener(progress::add);

        generator.generateDestinationMedia(list);

        // started 1 3 is two sources plus one; both sources are announced before the results.
        assertEquals(Arrays.asList("started 1 3", "source one.jpg", "source two.png", "results", "finished"), recorder.events);
        // The progress listener gets one value per source, 2 then 3, ending at the maximum.
        assertEquals(Arrays.asList(2, 3), progress);
        assertEquals(2, recorder.results.size());
        // The kept tags are those of the last source only: two.png is 50x80, read with short tag
        // names such as ImageSize.
        assertTrue(generator.getMetaDataTagList().stream()
                            .anyMatch(tag -> ((Tag) tag).getTagName().equals("ImageSize") && ((Tag) tag).getValue().equals("50x80")));
    }

    @Test
    public void aMetadataToolThatCannotRunStillLetsTheImagesBeMade() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        MediaGenerator generator = MediaGenerator.getInstance();
        // A tool name that cannot be found on the PATH.
        generator.setMetadataToolName("no-such-metadata-tool");

        generator.generateDestinationMedia(TestMedia.elements(out, "lps", TestMedia.image(folder.getRoot(), "one.jpg", 200, 100, "jpeg")));

        // One source x 5 sizes still written, while the tag list stays null.
        assertEquals(5, TestMedia.files(out).size());
        assertNull(generator.getMetaDataTagList());
    }

    @Test
    public void cancelEndsTheRunAndRemovesWhatItWrote() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        List list = TestMedia.elements(out, "lps", TestMedia.image(folder.getRoot(), "one.jpg", 200, 100, "jpeg"),
                                       TestMedia.image(folder.getRoot(), "two.jpg", 200, 100, "jpeg"),
                                       TestMedia.image(folder.getRoot(), "three.jpg", 200, 100, "jpeg"));
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder()
        {
            public void processingSourceStarted(String sourceName)
            {
                super.processingSourceStarted(sourceName);
                // Calls super so the source is still recorded, then cancels during the second of
                // three sources; three.jpg is never announced.
                if (sourceName.endsWith("two.jpg"))
                {
                    generator.cancel();
                }
            }
        };
        generator.setMediaGeneratorListener(recorder);

        generator.generateDestinationMedia(list);

        assertEquals(Arrays.asList("started 1 4", "source one.jpg", "source two.jpg", "results", "cancelled"), recorder.events);
        // The outputs of one.jpg, already finished, are removed along with anything from two.jpg.
        assertEquals(new ArrayList<File>(), TestMedia.files(out));
    }

    @Test
    public void pauseHoldsTheLoopUntilItIsCalledAgain() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        List list = TestMedia.elements(out, "lps", TestMedia.image(folder.getRoot(), "one.jpg", 20, 10, "jpeg"),
                                       TestMedia.image(folder.getRoot(), "two.jpg", 20, 10, "jpeg"));
        MediaGenerator generator = MediaGenerator.getInstance();
        List<String> order = new ArrayList<String>();
        // Runs on another thread because the held loop blocks the calling one; after a second it
        // records resumed and calls pause again to let the loop go on.
        Thread resumer = new Thread(() ->
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException ex)
            {
                return;
            }
            order.add("resumed");
            generator.pause();
        });
        generator.setMediaGeneratorListener(new TestMedia.Recorder()
        {
            public void processingSourceStarted(String sourceName)
            {
                order.add(new File(sourceName).getName());
                if (sourceName.endsWith("one.jpg"))
                {
                    // pause() toggles: this first call holds the loop, and the resumer's second
                    // call releases it.
                    generator.pause();
                    resumer.start();
                }
            }
        });

        generator.generateDestinationMedia(list);

        // two.jpg is announced only after resumed, so the loop really waited.
        assertEquals(Arrays.asList("one.jpg", "resumed", "two.jpg"), order);
    }

    @Test
    public void supplementalFilesAreCopiedUnderTheMainName() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        File notes = new File(folder.getRoot(), "notes 1.txt");
        Files.write(notes.toPath(), "notes".getBytes("UTF-8"));
        // The same file twice, so each call hands the listener two results, one per element.
        List list = TestMedia.elements(out, "lps/sub", notes, notes);
        MediaGenerator generator = MediaGenerator.getInstance();
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        generator.setMediaGeneratorListener(recorder);

        generator.addSupplMedia(list, "main pic.jpg");

        // The copy goes under SUPPL/lps/sub, then the main name without its extension; spaces
        // become + in both the folder and the file name.
        File copy = new File(out, "SUPPL/lps/sub/main+pic/notes+1.txt");
        assertArrayEquals(Files.readAllBytes(notes.toPath()), Files.readAllBytes(copy.toPath()));
        ProcessedMediaResults result = (ProcessedMediaResults) recorder.results.get(0);
        assertEquals(2, result.getStatus());
        assertEquals(copy.getPath(), result.getGeneratedResolutions()[0].generatedFilepath);

        // A main name without a dot gives empty results, and the list goes on.
        generator.addSupplMedia(list, "mainpic");

        // recorder.results is replaced by the second call's list, still two entries, each with
        // null resolutions, and the run still ends with finished.
        assertEquals(2, recorder.results.size());
        assertNull(((ProcessedMediaResults) recorder.results.get(1)).getGeneratedResolutions());
        assertEquals("finished", recorder.events.get(recorder.events.size() - 1));
    }

    @Test
    public void generatedFilesAreRemoved() throws Exception
    {
        File out = new File(folder.getRoot(), "out");
        TestMedia.Recorder recorder = new TestMedia.Recorder();
        MediaGenerator generator = MediaGenerator.getInstance();
        generator.setMediaGeneratorListener(recorder);
        generator.generateDestinationMedia(TestMedia.elements(out, "lps", TestMedia.image(folder.getRoot(), "one.jpg", 200, 100, "jpeg")));
        ProcessedMediaResolutionResults[] resolutions = ((ProcessedMediaResults) recorder.results.get(0)).getGeneratedResolutions();

        // With true every file but the Size0 one is removed; the plain call below then removes
        // that too.
        MediaGenerator.removeGeneratedResolutions(resolutions, true);
        assertEquals(Arrays.asList(new File(out, "Size0/lps/one.jpg")), TestMedia.files(out));
        MediaGenerator.removeGeneratedResolutions(resolutions);
        assertEquals(new ArrayList<File>(), TestMedia.files(out));

        File bookFolder = folder.newFolder("book");
        TestMedia.image(bookFolder, "p1.png", 10, 10, "png");
        File loose = TestMedia.image(folder.getRoot(), "loose.png", 10, 10, "png");
        // A list of paths can mix a folder that has content with a single file; both are deleted.
        MediaGenerator.removeGeneratedBookFiles(Arrays.asList(bookFolder.getPath(), loose.getPath()));
        assertFalse(bookFolder.exists() || loose.exists());
    }
}
