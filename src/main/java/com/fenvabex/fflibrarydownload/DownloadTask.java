/*
 * Downloads a file from a URL into a directory and reports progress, finish, pause, cancel and
 * errors to a listener as JSON, skipping the network when a file with the expected MD5 is already
 * there. start sends a first GET only to learn the content length and pre-size a ".temp" file,
 * then download sends one ranged GET per segment that writes into that file at an offset, while a
 * per-segment ".cache" file keeps the byte position reached so a later start can resume. The HTTP
 * callbacks post message codes to this Handler, and handleMessage turns them into listener calls
 * on the Looper of the thread that created the task, renaming the temp file and checking its MD5
 * when done. Along the way a JSON record of progress and outcome is posted to base_url plus
 * "/downloaderrfileinfo".
 */
package com.fenvabex.fflibrarydownload;

import android.os.Handler;
import android.os.Message;

import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;

import io.reactivex.disposables.Disposable;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;

public class DownloadTask extends Handler {
    private String mUrl;//下载的地址
    private String mMd5;//下载的文件的md5
    private String mDownPath;//存放路径
    private DownloadListner mListner;
    private static final long TIME_OUT = 30000;
    /**
     * Values of Message.what, posted by the HTTP callbacks and dispatched in handleMessage.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_PAUSE = 3;
    private static final int MSG_CANCEL = 4;
    private static final int MSG_ERROR = 5;
    /**
     * Sizes mProgress and mCacheFiles; confirmStatus divides by it too, so a single segment lets
     * every message through.
     */
    private final int THREAD_COUNT = 1;//开启的线程数
    /**
     * Taken from the probe response's content length; it sizes the temp file and is the
     * denominator of the progress figures.
     */
    private long mFileLength;//总长度
    /**
     * Each entry counts bytes from the segment's own start index, so a resumed segment also
     * includes the bytes saved by earlier runs.
     */
    private long[] mProgress;//记录每一条线程完成的进度
    private File[] mCacheFiles;//记录 如  thread0_xx.cache, thread1_xx.cache
    private File mTmpFile;//正在下载的temp值  如 xx.temp
    /**
     * Written by pause and cancel on the caller's thread and polled in the read loop of
     * parseResponse, hence volatile; resetStutus clears both flags.
     */
    private volatile boolean pause;//外部调用暂停下载
    private volatile boolean cancel;//外部调用取消下载
    private volatile boolean isDownloading = false;//是否正在下载
    /**
     * Fed to confirmStatus by the finish, pause and cancel branches; none of them is ever reset.
     */
    private AtomicInteger childCanleCount = new AtomicInteger(0);
    private AtomicInteger childPauseCount = new AtomicInteger(0);
    private AtomicInteger childFinshCount = new AtomicInteger(0);

    private HttpUtils mHttpUtil;
    /**
     * Fed to confirmStatus when a segment request fails.
     */
    private AtomicInteger errorCount = new AtomicInteger(0);
    /**
     * Log record started in the constructor and updated and posted by uploadLog and
     * uploadActivityPauseLog.
     */
    private DownloadMessage downloadMessage = null;
    /**
     * Set by a failure callback just before MSG_ERROR is posted, then read by the MSG_ERROR
     * branch.
     */
    private Throwable mThrowable = null;

    private String uploadUrl = "";
    private String fileMD5 = "";
    /**
     * True when the last segment started from a saved position; the uploads report it inverted,
     * "0" for resumed and "1" for a fresh start.
     */
    private boolean endpoint = false;

    /**
     * Stores the arguments, sizes the per-segment arrays and fills the fixed parts of the log
     * record: local IP, start time, version code, device id and country, with game_pause at "1".
     */
    public DownloadTask(String deviceId, String url, String md5, String base_url, String path, DownloadListner listener) {
        this.mUrl = url;
        this.mMd5 = md5;
        this.mDownPath = path;
        this.mListner = listener;
        this.mProgress = new long[THREAD_COUNT];
        this.mCacheFiles = new File[THREAD_COUNT];
        mHttpUtil = HttpUtils.getInstance();
        downloadMessage = new DownloadMessage();
        downloadMessage.setIp(NetworkUtils.getLocalNetworkIP());
        downloadMessage.setBegintime(System.currentTimeMillis() + "");
        downloadMessage.setCode_version(AppInfoUtils.getVersionCode() + "");
        downloadMessage.setDeviceid(deviceId);
        downloadMessage.setGame_pause("1");
        downloadMessage.setCountry(Locale.getDefault().getCountry());
        uploadUrl = base_url + "/downloaderrfileinfo";
    }

