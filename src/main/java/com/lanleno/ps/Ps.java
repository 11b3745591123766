/*
 * Connects Java callers to a native presence engine reached through a stub. init() creates the
 * stub, registers the callback listener and connects to the engine library once the register stack
 * has started. Start() stores a PsListener and sends START; each request method packs its
 * arguments into a Bundle and sends it through invokeApi, which turns the stub's answer into a
 * non-negative result or -1. The engine answers asynchronously through OnInvokeApi, which maps the
 * callback id to a Ps_On_Api value and passes the decoded fields to the stored listener. Buddies
 * travel as flat string arrays of 17 fields each, and init() must run before any request because
 * _stub stays null until then.
 */
package com.lanleno.ps;

import android.os.Bundle;

import com.britedor.isp.NableLog;
import com.britedor.stub.IStubListener;
import com.britedor.stub.StubApi;
import com.britedor.stub.StubFactory;
import com.lanleno.register.Register;

public class Ps {
	/**
	 * Engine id passed to connect and to every invokeApi; callbacks carrying any other dll id are
	 * ignored by the dispatcher.
	 */
	public static final int DLL_ID_PS_ENGINE = 200;
	public static final String DLL_NAME_PS_ENGINE = "libPsEngine.so";

	/**
	 * Request ids are this base plus the Ps_Api ordinal, so PUBLISH (ordinal 2) is 2002; callback
	 * ids start at 2500, so ON_NOTIFY (ordinal 9) is 2509.
	 */
	public static final int BASE_ID_PS_API = 2000;
	public static final int BASE_ID_PS_ON_API = 2500;

	static public final String NS_PS_DIRECTORY = "PS_DIRECTORY";
	static public final String NS_PS_RLS = "PS_RLS";
	static public final String NS_PS_PRES_RULE = "PS_PRES_RULE";
	static public final String NS_PS_RESOURCE_LISTS = "PS_RESOURCE_LISTS";
	static public final String NS_PS_PIDF = "PS_PIDF";
	static public final String NS_PS_IMAGE = "PS_IMAGE";

	public enum PS_API_RESULT {
		PS_INIT, PS_API_CALL_SUCCEED, PS_API_CALL_FAILED, PS_API_CALL_BUSY, PS_API_NOT_REGISTERED, PS_API_DOC_NOT_INITIALIZED, PS_ON_RESULT, PS_ON_FAILED;

		int _id;

		PS_API_RESULT() {
			// Ids are shifted down by one from the ordinal, so PS_INIT is -1, PS_API_CALL_SUCCEED
			// is 0 and PS_ON_FAILED is 6.
			_id = ordinal() - 1;
		}

		public int getId() {
			return _id;
		}
	}

	/**
	 * The declaration order fixes the id the engine receives, so inserting or reordering a
	 * constant renumbers every later request.
	 */
	public enum Ps_Api {
		ADD_BUDDY, REMOVE_BUDDY, PUBLISH, STOP_PUBLISH, SUBSCRIBE, SUBSCRIBEWATCHERINFO, START, STOP, GET_DOCUMENT, PUT_DOCUMENT, DEL_DOCUMENT, GET_IMAGE, PUT_IMAGE, DEL_IMAGE;

		int _id;

		Ps_Api() {
			_id = ordinal() + BASE_ID_PS_API;
		}

		public int getId() {
			return _id;
		}
	}

	/**
	 * The dispatcher indexes values() with apiId minus 2500, so this order must match the callback
	 * ids the engine sends.
	 */
	public enum Ps_On_Api {
		ON_BUDDYLIST_EVENT, ON_DIRECTORY_EVENT, ON_GET_PIDF, ON_PRES_RULE, ON_RLS, ON_PUT_DOCUMENT_EVENT, ON_ADDBUDDY_EVENT, ON_DELBUDDY_EVENT, ON_SUBSCRIBE_EVENT, ON_NOTIFY, ON_PUBLISHED, ON_PUT_IMAGE_EVENT, ON_DELETE_IMAGE_EVENT, ON_GET_IMAGE;

		int _id;

		Ps_On_Api() {
			_id = ordinal() + BASE_ID_PS_ON_API;
		}

		public int getId() {
			return _id;
		}
	}

