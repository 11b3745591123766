/*
 * Single callback that delivers a received report's disposition and notification enums.
 */
package com.lanleno.im.cid;

public interface ImReportListener {
	void onRecvReport(ImDefine.NsDispositionType NsDispositionType, ImDefine.NsNotificationType NsNotificationType, ImMessageInfo messageInfo, String serviceType, String contentType);
}
