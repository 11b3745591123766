package com.lanleno.im.cid;

public class ImDefine {
	/**
	 * The IM engine's id and library, in the same roles as Cd's ENGINE_ID and ENGINE_NAME.
	 */
	static final int DLL_ID_IM_ENGINE = 300;
	static final String DLL_NAME_IM_ENGINE = "libImEngine.so";
	
	/**
	 * Im_Api ids are 3000 plus the ordinal (START = 3000, GET_TIME_OFFSET = 3029). Im_On_Api ids
	 * are 3500 plus the ordinal (ON_RECV_INVITATION = 3500, ON_CANCEL_FILE_INVITATION = 3528).
	 */
	static final int BASE_ID_IM_API= 3000;
	static final int BASE_ID_IM_ON_API = 3500; 
	
	/**
	 * Here 0 is success and negatives are failures, whereas Cd treats a RESULT of 1 as success.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final int INVALID = -2;
	public static final int INVOKE_FAIL = -3;

	/*
	 * 사용자를 구분하기 위해(IMS or Multi Media IMS) 사용한다.
	 */
	public static final String RCS_USER = "rcs";
	public static final String MMIM_USER = "mmim";

	// IM Engine API
	enum Im_Api {
		/**
		 * Inserting or reordering an entry shifts getId() for every entry after it.
		 */
		START,
		STOP,
		IS_STARTED,
		CREATE_ROOM,
		INVITE_TO_ROOM,
		REPLACE_INVITE,
		REFER,
		CLOSE_ROOM,

		ENTER_ROOM,
		SEND_ACTIVE,
		SEND_IDLE,
		SEND_CHAT,
		SEND_BROADCAST_CHAT,
		SEND_REPORT,
		SEND_SMS,
		SET_SAVE_PATH,
		
		//http - Publish API
		HTTP_FILE_TRANSFER_START,
		HTTP_FILE_TRANSFER_STOP,
		HTTP_FILE_TRANSFER_CREATE_MESSAGE_ID,
		HTTP_SET_SERVER_ADDRESS,
		HTTP_SET_SIP_URI,
		HTTP_UPLOAD_FILE,
		HTTP_DOWNLOAD_FILE,
		HTTP_DELETE_FILE,
		HTTP_CANCEL_FILE,
		
		//MSRP - Publish API
		MSRP_SEND_FILE,
		MSRP_RECV_FILE,
		MSRP_SEND_FILE_TRANSFER_REPORT,
		MSRP_STOP_FILE,
		GET_TIME_OFFSET;

		public int getId() {
			return ordinal() + BASE_ID_IM_API;
		}
	}
	
	enum Im_On_Api {
		// call back 함수
		ON_RECV_INVITATION,
		ON_CANCEL_INVITATION,
		ON_ESTABLISHED,
		ON_ACTIVE_ROOM,
		ON_REFER_RESULT,
		ON_CLOSE_ROOM,

		ON_UPDATE_PARTICIPANTS,
		ON_SEND_CHAT,
		ON_SEND_REPORT,
		ON_RECV_CHAT,
		ON_RECV_REPORT,
		ON_SEND_SMS,
		ON_RECV_GIFTICON,
		ON_RECV_PARTICIPANT_NOTIFY,
		
		ON_HTTP_FILE_TRANSFER_START,
		ON_HTTP_FILE_UPLOAD_PROGRESSING,
		ON_HTTP_UPLOAD_FILE_COMPLETE,
		ON_HTTP_DOWNLOAD_FILE_PROGRESSING,
		ON_HTTP_DOWNLOAD_FILE_COMPLETE,
		ON_HTTP_FILE_ERROR,		
		ON_HTTP_STOP_FILE,
		ON_HTTP_UPLOAD_FILE_URL_INFO,
		ON_HTTP_DELETE_FILE,		
		ON_SENDED_FILE_INFO,
		ON_RECVED_FILE_INFO, 
		
		ON_SEND_FILE_TRANSFER_REPORT,
		ON_RECEIVE_FILE_TRANSFER_REPORT,
		
		ON_RECV_FILE_INVITATION,
		ON_CANCEL_FILE_INVITATION;

		public int getId() {
			return ordinal() + BASE_ID_IM_ON_API;
		}
	}
	
	/**
	 * 참가자의 상태를 나타내는 Enum
	 */
	public static enum NsParticipantStatus {
		/**
		 * These enums have no explicit values, so declaration order alone decides each constant's
		 * ordinal().
		 */
		Undef,			///< 미정
		Invitation,		///< 초대중
		Typing,			///< 입력중
		Idle,			///< 입력중지
		Leaver,			///< 나감
		Accept,			///< 수락
		Reject,			///< 거절
		NotAvailable,	///< 이용불가
		NonIM,
		Pending,		///< 보류
		Block,			///< 금지
		IncludedInRlsList	///< RLS 목록에 포함됨
	}
	
	/**
	 * 메시지 전송 결과를 나타내는 Enum
	 */
	public static enum NsNotificationType {
		Unknown,		///< 모름
		Delivered,		///< 전송완료
		Processed,		///< 처리됨
		Stored,			///< 저장됨
		Displayed,		///< 디바이스에 의해 메시지가 수신자에게 표시된 것을 나타냄
		Failed,			///< 메시지 배달에 실패한 것을 나타냄
		Forbidden,		///< 메시지 배달이 금지된 것을 나타냄
		Error			///< 오류
	}
	
	/**
	 * 메시지 채팅 전송 결과를 나타내는 Enum
	 */
	public static enum NsDispositionType {
		Unknown,		///< 모름
		Delivery,		///< 전송상태
		Processing,		///< 수신 처리중 상태
		Display			///< 디스플레이 전송상태

	}
	
	/**
	 * Enum NsImCloseReason
	 */
	public static enum NsImCloseReason {
		Unknown,		///< 모름
		IncomingCancel,
		OutgoingCancel,
		IncomingBye,
		OutgoingBye,
		IncomingReject,
		OutgoingReject,
		ErrorResponse,
		ErrorReject,
		InvalidRequest,
		InvalidResponse,
		SendAckFail,
		ErrorAck,
		MsrpConnectionFail,
		NullSendFail,
		MsrpConnectionRelease,
		RefreshFail,
		NullSendError,
		ChatInactivityTimeout,
		SendInviteFail,
		MsrpErrorResponse,
		/**
		 * The trailing comma after the last constant is legal Java.
		 */
		ImSessionDestroyed, 		///< IM 세션 파괴
	}	
	
	/**
	 * Enum NsContentsFileT
	 */
	public static enum NsContentsFileT {
		IM_UF_Image,		///< 이미지
		IM_UF_Thumbnail,		///< 썸네일
		IM_UF_Voice,		///< 음성
		IM_UF_Memo,		///< 메모
	}	
	
	/**
	 * Enum NsFileCloseReason
	 */
	public static enum NsFileCloseReason {
		IM_FR_Unknown,		///< Unknown
		IM_FR_ProcessMessageFail,		///< 메세지 처리 실패
		IM_FR_ErrorResponse,		///< Error 응답
		IM_FR_TimeoutResponse,		///< 응답 TimeOut
		IM_FR_NotEnoughSpace,		///< 사용공간 없음
		IM_FR_NotExisted,		///< 파일이 존재하지 않음
		IM_FR_FileError,		///< 파일이 깨짐
		IM_FR_TimerError,		///< 타이머 오류
		IM_FR_RequestSendFail,		///< IM_Engine에서 Request Send 실패시
	}	
}
