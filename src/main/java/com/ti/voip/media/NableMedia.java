/*
 * Static bridge from a VoIP call layer to one audio engine. Every method is static and shares
 * three things: one TisVoipMedia engine, one TisVoipAudio stream and the last negotiation result.
 * The expected order is nsMediaCreateEngine, then nsMediaCreateAudio, then nsMediaSetNegoInfo,
 * then nsMediaStartAudio, with nsMediaStopAudio and the destroy calls last. Most audio calls
 * dereference audio without a null check, and DTMF sending and start also dereference negoResult,
 * so they depend on that order.
 */
package com.ti.voip.media;

import android.content.Context;
import android.util.Log;

import com.britedor.ims.media.MediaEngine;

import java.nio.ByteBuffer;

public class NableMedia {
	protected static final String TAG				= "NableMedia";

	/**
	 * The engine is created once by nsMediaCreateEngine and shared by every caller. Only
	 * nsMediaDestroyEngine sets it back to null.
	 */
	private static TisVoipMedia media				= null;
	/**
	 * The stream made by nsMediaCreateAudio. It is null before that call, after a failed creation
	 * and after nsMediaDestroyAudio.
	 */
	private static TisVoipAudio audio				= null;
	private static TisVoipVideo video				= null;
	/**
	 * Holds the last negotiated audio parameters. nsMediaSendDTMF reads AudioDTMFPT from it, and
	 * nsMediaStartAudio reads the ports and destination IP, so a nsMediaSetNegoInfo overload must
	 * run first.
	 */
	private static MediaEngine.NegoResult negoResult= null;

	public static TisVoipAudio getAudio(){
		return audio;
	}

	public static TisVoipMedia getMedia(){
		return media;
	}

	public static TisVoipVideo getVideo(){
		return video;
	}

	public NableMedia() {
		Log.i(TAG, "NableMedia()");
	}

	/**
	 * Returns false without creating anything when there is no engine. Otherwise it switches the
	 * engine to AUDIO and replaces audio with a new stream, which is null if creation fails. A
	 * created stream is attached to the engine and configured, and the result is true only when a
	 * stream exists.
	 */
	public static boolean nsMediaCreateAudio() {
		Log.i(TAG, "nsMediaCreateAudio()");

		if (media == null) {
			Log.i(TAG, "NableMedia.media is null!");
			return false;
		}else {
			media.setMediaType(TisVoipMedia.MediaType.AUDIO);
		}

		audio = media.createAudio();
		if (audio != null) {
			media.setAudio();
			audio.setPLCOn(true);		//Enable PLC
			audio.setGenPacketLoss(0);	//No simulation of Packet-Loss
			audio.setFECLevel(10);		//FEC Level
		}

		return (audio == null ? false : true);
	}

	/**
	 * Creates the engine only on the first call and keeps the existing instance after that, so the
	 * result is true once any call has run.
	 */
	public static boolean nsMediaCreateEngine(Context context) {
		Log.i(TAG, "nsMediaCreateEngine(context=" + context + ")");
		if (media == null) {
			media = new TisVoipMedia(context);
		}
		return (media != null);
	}
	public static boolean nsMediaCreateVideo(){
		return false;
	}
	public static void nsMediaDestroyAudio(){
		if (audio != null) {
			audio = null;
		}
		Log.i(TAG, "nsMediaDestroyAudio()");
	}
	/**
	 * Drops only the engine reference. audio and negoResult keep their values, so a later
	 * nsMediaCreateEngine does not reset them.
	 */
	public static void nsMediaDestroyEngine() {
		media = null;
		Log.i(TAG, "nsMediaDestroyEngine()");
	}
	public static void nsMediaDestroyVideo(){
	}
	public static boolean nsMediaGetAEC() {
		Log.e(TAG, "nsMediaGetAEC()");
		return false;
	}
	public static int nsMediaGetAudioProperty(int key) {
		Log.e(TAG, "nsMediaGetAudioProperty(key=" + key + ")");
		return -1;
	}
	public static boolean nsMediaGetCamera(int nCameraID, int nMode){
		return false;
	}
	public static int nsMediaGetCameraCnt(){
		return 0;
	}
	/**
	 * Builds an offer only when nAudioVideo is 1. In that case it forces G729AB with payload type
	 * 18 on the existing stream and returns the engine's array for nPort, so both media and audio
	 * must be set. Any other value returns a new two-element array of zeros.
	 */
	public static int[] nsMediaGetLocalOfferWithRange(int nAudioVideo, int nPort, int nStartPort, int nEndPort) {
		int [] localOffer = new int[2];

		if(nAudioVideo == 1){//audio
			media.setMediaType(TisVoipMedia.MediaType.AUDIO);
			audio.setAudioCodec(TisVoipAudio.AudioCodec.CODEC_G729AB, 18);
			localOffer = media.getLocalOffer(nPort, 0);
		}
		return localOffer;
	}
	public static boolean nsMediaGetMic(int nMicID, int nConnID) {
		Log.e(TAG, "nsMediaGetMic(nMicID=" + nMicID + ",device=" + nConnID + ")");
		return false;
	}
	public static int nsMediaGetMicCnt() {
		Log.e(TAG, "nsMediaGetMicCnt()");
		return -1;
	}
	public static int nsMediaGetNegoInfo(int nType){
		Log.e(TAG, "nsMediaGetNegoInfo(negoInfo=" + nType + ")");
		return -1;
	}
	public static String nsMediaGetNegoInfoString(int nType){
		Log.e(TAG, "nsMediaGetNegoInfoString(negoInfo=" + nType + ")");
		return null;
	}
	public static int nsMediaGetNoise(int nType, int nConnID){
		Log.e(TAG, "nsMediaGetNoise(txrx=" + nType + ",mode=" + nConnID + ")");
		return -1;
	}
	public static long nsMediaGetProperty(long key) {
		Log.e(TAG, "nsMediaGetProperty(key=" + key + ")");
		return -1;
	}

