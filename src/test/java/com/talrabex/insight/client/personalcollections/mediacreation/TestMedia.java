/*
 * Shared helpers for the media tests: they write two-colour pictures in a chosen ImageIO format,
 * wrap source files as import elements of one batch, list the files a run left behind and record
 * listener calls as short strings. The tests compare these strings and file lists directly, so
 * changing their wording or order breaks those assertions.
 */
package com.talrabex.insight.client.personalcollections.mediacreation;

import com.talrabex.insight.client.pcm.MediaImportElement;
import com.talrabex.insight.server.CollectionKeyWrapper;
import com.talrabex.insight.server.mediacreation.IMediaBatchProfile;
import com.talrabex.insight.server.mediacreation.MediaBatch;
import com.talrabex.insight.server.mediacreation.MediaBatchElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

/** Makes the pictures, batches and listeners that the tests use. */
class TestMedia
{
    /** Writes a w x h picture, left half red and right half blue. */
    static File image(File dir, String name, int w, int h, String format) throws IOException
    {
        // No alpha channel, so the same image can be written as JPEG as well as PNG.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, w / 2, h);
        graphics.setColor(Color.BLUE);
        // w - w / 2 covers an odd middle column too: for w = 5, red fills columns 0-1 and blue
        // 2-4.
        graphics.fillRect(w / 2, 0, w - w / 2, h);
        graphics.dispose();
        File file = new File(dir, name);
        // ImageIO.write returns false when no writer exists for the format, e.g. JPEG 2000 without
        // a plugin; turning that into an exception makes the test fail at once.
        if (!ImageIO.write(image, format, file))
        {
            throw new IOException("no writer for " + format);
        }
        return file;
    }

    /** The import elements of the sources, in one batch that writes to dest under the lps dir. */
    static List elements(File dest, String lps, File... sources)
    {
        return elements(dest, lps, IMediaBatchProfile.INSIGHT_JP2_BATCH_PROFILE, sources);
    }

    static List elements(File dest, String lps, IMediaBatchProfile profile, File... sources)
    {
        // Batch id 1 and a fixed key and name; only the profile, destination and lps dir vary
        // between tests.
        MediaBatch batch = new MediaBatch(Integer.valueOf(1), profile,
                                          new CollectionKeyWrapper("a", "b", "c"), "Test", dest.getPath(), "");
        batch.setLpsDir(lps);
        List elements = new ArrayList();
        for (File source : sources)
        {
            // Each element keeps the source's parent directory and bare name, so sources from
            // different folders can share one batch.
            elements.add(new MediaImportElement(new MediaBatchElement(batch, source.getParent(), source.getName())));
        }
        return elements;
    }

    /** The regular files below dir. */
    static List<File> files(File dir) throws IOException
    {
        // A missing folder counts as empty, so tests can assert that nothing was written even when
        // out was never created.
        if (!dir.exists())
        {
            return new ArrayList<File>();
        }
        try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath()))
        {
            // Sorted, so the list compares equal to expected lists in path order whatever order
            // the walk gives.
            return paths.filter(Files::isRegularFile).map(java.nio.file.Path::toFile).sorted().collect(Collectors.toList());
        }
    }

    /** Keeps what a MediaGeneratorListener hears. */
    static class Recorder implements MediaGeneratorListener
    {
        List<String> events = new ArrayList<String>();
        /**
         * Null until setResults is called, and replaced rather than appended to on each call.
         */
        List results;

        public void processingStarted(int progressBarIndex, int maximumProgress)
        {
            events.add("started " + progressBarIndex + " " + maximumProgress);
        }

        public void processingSourceStarted(String sourceName)
        {
            // Keeps only the file name, so events don't depend on the temporary folder's path.
            events.add("source " + new File(sourceName).getName());
        }

        public void processingFinished()
        {
            events.add("finished");
        }

        public void processingCancelled()
        {
            events.add("cancelled");
        }

        public void setResults(List results)
        {
            events.add("results");
            this.results = results;
        }
    }
}
