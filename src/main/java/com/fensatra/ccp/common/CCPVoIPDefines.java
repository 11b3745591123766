/*
 * Holds the shared constants of the VoIP client: the intent action and extra names for
 * incoming-call and cancellation broadcasts, plus nested groups of int codes for errors, codecs,
 * DTMF keys and reject reasons. Nothing here computes anything. Callers compare results, events
 * and intent keys against these values, so changing a value changes what both sides of a
 * comparison must agree on. The outer String fields are public static and not final, so any code
 * can reassign them at runtime. The nested groups hold final ints, which the compiler inlines into
 * callers.
 */
package com.fensatra.ccp.common;

public class CCPVoIPDefines
{
    //Service
    public static String ACTION_VOIP_INCOMING           = "com.lgu.ccp.action.VOIP_INCOMING";
    public static String ACTION_VOIP_INCOMING_CANCELLED = "com.lgu.ccp.action.VOIP_INCOMING_CANCELLED";

    public static String EXTRA_VOIP_INCOMING_SESSION_ID = "com.lgu.ccp.extra.voip_incoming.SESSION_ID";
    public static String EXTRA_VOIP_INCOMING_CALL_TYPE  = "com.lgu.ccp.extra.voip_incoming.CALL_TYPE";
    public static String EXTRA_VOIP_INCOMING_CALL_NUMBER  = "com.lgu.ccp.extra.voip_incoming.CALL_NUMBER";
    public static String EXTRA_VOIP_INCOMING_CANCELLED_BY_CALLER  = "com.lgu.ccp.extra.voip_incoming.CANCELLED_BY_CALLER";


    /**
     * Result codes where zero means success and every error is negative. Manager-side checks use
     * -1 to -10, service-side failures use -100 to -110, and a call ended by the other party uses
     * -200, so a code's range tells which layer produced it.
     */
    public static class VoIPError {
        public static final int NONE_ERROR = 0;

        //VoIP Manager Error
        public static final int VOIP_MANAGER_NOT_STARTED = -1;
        public static final int CLIENT_HAS_NO_AUTHORITY  = -2;
        public static final int CCP_INTERNAL_ERROR       = -3;
        public static final int INVALID_CHANNEL_INDEX    = -4;
        public static final int INVALID_INCOMING_SESSION_ID = -5;
        public static final int DIAL_INVALID_CALLEE_INFO = -6;
        public static final int HOLD_ON_MISMATCH_CALL_STATE     = -7;
        public static final int HOLD_OFF_MISMATCH_CALL_STATE    = -8;
        public static final int ACCPET_MISMATCH_CALL_STATE      = -9;
        public static final int REJECT_MISMATCH_CALL_STATE      = -10;

        //Service Error
        public static final int SERVICE_TEMPORARY_NOT_AVAILABLE = -100;    //서비스 일시 장애
        public static final int SERVICE_NOT_AVAILABLE           = -101;    //서비스 제공 불가 (장기간 장애)
        public static final int SERVICE_EXTERNAL_ERROR          = -102;    //외부 시스템 장애 (SC, TDM 등)
        public static final int SERVICE_INTERNAL_ERROR          = -103;    //내부 시스템 오류
        public static final int DIAL_CALL_WRONG_CALLEE          = -104;
        public static final int DIAL_CALL_CALLEE_BUSY           = -105;
        public static final int DIAL_CALL_CALLEE_REJECT         = -106;
        public static final int DIAL_CALL_CALLEE_UNREACHABLE    = -107;
        public static final int DIAL_CALL_CALLEE_NO_ANSWER      = -108;

        public static final int HOLD_ON_TEMPORARY_NOT_AVAILABLE  = -109;
        public static final int HOLD_OFF_TEMPORARY_NOT_AVAILABLE = -110;


        public static final int DISCONNECTING_BY_OTHER     = -200;    //상대방에 의한 통화 종료
    }

    /**
     * Binding failures sit at -50 to -52, between the manager range and the service range of
     * VoIPError. This keeps one int distinguishable from those codes and from MediaError's -300.
     */
    public static class BindError {
        public static final int SERVICE_CONNECT_ERROR       = -50;
        public static final int SERVICE_DISCONNECT          = -51;
        public static final int SERVICE_BINDER_DIED         = -52;
    }

    /**
     * Each codec is a distinct single bit, from 0x0001 up to 0x0200, so several can be combined
     * into one mask. For example, AUDIO_G711u | AUDIO_G722 gives 0x0005, and (mask & AUDIO_G722)
     * != 0 tests for G.722.
     */
    public static class VoIPCodec {
        public static final int AUDIO_G711u    = 0x0001;  //G.711u
        public static final int AUDIO_G711a    = 0x0002;  //G.711a
        public static final int AUDIO_G722     = 0x0004;  //G.722
        public static final int AUDIO_G723     = 0x0008;  //G.723
        public static final int AUDIO_G729     = 0x0010;  //G.729
        public static final int AUDIO_G7291    = 0x0020;  //G.729.1
        public static final int AUDIO_IPMR     = 0x0040;  //IPMR
        public static final int AUDIO_AMR_NB   = 0x0080;  //AMR-NB
        public static final int AUDIO_AMR_WB   = 0x0100;  //AMR-WB
        public static final int AUDIO_EVRC    = 0x0200;  //EVRC
    }

    public static class MediaError {
        public static final int MEDIA_NETWORK_TIMEOUT   = -300;
    }

    public static class VoIPDtmfType {
        public static final int DTMF_TONE           = 0;
        public static final int DTMF_2833           = 101;
    }

    /**
     * Keys 0 to 9 equal their digit, star and pound continue at 10 and 11, and NONE is -1 so it
     * never collides with a real key.
     */
    public static class VoIPDtmf {
        public static final int NONE  = -1;
        public static final int KEY_0 = 0;
        public static final int KEY_1 = 1;
        public static final int KEY_2 = 2;
        public static final int KEY_3 = 3;
        public static final int KEY_4 = 4;
        public static final int KEY_5 = 5;
        public static final int KEY_6 = 6;
        public static final int KEY_7 = 7;
        public static final int KEY_8 = 8;
        public static final int KEY_9 = 9;
        public static final int KEY_STAR = 10;
        public static final int KEY_POUND = 11;
    }

    /**
     * The values are SIP response status codes: 486 Busy Here, 480 Temporarily Unavailable, 603
     * Decline and 408 Request Timeout.
     */
    public static class VoIPReject {
        public static final int BUSY_HERE = 486;
        public static final int NOT_AVAILABLE = 480;
        public static final int NORMAL = 603;
        public static final int TIME_OUT = 408;
    }
}
