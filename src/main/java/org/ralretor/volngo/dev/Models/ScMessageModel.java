/*
 * Carries one chat message in memory: a type and text, plus at most one payload chosen by the
 * constructor used, which is a job id, a file, a location, or a file with a duration. Every other
 * field stays null, so callers check the getter for null instead of trusting the type. The
 * qbMessageId is attached afterwards through setQbMessageId, the only setter. Implementing
 * Serializable lets an instance travel whole wherever Java serialization is used.
 */
package org.ralretor.volngo.dev.Models;

import java.io.File;
import java.io.Serializable;

public class ScMessageModel implements Serializable {
    private String type;
    private String text;
    private String jobId;
    private File file;
    /**
     * Boxed so it stays null when the message was built without a duration.
     */
    private Float duration;
    private ScLatLngModel latLng;
    private String qbMessageId;

    public ScMessageModel(String type, String text) {
        this.type = type;
        this.text = text;
    }
    public ScMessageModel(String type, String text, String jobId) {
        this.type = type;
        this.text = text;
        this.jobId = jobId;
    }
    public ScMessageModel(String type, String text, File file) {
        this.type = type;
        this.text = text;
        this.file = file;
    }
    public ScMessageModel(String type, String text, ScLatLngModel latLng) {
        this.type = type;
        this.text = text;
        this.latLng = latLng;
    }
    public ScMessageModel(String type, String text, File file, Float duration) {
        this.type = type;
        this.text = text;
        this.file = file;
        this.duration = duration;
    }

    public void setQbMessageId(String qbMessageId) {
        this.qbMessageId = qbMessageId;
    }

    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public File getFile() {
        return this.file;
    }

    public Float getDuration() {
        return this.duration;
    }

    public String getJobId() {
        return this.jobId;
    }

    public ScLatLngModel getLatLng() {
        return this.latLng;
    }

    public String getQbMessageId() {
        return this.qbMessageId;
    }
}