	// Bundle key
	public static final String PS_BUDDYKEY = "buddyKey";
	/**
	 * Key read from the ret bundle by invokeApi to get the engine's numeric answer.
	 */
	public static final String PS_RESULT = "result";
	public static final String PS_USERDATA = "userData";
	public static final String PS_BUFFER = "buffer";

	// Member variable
	private StubApi _stub = null;
	/**
	 * Set by Start and cleared by Stop; besides receiving callbacks, its being non-null is what
	 * makes Start treat the engine as already started.
	 */
	private PsListener _listener = null;

	// Private method
	private String[] BuddyToStringArray(Buddy buddy) {
		// A null buddy yields a null array, which Publish and PutDocument still put into their
		// bundles.
		if (buddy == null) {
			NableLog.w("NsPresence", "BuddyToStringArray. buddy is null");
			return null;
		}

		// Fixed record width shared with StringArrayToBuddies and the engine; adding a Buddy field
		// means changing both sides and this count.
		int variableCount = 17;
		int index = 0;
		NableLog.d("NsPresence", "BuddyToStringArray. uri: " + buddy.uri + ", variableCount: " + variableCount);
		String[] result = new String[variableCount];
		// index is advanced before slot 0 is filled, so slot 0 holds the list type ordinal and the
		// 16 other fields fill slots 1 to 16.
		index++;
		result[0] = Integer.toString(buddy.listType.ordinal());
		result[index++] = buddy.uri;
		result[index++] = buddy.availability;
		result[index++] = buddy.displayName;
		result[index++] = buddy.statusIcon;
		result[index++] = buddy.statusIconEtag;
		result[index++] = buddy.statusIconThumbNail;
		result[index++] = buddy.statusIconThumbNailEtag;
		result[index++] = buddy.homePage;
		result[index++] = buddy.note;
		result[index++] = buddy.eMail;
		result[index++] = buddy.birth;
		result[index++] = buddy.capability;
		result[index++] = buddy.phoneNumber;
		// Booleans travel as "1" or "0"; the reverse mapping treats only "1" as true.
		result[index++] = buddy.allowSearch ? "1" : "0";
		result[index++] = buddy.fileTransferStatus;
		result[index++] = buddy.extNumber;

		return result;
	}

	/**
	 * Splits a flat array into 17-field records; integer division drops any incomplete tail, so 35
	 * strings give 2 buddies and ignore the last string, an empty array gives an empty result, and
	 * null gives null.
	 */
	private Buddy[] StringArrayToBuddies(String[] source) {
		if (source == null) {
			NableLog.w("NsPresence", "StringArrayToBuddies. source is null");
			return null;
		}
		int variableCount = 17;
		NableLog.d("NsPresence", "StringArrayToBuddies. sourceCount: " + source.length + ", variableCount: " + variableCount);
		int index = 0;
		int count = source.length / variableCount;
		Buddy[] buddies = new Buddy[count];

		for (int i = 0; i < count; i++) {
			Buddy buddy = new Buddy();

			// Each record starts at a multiple of 17; the third buddy (i = 2) reads slots 34 to
			// 50.
			index = i * variableCount;

			// Slot 0 must be a decimal ordinal of PS_LIST_TYPE; a non-number throws
			// NumberFormatException and an out-of-range value throws an index exception.
			buddy.listType = Buddy.PS_LIST_TYPE.values()[Integer.parseInt(source[index++])];
			buddy.uri = source[index++];
			buddy.availability = source[index++];
			buddy.displayName = source[index++];
			buddy.statusIcon = source[index++];
			buddy.statusIconEtag = source[index++];
			buddy.statusIconThumbNail = source[index++];
			buddy.statusIconThumbNailEtag = source[index++];
			buddy.homePage = source[index++];
			buddy.note = source[index++];
			buddy.eMail = source[index++];
			buddy.birth = source[index++];
			buddy.capability = source[index++];
			buddy.phoneNumber = source[index++];
			buddy.allowSearch = source[index++].equals("1");
			buddy.fileTransferStatus = source[index++];
			buddy.extNumber = source[index++];

			buddies[i] = buddy;
		}

		return buddies;
	}

