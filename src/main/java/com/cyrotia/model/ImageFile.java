package com.cyrotia.model;

import java.util.HashMap;
import java.util.Map;

/** A picture of an object, with its transfer files by size variant. */
public class ImageFile implements HasId {

    private String id;
    private String title;
    private Map<FileTarget, TransferFile> files;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Created on first read. */
    public Map<FileTarget, TransferFile> getFiles() {
        if (files == null) {
            files = new HashMap<>();
        }
        return files;
    }

    public void setFiles(Map<FileTarget, TransferFile> files) {
        this.files = files;
    }

}
