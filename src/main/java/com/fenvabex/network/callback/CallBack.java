package com.fenvabex.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * The answer to one request made through HttpUtils. parseResponse, onSuccess and onFailure all
 * run on the I/O thread that made the request; callers that touch the UI hand over through a
 * Handler, as DownloadTask does. After the request's Disposable is disposed, neither onSuccess
 * nor onFailure is called.
 */
public abstract class CallBack<T> {

    /** Reads the body of a 2xx answer; the result goes to onSuccess, a thrown error to onFailure. */
    public abstract T parseResponse(ResponseBody response) throws IOException;

    public abstract void onSuccess(T t);

    /** A non-2xx answer arrives as retrofit2.HttpException, an I/O failure as IOException. */
    public abstract void onFailure(Throwable throwable);
}
