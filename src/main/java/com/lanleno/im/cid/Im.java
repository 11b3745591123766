/*
 * Wraps a process-wide stub connection to a native IM engine and turns it into a Java API for chat
 * rooms, delivery reports and HTTP file transfer. Each outgoing method packs its arguments into an
 * Android Bundle under fixed string keys and sends them with an API id to component 300 through
 * invokeApi. It then reads an int or string reply from the output Bundle, or falls back to a
 * negative code. Incoming engine events arrive on a single IStubListener, which maps each event id
 * onto an ImDefine.Im_On_Api constant, unpacks the Bundle and calls the matching room, invite,
 * report or file-transfer listener. init must run before any other call, because the stub it
 * creates is used without a null check.
 */
package com.lanleno.im.cid;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;
import com.lanleno.im.ImHttpFileTransferListener;
import com.lanleno.im.ImSendedFileInfo;
import com.lanleno.im.ImUploadFileInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class Im {

	// StubApi instance reference
	private static StubApi _stub = null;
	/**
	 * Tag passed to every log call in this class, including those made inside the callback
	 * listener.
	 */
	private static final String LOG_TAG = "NsIm";

	/**
	 * Set through the setters below and read when each callback arrives; OnInvokeApi drops every
	 * event while any of the room, invite or report listeners is null.
	 */
	private ImRoomListener _roomListener;
	private ImInviteListener _inviteListener;
	private ImReportListener _reportListener;
	/**
	 * Optional: each file-transfer callback case checks this for null and skips the call instead
	 * of dropping the whole event.
	 */
	private ImHttpFileTransferListener _fileTransferListener;
	/**
	 * Key of the int reply that the engine writes into the output Bundle; most int-returning
	 * methods and invokeApiBool read it.
	 */
	private static final String RESULT_KEY = "result";
	/**
	 * Used both for outgoing parameters and for reading incoming callback Bundles, so both
	 * directions must keep the same key.
	 */
	private static final String CON_ID = "contributionId";

	/**
	 * Builds a UTC timestamp as the date part, a literal "T", the time part and a trailing "Z",
	 * using the two formatter fields declared at the end of the class.
	 */
	private String createDateTime() {

		Date current_date = new java.util.Date();

		// The zone is set on the shared formatters before formatting, so the printed fields match
		// the "Z" suffix instead of the device's default zone.
		_dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		_timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String date = _dateFormat.format(current_date);
		String time = _timeFormat.format(current_date);

		String date_time = date + "T" + time + "Z";

		return date_time;
	}

	/**
	 * Cuts a random UUID string in half: the 36-character form becomes its first 18 characters,
	 * that is 8 hex digits, a hyphen, 4 hex digits, a hyphen and 4 hex digits. createMessageInfo,
	 * sendChat and inviteToRoom use it.
	 */
	private String createMessageId() {
		UUID uuid;
		String string;
		String result;

		uuid = UUID.randomUUID();
		string = uuid.toString();
		result = string.substring(0, string.length() / 2);

		return result;
	}

	/**
	 * Sends every request to component 300 and returns true only when the stub returns a positive
	 * value. A zero or negative value makes it return false, and callers then keep their own
	 * failure code without reading out.
	 */
	private boolean invokeApi(int api_id, Bundle params, Bundle out) {
		boolean ret = true;
		int retApi = _stub.invokeApi(300, api_id, params, out);

		NableLog.d(LOG_TAG, "_stub.invokeApi( " + api_id + " ), ret = "
				+ retApi);
		if (retApi <= 0) {
			ret = false;

		}
		return ret;
	}

	/**
	 * The boolean comes from the engine's result field, not from the stub's return value; see
	 * invokeApiBool.
	 */
	public boolean cancelFile(int key) {

		NableLog.i(LOG_TAG, "Im.cancel() is called.");
		Bundle api_in_params = new Bundle();

		api_in_params.putInt("key", key);

		return invokeApiBool(ImDefine.Im_Api.HTTP_CANCEL_FILE.getId(),
				api_in_params);
	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result int. participants must not be null, because its size is read without a
	 * check.
	 */
	public int closeRoom(String contributionId, boolean isConference,
			List<ImParticipantInfo> participants, int code) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.closeRoom(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);
			api_in_params.putString("isConference",
					isConference ? "true" : "false");

			// The two arrays are parallel: index i of each one belongs to the same participant, so
			// the engine can pair a URI with its service type by position.
			String[] uriList = new String[participants.size()];
            String[] svcTypeList = new String[participants.size()];
            for (int i = 0; i < participants.size(); i++) {
                uriList[i] = ((ImParticipantInfo) participants.get(i)).uri;
                //세션 정보를 넣을 때는 "방식 정보"를 사용한다.
                if (((ImParticipantInfo) participants.get(i)).svcType != null) {
                    svcTypeList[i] = ((ImParticipantInfo) participants.get(i)).svcType;
                } else { // 세션 정보를 모를 경우(예를 들어, 외부장치 발신 케이스 등) null string 입력
                    svcTypeList[i] = "";
                }
            }
            api_in_params.putStringArray("participantUris", uriList);
            api_in_params.putStringArray("participantSvcTypes", svcTypeList);
            // The close code is passed through to the engine unchanged.
            api_in_params.putInt("code", code);
                
				// The reply is read only on a successful stub call; otherwise ret keeps the -3 set
				// above.
				if (invokeApi(ImDefine.Im_Api.CLOSE_ROOM.getId(), api_in_params,
						api_out_params)) {
					ret = api_out_params.getInt(RESULT_KEY);
				}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG, "Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;
	}

	/**
	 * Sends no input Bundle (null) and returns the "key" the engine writes back, or -1 when the
	 * stub call fails. The other file methods take such an int key, and the file-transfer
	 * callbacks report one.
	 */
	public int createFileTransferKey() {

		int ret = -1;
		NableLog.i(LOG_TAG, "Im.CreateFileTransferMessageId() is called.");

		Bundle api_out_params = new Bundle();
		if (invokeApi(
				ImDefine.Im_Api.HTTP_FILE_TRANSFER_CREATE_MESSAGE_ID.getId(),
				null, api_out_params)) {

			// Bundle.getInt returns 0 when the engine wrote no "key", so a successful call without
			// a key yields 0, not -1.
			ret = api_out_params.getInt("key");
			NableLog.d(LOG_TAG,
					"Im.httpCreateFileTransferMessageId() is called. key : "
							+ ret);
		}

		return ret;
	}

	/**
	 * Pairs a fresh 18-character message id with the current UTC timestamp.
	 */
	public ImMessageInfo createMessageInfo() {
		ImMessageInfo result = new ImMessageInfo(createMessageId(),
				createDateTime());
		NableLog.i(LOG_TAG, "Im.createMessageInfo(), " + result);
		return result;
	}

	/**
	 * Unlike the other room methods, this one does not check contributionId. It returns "" when
	 * the stub call fails, and otherwise whatever string the engine wrote under the contribution
	 * id key, or null if it wrote none.
	 */
	public String createRoom(String contributionId) {

		String ret = "";
		NableLog.i(LOG_TAG, "createRoom is called");

		Bundle api_in_params = new Bundle();
		Bundle api_out_params = new Bundle();

		api_in_params.putString(CON_ID, contributionId);

		if (invokeApi(ImDefine.Im_Api.CREATE_ROOM.getId(), api_in_params,
				api_out_params)) {
			ret = api_out_params.getString(CON_ID);
		}
		return ret;
	}

	/**
	 * Returns -3 when the stub call fails and otherwise the engine's result. userData is passed
	 * through, and the file callbacks also give a userData value back to the listener.
	 */
	public int deleteFile(int key, String deleteUrl, int userData) {
		NableLog.i(LOG_TAG, "Im.deleteFile() is called.");

		int fail = -3;
		int ret = fail;

		Bundle api_in_params = new Bundle();
		Bundle api_out_params = new Bundle();

		api_in_params.putInt("key", key);
		api_in_params.putString("deleteUrl", deleteUrl);
		api_in_params.putInt("userData", userData);

		if (invokeApi(ImDefine.Im_Api.HTTP_DELETE_FILE.getId(), api_in_params,
				api_out_params)) {
			ret = api_out_params.getInt(RESULT_KEY);
		}

		return ret;
	}

	/**
	 * Same pattern as deleteFile: key, source URL, target directory and userData go out, and the
	 * engine's result or -3 comes back.
	 */
	public int downloadFile(int key, String downLoadUrl,
			String downloadDirFullPath, int userData) {
		NableLog.i(LOG_TAG, "Im.DownloadFile() is called.");

		int fail = -3;
		int ret = fail;

		Bundle api_in_params = new Bundle();
		Bundle api_out_params = new Bundle();

		api_in_params.putInt("key", key);
		api_in_params.putString("downLoadUrl", downLoadUrl);
		api_in_params.putString("downloadDirFullPath", downloadDirFullPath);
		api_in_params.putInt("userData", userData);

		if (invokeApi(ImDefine.Im_Api.HTTP_DOWNLOAD_FILE.getId(),
				api_in_params, api_out_params)) {

			ret = api_out_params.getInt(RESULT_KEY);
		}
		return ret;
	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result.
	 */
	public int enterRoom(String contributionId) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.enterRoom(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);

			if (invokeApi(ImDefine.Im_Api.ENTER_ROOM.getId(), api_in_params,
					api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;

	}

	/**
	 * Decides only on result == 1 in the output Bundle and ignores invokeApi's return value. When
	 * the stub fails and writes nothing, getInt yields 0, so the method returns false. For
	 * example, a result of 1 gives true, and 0 or 2 give false.
	 */
	private boolean invokeApiBool(int api_id, Bundle params) {
		Bundle out = new Bundle();
		invokeApi(api_id, params, out);

		if ((out != null)
				&& (out.getInt(RESULT_KEY) == 1)) {
			return true;

		}
		return false;
	}

	/**
	 * Passes an empty Bundle, not null, as input; the answer is true only if the engine reports
	 * result 1.
	 */
	public boolean fileTransferStart() {

		NableLog.d(LOG_TAG, "Im.httpFileTransferStart() is called.");

		Bundle api_in_params = new Bundle();

		return invokeApiBool(ImDefine.Im_Api.HTTP_FILE_TRANSFER_START.getId(),
				api_in_params);
	}

	/**
	 * Counterpart of fileTransferStart, with the same empty-Bundle input and the same result == 1
	 * rule.
	 */
	public boolean fileTransferStop() {

		NableLog.d(LOG_TAG, "Im.httpFileTransferStop() is called.");

		Bundle api_in_params = new Bundle();

		return invokeApiBool(ImDefine.Im_Api.HTTP_FILE_TRANSFER_STOP.getId(),
				api_in_params);
	}

	/**
	 * Creates the stub once and connects it to the IM engine library.
	 */
	public void init() {
		NableLog.i(LOG_TAG, "Im Init is called");

		// The stub is static, so it is created once per process. The listener is added only at
		// that moment, which means the first Im instance to call init is the one whose listeners
		// receive every callback.
		if (_stub == null) {
			_stub = StubFactory.createStub();

			_stub.addStubListener(_invokeListener);
		}

		// The connection state is checked on every call, so calling init again on an existing stub
		// retries the connection.
		if (_stub.isConnect() == false) {
				// This component id must match the 300 that invokeApi sends and that OnInvokeApi
				// accepts; otherwise requests and callbacks would not line up.
				int[] CID_list = { 300 };
				// Library filename extension type should be difference
				// according to OS, *.dll for window and *.so for linux.
				String[] library_list = { "libImEngine.so" };

				// A return value of 0 means connected; any other value is logged and makes init
				// return early.
				int ret = _stub.connect("NsIm", "", "",
						CID_list, library_list);
				// On failure the stub stays unconnected, so a later init connects again.
				if (ret != 0) {
					NableLog.e(LOG_TAG, "_stubBase.Connect() fail, ret:" + ret);
					return;
				}
		}
	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result. participants and info must not be null, because both are used without a
	 * check.
	 */
	public int inviteToRoom(String contributionId, boolean isConference,
			List<ImParticipantInfo> participants, String subject,
			String message, String displayName, String contentType,
			ImMessageInfo info) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.inviteToRoom(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);
			api_in_params.putString("isConference",
					isConference ? "true" : "false");

			String[] uriList = new String[participants.size()];
            String[] svcTypeList = new String[participants.size()];
            for (int i = 0; i < participants.size(); i++) {
                uriList[i] = ((ImParticipantInfo) participants.get(i)).uri;
                
                //세션 정보를 넣을 때는 "방식 정보"를 사용한다.
                if(((ImParticipantInfo) participants.get(i)).svcType != null){
                    svcTypeList[i] = ((ImParticipantInfo) participants.get(i)).svcType;
                }else{ // 세션 정보를 모를 경우(예를 들어, 외부장치 발신 케이스 등) null string 입력
                    svcTypeList[i] = "";
                }
            }
            api_in_params.putStringArray("participantUris", uriList);
            api_in_params.putStringArray("participantSvcTypes", svcTypeList);

            // Subject, message, display name and content type are put as given, and null values
            // are allowed in the Bundle.
            api_in_params.putString("subject", subject);
			api_in_params.putString("message", message);
			api_in_params.putString("displayName", displayName);
			api_in_params.putString("contentType", contentType);

			// A missing message id or timestamp is filled in only when the invitation carries a
			// non-empty message. It is written into the caller's info object, so the caller sees
			// the generated values. With no message, info's fields are sent as they are, null
			// included.
			if ((message != null) && (message.length() > 0)) {
				if ((info.messageId == null) || (info.messageId.length() <= 0)) {
					info.messageId = createMessageId();
				}

				if ((info.dateTime == null) || (info.dateTime.length() <= 0)) {
					info.dateTime = createDateTime();
				}

			}

			api_in_params.putString("messageId", info.messageId);
			api_in_params.putString("dateTime", info.dateTime);

			if (invokeApi(ImDefine.Im_Api.INVITE_TO_ROOM.getId(),
					api_in_params, api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;

	}

	/**
	 * Sends a null input Bundle; true only when the engine writes result 1.
	 */
	public boolean isStarted() {
		NableLog.i(LOG_TAG, "Im.isStarted() is called.");

		return invokeApiBool(ImDefine.Im_Api.IS_STARTED.getId(), null);
	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result. Current and added participants go out as two separate pairs of parallel
	 * arrays, and neither list may be null.
	 */
	public int refer(String contributionId,
			List<ImParticipantInfo> currentParticipants,
			List<ImParticipantInfo> additionParticipants, int userData) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.refer(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);

			String[] currentUriList = new String[currentParticipants.size()];
            String[] currentSvcTypeList = new String[currentParticipants.size()];
            for (int i = 0; i < currentParticipants.size(); i++) {
                currentUriList[i] = ((ImParticipantInfo) currentParticipants
                        .get(i)).uri;
                
                //세션 정보를 넣을 때는 "방식 정보"를 사용한다.
                if (((ImParticipantInfo) currentParticipants.get(i)).svcType != null) {
                    currentSvcTypeList[i] = ((ImParticipantInfo) currentParticipants
                            .get(i)).svcType;
                } else { // 세션 정보를 모를 경우(예를 들어, 외부장치 발신 케이스 등) null string 입력
                    currentSvcTypeList[i] = "";
                }
            }
            // Current participants use the "current" keys, kept apart from the added ones below so
            // the engine can tell the two groups apart.
            api_in_params.putStringArray("currentUris", currentUriList);
            api_in_params.putStringArray("currentSvcTypes", currentSvcTypeList);

            String[] additionUriList = new String[additionParticipants.size()];
            String[] additionSvcTypeList = new String[additionParticipants.size()];
            for (int i = 0; i < additionParticipants.size(); i++) {
                additionUriList[i] = ((ImParticipantInfo) additionParticipants
                        .get(i)).uri;
                
                //세션 정보를 넣을 때는 "방식 정보"를 사용한다.
                if (((ImParticipantInfo) additionParticipants.get(i)).svcType != null) {
                    additionSvcTypeList[i] = ((ImParticipantInfo) additionParticipants
                            .get(i)).svcType;
                } else { // 세션 정보를 모를 경우(예를 들어, 외부장치 발신 케이스 등) null string 입력
                    additionSvcTypeList[i] = "";
                }
            }
            api_in_params.putStringArray("additionUris", additionUriList);
            api_in_params.putStringArray("additionSvcTypes", additionSvcTypeList);

            api_in_params.putInt("userData", userData);

			if (invokeApi(ImDefine.Im_Api.REFER.getId(), api_in_params,
					api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;
	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result; the interval goes out as an int.
	 */
	public int sendActive(String contributionId, int activeInterval) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.sendActive(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);
			api_in_params.putInt("activeInterval", activeInterval);

			if (invokeApi(ImDefine.Im_Api.SEND_ACTIVE.getId(), api_in_params,
					api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;

	}

	/**
	 * Returns -2 for a null or empty contributionId, -3 when the stub call fails, and otherwise
	 * the engine's result. info must not be null.
	 */
	public int sendChat(String contributionId, String message,
			String displayName, String contentType, ImMessageInfo info) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.sendChat(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);
			api_in_params.putString("message", message);
			api_in_params.putString("displayName", displayName);
			api_in_params.putString("contentType", contentType);

			// Unlike inviteToRoom, a missing id and timestamp are always filled in here, and they
			// are written into the caller's info object so the caller can match the later
			// ON_SEND_CHAT callback.
			if ((info.messageId == null) || (info.messageId.length() <= 0)) {
				info.messageId = createMessageId();
			}

			if ((info.dateTime == null) || (info.dateTime.length() <= 0)) {
				info.dateTime = createDateTime();
			}

			api_in_params.putString("messageId", info.messageId);
			api_in_params.putString("dateTime", info.dateTime);

			if (invokeApi(ImDefine.Im_Api.SEND_CHAT.getId(), api_in_params,
					api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;

	}

	/**
	 * Same result codes as sendActive, with only the contribution id as input.
	 */
	public int sendIdle(String contributionId) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.sendIdle(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putString(CON_ID, contributionId);

			if (invokeApi(ImDefine.Im_Api.SEND_IDLE.getId(), api_in_params,
					api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;
	}

	/**
	 * Returns -2 for a null or empty contributionId and also for a null info, so a caller cannot
	 * tell those two cases apart by the code. Otherwise it returns -3 when the stub call fails, or
	 * the engine's result.
	 */
	public int sendReport(String contributionId, String to, String displayName,
			int dispositionType, int notificationType, ImMessageInfo info,
			String recipientUri, String originalUri) {

		int fail = -3;
		int ret = fail;

		if ((contributionId != null) && (contributionId.length() > 0)) {

			NableLog.i(LOG_TAG, "Im.SendReport(), contributionId = "
					+ contributionId);

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			NableLog.i(LOG_TAG, "msgInfo = " + info);
			if (info == null) {
				NableLog.e(LOG_TAG, "msgInfo is null");
				ret = -2;
			} else {

				api_in_params.putString(CON_ID, contributionId);
				api_in_params.putString("to", to);
				api_in_params.putString("displayName", displayName);
				// The disposition and notification types go out as raw ints; the ON_RECV_REPORT
				// callback maps such ints back to enum constants by ordinal.
				api_in_params.putInt("dispositionType", dispositionType);
				api_in_params.putInt("notificationType", notificationType);
				// The message id and timestamp are sent exactly as info holds them; nothing is
				// generated here.
				api_in_params.putString("messageId", info.messageId);
				api_in_params.putString("dateTime", info.dateTime);
				api_in_params.putString("recipientUri", recipientUri);
				api_in_params.putString("originalUri", originalUri);

				if (invokeApi(ImDefine.Im_Api.SEND_REPORT.getId(),
						api_in_params, api_out_params)) {
					ret = api_out_params.getInt(RESULT_KEY);
				}
			}
		} else {
			ret = -2;
			NableLog.e(LOG_TAG,
					"Im.inviteToRoom(), contributionId = null or empty");
		}

		return ret;

	}

	/**
	 * Each setter only stores the reference, and OnInvokeApi reads the field when an event
	 * arrives, so a listener can be replaced at any time.
	 */
	public void setImFileTransferListener(ImHttpFileTransferListener listener) {
		
		NableLog.i(LOG_TAG, "setImFileTransferListener(" + listener + ")");
		_fileTransferListener = listener;
	}

	public void setInviteListener(ImInviteListener listener) {
		NableLog.i(LOG_TAG, "setInviteListener(" + listener + ")");
		_inviteListener = listener;
	}

	public void setReportListener(ImReportListener listener) {
		NableLog.i(LOG_TAG, "setReportListener(" + listener + ")");
		_reportListener = listener;
	}

	public void setRoomListener(ImRoomListener listener) {
		NableLog.i(LOG_TAG, "setRoomListener(" + listener + ")");
		_roomListener = listener;
	}

	/**
	 * Returns -3 when the stub call fails and otherwise the engine's result; the port goes out as
	 * a string, not an int.
	 */
	public int setServerAddress(int key, String hostIp, String hostPort) {

		NableLog.i(LOG_TAG, "Im.SetServerAddress() is called.");

		int fail = -3;
		int ret = fail;

		Bundle api_in_params = new Bundle();
		Bundle api_out_params = new Bundle();

		api_in_params.putInt("key", key);
		api_in_params.putString("hostIp", hostIp);
		api_in_params.putString("hostPort", hostPort);

		if (invokeApi(ImDefine.Im_Api.HTTP_SET_SERVER_ADDRESS.getId(),
				api_in_params, api_out_params)) {
			ret = api_out_params.getInt(RESULT_KEY);
		}

		return ret;
	}

	/**
	 * Same pattern as setServerAddress: the transfer key and SIP URI go out, and the engine's
	 * result or -3 comes back.
	 */
	public int setSipUri(int key, String sipUri) {

		NableLog.i(LOG_TAG, "Im.SetSipUri() is called.");

		int fail = -3;
		int ret = fail;

		Bundle api_in_params = new Bundle();
		Bundle api_out_params = new Bundle();

		api_in_params.putInt("key", key);
		api_in_params.putString("sipUri", sipUri);

		if (invokeApi(ImDefine.Im_Api.HTTP_SET_SIP_URI.getId(),
				api_in_params, api_out_params)) {

			ret = api_out_params.getInt(RESULT_KEY);

		}

		return ret;
	}

	/**
	 * Sends a null input Bundle; true only when the engine writes result 1.
	 */
	public boolean start() {
		NableLog.i(LOG_TAG, "Im.Start() is called.");

		return invokeApiBool(ImDefine.Im_Api.START.getId(), null);
	}

	/**
	 * Counterpart of start, with a null input Bundle and the same result == 1 rule.
	 */
	public boolean stop() {
		NableLog.i(LOG_TAG, "Im.Stop() is called.");

		return invokeApiBool(ImDefine.Im_Api.STOP.getId(), null);
	}

	/**
	 * Unlike the other methods, the default failure here is -2. A null or empty list and a failed
	 * stub call therefore both return -2, and only a successful call returns the engine's result.
	 */
	public int uploadFile(int key, String uploadUrl,
			List<ImUploadFileInfo> uploadFileInfoList, int userData) {
		int fail = -2;
		int ret = fail;

		if ((uploadFileInfoList != null) && (!uploadFileInfoList.isEmpty())) {

			NableLog.i(LOG_TAG, "Im.uploadFile() is called.");
			NableLog.i(LOG_TAG, " - key " + key);
			NableLog.i(LOG_TAG, " - uploadUrl " + uploadUrl);
			for (int i = 0; i < uploadFileInfoList.size(); i++) {
				ImUploadFileInfo uploadFileInfo = uploadFileInfoList.get(i);
				NableLog.i(LOG_TAG, " - fileFullPath : "
						+ uploadFileInfo.getFullPath() + ", fileType : "
						+ uploadFileInfo.getFileType());
			}

			Bundle api_in_params = new Bundle();
			Bundle api_out_params = new Bundle();

			api_in_params.putInt("key", key);
			api_in_params.putString("uploadUrl", uploadUrl);
			// The entry count goes out next to the flattened array, whose length is twice that
			// count.
			api_in_params.putInt("uploadFileInfoSize",
					uploadFileInfoList.size());
			api_in_params.putStringArray("uploadFileInfos",
					uploadFileInfoToStringArray(uploadFileInfoList));
			api_in_params.putInt("userData", userData);

			if (invokeApi(ImDefine.Im_Api.HTTP_UPLOAD_FILE.getId(),
					api_in_params, api_out_params)) {
				ret = api_out_params.getInt(RESULT_KEY);
			}

		}

		return ret;

	}

	/**
	 * Flattens the list in order. For example, two files give [type0, path0, type1, path1], an
	 * array of length 4, with each file type as a decimal string.
	 */
	private String[] uploadFileInfoToStringArray(
			List<ImUploadFileInfo> uploadFileInfoList) {

		// Each entry is flattened as: file type, full path
		int variableCount = 2;

		NableLog.d(LOG_TAG,
				"uploadFileInfoToStringArray : List Count : "
						+ uploadFileInfoList.size() + "variableCount : "
						+ variableCount);

		String[] infoString = new String[uploadFileInfoList.size()
				* variableCount];

		int infoIdx = 0;
		for (int i = 0; i < uploadFileInfoList.size(); i++) {
			ImUploadFileInfo uploadFileInfo = uploadFileInfoList.get(i);

			infoString[infoIdx++] = Integer.toString(uploadFileInfo
					.getFileType());
			infoString[infoIdx++] = uploadFileInfo.getFullPath();

		}
		return infoString;
	}

	// IStubListener implementation instance
	private IStubListener _invokeListener = new IStubListener() {
		// Close notifications from the stub are ignored, so nothing here reacts when the
		// connection drops.
		@Override
		public void OnClose() {
		}

		// Filters each event in turn: the component id must be 300, the event id must fall in the
		// callback range, and all three main listeners must be set. Only then is the id turned
		// into an enum constant and dispatched.
		@Override
		public void OnInvokeApi(int cid, int apiId, int invokeId, Bundle param,
				Bundle ret) {
			NableLog.d(LOG_TAG, "OnInvokeApi() dllId: " + cid + ", apiId: "
					+ apiId + ", invokeId: " + invokeId + ", param: " + param
					+ ", ret: " + ret);

			if (cid != 300) {
				return;
			}

			// Callback ids are offset by 3500 from the Im_On_Api ordinals
			if ((apiId < 3500)
					|| apiId >= (3500 + ImDefine.Im_On_Api
							.values().length)) {
				return;
			}

			// This check runs before the switch, so file-transfer events are also dropped while
			// any of these three listeners is missing, even when a file-transfer listener is set.
			if ((_inviteListener == null) || (_roomListener == null)
					|| (_reportListener == null)) {
				NableLog.e(LOG_TAG,
						"Invite Listener or Room Listener or Report Listener is null");
				return;
			}

			// For example, apiId 3500 selects the first Im_On_Api constant and 3502 the third; the
			// range check above keeps the index inside values().
			ImDefine.Im_On_Api on_api = ImDefine.Im_On_Api.values()[apiId
					- 3500];

			switch (on_api) {
			case ON_ACTIVE_ROOM: {

				NableLog.d(LOG_TAG, "ON_ACTIVE_ROOM");
				String contributionId = param.getString(CON_ID);
				_roomListener.onActiveRoom(contributionId);
				break;
			}
			case ON_CANCEL_INVITATION: {

				NableLog.d(LOG_TAG, "ON_CANCEL_INVITATION");
				String contributionId = param.getString(CON_ID);
				_inviteListener.onCancelInvitation(contributionId);
				break;
			}
			case ON_CLOSE_ROOM: {
				NableLog.d(LOG_TAG, "ON_CLOSE_ROOM");
				String contributionId = param.getString(CON_ID);
				// The engine's "reasonText" is passed to the listener as the refer argument.
				int reason = param.getInt("reason");
				int code = param.getInt("code");
				String refer = param.getString("reasonText");
				_roomListener.onCloseRoom(contributionId, reason, code, refer); 
				break;
			}
			case ON_ESTABLISHED: {
				
				NableLog.d(LOG_TAG, "ON_ESTABLISHED");
				
				String contributionId = param.getString(CON_ID);
				_roomListener.onEstablished(contributionId);
				break;
			}
			case ON_RECV_CHAT: {
				
				NableLog.d(LOG_TAG, "ON_RECV_CHAT");
				
				String contributionId = param.getString(CON_ID);
				String from = param.getString("from");
				String message = param.getString("message");
				String displayName = param.getString("displayName");
				String contentType = param.getString("contentType");
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				String recipientUri = param.getString("recipientUri");
				String originalUri = param.getString("originalUri");
				_roomListener.onRecvChat(contributionId, from, message, displayName,
						contentType, messageInfo, recipientUri, originalUri);
				break;
			}
			case ON_RECV_INVITATION: {
				
				NableLog.d(LOG_TAG, "ON_RECV_INVITATION");
				
				String contributionId = param.getString(CON_ID);
				// isConference is read as a boolean here, while outgoing calls send it as the
				// string "true" or "false".
				boolean isConference = param.getBoolean("isConference");
				String caller = param.getString("caller");
				List<ImParticipantInfo> participants = getParticipantsFrom(param);
				String subject = param.getString("subject");
				String message = param.getString("message");
				String displayName = param.getString("displayName");
				String contentType = param.getString("contentType");
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				String recipientUri = param.getString("recipientUri");
				String originalUri = param.getString("originalUri");
				// These three flags and isReceiveOnly arrive as strings and count as true only
				// when equal to "true", whereas isAutoAccepted is read as a real boolean.
				boolean positiveDelivery =
						param.getString("positiveDelivery").equals("true");
				boolean negativeDelivery =
						param.getString("negativeDelivery").equals("true");
				boolean displayNotification =
						param.getString("displayNotification").equals("true");
                        
				boolean isReceiveOnly =
						param.getString("isReceiveOnly").equals("true");
				boolean isAutoAccepted = param.getBoolean("isAutoAccepted");

				int dispositionIdx = param.getInt("dispositionType");
				int notificationIdx = param.getInt("notificationType");
				// Both ints are used as ordinals into their enums. When either is out of range,
				// the invitation is logged and dropped, and the listener is not called.
				if (dispositionIdx < 0
						|| dispositionIdx >= ImDefine.NsDispositionType.values().length
						|| notificationIdx < 0
						|| notificationIdx >= ImDefine.NsNotificationType.values().length) {
					NableLog.e(LOG_TAG, "ON_RECV_INVITATION invalid dispositionType or notificationType");
					break;
				}
				ImDefine.NsDispositionType dispositionType =
						ImDefine.NsDispositionType.values()[dispositionIdx];
				ImDefine.NsNotificationType notificationType =
						ImDefine.NsNotificationType.values()[notificationIdx];

				_inviteListener.onRecvInvitation(contributionId, isConference, caller,
						participants, subject, message, displayName, contentType,
						messageInfo, recipientUri, originalUri, positiveDelivery,
						negativeDelivery, displayNotification, isReceiveOnly,
						isAutoAccepted, dispositionType, notificationType);

				break;
			}
			case ON_RECV_REPORT: {
				
				NableLog.d(LOG_TAG, "ON_RECV_REPORT");
				
				// Same ordinal check as for invitations: a bad value drops the report before any
				// of its other fields are read.
				int dispositionIdx = param.getInt("dispositionType");
				int notificationIdx = param.getInt("notificationType");
				if (dispositionIdx < 0
						|| dispositionIdx >= ImDefine.NsDispositionType.values().length
						|| notificationIdx < 0
						|| notificationIdx >= ImDefine.NsNotificationType.values().length) {
					NableLog.e(LOG_TAG, "ON_RECV_REPORT invalid dispositionType or notificationType");
					break;
				}
				ImDefine.NsDispositionType dispositionType =
						ImDefine.NsDispositionType.values()[dispositionIdx];
				ImDefine.NsNotificationType notificationType =
						ImDefine.NsNotificationType.values()[notificationIdx];
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				String recipientUri = param.getString("recipientUri");
				String originalUri = param.getString("originalUri");
				_reportListener.onRecvReport(dispositionType, notificationType,
						messageInfo, recipientUri, originalUri);
				break;

			}
			case ON_RECV_PARTICIPANT_NOTIFY: {
				
				NableLog.d(LOG_TAG, "ON_RECV_REPORT");
				
				String contributionId = param.getString(CON_ID);
				String from = param.getString("from");
				// Participants are rebuilt from the parallel uri, status and svcType arrays by
				// getParticipantsFrom.
				List<ImParticipantInfo> participants = getParticipantsFrom(param);
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				String recipientUri = param.getString("recipientUri");
				String originalUri = param.getString("originalUri");
				_roomListener.onRecvParticipantNotify(contributionId, from,
						participants, messageInfo, recipientUri, originalUri);
				break;
			}
			case ON_REFER_RESULT: {
				
				NableLog.d(LOG_TAG, "ON_REFER_RESULT");
				
				String contributionId = param.getString(CON_ID);
				// The engine's "code" is passed as the response, and "reasonText" as the refer
				// argument.
				int response = param.getInt("code");
				String refer = param.getString("reasonText");
				int userData = param.getInt("userData");
				_roomListener.onReferResult(contributionId, response, refer, userData);
				break;
			}
			case ON_SEND_CHAT: {

				NableLog.d(LOG_TAG, "ON_SEND_CHAT");
				
				String contributionId = param.getString(CON_ID);
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				int result = param.getInt("result");
				int code = param.getInt("code");
				String reasonText = param.getString("reasonText");
				_roomListener.onSendChat(contributionId, messageInfo, result, code, reasonText);
				break;
			}
			case ON_SEND_REPORT: {

				NableLog.d(LOG_TAG, "ON_SEND_REPORT");
				
				String contributionId = param.getString(CON_ID);
				// Unlike ON_RECV_REPORT, the types are passed on as raw ints with no range check
				// or enum mapping.
				int dispositionType = param.getInt("dispositionType");
				int notificationType = param.getInt("notificationType");
				ImMessageInfo messageInfo = new ImMessageInfo(
						param.getString("messageId"),
						param.getString("dateTime"));
				int result = param.getInt("result");
				int code = param.getInt("code");
				String reasonText = param.getString("reasonText");
				_roomListener.onSendReport(contributionId, dispositionType, notificationType,
						messageInfo, result, code, reasonText);
				break;
			}
			case ON_UPDATE_PARTICIPANTS: {

				NableLog.d(LOG_TAG, "ON_UPDATE_PARTICIPANTS");
				
				String contributionId = param.getString(CON_ID);
				List<ImParticipantInfo> participants = getParticipantsFrom(param);
				_roomListener.onUpdateParticipants(contributionId, participants);
				break;
			}
			// From here on, each file-transfer case checks its listener for null and skips the
			// call, without the early return used for the main listeners.
			case ON_HTTP_FILE_TRANSFER_START: {

				NableLog.d(LOG_TAG, "ON_HTTP_FILE_TRANSFER_START");
				int key = param.getInt("key");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onStartFile(key, userData);
				}
				break;
			}
			case ON_HTTP_UPLOAD_FILE_COMPLETE: {

				NableLog.d(LOG_TAG, "ON_HTTP_UPLOAD_FILE_COMPLETE");
				int key = param.getInt("key");
				int fileSize = param.getInt("fileSize");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onSendFileComplete(key, fileSize,
							userData);
				}
				break;
			}
			case ON_HTTP_UPLOAD_FILE_URL_INFO: {
				NableLog.d(LOG_TAG, "[ (ISP OnInvoke On_HTTP_UPLOAD_FILE_URL_INFO) ]");
				NableLog.d(LOG_TAG, "On_HTTP_UPLOAD_FILE_URL_INFO");
				int key = param.getInt("key");
				int uploadedFileInfoSize = param
						.getInt("uploadedFileInfoSize");
				String[] fileInfoTypes = param.getStringArray("fileInfoTypes");
				String[] fileSizes = param.getStringArray("fileSizes");
				String[] fileUrls = param.getStringArray("fileUrls");
				String[] fileExpireUntils = param.getStringArray("fileUntils");
				String[] fileEtags = param.getStringArray("fileEtags");
				int userData = param.getInt("userData");

				// The count is clipped to the shortest array, so indexing stays in bounds. For
				// example, a declared size of 3 with only 2 URLs gives 2 entries. If any array is
				// missing, the count becomes 0 and the listener still gets an empty list.
				int fileInfoCount = uploadedFileInfoSize;
				if ((fileInfoTypes == null) || (fileSizes == null)
						|| (fileUrls == null) || (fileExpireUntils == null)
						|| (fileEtags == null)) {
					fileInfoCount = 0;
				} else {
					fileInfoCount = Math.min(fileInfoCount, fileInfoTypes.length);
					fileInfoCount = Math.min(fileInfoCount, fileSizes.length);
					fileInfoCount = Math.min(fileInfoCount, fileUrls.length);
					fileInfoCount = Math.min(fileInfoCount, fileExpireUntils.length);
					fileInfoCount = Math.min(fileInfoCount, fileEtags.length);
				}

				List<ImSendedFileInfo> sendedFileInfoList = new ArrayList<ImSendedFileInfo>();
				for (int i = 0; i < fileInfoCount; i++) {
					sendedFileInfoList.add(new ImSendedFileInfo(
							fileInfoTypes[i], fileSizes[i], fileUrls[i],
							fileExpireUntils[i], fileEtags[i]));
				}

				if (_fileTransferListener != null) {
					_fileTransferListener.onSendedFileUrlInfo(key,
							sendedFileInfoList, userData);
				} else {
					NableLog.d(LOG_TAG,
						"[ (ISP OnInvoke On_HTTP_UPLOAD_FILE_URL_INFO Listener is null) ]");
				}
				break;
			}
			case ON_HTTP_FILE_UPLOAD_PROGRESSING: {

				NableLog.d(LOG_TAG, "ON_HTTP_FILE_UPLOAD_PROGRESSING");
				int key = param.getInt("key");
				int sendedSize = param.getInt("sendedSize");
				int fileSize = param.getInt("fileSize");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onSendFileData(key, sendedSize,
							fileSize, userData);
				}
				break;
			}
			case ON_HTTP_DELETE_FILE: {
				NableLog.d(LOG_TAG, "[ (ISP OnInvoke On_HTTP_DELETE_FILE) ]");
				NableLog.d(LOG_TAG, "On_HTTP_DELETE_FILE");
				int key = param.getInt("key");
				// The engine's "code" is passed as the response, and "deleteUrl" as the refer
				// argument.
				int response = param.getInt("code");
				String refer = param.getString("deleteUrl");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onDeleteFile(key, response, refer,
							userData);
				} else {
					NableLog.d(LOG_TAG,
							"[ (ISP OnInvoke On_HTTP_DELETE_FILE Listener is null) ]");
				}
				break;
			}
			case ON_HTTP_DOWNLOAD_FILE_COMPLETE: {
				NableLog.d(LOG_TAG, "ON_HTTP_DOWNLOAD_FILE_COMPLETE");
				int key = param.getInt("key");
				int fileSize = param.getInt("fileSize");
				String filePath = param.getString("filePath");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onRecvFileComplete(key, fileSize,
							filePath, userData);
				}
				break;
			}
			case ON_HTTP_DOWNLOAD_FILE_PROGRESSING: {

				NableLog.d(LOG_TAG, "ON_HTTP_DOWNLOAD_FILE_PROGRESSING");
				int key = param.getInt("key");
				int recvedSize = param.getInt("recvedSize");
				int fileSize = param.getInt("fileSize");
				int userData = param.getInt("userData");
				if (_fileTransferListener != null) {
					_fileTransferListener.onRecvFileData(key, recvedSize,
							fileSize, userData);
				}
				break;
			}
			case ON_HTTP_FILE_ERROR: {

				NableLog.d(LOG_TAG, "ON_HTTP_FILE_ERROR");
				int key = param.getInt("key");
				int code = param.getInt("code");
				String refer = param.getString("reasonText");
				int userData = param.getInt("userData");
				// The code is checked against NsFileCloseReason only to reject out-of-range
				// values. The ordinal passed on equals the code, so 2, for example, is passed as
				// 2.
				if (code < 0 || code >= ImDefine.NsFileCloseReason.values().length) {
					NableLog.e(LOG_TAG, "ON_HTTP_FILE_ERROR invalid code = " + code);
					break;
				}
				ImDefine.NsFileCloseReason closeReason = ImDefine.NsFileCloseReason
						.values()[code];
				if (_fileTransferListener != null) {
					_fileTransferListener.onFileError(key, closeReason
							.ordinal(), refer, userData);
				}
				break;
			}
			case ON_HTTP_STOP_FILE: {

				NableLog.d(LOG_TAG, "ON_HTTP_STOP_FILE");
				int key = param.getInt("key");
				int code = param.getInt("code");
				String refer = param.getString("reasonText");
				int userData = param.getInt("userData");
				// Same check as ON_HTTP_FILE_ERROR: an out-of-range code drops the event, and a
				// valid one is passed on unchanged as the enum's ordinal.
				if (code < 0 || code >= ImDefine.NsFileCloseReason.values().length) {
					NableLog.e(LOG_TAG, "ON_HTTP_STOP_FILE invalid code = " + code);
					break;
				}
				ImDefine.NsFileCloseReason closeReason = ImDefine.NsFileCloseReason
						.values()[code];
				if (_fileTransferListener != null) {
					_fileTransferListener.onStopFile(key, closeReason
							.ordinal(), refer, userData);
				}
				break;
			}
			// Reached by Im_On_Api constants that have no case above; they are logged as
			// unsupported.
			default: {
				NableLog.w(LOG_TAG, "OnInvokeApi ( Unsupported Api Id = "
						+ apiId + " )");
				break;
			}
			}
		}

		// Rebuilds participants from parallel arrays by index. A missing uri array gives an empty
		// list, and a URI past the end of svcType gets "". Each status string must parse as a
		// decimal int, because Integer.parseInt throws otherwise.
		private List<ImParticipantInfo> getParticipantsFrom(Bundle out) {
			List<ImParticipantInfo> participants =
					new ArrayList<ImParticipantInfo>();

			String[] uriList = (String[]) out.getStringArray("uri");
			String[] statusList = (String[]) out.getStringArray("status");
            String[] svcTypeList = (String[]) out.getStringArray("svcType");
            if (uriList != null) {
                for (int i = 0; i < uriList.length; i++) {
                    if (i >= svcTypeList.length) {
                        participants.add(new ImParticipantInfo(uriList[i],
                                Integer.parseInt(statusList[i]), ""));
                    } else {
                        participants.add(new ImParticipantInfo(uriList[i],
                                Integer.parseInt(statusList[i]), svcTypeList[i]));
                    }
                }
            }

            return participants;
		}
	};

	/**
	 * Shared by every createDateTime call on this instance, which resets its time zone to UTC
	 * before each use.
	 */
	SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * HH is the 24-hour clock, so an afternoon hour is printed as 13 to 23 with no AM/PM marker.
	 */
	SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");
}
