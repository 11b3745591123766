/*
 * Callback interface for HTTP file transfers, with a start result, send and receive progress,
 * completion, stop, error, deletion and uploaded-file info. Every callback carries the requestId,
 * and several also carry the roomId.
 */
package com.lanleno.im;

import java.util.List;

public interface ImHttpFileTransferListener {
	void onStartFile(int requestId, int resultCode);
	/**
	 * Progress is given as current size, total size and a percent, all ints.
	 */
	void onSendFileData(int requestId, int currentSize, int totalSize, int percent);
	void onSendFileComplete(int roomId, int requestId, int resultCode);
	void onRecvFileData(int requestId, int currentSize, int totalSize, int percent);
	void onRecvFileComplete(int roomId, int requestId, String fileUrl, int resultCode);
	void onStopFile(int roomId, int requestId, String fileUrl, int closeReason);
	void onFileError(int roomId, int requestId, String fileUrl, int errorCode);
	/**
	 * Upload results arrive as a list of ImSendedFileInfo entries, each giving the file's type,
	 * size, URL, retention period and ETag.
	 */
	void onSendedFileUrlInfo(int requestId, List<ImSendedFileInfo> sendedFileInfo, int resultCode);
	void onDeleteFile(int roomId, int requestId, String fileUrl, int resultCode);
}
