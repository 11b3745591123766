/*
 * Defines the numeric message codes carried in Android Message objects, plus the key-name strings
 * that go with each code. Every ID constant gets its number from its constructor, either an
 * explicit value or one more than the previous constant, through the shared counter mTempID while
 * the enum initialises. obtain turns an ID into a pooled Message with that number in what, and
 * ID(int) maps a received what back to its constant. The nested classes pair one code, copied into
 * _id, with the key names of the values that message uses.
 */
package com.fensatra.ccp.common;

import android.os.Message;

public class CCPMessage
{
	/**
	 * Takes a Message from Android's global pool and sets only what; the caller still has to fill
	 * any data or target before sending it.
	 */
	public static Message obtain(ID id)
	{
		Message ret = Message.obtain();
		
		ret.what = id.id();
		
		return ret;
	}
	
	/**
	 * Scans values() in declaration order and returns the first constant whose number matches, so
	 * lookup cost grows with the enum size and a duplicated number always resolves to the earlier
	 * constant.
	 */
	public static ID ID(int id)
	{
		for(ID i : ID.values())
		{
			if(i.id() == id)
			{
				return i;
			}
		}
		
		// Any number with no constant falls back to onNone, the same result as passing 0, so
		// callers can't tell an unknown code from onNone.
		return ID.onNone;
	}
	
	/**
	 * Numbering example: callStartEngine(10) resets the counter to 10, so onStartEngine gets 11,
	 * callDeregisterRequest 12 and onTraceRoute 15; the next explicit value,
	 * onImIncomingInvitation(200), starts again at 200.
	 */
	public enum ID
	{
		/**
		 * Explicit values only reset the counter, so adding or removing an unnumbered constant
		 * shifts every unnumbered constant after it up to the next explicit one. onVoipInit(2200)
		 * runs through onVoipSendDTMF at 2210, and onVoIPServiceAvailable is set to 2211, the next
		 * number anyway; one more constant in that run would also take 2211 and both would share
		 * it. Blocks are not in numeric order: onUserMessage(4096) through
		 * onDisplayRegisteredStatus at 4101 comes before onProfileThumnailUpload(2000).
		 */
		onNone(0)
		,onDebugString
		
		,callStartEngine(10)
		,onStartEngine
		,callDeregisterRequest
		,deregisterRequest
		,callTraceRouteRequest
		,onTraceRoute
		
		,onImIncomingInvitation(200)
		,onImReceive
		,onUpdateParticipants(300)
		,onSendChatResult
		,onSendChat
		,onReceiveChat
		,onReadyRoom
		,onCloseRoom
		,onActiveRoom
		,onRecvChat
		,onRecvReport
		,onSendReport
		,onRecvParticipantNotify
		,onEstablished
		,onReferResult
		,onCallRefer
                    
		,onFileInvitationReceived(400)
		,onFileInvitationCanceled
		
		,onStartFile(500)
		,onSendFileData
		,onSendFileComplete
		,onRecvFileData
		,onRecvFileComplete
		,onFileError
		,onStopFile
		,onSendedFileUrlInfo
		,onDeleteFile
		
		,onFileTransfer(600)
		,onTypingInfo
		,onDelayAddBuddy
		,onDelayRemoveBuddy
		
		,onReceivedChat
		
		,onRecvGifticon(650)
		
		,callStartChat(700)
		,callSendMessage
		,callUploadContent
		,callDownloadContent
		,callCancelFileTransfer
		,callEndChat
		,callTypingInfoStart
		,callTypingInfoStop
		,callSendSms
		,callInviteToRoom
		
		,onCalculateSendTypingInfo
		,onCalculateRecvTypingInfo
		
		
		,onGetDirectory(800)
		,onGetImRule
		,onGetResourceList
		,onGetPidf
		,onGetRls
		,onGetPresRule
		,onAddBuddy
		,onNotify
		,onRemoveBuddy
		,onPublished
		,onPutDocument
		,onSubscribeEvent
		,OnAomRegistration
		,getRegisterID
		,getAOMToken
		,callUpdateNoticeAndTheme
		,callUpdateFriend
		,callStartPresence
		,onSendCapability(850)
		,callSendCapability
		,onRequestCapability(900)
		,onGetReceivedResourceList
		
