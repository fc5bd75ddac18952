/*
 * Checks that MD5Utils.getFileMD5 returns a lowercase hex digest for an existing file and, for a
 * missing file, returns a message with its absolute path rather than throwing.
 */
package com.fenvabex.fflibrarydownload;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MD5UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void digestOfFileAndMessageForMissingFile() throws Exception {
        File file = folder.newFile("a.bin");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Utils.getFileMD5(file));

        File missing = new File(folder.getRoot(), "missing.bin");
        assertEquals("file not exists,file path = " + missing.getAbsolutePath(), MD5Utils.getFileMD5(missing));
    }
}
