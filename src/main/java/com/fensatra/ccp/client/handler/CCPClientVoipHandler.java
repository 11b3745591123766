/*
 * Receives VoIP engine events as Android messages and passes them on to the app. Each message's
 * int `what` code is turned into a CCPMessage.ID constant, and its result fields are read from the
 * message Bundle. Every event is logged, and its name is sent as a debug line to the registered
 * app listeners from CCPClientManager.getmAppListenerList(). The matching listener callback then
 * runs on each of those listeners. Some events also update the owning VoipListener (service state,
 * connect state, channel count and channel info). Some also drive CCPMediaManager: media is
 * created when service becomes available, audio starts or stops on media activation, and a
 * disconnect unmutes, stops audio and deregisters the client.
 */
package com.fensatra.ccp.client.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.fensatra.ccp.client.CCPClientListener;
import com.fensatra.ccp.client.CCPClientManager;
import com.fensatra.ccp.client.CCPMediaManager;
import com.fensatra.ccp.common.CCPAudioNegoInfo;
import com.fensatra.ccp.common.CCPMessage;
import com.fensatra.zeus.util.ZImsLog;

/**
 * The constructor calls the no-argument Handler constructor implicitly, so messages are handled on
 * the Looper of the thread that creates this object.
 */
public class CCPClientVoipHandler extends Handler  {
    /**
     * Used as the prefix of the media-activation log line built in handleMessage.
     */
    static final String TAG = "CCPClientVoipHandler";
    /**
     * The application context from here is passed to every CCPMediaManager call, and its class
     * loader is used to unpack the audio negotiation Parcelable.
     */
    private Context mContext;
    /**
     * Maps each message id to its enum constant name, for debug output only.
     */
    private SparseArray<String> mMessageTextMap;
    /**
     * Owner callbacks for service state, connect state and channel updates, supplied at
     * construction.
     */
    private VoipListener mListener;

    /**
     * Builds the id-to-name table once, up front, so that logging in handleMessage is a single
     * SparseArray lookup.
     */
    public CCPClientVoipHandler(Context context, VoipListener voipListener) {
        mContext = context;
        mMessageTextMap = new SparseArray<String>();
        for (CCPMessage.ID id : CCPMessage.ID.values()) {
            // If two constants ever returned the same id(), the later one in values() order would
            // overwrite the earlier name.
            mMessageTextMap.put(id.id(), id.name());
        }
        mListener = voipListener;
    }


    /**
     * Logs the event, then branches on its id to read the Bundle fields for that event and notify
     * listeners. A Bundle getter returns false or 0 when its key is absent, so a missing field
     * reads as failure or as index 0.
     */
    @Override
    public void handleMessage(Message msg) {
        // Voip에서 전달받은 메시지를 확인하기 위한 디버그용 Log
        StringBuilder sb = new StringBuilder();
        sb.append("[VoIP] ");
        // For a code with no enum constant the lookup yields null, so the debug line reads like
        // "[VoIP] null(123)".
        sb.append(mMessageTextMap.get(msg.what)).append("(").append(msg.what).append(")");

        ZImsLog.LogInfo("CCPClientVoipHandler <<<<handleMessage>>>> " + sb.toString());
        // The debug line goes to the app listeners before any event-specific handling, so
        // listeners see it before the matching callback.
        if(CCPClientManager.getmAppListenerList() != null) {
            for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                listener.onVoipDebugLog(sb.toString());
            }
        }

