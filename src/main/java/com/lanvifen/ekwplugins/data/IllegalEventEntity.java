/*
 * Record describing a rejected event: the event name, the JSON text that caused the error, and a
 * description. All three are set by the constructor and can be replaced with setters.
 */
package com.lanvifen.ekwplugins.data;

import androidx.annotation.Keep;

@Keep
public class IllegalEventEntity {

    private String event;
    private String errJson;
    private String descr;

    public IllegalEventEntity(String event, String errJson, String descr) {
        this.event = event;
        this.errJson = errJson;
        this.descr = descr;
    }

    public String getDescr() {
        return descr;
    }

    public String getErrJson() {
        return errJson;
    }

    public String getEvent() {
        return event;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setErrJson(String errJson) {
        this.errJson = errJson;
    }

    public void setEvent(String event) {
        this.event = event;
    }
}
