/*
 * Mutable holder for the details of one sent file. Type, size, URL, retention period and ETag are
 * all stored as strings in public fields, which can also be read and changed through getters and
 * setters.
 */
package com.lanleno.im;

public class ImSendedFileInfo {
	/**
	 * 파일 정보 구조체
	 */
	public String _fileType;	// 파일 타입
	/**
	 * Size is kept as text, so callers must parse it before doing any arithmetic.
	 */
	public String _fileSize;	// 파일 사이즈
	public String _fileUrl;	// 파일 주소
	public String _fileUntil;	// 파일 유지 기간
	public String _fileEtag;	// ETag
	
	public ImSendedFileInfo() {}
	
	/**
	 * Each argument is assigned without checks, so any field may end up null.
	 */
	public ImSendedFileInfo(String fileType, String fileSize, String fileUrl, String fileUntil, String fileEtag) {
		_fileType = fileType;
		_fileSize = fileSize;
		_fileUrl = fileUrl;
		_fileUntil = fileUntil;
		_fileEtag = fileEtag;
	}
	
	public String getFileSize() {
		return _fileSize;
	}
	
	public String getFileType() {
		return _fileType;
	}
	
	public String getFileUntil() {
		return _fileUntil;
	}
	
	public String getFileUrl() {
		return _fileUrl;
	}
	
	/**
	 * This getter's name uses a lowercase "file", unlike the other getters, so callers must spell
	 * it exactly this way.
	 */
	public String getfileEtag() {
		return _fileEtag;
	}
	
	public void setFileEtag(String _fileEtag) {
		this._fileEtag = _fileEtag;
	}
	
	public void setFileSize(String _fileSize) {
		this._fileSize = _fileSize;
	}
	
	public void setFileType(String _fileType) {
		this._fileType = _fileType;
	}
	
	public void setFileUntil(String _fileUntil) {
		this._fileUntil = _fileUntil;
	}
	
	public void setFileUrl(String _fileUrl) {
		this._fileUrl = _fileUrl;
	}
}
