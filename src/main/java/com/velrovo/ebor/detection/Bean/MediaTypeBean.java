/*
 * Carries one selectable media entry: a first-item flag, a type, display text, its own id and its
 * parent's id. It is Serializable so it can travel in an Intent extra, as the detection screen
 * reads it back under the key media_bean.
 */
package com.velrovo.ebor.detection.Bean;

import java.io.Serializable;

public class MediaTypeBean implements Serializable {
    private boolean isFirst=false;
    private String mediaType="";
    private String mediaItemText="";
    private String mediaId="";
    private String mediaParentId="";

    /**
     * Arguments put the parent id before the id, unlike the field order, so callers must pass
     * mediaParentId fourth and mediaId fifth.
     */
    public MediaTypeBean(boolean isFirst, String mediaType, String mediaItemText ,String mediaParentId,String mediaId) {
        this.isFirst = isFirst;
        this.mediaType = mediaType;
        this.mediaItemText = mediaItemText;
        this.mediaId=mediaId;
        this.mediaParentId=mediaParentId;
    }

    public String getMediaParentId() {
        return mediaParentId;
    }

    public void setMediaParentId(String mediaParentId) {
        this.mediaParentId = mediaParentId;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaItemText() {
        return mediaItemText;
    }

    public void setMediaItemText(String mediaItemText) {
        this.mediaItemText = mediaItemText;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }
}
