/*
 * Callback interface for incoming invitations. onRecvInvitation delivers the room, sender,
 * participants, message info, flags and report types, and onCancelInvitation withdraws an
 * invitation by room id.
 */
package com.lanleno.im.cid;

import java.util.List;

public interface ImInviteListener {
	/**
	 * isFocus and acceptTypes arrive as strings, while the other flags are booleans.
	 */
	void onRecvInvitation(String roomId, boolean isGroup, String from, List<ImParticipantInfo> participants, 
						  String isFocus, String contactUri, String contactName, String servicetype, 
						  ImMessageInfo messageInfo, String displayName, 
						  String acceptTypes, 
						  boolean isQueues, 
						  boolean isSpam, 
						  boolean isVoicemail, 
						  boolean isAudioCall,
						  boolean isReconfigure,
						  ImDefine.NsDispositionType NsDispositionType,
						  ImDefine.NsNotificationType NsNotificationType
						  );
	void onCancelInvitation(String roomId);
}