	/**
	 * A stub return above zero means the call was delivered; the engine's answer is then read from
	 * ret. A negative answer or a failed delivery both give -1, and a missing result key reads as
	 * 0 and is returned as success. The api string only labels the log lines.
	 */
	private int invokeApi(int apiId, Bundle param, Bundle ret, String api) {
		if (_stub.invokeApi(DLL_ID_PS_ENGINE, apiId, param,  ret) > 0) {
			int stubResult = ret.getInt(PS_RESULT);
			if (stubResult < 0) {
				NableLog.d("NsPresence", api + " InvokeApi() fail!");
				return -1;
			} else {
				NableLog.d("NsPresence", api + " InvokeApi() success!");
				return stubResult;
			}
		} else {
			NableLog.e("NsPresence", api + " InvokeApi() fail!");
			return -1;
		}
	}

	/**
	 * Receives every engine callback; it reads the fields for the matching event from param,
	 * decodes buddy arrays, and calls the listener only while one is set.
	 */
	private IStubListener _invokeListener = new IStubListener() {
		public void OnInvokeApi(int dllId, int apiId, int invokeId, Bundle param, Bundle ret) {
			NableLog.d("NsPresence", "OnInvokeApi() dllId: " + dllId + ", apiId: " + apiId + ", invokeId: " + invokeId + ", param: " + param + ", ret: " + ret);

			if (dllId == DLL_ID_PS_ENGINE) {
				// The range check keeps the values() index valid; ids outside 2500 to 2513 are
				// dropped without a log line.
				if (apiId >= BASE_ID_PS_ON_API && apiId < BASE_ID_PS_ON_API + Ps_On_Api.values().length) {
					switch (Ps_On_Api.values()[apiId - BASE_ID_PS_ON_API]) {
					case ON_BUDDYLIST_EVENT: {
						NableLog.d("NsPresence", "ON_BUDDYLIST_EVENT");
						String[] buddies = param.getStringArray("buddies");
						// Bundle.getInt returns 0 for a missing key, so an absent response code,
						// transaction id or user data reaches the listener as 0.
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						NableLog.d("NsPresence", "ON_BUDDYLIST_EVENT  " + responseCode);
						if (_listener != null)
							_listener.OnGetResourceList(StringArrayToBuddies(buddies), responseCode, transactionId, userData);
						break;
					}

					case ON_DIRECTORY_EVENT: {
						NableLog.d("NsPresence", "ON_DIRECTORY_EVENT");
						// Flags arrive as ints, and only the value 1 counts as changed.
						boolean isResourceListChanged = param.getInt("isResourceListChanged") == 1;
						boolean isRlsChanged = param.getInt("isRlsChanged") == 1;
						boolean isPresRuleChanged = param.getInt("isPresRuleChanged") == 1;
						boolean isPidfChanged = param.getInt("isPidfChanged") == 1;
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnGetDirectory(isResourceListChanged, isRlsChanged, isPresRuleChanged, isPidfChanged, responseCode, transactionId, userData);
						break;
					}

					case ON_GET_PIDF: {
						NableLog.d("NsPresence", "ON_GET_PIDF");
						String[] mySelf = param.getStringArray("mySelf");
						// Expects at least one full 17-field record for the user's own presence
						// and passes only the first decoded buddy.
						Buddy buddy = StringArrayToBuddies(mySelf)[0];
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnGetPidf(buddy, responseCode, transactionId, userData);
						break;
					}

					case ON_PRES_RULE: {
						NableLog.d("NsPresence", "ON_PRES_RULE");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnGetPresRule(responseCode, transactionId, userData);
						break;
					}

					case ON_RLS: {
						NableLog.d("NsPresence", "ON_RLS");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnGetRls(responseCode, transactionId, userData);
						break;
					}

					case ON_PUT_DOCUMENT_EVENT: {
						NableLog.d("NsPresence", "ON_PUT_DOCUMENT_EVENT");
						String docType = param.getString("docType");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnPutDocument(docType, responseCode, transactionId, userData);
						break;
					}

					case ON_ADDBUDDY_EVENT: {
						NableLog.d("NsPresence", "ON_ADDBUDDY_EVENT");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnAddBuddy(responseCode, transactionId, userData);
						break;
					}

					case ON_DELBUDDY_EVENT: {
						NableLog.d("NsPresence", "ON_DELBUDDY_EVENT");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnRemoveBuddy(responseCode, transactionId, userData);
						break;
					}

					case ON_SUBSCRIBE_EVENT: {
						NableLog.d("NsPresence", "ON_SUBSCRIBE_EVENT");
						// Subscribe, notify and publish events carry no transaction id, unlike the
						// document and image events.
						int responseCode = param.getInt("responseCode");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnSubscribeEvent(responseCode, userData);
						break;
					}

					case ON_NOTIFY: {
						NableLog.d("NsPresence", "ON_NOTIFY");
						String[] buddies = param.getStringArray("buddies");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnNotify(StringArrayToBuddies(buddies), userData);
						break;
					}

					case ON_PUBLISHED: {
						NableLog.d("NsPresence", "ON_PUBLISHED");
						int responseCode = param.getInt("responseCode");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnPublished(responseCode, userData);
						break;
					}

					case ON_PUT_IMAGE_EVENT: {
						NableLog.d("NsPresence", "ON_PUT_IMAGE_EVENT");
						String path = param.getString("path");
						String eTag = param.getString("eTag");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnPutImage(path, eTag, responseCode, transactionId, userData);
						break;
					}

					case ON_DELETE_IMAGE_EVENT: {
						NableLog.d("NsPresence", "ON_DELETE_IMAGE_EVENT");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnDeleteImage(responseCode, transactionId, userData);
						break;
					}

					case ON_GET_IMAGE: {
						NableLog.d("NsPresence", "ON_GET_IMAGE");
						String uri = param.getString("uri");
						String fullPath = param.getString("fullPath");
						int responseCode = param.getInt("responseCode");
						int transactionId = param.getInt("transactionId");
						int userData = param.getInt("userData");
						if (_listener != null)
							_listener.OnGetImage(uri, fullPath, responseCode, transactionId, userData);
						break;
					}

					default: {
						NableLog.w("NsPresence", "OnInvokeApi ( Unsupported Api Id = " + apiId + " )");
					}
					}
				}
			}
		}

		// Stub close notifications are accepted and ignored.
		public void OnClose() {
		}
	};

