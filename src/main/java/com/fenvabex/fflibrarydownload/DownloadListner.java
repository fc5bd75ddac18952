package com.fenvabex.fflibrarydownload;

/**
 * What a DownloadTask reports. Finished, progress and error reports carry a Response as JSON.
 */
public interface DownloadListner {
    void onFinished(String data);

    void onProgress(String progress);

    void onPause();

    void onCancel();

    void onError(String error);
}
