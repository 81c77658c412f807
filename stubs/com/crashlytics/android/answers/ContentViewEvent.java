// Stand-in for Crashlytics Answers (Fabric, not served by any registry): a content view event that
// only holds its fields.
package com.crashlytics.android.answers;

public class ContentViewEvent {

    private String contentName;
    private String contentType;
    private String contentId;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    public String toString() {
        return "ContentViewEvent{name=" + contentName + ", type=" + contentType + ", id=" + contentId + "}";
    }
}
