package com.talrabex.insight.client.media;

import java.util.Arrays;

/**
 * Tells the media type and format of a file from its extension.
 * Media type 1 is an image, 8 a supplemental file; format 0 is JPEG, 13 JPEG 2000, 17 a supplemental file.
 */
public class MediaFileMetadata
{
    /**
     * Kept parallel to IMAGE_FORMATS: the format of IMAGE_EXTS[i] is IMAGE_FORMATS[i], so both
     * arrays need the same order and length.
     */
    private static final String[] IMAGE_EXTS = {"jpg", "jpeg", "gif", "png", "bmp", "tif", "tiff", "jp2", "j2k"};
    private static final int[] IMAGE_FORMATS = {0, 0, 1, 2, 3, 4, 4, 13, 13};

    protected String path;
    protected String[] miscFileExts;
    /**
     * Both stay -1 until getMetadata() finds the extension in one of the two lists.
     */
    protected int mediaType = -1;
    protected int mediaFormat = -1;

    public MediaFileMetadata(String path, String[] miscFileExts)
    {
        this.path = path;
        this.miscFileExts = miscFileExts;
    }

    /**
     * Reads the media type and format of the file.
     */
    public void getMetadata()
    {
        // With no dot the whole path is taken as the extension and matches nothing. "PHOTO.JPG" is
        // matched as "jpg".
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        int image = Arrays.asList(IMAGE_EXTS).indexOf(ext);
        if (image >= 0)
        {
            mediaType = 1;
            mediaFormat = IMAGE_FORMATS[image];
        }
        else if (miscFileExts != null && Arrays.asList(miscFileExts).contains(ext))
        {
            mediaType = 8;
            mediaFormat = 17;
        }
    }

    public int getMediaType()
    {
        return mediaType;
    }

    public int getMediaFormat()
    {
        return mediaFormat;
    }
}