        // Converts the raw int into the enum so that the switch can match on names; codes that
        // match no case fall through to default and are only logged.
        switch (CCPMessage.ID(msg.what)) {
            case onVoipSetChannelCount: {
                boolean result = msg.getData().getBoolean("Result");
                int channelCount = msg.getData().getInt("ChannelCount");

                // 채널 수 변경 성공시 채널 정보를 갱신 하기 위해서
                if(result && mListener != null)
                    mListener.onChangeChannelCount(channelCount);

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSetChannelCount " +
                        " channelCount = " + channelCount + "  result = " + result);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    // Each listener gets the outcome and the requested count, whether the change
                    // succeeded or failed.
                    listener.onVoipSetChannelCount(result, channelCount);
                }
                break;
            }

            case onVoipSetCodec: {
                boolean result = msg.getData().getBoolean("Result");
                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSetCodec " +
                        " result = " + result);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipSetCodec(result);
                }
                break;
            }

            case onVoipSetDtmfType: {
                boolean result = msg.getData().getBoolean("Result");
                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSetDtmfType " +
                        " result = " + result);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipSetDtmfType(result);
                }
                break;
            }

            case onVoipCall: {
                int channelIndex = msg.getData().getInt("ChannelIndex");
                boolean result = msg.getData().getBoolean("Result");

                // Error fields stay 0 unless the call failed, so a successful call always reports
                // errorType 0 and errorCode 0.
                int errorType=0, errorCode=0 ;

                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipCall " +
                        " channelIndex = " + channelIndex + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipCall(channelIndex, result, errorType, errorCode);
                }
                break;
            }

            case onVoipAccept: {
                int channelIndex = msg.getData().getInt("ChannelIndex");
                boolean result = msg.getData().getBoolean("Result");

                int errorType=0, errorCode=0 ;

                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipAccept " +
                        " channelIndex = " + channelIndex + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipAccept(channelIndex, result, errorType, errorCode);
                }
                break;
            }

            case onVoipReject: {
                // A reject carries a session id instead of a channel index, and that id is what
                // reaches the listeners.
                int sessionID = msg.getData().getInt("SessionID");
                boolean result = msg.getData().getBoolean("Result");

                int errorType=0, errorCode=0 ;
                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipReject " +
                        " sessionID = " + sessionID + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipReject(sessionID, result, errorType, errorCode);
                }
                break;
            }

            case onVoipEnd: {
                int channelIndex = msg.getData().getInt("ChannelIndex");
                boolean result = msg.getData().getBoolean("Result");

                int errorType=0, errorCode=0 ;
                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipEnd " +
                        " channelIndex = " + channelIndex + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipEnd(channelIndex, result, errorType, errorCode);
                }
                break;
            }

            case onVoipSendHold: {
                int channelIndex = msg.getData().getInt("ChannelIndex");
                boolean result = msg.getData().getBoolean("Result");

                int errorType=0, errorCode=0 ;
                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSendHold " +
                        " channelIndex = " + channelIndex + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipSendHold(channelIndex, result, errorType, errorCode);
                }
                break;
            }

            case onVoipSendHoldoff: {
                int channelIndex = msg.getData().getInt("ChannelIndex");
                boolean result = msg.getData().getBoolean("Result");

                int errorType=0, errorCode=0 ;
                if(result==false) {
                    errorType = msg.getData().getInt("ErrorType");
                    errorCode = msg.getData().getInt("ErrorCode");
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSendHoldoff " +
                        " channelIndex = " + channelIndex + "  result = " + result + "  errorType = " + errorType + "  errorCode = " + errorCode);

                for (CCPClientListener listener : CCPClientManager
                        .getmAppListenerList()) {
                    listener.onVoipSendHoldoff(channelIndex, result, errorType, errorCode);
                }
                break;
            }

            // The whole block depends on the listener list being non-null. If the list is null,
            // the service state is not updated and media is not created.
            case onVoIPServiceAvailable: {
                // 서비스 사용 가능 상태가 되었으므로 MediaManager에 컨텍스트 전달해준다.
                if(CCPClientManager.getmAppListenerList() != null) {
                    // The service state is set before media is created and before listeners are
                    // told, so a listener that queries the owner already sees the service as
                    // available.
                    mListener.setVoipServiceState(true);
                    CCPMediaManager.onCreateMedia(mContext.getApplicationContext());

                    ZImsLog.LogInfo("CCPClientVoipHandler onVoIPServiceAvailable");
                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipAvailable();
                    }
                }
                break;
            }

            case onVoIPServiceUnavailable: {
                if(CCPClientManager.getmAppListenerList() != null) {
                    mListener.setVoipServiceState(false);
                    // Media is released before onVoipUnavailable is sent, mirroring the
                    // create-then-notify order of the available case.
                    CCPMediaManager.onDestroyMedia(mContext.getApplicationContext());

                    ZImsLog.LogInfo("CCPClientVoipHandler onVoIPServiceUnavailable");
                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipUnavailable();
                    }
                }
                break;
            }

            case onVoIPStateDialing: {
                // Dialing and accepting are only forwarded; they change no local state.
                if(CCPClientManager.getmAppListenerList() != null) {
                    int channelIndex = msg.getData().getInt("ChannelIndex");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPStateDialing " +
                            " channelIndex = " + channelIndex);

                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipStateDialing(channelIndex);
                    }
                }
                break;
            }

            case onVoIPStateAccepting: {
                if(CCPClientManager.getmAppListenerList() != null) {
                    int channelIndex = msg.getData().getInt("ChannelIndex");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPStateAccepting " +
                            " channelIndex = " + channelIndex);

                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipStateAccepting(channelIndex);
                    }
                }
                break;
            }

            case onVoIPStateConnected: {
                if(CCPClientManager.getmAppListenerList() != null) {
                    // The connect flag is set before the connected callback goes out.
                    mListener.setVoipConnectState(true);
                    int channelIndex = msg.getData().getInt("ChannelIndex");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPStateConnected " +
                            " channelIndex = " + channelIndex);

                    for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                        listener.onVoipStateConnected(channelIndex);
                    }
                }
                break;
            }

            // This case has no braces, so channelIndex is scoped to the if block. The order is:
            // clear the connect flag, notify listeners, then tear down.
            case onVoIPStateDisconnected:
                if(CCPClientManager.getmAppListenerList() != null) {
                    mListener.setVoipConnectState(false);

                    int channelIndex = msg.getData().getInt("ChannelIndex");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPStateDisconnected " +
                            " channelIndex = " + channelIndex);


                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipStateDisconnected(channelIndex);
                    }

                    // 끊어지면 무조건 뮤트 풀어준다
                    CCPMediaManager.onSetbTxMute(false);

                    // 끊어진후 오디오 해제해주고 deregister 시킨다
                    CCPMediaManager.StopAudio(mContext.getApplicationContext());
                    // Deregistering comes last, after listeners have seen the disconnect and audio
                    // has stopped.
                    CCPClientManager.deregister();
                }
                break;


            case onVoIPStateHold: {
                if(CCPClientManager.getmAppListenerList() != null) {
                    int channelIndex = msg.getData().getInt("ChannelIndex");
                    // Here the boolean is the IsSendingHold flag, not a success result, even
                    // though the variable is named result.
                    boolean result = msg.getData().getBoolean("IsSendingHold");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPStateHold " +
                            " channelIndex = " + channelIndex + "  isSendingHold = " + result);

                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipStateHold(channelIndex, result);
                    }
                }
                break;
            }

            case onVoIPRingback: {
                if(CCPClientManager.getmAppListenerList() != null) {
                    int channelIndex = msg.getData().getInt("ChannelIndex");
                    // This boolean is the LocalRingback flag, reported per channel.
                    boolean result = msg.getData().getBoolean("LocalRingback");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPRingback " +
                            " channelIndex = " + channelIndex + "  localRingback = " + result);

                    for (CCPClientListener listener : CCPClientManager
                            .getmAppListenerList()) {
                        listener.onVoipRingback(channelIndex, result);
                    }
                }
                break;
            }

            case onVoIPChannelInfo: {
                // 채널 정보에 변화가 있을시에 전달을 해준다
                boolean[] channels = msg.getData().getBooleanArray("ChannelInfo");
                ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPChannelInfo " +
                        " channels = " + channels);

                if(mListener != null)
                    mListener.onRefreshChannelInfo(channels);
                break;
            }

            case onVoIPMediaActivate: {
                // A class loader has to be set before getParcelable. Otherwise the Bundle may be
                // unable to find the app's CCPAudioNegoInfo class when it unparcels.
                msg.getData().setClassLoader(mContext.getClassLoader());

                boolean tempAudioActivate = msg.getData().getBoolean("AudioActivate");
                boolean tempChanged = msg.getData().getBoolean("Changed");

                StringBuilder mediaLog = new StringBuilder();
                mediaLog.append(TAG);
                mediaLog.append("onVoIPMediaActivate ");
                mediaLog.append("bAudioActivate : ").append(tempAudioActivate);
                // The parts are appended without separators, so the log reads like "bAudioActivate
                // : truebChanged : false".
                mediaLog.append("bChanged : ").append(tempChanged);

                CCPAudioNegoInfo tempAudioNegoInfo = msg.getData().getParcelable("AudioNegoInfo");

                // The negotiation details are logged only when audio is active and the info is
                // present.
                if(tempAudioActivate && tempAudioNegoInfo != null){
                    mediaLog.append("\n").append(tempAudioNegoInfo.toString());
                }

                ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPMediaActivate " + " " + mediaLog.toString());

                // media 정보를 받아서 오디오를 구성하기 위해서 해당 정보를 전달한다
                if(tempChanged) {
                    if (tempAudioActivate) {
                        CCPMediaManager.StartAudio(mContext.getApplicationContext(), tempAudioNegoInfo);
                    } else {
                        CCPMediaManager.StopAudio(mContext.getApplicationContext());
                    }
                }
                break;
            }

            case onVoIPErrorInfo: {
                // Error reports carry no result flag; type and code are always read and forwarded
                // together with the channel.
                if(CCPClientManager.getmAppListenerList() != null) {
                    int channelIndex = msg.getData().getInt("ChannelIndex");
                    int errorType = msg.getData().getInt("ErrorType");
                    int errorCode = msg.getData().getInt("ErrorCode");

                    ZImsLog.LogInfo( "CCPClientVoipHandler onVoIPErrorInfo " +
                            " channelIndex = " + channelIndex + "  errorType = " + errorType + "  errorCode = " + errorCode);

                    for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                        listener.onVoipErrorInfo(channelIndex, errorType, errorCode);
                    }
                }
                break;
            }

            case onVoipSetRtpPortRange: {
                // This result is only forwarded to the app listeners and changes no local state.
                boolean result = msg.getData().getBoolean("Result");
                ZImsLog.LogInfo( "CCPClientVoipHandler onVoipSetRtpPortRange " +
                        " result = " + result);

                for (CCPClientListener listener : CCPClientManager.getmAppListenerList()) {
                    listener.onVoipSetRtpPortRange(result);
                }
                break;
            }
            // Codes with no case here are ignored after the debug logging at the top.
            default:
                break;
        }

        // The base Handler.handleMessage is empty, so this call only keeps the superclass hook.
        super.handleMessage(msg);
    }



    /**
     * Callbacks from this handler back to its owner. handleMessage calls every method except
     * voipBind.
     */
    public interface VoipListener{
        void voipBind();
        void setVoipServiceState(boolean state);
        void setVoipConnectState(boolean state);
        void onChangeChannelCount(int count);
        void onRefreshChannelInfo(boolean[] channel);
    }
}
