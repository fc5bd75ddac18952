/*
 * Streams the response body straight into a file on the I/O thread that made the request, so a
 * large download is not held in memory.
 */
package com.fenvabex.network.callback;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Writes the body to dir/fileName (creating dir if needed) and hands that file to onSuccess.
 */
public abstract class FileCallBack extends CallBack<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseResponse(ResponseBody response) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // Okio.sink(File) truncates any existing file of that name. try-with-resources closes the
        // sink even when writeAll throws, and that exception then reaches onFailure.
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.source());
        }
        return file;
    }
}