		,onGetConfigFromServer(950)
		,onGetTerms
		,onGetNoticeNums
		,onGetNoticeList
		,onGetBgImageList
		,onWithdraw
		
		,onProvisionEngineStateChanged
        
        ,onNotifyRoaming
        
        ,onRequestSmsNumber
    
        ,onRequestSmsProvisionInfo		
        
        ,onUserMessage(4096)
        ,onCompleteThumbnail
		,onBuddyListMainRefresh
		
        ,onRecvChatAtWindow
        
		,onSelectLocation

		,onDisplayRegisteredStatus

		,onProfileThumnailUpload(2000)
		,callVoipInit(2100)
		,callVoipSetChannelCount
		,callVoipSetCodec
		,callVoipSetDtmfType
		,callVoipCall
		,callVoipAccept
		,callVoipReject
		,callVoipEnd
		,callVoipSendHold
		,callVoipSendHoldoff
		,callVoipSendDTMF
		
		,callProvisioningRequest
		,callRegisterRequest
		
		,callVoipSetRtpPortRange
		
		,onVoipInit(2200)
		,onVoipSetChannelCount
		,onVoipSetCodec
		,onVoipSetDtmfType
		,onVoipCall
		,onVoipAccept
		,onVoipReject
		,onVoipEnd
		,onVoipSendHold
		,onVoipSendHoldoff
		,onVoipSendDTMF
		
		,onVoIPServiceAvailable(2211)
		,onVoIPServiceUnavailable
		,onVoIPStateIncoming
		,onVoIPStateIncomingCancelled
		,onVoIPStateDialing
		,onVoIPStateAccepting
		,onVoIPStateConnected
		,onVoIPStateDisconnected
		,onVoIPStateHold
		,onVoIPRingback
		,onVoIPChannelInfo
		,onVoIPMediaActivate
		,onVoIPErrorInfo

		,onProvisioningResponse
		,onRegisterResponse
		,onVoipSetRtpPortRange

		;
	
		
		/**
		 * Set only in a constructor, so each constant's number stays fixed once the enum is
		 * initialised.
		 */
		private int _id = 0;
		public int id(){return _id;}
		
		// Without an explicit value, take the next number after the previous constant
		ID(){
			mTempID++;
			this._id = mTempID;
		}
		
		/**
		 * Stores the given number and makes it the counter's new value, so the following
		 * unnumbered constants count on from it; onVoIPServiceAvailable(2211) makes
		 * onVoIPServiceUnavailable 2212.
		 */
		ID(int overId){
			this._id = overId;
			mTempID = this._id;
		}
	}
	/**
	 * Lives in the outer class because an enum constructor may not use the enum's own non-constant
	 * static fields. The first constructor's access initialises CCPMessage, so the counter is 0
	 * before onNone sets it; the constants are then built in declaration order, and afterwards the
	 * counter keeps the last constant's number, 2226.
	 */
	private static int mTempID = 0;
	
	
	public static class Param
	{
		public static final String DEBUG_STRING = "DebugString";
		public static final String NOTIFY_SEQ_ID = "NotifySequenceID";
	}
	
	
	/**
	 * Each _id copies the number of its ID constant, here 200; because it is set by a method call
	 * it is not a compile-time constant, so it cannot serve as a switch case label, though the ID
	 * constants themselves can.
	 */
	public static class onImIncomingInvitation
	{
		public static final int _id =  ID.onImIncomingInvitation.id();
		
		public static final String InvitationType = "InvitationType";
		public static final String IncomingInvitation = "IncomingInvitation";
	}
	
	public static class onFileInvitationReceived
	{
		public static final int _id =  ID.onFileInvitationReceived.id();

		public static final String session = "session";
		public static final String fileName = "fileName";
		public static final String fileSize = "fileSize";
		public static final String phoneNumber = "phoneNumber";
		public static final String fileHandle = "fileHandle";
		public static final String callLogHandle = "callLogHandle";
		public static final String isSharing = "isSharing";
	}

