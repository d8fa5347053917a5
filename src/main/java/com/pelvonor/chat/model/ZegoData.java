/*
 * Holds streaming settings as five strings: an audio parameter, a domain, an enable value and flv
 * and rtmp prefixes. Nothing is checked or combined here; enable is text rather than a boolean, so
 * callers must compare it as a string.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Server data of ZegoData, read by fastjson from the API replies.
 */
public class ZegoData implements Serializable {
    private String audio_param;
    private String domain;
    private String enable;
    private String flv_prefix;
    private String rtmp_prefix;

    public String getAudio_param() {
        return audio_param;
    }

    public void setAudio_param(String audio_param) {
        this.audio_param = audio_param;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getFlv_prefix() {
        return flv_prefix;
    }

    public void setFlv_prefix(String flv_prefix) {
        this.flv_prefix = flv_prefix;
    }

    public String getRtmp_prefix() {
        return rtmp_prefix;
    }

    public void setRtmp_prefix(String rtmp_prefix) {
        this.rtmp_prefix = rtmp_prefix;
    }
}
