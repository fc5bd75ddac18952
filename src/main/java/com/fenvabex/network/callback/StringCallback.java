package com.fenvabex.network.callback;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Hands the body to onSuccess as text.
 */
public abstract class StringCallback extends CallBack<String> {

    @Override
    public String parseResponse(ResponseBody response) throws IOException {
        return response.string();
    }
}
