package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A download report: code 1 finished, 0 progress, negative codes errors. The data is the finished
 * file or the Progress.
 */
public class Response {
    private int code;
    private String message;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * {"code", "message", "data"}; a file is given by its path, a Progress as an object.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("message", message);
        if (data instanceof Progress) {
            json.put("data", ((Progress) data).toJson());
        } else if (data != null) {
            json.put("data", data.toString());
        }
        return json.toString();
    }
}
