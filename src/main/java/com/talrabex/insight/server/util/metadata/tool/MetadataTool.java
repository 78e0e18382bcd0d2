package com.talrabex.insight.server.util.metadata.tool;

import com.talrabex.insight.server.util.metadata.Tag;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the tags of a file with ExifTool, which prints a tag a line as "name : value".
 */
public class MetadataTool
{
    protected String command;

    protected List<Tag> tagList = new ArrayList<Tag>();

    public MetadataTool(String command)
    {
        this.command = command;
    }

    /**
     * Reads the tags of the file into the tag list.
     * @param shortNames true for the short tag names (exiftool -s), as ImageSize, false for the descriptive ones.
     * @throws Exception if the tool can't be run or fails.
     */
    public void readExifTags(String path, boolean shortNames) throws Exception
    {
        List<String> args = new ArrayList<String>(List.of(command));
        if (shortNames)
        {
            args.add("-s");
        }
        args.add(path);
        // Merging stderr into stdout lets one reader drain both. A full, unread error pipe could
        // otherwise stall the tool before it exits.
        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
        List<Tag> tags = new ArrayList<Tag>();
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
        {
            for (String line = reader.readLine(); line != null; line = reader.readLine())
            {
                output.append(line).append('\n');
                int colon = line.indexOf(':');
                // colon > 0 skips lines without a name. Splitting at the first colon keeps later
                // colons, as in times, inside the value.
                if (colon > 0)
                {
                    tags.add(new Tag(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
                }
            }
        }
        // The output is read to its end first, so waitFor can't hang on a full pipe.
        if (process.waitFor() != 0)
        {
            throw new Exception(command + " failed on " + path + ":\n" + output);
        }
        // Replaced only after exit code 0. On failure, or when start throws, the previous list
        // stays.
        tagList = tags;
    }

    public List<Tag> getTagList()
    {
        return tagList;
    }
}