	public static class onFileInvitationCanceled
	{
		public static final int _id =  ID.onFileInvitationCanceled.id();

		public static final String fileHandle = "fileHandle";
		public static final String callLogHandle = "callLogHandle";
		public final static String isSharing = "isSharing";

	}
	
	/**
	 * _id comes from ID.onCompleteThumbnail, number 4097, not from a constant of this class's
	 * name.
	 */
	public static class onUserMessageThumbnail
	{
		public static final int _id =  ID.onCompleteThumbnail.id();

		public static final String DestFilename = "DestFilename";
		public static final String UserData = "UserData";
	}
	
	public static class onFileTransfer
	{
		/**
		 * _id is 600, the explicit start of its block.
		 */
		public static final int _id = ID.onFileTransfer.id();
		
		public static final String messageUniqueId = "messageUniqueId";
		public static final String progressStatus = "progressStatus";
		public static final String progressSize = "progressSize";
		public static final String fileSize = "fileSize";
		public static final String isDownload = "isDownload";
	}
	
	/**
	 * _id comes from ID.onTypingInfo, number 601.
	 */
	public static class onTypeingInfo
	{
		public static final int _id =  ID.onTypingInfo.id();

		public static final String phoneNumber = "phoneNumber";
		public static final String isTyping = "isTyping";

		public static final String displayName = "displayName";

	}

	/**
	 * Holds the result and error key names shared by the VoIP callbacks; classes that extend it,
	 * such as onVoipCall, inherit these static fields, so onVoipCall.Result names the same string.
	 */
	public static class CommonVoipCallback{
		public static final String ChannelIndex = "ChannelIndex";
		public static final String Result = "Result";
		public static final String ErrorType = "ErrorType";
		public static final String ErrorCode = "ErrorCode";
	}
	
	public static class callVoipSetChannelCount
	{
		public static final int _id =  ID.callVoipSetChannelCount.id();
		
		public static final String ChannelCount = "ChannelCount";
	}
	
	public static class onVoipSetChannelCount
	{
		public static final int _id =  ID.onVoipSetChannelCount.id();
		
		public static final String Result = "Result";
		public static final String ChannelCount = "ChannelCount";
	}
	
	public static class callVoipSetCodec
	{
		public static final int _id =  ID.callVoipSetCodec.id();
		
		public static final String Codec = "Codec";
	}
	
	public static class onVoipSetCodec
	{
		public static final int _id =  ID.onVoipSetCodec.id();
		
		public static final String Result = "Result";
	}

	public static class callVoipSetDtmfType
	{
		public static final int _id =  ID.callVoipSetDtmfType.id();
		
		public static final String DtmfType = "DtmfType";
	}
	
	public static class onVoipSetDtmfType
	{
		public static final int _id =  ID.onVoipSetDtmfType.id();
		
		public static final String Result = "Result";
	}

	public static class callVoipCall
	{
		public static final int _id =  ID.callVoipCall.id();
		
		public static final String ChannelIndex = "ChannelIndex";
		public static final String Participants = "Participants";
	}
	
