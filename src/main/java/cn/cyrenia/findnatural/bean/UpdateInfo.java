/*
 * Stores a version number, an add time, update content and a file path as raw strings. Each one
 * goes through a plain getter and setter with no checks or conversion, so any parsing of the
 * version or the time is left to callers.
 */
package cn.cyrenia.findnatural.bean;

public class UpdateInfo {
    private String versionNumber;
    private String addtime;
    private String updateContent;
    private String filePath;

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