	// Public method
	public int AddBuddy(Buddy.PS_LIST_TYPE listType, String[] uri, String[] displayName, int userData) {
		// uri and displayName are paired by position, so their lengths must match (-1 otherwise);
		// the empty check comes second, so two empty arrays give -2.
		NableLog.i("NsPresence", "AddBuddy. uri count= " + uri.length + "displayName count= " + displayName.length);

		if (uri.length != displayName.length) {
			NableLog.w("NsPresence", "Uri and display name count MUST be same");
			return -1;

		}

		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		if (uri.length == 0) {
			NableLog.d("NsPresence", "AddBuddy: uri is no one.");
			return -2;
		} else {
			// The target list is sent as its ordinal, the same encoding the buddy records use.
			param.putInt("targetList", listType.ordinal());
			param.putStringArray("uri", uri);
			param.putStringArray("displayName", displayName);
			param.putInt("userData", userData);
		}

		return invokeApi(Ps_Api.ADD_BUDDY.getId(), param, ret, "AddBuddy");
	}

	/**
	 * No user data is sent, and the document type doubles as the log label.
	 */
	public int DeleteDocument(String docType) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		param.putString("docType", docType);

		return invokeApi(Ps_Api.DEL_DOCUMENT.getId(), param, ret, docType);
	}

	public int DeleteImage(String path, int userData) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		param.putString("path", path);
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.DEL_IMAGE.getId(), param, ret, "DeleteImage");
	}

	public int GetDocument(String docType, int userData) {

		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		param.putInt("userData", userData);
		param.putString("docType", docType);

		return invokeApi(Ps_Api.GET_DOCUMENT.getId(), param, ret, docType);
	}

	/**
	 * The boolean is sent as 1 or 0 because the engine reads it as an int.
	 */
	public int GetImage(boolean isConversion, String uri, String fullPath, int userData) {

		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		param.putInt("isConversion", isConversion == true ? 1 : 0);
		param.putString("uri", uri);
		param.putString("fullPath", fullPath);
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.GET_IMAGE.getId(), param, ret, "GetImage");
	}

	/**
	 * Safe to call repeatedly: the stub and listener are set up once, and a connection is tried
	 * only while the stub is disconnected.
	 */
	public void init() {
		if (_stub == null) {
			_stub = StubFactory.createStub();
			_stub.addStubListener(_invokeListener);
		}

		if (_stub.isConnect() == false) {
			int[] dllIds = new int[1];
			dllIds[0] = Ps.DLL_ID_PS_ENGINE;

			String[] dllNames = new String[1];
			dllNames[0] = Ps.DLL_NAME_PS_ENGINE;

			// When the register engine has not started, this returns without connecting; the stub
			// and listener stay in place, so a later init() can connect.
			if (Register.getStackState() != Register.StackState.STARTED) {
				NableLog.w("NsPresence", "Ps Start. Register engine has NOT started");
				return;
			}

			// A non-zero return is only logged, and later requests then fail through invokeApi
			// with -1.
			int ret = _stub.connect("NsPresence", "", "", dllIds, dllNames);
			if (ret != 0) {
				NableLog.w("NsPresence", "_stubBase.Connect() fail, ret:" + ret);
			}
		}
	}

	/**
	 * The user's own record is sent under the key "buddy" as one 17-field array.
	 */
	public int Publish(Buddy myself, int userData) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		param.putStringArray("buddy", BuddyToStringArray(myself));
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.PUBLISH.getId(), param, ret, "Publish");
	}

	public int PutDocument(String docType, Buddy myself, int userData) {

		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		// Here the record goes under "myself", together with the document type that selects what
		// the engine stores.
		param.putStringArray("myself", BuddyToStringArray(myself));
		param.putInt("userData", userData);
		param.putString("docType", docType);

		return invokeApi(Ps_Api.PUT_DOCUMENT.getId(), param, ret, docType);
	}

	public int PutImage(boolean isConversion, String fullPath, String contentType, int userData) {

		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		// Same 1/0 encoding as GetImage; the content type describes the file at fullPath.
		param.putInt("isConversion", isConversion == true ? 1 : 0);
		param.putString("fullPath", fullPath);
		param.putString("contentType", contentType);
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.PUT_IMAGE.getId(), param, ret, "PutImage");
	}

	/**
	 * Only URIs are needed to remove; an empty array returns -2 before anything is sent.
	 */
	public int RemoveBuddy(Buddy.PS_LIST_TYPE listType, String[] uri, int userData) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		if (uri.length == 0) {
			NableLog.d("NsPresence", "AddBuddy: uri is no one.");
			return -2;
		} else {
			param.putInt("targetList", listType.ordinal());
			param.putStringArray("uri", uri);
			param.putInt("userData", userData);
		}

		return invokeApi(Ps_Api.REMOVE_BUDDY.getId(), param, ret, "removeBuddy");
	}

	/**
	 * Only the first call while no listener is set sends START; later calls return 0 and keep the
	 * earlier listener.
	 */
	public int Start(PsListener listener, String xcapHostIp, int xcapHostPort, String filePath) {
		if (_listener == null) {
			NableLog.i("NsPresence", "Ps Starting...... ip : " + xcapHostIp + ", port: " + xcapHostPort + ", filePath: " + filePath);

			Bundle param = new Bundle();
			Bundle ret = new Bundle();

			param.putString("xcapHostIp", xcapHostIp);
			param.putInt("xcapHostPort", xcapHostPort);
			param.putString("filePath", filePath);

			// The listener is stored before START is sent, so callbacks raised during start-up
			// reach it; if START fails the listener stays set, and Start returns 0 until Stop
			// runs.
			_listener = listener;

			return invokeApi(Ps_Api.START.getId(), param, ret, "Start");
		} else {
			NableLog.i("NsPresence", "Immediately Ps had Started");
			return 0;
		}
	}

	public int Stop() {
		NableLog.i("NsPresence", "Ps Stop......");

		// Cleared before STOP is sent, so later callbacks are dropped and the next Start sends
		// START again; STOP goes out even if Start never ran.
		_listener = null;
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		return invokeApi(Ps_Api.STOP.getId(), param, ret, "Stop");
	}

	public int StopPublish(int userData) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		// Stopping publication carries only user data, which comes back with the engine's later
		// events.
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.STOP_PUBLISH.getId(), param, ret, "StopPublish");
	}

	public int Subscribe(String uri, int userData) {
		Bundle param = new Bundle();
		Bundle ret = new Bundle();

		// Watches a single URI; the result arrives later through OnSubscribeEvent and OnNotify.
		param.putString("uri", uri);
		param.putInt("userData", userData);

		return invokeApi(Ps_Api.SUBSCRIBE.getId(), param, ret, "Subscribe");
	}
}
