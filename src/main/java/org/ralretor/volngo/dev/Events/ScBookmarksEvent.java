/*
 * Carries a bookmark change notice: a bookmark kind, a type string such as the TYPE_ constants,
 * and either a success flag, a failure message, or an item id with its source. The constructor
 * used decides which fields are filled; the rest stay null or zero.
 */
package org.ralretor.volngo.dev.Events;

public class ScBookmarksEvent {

    public static final String TYPE_BOOKMARK_ADDED = "BOOKMARK_ADDED";
    public static final String TYPE_BOOKMARK_REMOVED = "BOOKMARK_REMOVED";
    public static final String TYPE_LIST_UPDATED = "LIST_UPDATED";

    /**
     * Public and mutable; the two-argument constructor sets it true, the message constructor
     * false, and the id constructor leaves the default false.
     */
    public boolean isSuccess;

    private String type;
    private String message;
    private String source;
    private int id;
    private String bookmarkType;

    public ScBookmarksEvent(String bookmarkType, String type) {
        this.bookmarkType = bookmarkType;
        this.type = type;
        this.isSuccess = true;
    }

    public ScBookmarksEvent(String bookmarkType, String type, String message) {
        this.bookmarkType = bookmarkType;
        this.type = type;
        this.isSuccess = false;
        this.message = message;
    }

    public ScBookmarksEvent(String bookmarkType, String type, int id, String source) {
        this.bookmarkType = bookmarkType;
        this.type = type;
        this.id = id;
        this.source = source;
    }

    public String getBookmarkType() {
        return bookmarkType;
    }

    public String getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getSource() {
        return source;
    }

}
