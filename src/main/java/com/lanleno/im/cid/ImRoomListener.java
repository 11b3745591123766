/*
 * Callback interface for chat room events, each identified by a string room id. It covers
 * establishment, activation, refer results, closing, participant updates, sent and received chats,
 * sent reports and participant notifications.
 */
package com.lanleno.im.cid;

import java.util.List;

public interface ImRoomListener {
	void onEstablished(String roomId);
	void onActiveRoom(String roomId);
	void onReferResult(String roomId, int resultCode, String referRoomId, int closeCode);
	void onCloseRoom(String roomId, int closeCode, int referType, String referUri);
	
	void onUpdateParticipants(String roomId, List<ImParticipantInfo> participantList);
	void onSendChat(String roomId, ImMessageInfo messageInfo, int startIndex, int endIndex, String text);
	/**
	 * Here the disposition and notification types arrive as plain ints, unlike the enum types used
	 * in ImReportListener.
	 */
	void onSendReport(String roomId, int startIndex, int endIndex, ImMessageInfo messageInfo, int dispositionType, int notificationType, String serviceType);
	void onRecvChat(String roomId, String from, String fromName, String fromDispName, String text, ImMessageInfo messageInfo, String contentType,String securityAlg);
	/**
	 * Participant notifications carry the full list together with the message info, content type
	 * and subject.
	 */
	void onRecvParticipantNotify(String roomId,String from, List<ImParticipantInfo> participantList, ImMessageInfo messageInfo, String contentTy,String subject);
}
