// Stand-in for the QuickBlox SDK, written for this project from the app's calls (the SDK is not served).
package com.quickblox.chat.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A chat message. It gets its id when it is made, and keeps it when the server stores it, so two
 * messages are equal when their ids are. The send date is in seconds since the epoch.
 */
public class QBChatMessage implements Serializable {

    private static final SecureRandom RANDOM = new SecureRandom();

    @SerializedName("id")
    private String id;
    @SerializedName("chat_dialog_id")
    private String dialogId;
    @SerializedName("message")
    private String body;
    @SerializedName("sender_id")
    private Integer senderId;
    @SerializedName("date_sent")
    private long dateSent;
    @SerializedName("read_ids")
    private ArrayList<Integer> readIds;
    @SerializedName("properties")
    private HashMap<String, String> properties = new HashMap<>();
    @SerializedName("attachments")
    private ArrayList<QBAttachment> attachments;
    @SerializedName("save_to_history")
    private boolean saveToHistory;
    @SerializedName("markable")
    private boolean markable;

    public QBChatMessage() {
        this.id = newId();
    }

    /** A 24-digit hex id: the time in seconds, then random digits. */
    public static String newId() {
        return String.format("%08x%016x", System.currentTimeMillis() / 1000, RANDOM.nextLong());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public Collection<Integer> getReadIds() {
        return readIds;
    }

    public void setReadIds(Collection<Integer> readIds) {
        this.readIds = readIds == null ? null : new ArrayList<>(readIds);
    }

    public Object getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }

    public void setProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(name, value);
    }

    public void removeProperty(String name) {
        if (properties != null) {
            properties.remove(name);
        }
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(QBAttachment attachment) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(attachment);
    }

    public void setSaveToHistory(boolean saveToHistory) {
        this.saveToHistory = saveToHistory;
    }

    public void setMarkable(boolean markable) {
        this.markable = markable;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof QBChatMessage)) {
            return false;
        }
        String otherId = ((QBChatMessage) other).id;
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
