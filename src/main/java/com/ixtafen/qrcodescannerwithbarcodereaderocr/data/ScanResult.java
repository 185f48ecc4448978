/*
 * Plain holder for one scan: type, result text, timestamp text, image URI and a numeric check
 * time, each with a getter and setter and no validation.
 */
package com.ixtafen.qrcodescannerwithbarcodereaderocr.data;

public final class ScanResult {
    /**
     * Text fields start as a dash so an entry built without setter calls still has printable
     * values; checkTimeMillis starts at 0.
     */
    private String result = "-";
    private long checkTimeMillis;
    private String type = "-";
    private String timestamp = "-";
    private String imageUri = "-";

    public final String getImageUri() {
        return imageUri;
    }


    public final void setImageUri(String imageUri) {

        this.imageUri = imageUri;

    }

    public final String getResult() {
        return result;
    }

    public final void setResult(String result) {
        this.result = result;

    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;

    }

    public final String getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(String timestamp) {
        this.timestamp = timestamp;

    }

    public final long getCheckTimeMillis() {
        return checkTimeMillis;
    }

    public final void setCheckTimeMillis(long checkTimeMillis) {
        this.checkTimeMillis = checkTimeMillis;

    }
}
