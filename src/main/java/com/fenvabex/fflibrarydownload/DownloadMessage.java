/*
 * Collects the log's fields as strings and turns them into a flat JSON object in toJson. Every
 * value is a string, even counts and times: setTotal_length("2048") yields "total_length":"2048".
 * Only fields that were set appear in the output.
 */
package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download log sent to the server. Each setter fills the JSON field of its own name.
 */
public class DownloadMessage {
    /**
     * A map rather than one field per key, so unset fields never appear. Setting the same field
     * twice keeps only the last value.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    public void setIp(String ip) {
        fields.put("ip", ip);
    }

    public void setBegintime(String begintime) {
        fields.put("begintime", begintime);
    }

    public void setCode_version(String codeVersion) {
        fields.put("code_version", codeVersion);
    }

    public void setDeviceid(String deviceid) {
        fields.put("deviceid", deviceid);
    }

    public void setGame_pause(String gamePause) {
        fields.put("game_pause", gamePause);
    }

    public void setCountry(String country) {
        fields.put("country", country);
    }

    public void setTotal_length(String totalLength) {
        fields.put("total_length", totalLength);
    }

    public void setUploadtime(String uploadtime) {
        fields.put("uploadtime", uploadtime);
    }

    public void setEndpoint(String endpoint) {
        fields.put("endpoint", endpoint);
    }

    public void setCurrent_length(String currentLength) {
        fields.put("current_length", currentLength);
    }

    public void setError_msg(String errorMsg) {
        fields.put("error_msg", errorMsg);
    }

    public void setEndtime(String endtime) {
        fields.put("endtime", endtime);
    }

    public void setMd5(String md5) {
        fields.put("md5", md5);
    }

    public void setDownloaded(String downloaded) {
        fields.put("downloaded", downloaded);
    }

    /**
     * Builds a fresh JSONObject on each call, so the message can be changed and serialized again.
     */
    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            // org.json's put removes the key when the value is null, so a field set to null is
            // left out of the output.
            json.put(field.getKey(), field.getValue());
        }
        return json.toString();
    }
}