	public static int nsMediaGetRTCPStatistics(int type) {
		Log.w(TAG, "nsMediaGetRTCPStatistics(rtcpInfo=" + type + ")");
		return type;
	}

	public static boolean nsMediaGetSpk(int nSpkID, int nConnID){
		Log.e(TAG, "nsMediaGetSpk(nSpkID=" + nSpkID + ",device=" + nConnID + ")");
		return false;
	}
	public static int nsMediaGetSpkCnt(){
		Log.e(TAG, "nsMediaGetSpkCnt()");
		return -1;
	}
	public static int nsMediaGetVideoProperty(int key){
		return key;
	}
	public static long nsMediaGetVideoRTCPStatistics(int nInfo){
		return (long)nInfo;
	}
	public static int nsMediaGetVolume(int nType, int nConnID){
		Log.e(TAG, "nsMediaGetVolume(txrx=" + nType + ",mode=" + nConnID + ")");
		return -1;
	}
	/**
	 * Sets both mute flags straight from the arguments, so a false argument also unmutes that
	 * direction. For example, (true,false) mutes transmit and unmutes receive.
	 */
	public static void nsMediaPauseAudio(boolean bTx, boolean bRx){
		Log.i(TAG, "nsMediaPauseAudio(pauseTx=" + bTx + ",pauseRx=" + bRx + ")");
		audio.setRxMute(bRx);
		audio.setTxMute(bTx);
	}
	public static void nsMediaPauseVideo(boolean bTx, boolean bRx){
	}
	/**
	 * Unlike pause, this clears mute only for directions passed as true; a false argument leaves
	 * that direction as it was.
	 */
	public static void nsMediaResumeAudio(boolean bTx, boolean bRx) {
		Log.i(TAG, "nsMediaResumeAudio(resumeTx=" + bTx + ",resumeRx=" + bRx + ")");
		if (bRx) audio.setRxMute(false);
		if (bTx) audio.setTxMute(false);
	}
	public static void nsMediaResumeVideo(boolean bTx, boolean bRx){
	}
	/**
	 * Accepts only digits 0 to 11. If the negotiated DTMF payload type is above 0, the digit is
	 * sent as an event number. Otherwise it becomes a tone: 0 to 9 become '0' to '9', 10 becomes
	 * '*' and 11 becomes '#'. For example, digit 11 with AudioDTMFPT 0 sends '#'. A negative send
	 * result gives false.
	 */
	public static boolean nsMediaSendDTMF(int digit) {
		 Log.i(TAG, "nsMediaSendDTMF(dtmf=" + digit + ")");
		 if ((digit >= 0) && (digit <= 11)) {
			 // DTMF event number
			 int result;
			 if (negoResult.AudioDTMFPT > 0) {
				 result = audio.sendDtmfEvent(digit);
			 } else {
				 // DTMF Tone
				char tone;
				switch (digit) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					tone = Character.forDigit(digit, 10);
					break;

				case 10:
					tone = '*';
					break;

				case 11:
					tone = '#';
					break;
				default:
					Log.e(TAG, "Unexpected DTMF number: " + digit);
					return false;
				}
				result = audio.sendDtmfTone(tone);
			 }
			if (result < 0) {
				return false;
			}
		 } else {
			 Log.e(TAG, "["+digit+"] is Out of Bound to send DTMF!");
			 return false;
		 }
		 return true;
	}
	/**
	 * Enabling sets the echo tail to 30 and suppression to -30; disabling sets both to 0. The
	 * result is always true.
	 */
	public static boolean nsMediaSetAEC(boolean bEnable) {
		Log.i(TAG, "nsMediaSetAEC(mode=" + bEnable + ")");
		int tail = 0;
		int suppress = 0;
		if (bEnable) {
			tail = 30;
			suppress = -30;
		}
		audio.setEchoTail(tail);
		audio.setEchoSuppressActive(suppress);
		return true;
	}
	public static boolean nsMediaSetAECConfig(final int i0, final int i1, final int i2, final int i3, final int i4,
			final int i5, final int i6, final int i7, final int i8, final int i9, final int i10,
			final int i11, final int i12, final int i13, final int i14, final int i15, final int i16,
			final int i17, final int i18, final int i19, final int i20, final int i21, final int i22,
			final int i23, final int i24, final int i25, final int i26, final int i27, final int i28,
			final int i29, final int i30, final int i31, final int i32){
		Log.e(TAG, "nsMediaSetAECConfig(...)");
		return false;
	}

	public static boolean nsMediaSetAGC(int ogrx, int onoff){
		Log.i(TAG, "nsMediaSetAGC(txrx=" + ogrx + ",onoff=" + onoff + ")");
		return true;
	}

	public static boolean nsMediaSetAGCConfig(int i1, int i2){
		Log.e(TAG, "nsMediaSetAGCConfig(txrx=" + i1 + ",config=" + i2 + ")");
		return false;
	}

	/**
	 * Maps the numeric path: 0 and 5 give NONE, 1 gives BLUETOOTH, 2 EARPHONE, 3 RECIEVER and 4
	 * SPEAKER. Any other value keeps the RECIEVER default.
	 */
	public static boolean nsMediaSetAudioPath(int nPath){
		Log.i(TAG, "nsMediaSetAudioPath(path=" + nPath + ")");
		TisVoipAudio.SoundPath path = TisVoipAudio.SoundPath.RECIEVER;
		switch (nPath) {
		case 0:
			path = TisVoipAudio.SoundPath.NONE;
			break;
		case 1:
			path = TisVoipAudio.SoundPath.BLUETOOTH;
			break;
		case 2:
			path = TisVoipAudio.SoundPath.EARPHONE;
			break;
		case 3:
			path = TisVoipAudio.SoundPath.RECIEVER;
			break;
		case 4:
			path = TisVoipAudio.SoundPath.SPEAKER;
			break;
		case 5:
			path = TisVoipAudio.SoundPath.NONE;
			break;
		}
		audio.setSoundPath(path);
		return true;
	}

	public static boolean nsMediaSetAudioProperty(long nType, long nProperty) {
		Log.w(TAG, "nsMediaSetAudioProperty(key=" + nType + ",value=" + nProperty + ")");
		return false;
	}
	public static void nsMediaSetCNG(int nOnOff){
		Log.w(TAG, "nsMediaSetCNG(onoff=" + nOnOff + ")");
	}

	public static boolean nsMediaSetCamera(int nType){
		return false;
	}

	public static void nsMediaSetDisplayPosition(int nPos) {
	}

	public static boolean nsMediaSetFIR(int ntxrx, int nOnOff){
		Log.e(TAG, "nsMediaSetFIR(txrx=" + ntxrx + ",onoff=" + nOnOff + ")");
		return false;
	}
	public static boolean nsMediaSetFIRConfig(int ntxrx, int nConfig){
		Log.e(TAG, "nsMediaSetFIRConfig(txrx=" + ntxrx + ",config=" + nConfig + ")");
		return false;
	}
	/**
	 * Only bOnEn picks the level: true gives DEBUG_LEVEL_INFO and false gives DEBUG_LEVEL_ERROR,
	 * applied to the engine. The engine must exist.
	 */
	public static void nsMediaSetLog(boolean bOnEn, String strFilePath, boolean bFileType, boolean bWavEn) {
		Log.i(TAG, "nsMediaSetLog(onoff=" + bOnEn + ",filePath=" + strFilePath + ",log=" + bFileType + ",wavFile=" + bWavEn + ")");
		TisVoipVideo.DebugLevel level = TisVoipVideo.DebugLevel.DEBUG_LEVEL_ERROR;
		if (bOnEn) {
			level = TisVoipVideo.DebugLevel.DEBUG_LEVEL_INFO;
		}
		media.setDebugLevel(level);

	}

	public static boolean nsMediaSetMic(int nMicID){
		Log.e(TAG, "nsMediaSetMic(nMicID=" + nMicID + ")");
		return false;
	}

	/**
	 * Changes transmit mute only; receive is left as it is.
	 */
	public static void nsMediaSetMute(boolean mute){
		Log.i(TAG, "nsMediaSetMute(mute=" + mute + ")");
		audio.setTxMute(mute);
	}

	/**
	 * Copies the addressing, DTMF and SRTP arguments into a new NegoResult, logs them and hands it
	 * to the overload. negoResult is assigned here before the overload checks the payload type, so
	 * it keeps these values even when the codec is rejected.
	 */
	public static void nsMediaSetNegoInfo(int nAudioPT,int nAudioPTime,int nAudioTelEventPT,int nAudioLocalPort,
            final int nAudioRemotePort,final String strAudioSrcIP,final String strAudioDstIP,
            final int bStartAudioTx,final int bStartAudioRx,final int nAudioMode,final int nAudioMaxBitRate,
            final int nAudioCCLevel, final int nAudioQualityLevel, final int bAudioVadOn, final int bAudioAlcOn,
            final int nAudioModeIndex, final String strAudioUserParam, final String strAudioTelEvent,
            final int nExtra1, final int nExtra2,
            final int nAudioSrtpTag, final String strAudioSrtpLocalKey, final String strAudioSrtpRemoteKey, final int nAudioSrtpCrypto) {
		// NegoResult is an inner class of MediaEngine, so a MediaEngine instance is built just to
		// construct it.
		negoResult = new com.britedor.ims.media.MediaEngine(). new NegoResult();
		negoResult.AudioPT = nAudioPT;
		negoResult.AudioPTime = nAudioPTime;
		negoResult.AudioDTMFPT = nAudioTelEventPT;
		negoResult.AudioLocalPort = nAudioLocalPort;
		negoResult.AudioRemotePort = nAudioRemotePort;
		negoResult.AudioSrcIP = strAudioSrcIP;
		negoResult.AudioDstIP = strAudioDstIP;
		negoResult.StartAudioTx = bStartAudioTx;
		negoResult.StartAudioRx = bStartAudioRx;
		negoResult.AudioSrtpTag = nAudioSrtpTag;
		negoResult.AudioSrtpLocalKey = strAudioSrtpLocalKey;
		negoResult.AudioSrtpRemoteKey = strAudioSrtpRemoteKey;
		negoResult.AudioSrtpCrypto = nAudioSrtpCrypto;

        Log.i(TAG, "<NegoInfo> ===================================================");
        Log.i(TAG, "AudioPT            : " + nAudioPT);
        Log.i(TAG, "AudioPTime         : " + nAudioPTime);
        Log.i(TAG, "AudioDTMFPT        : " + nAudioTelEventPT);
        Log.i(TAG, "AudioLocalPort     : " + nAudioLocalPort);
        Log.i(TAG, "AudioRemotePort    : " + nAudioRemotePort);
        Log.i(TAG, "AudioSrcIP         : " + strAudioSrcIP);
        Log.i(TAG, "AudioDstIP         : " + strAudioDstIP);
        Log.i(TAG, "StartAudioTx       : " + bStartAudioTx);
        Log.i(TAG, "StartAudioRx       : " + bStartAudioRx);
        Log.i(TAG, "AudioSrtpTag       : " + nAudioSrtpTag);
        // SRTP keys are masked so they never reach the log
        Log.i(TAG, "AudioSrtpLocalKey  : " + (strAudioSrtpLocalKey == null ? "null" : "<hidden>"));
        Log.i(TAG, "AudioSrtpRemoteKey : " + (strAudioSrtpRemoteKey == null ? "null" : "<hidden>"));
        Log.i(TAG, "AudioSrtpCrypto    : " + nAudioSrtpCrypto);
        Log.i(TAG, "</NegoInfo> ==================================================");

        nsMediaSetNegoInfo(negoResult);
	}

	/**
	 * Maps the payload type to a codec: 0 gives PCMU, 8 PCMA, 18 G729AB, 96 CODEC_AMR_NB_OA and
	 * 100 CODEC_AMR_WB_OA. Any other type is logged and returns before audio or negoResult
	 * changes. On success it sets the codec and DTMF payload type on the stream, then stores nego.
	 * For example, AudioPT 8 selects CODEC_PCMA with payload 8.
	 */
	public static void nsMediaSetNegoInfo(com.britedor.ims.media.MediaEngine.NegoResult nego) {
		Log.w(TAG, "nsMediaSetNegoInfo(nego=" + nego + ")");
		int audioPayloadType = nego.AudioPT;
		Log.i(TAG, "nego.AudioPT:" + audioPayloadType);
		TisVoipAudio.AudioCodec codecType = TisVoipAudio.AudioCodec.CODEC_PCMU;
		switch (audioPayloadType) {
		case 0:
			codecType = TisVoipAudio.AudioCodec.CODEC_PCMU;
			break;
		case 8:
			codecType = TisVoipAudio.AudioCodec.CODEC_PCMA;
			break;
		case 18:
			codecType = TisVoipAudio.AudioCodec.CODEC_G729AB;
			break;
		case 96:
			codecType = TisVoipAudio.AudioCodec.CODEC_AMR_NB_OA;
			break;
		case 100:
			codecType = TisVoipAudio.AudioCodec.CODEC_AMR_WB_OA;
			break;
		default:
			Log.e(TAG, "Unsupport audio payload type: " + audioPayloadType);
			return;
		}

		audio.setAudioCodec(codecType, audioPayloadType);
		audio.setPayloadForDTMF(nego.AudioDTMFPT);

		//Keep the negotiation parameters
		negoResult = nego;
	}
	/**
	 * Suppression is -30 when bLevel is true and 0 otherwise; nType and nNoiseLevel do not change
	 * the value.
	 */
	public static void nsMediaSetNoise(int nType, boolean bLevel, int nNoiseLevel) {
		Log.i(TAG, "nsMediaSetNoise(txrx=" + nType + ",onoff=" + bLevel + ",level=" + nNoiseLevel + ")");
		int level = 0;
		if (bLevel) {
			level = -30;	//Noise suppression level (0:Disabled)
		}
		audio.setNoiseSuppress(level);
	}
	public static boolean nsMediaSetProperty(long nType, String SstrProperty){
		Log.e(TAG, "nsMediaSetProperty(key=" + nType + ",value=" + SstrProperty + ")");
		return false;
	}
	public static boolean nsMediaSetSpk(int nSPKID) {
		Log.e(TAG, "nsMediaSetSpk(nSpkID=" + nSPKID + ")");
		return false;
	}
	public static void nsMediaSetTos(long nToS) {
		Log.e(TAG, "nsMediaSetTos(tos=" + nToS + ")");
	}
	public static boolean nsMediaSetVideoProperty(int i1, int i2){
		return false;
	}
	public static void nsMediaSetVolume(int txrx, boolean onoff, int vol){
		Log.e(TAG, "nsMediaSetVolume(txrx=" + txrx + ",onoff=" + onoff + ",vol=" + vol + ")");
	}
	/**
	 * Requests the local offer on the negotiated local port, then points the engine at the
	 * negotiated destination IP and remote port, then starts the stream. It returns whether the
	 * stream is playing afterwards, and it needs media, audio and negoResult set.
	 */
	public static boolean nsMediaStartAudio(boolean bAudioTx, boolean bAudioRx){
		Log.w(TAG, "nsMediaStartAudio(startTx=" + bAudioTx + ",startRx=" + bAudioRx + ")");
		media.getLocalOffer(negoResult.AudioLocalPort, 0);
		media.setRemoteOffer(negoResult.AudioDstIP, negoResult.AudioRemotePort, 0);

		audio.startAudio();
		return audio.isAudioPlaying();
	}
	public static boolean nsMediaStartAudioUserData(String strFilePath, boolean bLoop, int nType){
		Log.e(TAG, "nsMediaStartAudioUserData(filePath=" + strFilePath + ",loop=" + bLoop + ",transType=" + nType + ")");
		return false;
	}

	public static boolean nsMediaStartVideo(final ByteBuffer strVideoConfig, final ByteBuffer strVideoCodecConfig, boolean bVideoTx,
            boolean bVideoRx){
		return bVideoRx;
	}
	public static boolean nsMediaStartVideoUserData(String strFilePath, final int nVideoCodecType, final int nWidth,
			final int nHeight, final int bIsLoop, final ByteBuffer strFilesrcID, final int nType) {
		return false;
	}
	/**
	 * Does nothing when audio is null or not playing, so a repeated call stops the stream only
	 * once.
	 */
	public static void nsMediaStopAudio(){
		Log.i(TAG, "nsMediaStopAudio()");
		if (audio != null && audio.isAudioPlaying()) {
			audio.stopAudio();
		}
	}
	public static void nsMediaStopAudioUserData(int nType){
		Log.e(TAG, "nsMediaStopAudioUserData(transType=" + nType + ")");
	}
	public static boolean nsMediaStopVideo(){
		return false;
	}
	public static void nsMediaStopVideoUserData(int nType){
	}

}
