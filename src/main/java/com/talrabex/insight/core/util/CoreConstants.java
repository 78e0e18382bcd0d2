package com.talrabex.insight.core.util;

/**
 * MediaFileMetadata lower-cases the extension before matching, so entries must be lower case.
 */
public class CoreConstants
{
    /** Extensions of the files that are kept as they are, as supplemental files, and not as images. */
    public static final String[] DEFAULT_MISC_FILE_EXTS = {"pdf", "doc", "txt"};
}