    /**
     * Puts game_pause back to "1" after uploadActivityPauseLog set it to "0".
     */
    public void setGameResume () {
        downloadMessage.setGame_pause("1");
    }

    public String getFileName(String url) {
        return url.replaceAll("/", "").replaceAll(":", "_");
    }

    /**
     * 开始下载,实际上就是计算分多少块,每一块在什么位置
     */
    public synchronized void start() {
        //文件路径+文件名，就是文件id
        File targetFile = new File(mDownPath, getFileName(mUrl));
        // This check comes before the isDownloading guard, so a matching file is reported with
        // code 1 and its path even while a run is active; a file with the wrong MD5 falls through
        // and is downloaded again.
        if (targetFile.exists()) {
            String md5 = MD5Utils.getFileMD5(targetFile);
            if (md5.equalsIgnoreCase(mMd5)) {
                Response response = new Response();
                response.setCode(1);
                response.setData(targetFile.getAbsoluteFile());
                if(mListner != null) {
                    try {
                        mListner.onFinished(response.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtils.D("file already exists.");
                }
                return;
            }
        }
        // A second start while a run is active does nothing.
        if (isDownloading) {
            return;
        }
        // A pause or cancel asked for while nothing ran is no longer pending.
        resetStutus();
        isDownloading = true;
        //这里开始分段下载
        mHttpUtil.get("DOWN_FILE", mUrl, null, new FileCallBack(mDownPath, getFileName(mUrl) + ".temp") {
            @Override
            public void onFailure(Throwable throwable) {
                isDownloading = false;
                resetStutus();
                mThrowable = throwable;
                sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess(File file) {
                //在这里不需要处理，因为这一步不是文件的下载
            }

            @Override
            public File parseResponse(ResponseBody response) throws IOException {
                //获取到文件总长度
                mFileLength = response.contentLength();
                close(response);

                downloadMessage.setTotal_length(mFileLength + "");

                // The temp file is created at full length up front so each segment can seek to its
                // offset and write, whatever order the bytes arrive in.
                mTmpFile = new File(mDownPath, getFileName(mUrl) + ".temp");
                if (!mTmpFile.getParentFile().exists()) {
                    mTmpFile.getParentFile().mkdirs();
                }
                RandomAccessFile tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                tmpAccessFile.setLength(mFileLength);
                close(tmpAccessFile);

                //将下载任务分配给每个线程
                //假设1000的长度，分三段，每段333
                long size = mFileLength / THREAD_COUNT;
                for (int threadId = 0; threadId < THREAD_COUNT; threadId++) {
                    long startIndex = threadId * size;//开始位置
                    long endIndex = (threadId + 1) * size - 1;//结束位置
                    if (threadId == (THREAD_COUNT - 1)) {//最后一个线程
                        endIndex = mFileLength - 1;
                    }
                    // Segments are started from inside the probe's parseResponse, so they begin
                    // only after the temp file has been sized.
                    download(startIndex, endIndex, threadId);//开启线程下载
                }
                return mTmpFile;
            }
        });
    }

    /**
     * Handle of the most recently started segment request, disposed by pause and cancel.
     */
    private Disposable disposable;

    /**
     * 下载 每条线程去下载对应的文件
     *
     * @param startIndex 开始位置
     * @param endIndex   结束位置
     * @param threadId   线程id
     */
    private void download(long startIndex, long endIndex, final int threadId) throws IOException {
        // Opened in "rwd" mode, which writes each content update to the device synchronously, so
        // the saved position survives the process being killed.
        final File cacheFile = new File(mDownPath, "thread" + threadId + "_" + getFileName(mUrl) + ".cache");
        mCacheFiles[threadId] = cacheFile;
        final RandomAccessFile cacheAccessFile = new RandomAccessFile(cacheFile, "rwd");
        long beginIndex = startIndex;
        // The saved position is read as decimal text from the first line; an empty file gives
        // readLine null, parseInt then throws NumberFormatException, and beginIndex stays at
        // startIndex.
        if (cacheFile.exists()) {//如果文件存在
            String startIndexStr = cacheAccessFile.readLine();
            try {
                beginIndex = Integer.parseInt(startIndexStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (beginIndex > 0) {
            endpoint = true;
        } else {
            endpoint = false;
        }
        //已经存放了长度
        final long finalStartIndex = beginIndex;

        // Example: resuming at 400 of a 1000-byte file sends "bytes=400-999".
        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addHeaderParams("RANGE", "bytes=" + beginIndex + "-" + endIndex)
                .build();
        disposable = mHttpUtil.get("DOWN_FILE", mUrl, httpRequest, new FileCallBack(mDownPath, cacheFile.getName()) {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.E("down failed :" + throwable.getMessage());
                close(cacheAccessFile);
                if (confirmStatus(errorCount)) {
                    return;
                }
                isDownloading = false;
                resetStutus();
                mThrowable = throwable;
                sendEmptyMessage(MSG_ERROR);
            }

            @Override
            public void onSuccess(File file) {
                //文件写入已在 parseResponse 中完成
            }

            @Override
            public File parseResponse(ResponseBody response) throws IOException {
                InputStream is = response.byteStream();
                //随机访问的read file
                RandomAccessFile tmpAccessFile = new RandomAccessFile(mTmpFile, "rw");
                //直接从某一个位置开始写
                tmpAccessFile.seek(finalStartIndex);
                // 4096-byte read buffer; one progress message is posted per chunk read.
                byte[] buffer = new byte[1024 << 2];
                int length = -1;
                long total = 0;//记录每一条线程本次下载的大小
                while ((length = is.read(buffer)) > 0) {
                    // Cancel deletes the position file so the next start begins at zero, whereas
                    // pause keeps it for resuming.
                    if (cancel) {//取消下载
                        close(cacheAccessFile, tmpAccessFile, is, response);
                        cleanFile(cacheFile);
                        sendEmptyMessage(MSG_CANCEL);
                        return null;
                    }
                    if (pause) {//暂停
                        close(cacheAccessFile, tmpAccessFile, is, response);
                        sendEmptyMessage(MSG_PAUSE);
                        return null;
                    }
                    tmpAccessFile.write(buffer, 0, length);//写文件
                    total += length;
                    // Example: resumed at 4096 in a segment starting at 0, one more 4096-byte
                    // chunk gives progress 8192 and mProgress[0] 8192.
                    long progress = finalStartIndex + total;
                    //将当前的位置保存到文件中
                    cacheAccessFile.seek(0);
                    cacheAccessFile.write((progress + "").getBytes("UTF-8"));
                    //记录每条线程保存的进度
                    mProgress[threadId] = progress - startIndex;//分段的长度
                    sendEmptyMessage(MSG_PROGRESS);
                }
                // The stream has ended: the position file is no longer needed, and the finish
                // branch renames and verifies the temp file.
                close(cacheAccessFile, tmpAccessFile, is, response);
                cleanFile(cacheFile);//文件下载完毕 删除缓存文件
                sendEmptyMessage(MSG_FINISH);
                return cacheFile;
            }
        });
    }

    /**
     * Time of the last listener progress call, used to throttle those calls.
     */
    long lastCallProgressTime = 0;
    Response progressResponse = new Response();
    /**
     * Reused across progress calls; uploadLog also reads its current length, so the MSG_FINISH
     * branch refreshes it before uploading.
     */
    Progress mProgressData = new Progress();
    /**
     * Highest tenth of the download already logged; -1 makes the very first progress message
     * upload at tenth 0.
     */
    int lastUpload = -1;
    @Override
    public void handleMessage(Message msg) {
        // Without a listener every message is dropped, including the log uploads made by the
        // branches below.
        if (mListner == null) {
            return;
        }
        Response response = new Response();
        switch (msg.what) {
            case MSG_PROGRESS:
                long total = 0;
                for (int i = 0, length = mProgress.length; i < length; i++) {
                    total += mProgress[i];
                }
                long currentTime = System.currentTimeMillis();
                // The listener hears progress at most once per 1.5 s, and the timestamp only moves
                // when toJson succeeded, so a failed call is retried on the next chunk.
                if(currentTime -  lastCallProgressTime > 1500 /**1.5秒执行循环**/){
                    progressResponse.setCode(0);
                    mProgressData.setCurrentLength(String.valueOf(total));
                    mProgressData.setTotalLength(String.valueOf(mFileLength));
                    progressResponse.setData(mProgressData);
                    try {
                        mListner.onProgress(progressResponse.toJson());
                        lastCallProgressTime = currentTime;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Tenths completed: 450 of 1000 gives 45 / 10 = 4.5, truncated to 4; a log upload
                // happens only when a new tenth is reached.
                int uploadProgress = (int) (((total * 1f / mFileLength) * 100) / 10);
                if(uploadProgress > lastUpload){
                    LogUtils.D("上传日志" + uploadProgress);
                    lastUpload = uploadProgress;
                    uploadLog(null);
                }
                break;
            case MSG_FINISH:
                if (confirmStatus(childFinshCount)) {
                    return;
                }
                //恢复原来状态之前，确保所有的子线程都已经执行完毕
                resetStutus();
                long totalProgress = 0;
                for (int i = 0, length = mProgress.length; i < length; i++) {
                    totalProgress += mProgress[i];
                }
                mProgressData.setCurrentLength(String.valueOf(totalProgress));
                File targetFile = new File(mDownPath, getFileName(mUrl));
                // On a successful rename the target's MD5 decides between code 1 with the file
                // path and code -3 with both MD5 values.
                if (mTmpFile.renameTo(targetFile)) {//下载完成
                    fileMD5 = MD5Utils.getFileMD5(targetFile);
                    if (mMd5.equalsIgnoreCase(fileMD5)) {
                        response.setCode(1);
                        response.setData(targetFile.getAbsoluteFile());
                        try {
                            mListner.onFinished(response.toJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        response.setCode(-3);
                        response.setMessage("file MD5 error，download MD5 = " + fileMD5 + "service MD5 = " + mMd5);
                        try {
                            mListner.onError(response.toJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    String msgExt = "";
                    boolean exists = mTmpFile.exists();
                    if (!exists) {
                        msgExt = "create temp not exists";
                        LogUtils.D(msgExt);
                    } else {
                        LogUtils.D(msgExt = msgExt + "create temp not exists :" + mFileLength);
                    }
                    // A failed rename is reported as code -2, with a note on whether the temp file
                    // still exists.
                    response.setCode(-2);
                    response.setMessage("rename file failed." + msgExt);
                    try {
                        mListner.onError(response.toJson());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The outcome, success or failure, is logged with the finish details filled in by
                // uploadLog.
                uploadLog(response);
                break;
            case MSG_PAUSE:
                if (confirmStatus(childPauseCount)) {
                    return;
                }
                // The position file is kept, so a later start resumes from it.
                resetStutus();
                mListner.onPause();
                break;
            case MSG_CANCEL:
                if (confirmStatus(childCanleCount)) {
                    return;
                }
                resetStutus();
                // Progress is zeroed because the temp and position files are deleted on cancel.
                mProgress = new long[THREAD_COUNT];//清空
                mListner.onCancel();
                break;
            case MSG_ERROR:
                resetStutus();
                isDownloading = false;
                // With no stored throwable, neither the listener nor the log hears of the error.
                if (mThrowable == null) {
                    LogUtils.D(" error : mThrowable is empty");
                    return;
                }
                // Codes: -2 for an IOException, -1 for an HTTP status error with its status code
                // in the message, -4 for anything else.
                if (mThrowable instanceof IOException) {
                    response.setCode(-2);
                    response.setMessage(mThrowable.toString());
                } else if (mThrowable instanceof HttpException) {
                    response.setCode(-1);
                    HttpException httpException = (HttpException) mThrowable;
                    response.setMessage("code = " + httpException.code() + " errorMessage = " + httpException.toString());
                } else {
                    response.setCode(-4);
                    response.setMessage(mThrowable.toString());
                }
                if(mListner != null) {
                    try {
                        mListner.onError(response.toJson());
                    } catch (JSONException  e) {
                        e.printStackTrace();
                    }
                }
                uploadLog(response);
                break;
            default:
                break;
        }

    }

    /**
     * 关闭流
     *
     * @param io
     */
    private void close(Closeable... io) {
        // Closes the non-null entries in order; an IOException from one ends the loop, so later
        // entries stay open, and the finally step clears only this varargs array, not the caller's
        // variables.
        final int N = io.length;
        try {
            for (int index = 0; index < N; index++) {
                if (io[index] != null) {
                    io[index].close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            for (int i = 0; i < N; i++) {
                io[i] = null;
            }
        }
    }

    //删除文件
    private void cleanFile(File... files) {
        // Null entries are skipped and the result of delete is ignored.
        for (File file : files) {
            if (file != null)
                file.delete();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        // The read loop sees the flag at its next chunk and posts MSG_PAUSE; isDownloading is
        // cleared at once so a following start is not blocked.
        pause = true;
        isDownloading = false;
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * 取消下载  删除已经下载的文件
     */
    public void cancel() {
        // The temp file is deleted at once; when nothing is running and a listener is set, the
        // position files are deleted and onCancel is called directly, because no read loop is left
        // to post MSG_CANCEL.
        cancel = true;
        cleanFile(mTmpFile);
        if (!isDownloading) {
            //如果当前没有下载的情况下，直接执行取消操作
            if (mListner != null) {
                cleanFile(mCacheFiles);
                this.resetStutus();
                this.mListner.onCancel();
            }
        }
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Clears pause, cancel and the running flag together; it is called when a run starts and when
     * each run-ending message is handled.
     */
    private void resetStutus() {
        this.pause = false;
        this.cancel = false;
        isDownloading = false;
    }

    /**
     * With THREAD_COUNT 1, resultCount % 1 is always 0, so this always returns false and every
     * message proceeds. A larger THREAD_COUNT would let only every THREAD_COUNT-th call through.
     * The counter keeps growing across runs.
     */
    private boolean confirmStatus(AtomicInteger count) {
        //假设有三条线程，onSuccess，onFailure 这些都会去调用，造成最后删除两次缓存
        int resultCount = count.incrementAndGet();
        int sortCount = resultCount % THREAD_COUNT;
        if (sortCount == 0) {
            //恢复原来状态之前，确保所有的子线程都已经执行完毕
            return false;
        }
        return true;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /**
     * Posts the log record with game_pause "0"; failures are only logged.
     */
    public void uploadActivityPauseLog () {
        try {
            downloadMessage.setUploadtime(System.currentTimeMillis() + "");
            if (endpoint) {
                downloadMessage.setEndpoint("0");
            } else {
                downloadMessage.setEndpoint("1");
            }
            downloadMessage.setGame_pause("0");
            HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                    .addBodyParams(downloadMessage.toJson())
                    .build();
            mHttpUtil.post("uploadLog", uploadUrl, httpRequest, new StringCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("upload game pause log failed msg = " + throwable.getMessage());
                }
                @Override
                public void onSuccess(String s) {
                    LogUtils.D("upload game pause log success :" + s);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response uploads only the current length; otherwise the error message, end time,
     * lowercase MD5 and downloaded flag are added, with "0" for code 1 and "1" for any other code.
     */
    private void uploadLog(Response reponse) {
        try {
            downloadMessage.setUploadtime(System.currentTimeMillis() + "");
            if (endpoint) {
                downloadMessage.setEndpoint("0");
            } else {
                downloadMessage.setEndpoint("1");
            }
            if(reponse == null){
                //只需要上传文件下载长度就行
                downloadMessage.setCurrent_length(mProgressData.getCurrentLength());
            }else{
                downloadMessage.setError_msg(reponse.getMessage());
                downloadMessage.setCurrent_length(mProgressData.getCurrentLength());
                downloadMessage.setEndtime(System.currentTimeMillis() + "");
                downloadMessage.setMd5(fileMD5.toLowerCase());
                if (reponse.getCode() == 1) {
                    downloadMessage.setDownloaded("0");
                } else {
                    downloadMessage.setDownloaded("1");
                }
            }
            HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                    .addBodyParams(downloadMessage.toJson())
                    .build();
            mHttpUtil.post("uploadLog", uploadUrl, httpRequest, new StringCallback() {
                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.E("upload log failed msg = " + throwable.getMessage());
                }
                @Override
                public void onSuccess(String s) {
                    LogUtils.D("upload log success :" + s);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
