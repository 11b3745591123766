/*
 * Describes one file to upload as an int type code and a full path. With the no-argument
 * constructor, the path starts as an empty string rather than null.
 */
package com.lanleno.im;

public class ImUploadFileInfo {
	/**
	 * Equals the number of instance fields, which are type and path.
	 */
	public static final int variableCount = 2;

    private int _fileType;
    private String _fileFullPath = "";

    public ImUploadFileInfo() {}

    public ImUploadFileInfo(int fileType, String fullPath) {
        _fileType = fileType;
        _fileFullPath = fullPath;
    }

    public int getFileType() {
        return _fileType;
    }

    public String getFullPath() {
        return _fileFullPath;
    }

    public void setFileType(int type) {
        _fileType = type;
    }

    public void setFullPath(String path) {
        _fileFullPath = path;
    }
}