	/**
	 * Adds only its code, 2204; its keys come from CommonVoipCallback.
	 */
	public static class onVoipCall extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipCall.id();
	}
    
	public static class callVoipAccept
	{
		public static final int _id =  ID.callVoipAccept.id();
		
		public static final String ChannelIndex = "ChannelIndex";
		public static final String SessionID = "SessionID";

	}
	
	public static class onVoipAccept extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipAccept.id();
	}
	
	public static class callVoipReject
	{
		public static final int _id =  ID.callVoipReject.id();

		public static final String SessionID = "SessionID";
		public static final String RejectType = "RejectType";
	}
	
	/**
	 * Declares its own keys instead of extending CommonVoipCallback: the same Result, ErrorType
	 * and ErrorCode strings, with SessionID where the others have ChannelIndex.
	 */
	public static class onVoipReject
	{
		public static final int _id =  ID.onVoipReject.id();
		
		public static final String SessionID = "SessionID";
		public static final String Result = "Result";
		public static final String ErrorType = "ErrorType";
		public static final String ErrorCode = "ErrorCode";
	}
	
	public static class callVoipEnd
	{
		public static final int _id =  ID.callVoipEnd.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	
	public static class onVoipEnd extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipEnd.id();
	}
	
	
	public static class callVoipSendHold
	{
		public static final int _id =  ID.callVoipSendHold.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoipSendHold extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipSendHold.id();
	}
	
	public static class callVoipSendHoldoff
	{
		public static final int _id =  ID.callVoipSendHoldoff.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoipSendHoldoff extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipSendHoldoff.id();
	}
	
	
	/**
	 * _id is 2210, the last number before onVoIPServiceAvailable's explicit 2211.
	 */
	public static class onVoipSendDTMF extends CommonVoipCallback
	{
		public static final int _id =  ID.onVoipSendDTMF.id();
	}
	
	/**
	 * _id is 2113: the counter runs on from callVoipInit(2100) through callProvisioningRequest at
	 * 2111 and callRegisterRequest at 2112.
	 */
	public static class callVoipSetRtpPortRange
	{
		public static final int _id =  ID.callVoipSetRtpPortRange.id();
		
		public static final String MinPort = "MinPort";
		public static final String MaxPort = "MaxPort";
	}
	
	/**
	 * _id is 2226, the last number in the enum.
	 */
	public static class onVoipSetRtpPortRange
	{
		public static final int _id =  ID.onVoipSetRtpPortRange.id();
		
		public static final String Result = "Result";
	}
	
	
	/**
	 * Defines only the code, 2211, with no key names.
	 */
	public static class onVoIPServiceAvailable
	{
		public static final int _id =  ID.onVoIPServiceAvailable.id();
		
	}
	public static class onVoIPServiceUnavailable
	{
		public static final int _id =  ID.onVoIPServiceUnavailable.id();
	
	}
	public static class onVoIPStateIncoming
	{
		public static final int _id =  ID.onVoIPStateIncoming.id();

		public static final String IncomingSessionID = "IncomingSessionID";
		public static final String Caller = "Caller";
	}
	public static class onVoIPStateIncomingCancelled
	{
		public static final int _id =  ID.onVoIPStateIncomingCancelled.id();

		public static final String IncomingSessionID = "IncomingSessionID";
	}
	public static class onVoIPStateDialing
	{
		public static final int _id =  ID.onVoIPStateDialing.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoIPStateAccepting
	{
		public static final int _id =  ID.onVoIPStateAccepting.id();

		public static final String SessionID = "SessionID";
		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoIPStateConnected
	{
		public static final int _id =  ID.onVoIPStateConnected.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoIPStateDisconnected
	{
		public static final int _id =  ID.onVoIPStateDisconnected.id();

		public static final String ChannelIndex = "ChannelIndex";
	}
	public static class onVoIPStateHold
	{
		public static final int _id =  ID.onVoIPStateHold.id();

		public static final String ChannelIndex = "ChannelIndex";
		public static final String IsSendingHold = "IsSendingHold";
	}
	public static class onVoIPRingback
	{
		public static final int _id =  ID.onVoIPRingback.id();

		public static final String ChannelIndex = "ChannelIndex";
		public static final String LocalRingback = "LocalRingback";
	}
	public static class onVoIPChannelInfo
	{
		public static final int _id =  ID.onVoIPChannelInfo.id();

		public static final String ChannelInfo = "ChannelInfo";
	}
	public static class onVoIPMediaActivate
	{
		public static final int _id =  ID.onVoIPMediaActivate.id();

		public static final String Changed = "Changed";
		public static final String ChannelIndex = "ChannelIndex";
		public static final String AudioActivate = "AudioActivate";
		public static final String VideoActivate = "VideoActivate";
		public static final String AudioNegoInfo = "AudioNegoInfo";
	}
	/**
	 * _id is 2223, the last VoIP state number before onProvisioningResponse at 2224.
	 */
	public static class onVoIPErrorInfo
	{
		public static final int _id =  ID.onVoIPErrorInfo.id();

		public static final String ChannelIndex = "ChannelIndex";
		public static final String ErrorType = "ErrorType";
		public static final String ErrorCode = "ErrorCode";
	}
	
	
}
