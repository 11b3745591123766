/*
 * Wraps a native media RTP object that this class knows only by the raw pointer in swigCPtr. Every
 * other method is a one-line forward to a static function in tiVoIPJNI, passing that pointer,
 * this, and the caller's arguments, and returning the native result unchanged. No argument checks
 * happen on the Java side. The only Java-side state is the pointer and the ownership flag, and
 * delete is the single place that changes them after construction.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

public class MediaRTP {
  /**
   * Address of the native object, passed as the first argument of every native call; 0 means there
   * is none or it has been released by delete.
   */
  private long swigCPtr;
  /**
   * True when this wrapper must free the native object in delete; the public no-argument
   * constructor sets it, while the protected constructor takes it from the caller.
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts an existing native pointer without allocating anything, so cMemoryOwn decides whether
   * delete will later free it; passing true for a pointer another wrapper also owns would let both
   * try to free it.
   */
  protected MediaRTP(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other native calls receive a wrapper's pointer, mapping a null wrapper to 0 so the native
   * side gets a null pointer instead of a NullPointerException being thrown here.
   */
  protected static long getCPtr(MediaRTP obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the object is collected, so owned native memory is still released if no
   * caller invoked delete explicitly. The repeat call is harmless because delete zeroes the
   * pointer.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a caller and the finalizer cannot both reach the native delete. Ownership is
   * cleared before the native free and the pointer is zeroed afterwards, so any later call finds
   * swigCPtr at 0 and does nothing. A wrapper that does not own its object just drops the pointer.
   * Calls made after delete still go to tiVoIPJNI, but with a pointer of 0.
   */
  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_MediaRTP(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Allocates a fresh native object through new_MediaRTP and takes ownership of it, so delete or
   * the finalizer will free it.
   */
  public MediaRTP() {
    this(tiVoIPJNI.new_MediaRTP(), true);
  }

  /**
   * The buffer and its length travel as separate arguments, and the Java side does not compare the
   * length with the buffer's capacity; the int result comes straight from the native call.
   */
  public int consumerPush(ByteBuffer DataContentOfVideo, long DataLengthOfVideo) {
    return tiVoIPJNI.MediaRTP_consumerPush(swigCPtr, this, DataContentOfVideo, DataLengthOfVideo);
  }

  public int getAudioLossrate() {
    return tiVoIPJNI.MediaRTP_getAudioLossrate(swigCPtr, this);
  }

  public String getAudioSRTPLocalKey() {
    return tiVoIPJNI.MediaRTP_getAudioSRTPLocalKey(swigCPtr, this);
  }

  public int getAudioSetting() {
    return tiVoIPJNI.MediaRTP_getAudioSetting(swigCPtr, this);
  }

  public int getBufferOverflow() {
    return tiVoIPJNI.MediaRTP_getBufferOverflow(swigCPtr, this);
  }

  /**
   * Overloads of one Java name are routed to distinct native entry points told apart by the
   * __SWIG_0 and __SWIG_1 suffixes; this one takes no name argument.
   */
  public String getLocalIP() {
    return tiVoIPJNI.MediaRTP_getLocalIP__SWIG_0(swigCPtr, this);
  }

  public String getLocalIP(String name) {
    return tiVoIPJNI.MediaRTP_getLocalIP__SWIG_1(swigCPtr, this, name);
  }

  /**
   * The offer value comes back as a double from the native side, and the two overloads differ only
   * in whether codec and crypto types are passed.
   */
  public double getLocalOffer(int version, String ip) {
    return tiVoIPJNI.MediaRTP_getLocalOffer__SWIG_0(swigCPtr, this, version, ip);
  }

  public double getLocalOffer(int version, String ip, int codec_type, int crypto_type) {
    return tiVoIPJNI.MediaRTP_getLocalOffer__SWIG_1(swigCPtr, this, version, ip, codec_type, crypto_type);
  }

  public int getOMXCodecEnabled() {
    return tiVoIPJNI.MediaRTP_getOMXCodecEnabled(swigCPtr, this);
  }

  public int getQoS() {
    return tiVoIPJNI.MediaRTP_getQoS(swigCPtr, this);
  }

  public String getRtpInfo() {
    return tiVoIPJNI.MediaRTP_getRtpInfo(swigCPtr, this);
  }

  /**
   * Byte totals are returned as double, which keeps counts beyond the int range from overflowing
   * on the Java side.
   */
  public double getTotalRecvBytes() {
    return tiVoIPJNI.MediaRTP_getTotalRecvBytes(swigCPtr, this);
  }

  public double getTotalSendBytes() {
    return tiVoIPJNI.MediaRTP_getTotalSendBytes(swigCPtr, this);
  }

  public int getVersion() {
    return tiVoIPJNI.MediaRTP_getVersion(swigCPtr, this);
  }

  public int getVideoLossrate() {
    return tiVoIPJNI.MediaRTP_getVideoLossrate(swigCPtr, this);
  }

  public String getVideoSRTPLocalKey() {
    return tiVoIPJNI.MediaRTP_getVideoSRTPLocalKey(swigCPtr, this);
  }

  public void initMediaRTP() {
    tiVoIPJNI.MediaRTP_initMediaRTP(swigCPtr, this);
  }

  /**
   * Forwards in the same way as consumerPush but to the producer entry point, again passing the
   * length separately and returning the native int result as is.
   */
  public int producerPush(ByteBuffer DataContentOfVideo, long DataLengthOfVideo) {
    return tiVoIPJNI.MediaRTP_producerPush(swigCPtr, this, DataContentOfVideo, DataLengthOfVideo);
  }

  public void prtVersion() {
    tiVoIPJNI.MediaRTP_prtVersion(swigCPtr, this);
  }

  public void requestIFrame() {
    tiVoIPJNI.MediaRTP_requestIFrame(swigCPtr, this);
  }

  public void resetJB() {
    tiVoIPJNI.MediaRTP_resetJB(swigCPtr, this);
  }

  public void resetNetworkQueue(int reset) {
    tiVoIPJNI.MediaRTP_resetNetworkQueue(swigCPtr, this, reset);
  }

  public void sendDTMF(int dtmf) {
    tiVoIPJNI.MediaRTP_sendDTMF(swigCPtr, this, dtmf);
  }

  /**
   * The tone is passed as a Java char, while sendDTMF passes an int code; each goes to its own
   * native function.
   */
  public void sendDtmfTone(char c) {
    tiVoIPJNI.MediaRTP_sendDtmfTone(swigCPtr, this, c);
  }

  public void setAdaptiveJbOff(int off) {
    tiVoIPJNI.MediaRTP_setAdaptiveJbOff(swigCPtr, this, off);
  }

  public void setAecType(int type) {
    tiVoIPJNI.MediaRTP_setAecType(swigCPtr, this, type);
  }

  public void setAgcDecrement(int dec) {
    tiVoIPJNI.MediaRTP_setAgcDecrement(swigCPtr, this, dec);
  }

  public void setAgcIncrement(int inc) {
    tiVoIPJNI.MediaRTP_setAgcIncrement(swigCPtr, this, inc);
  }

  public void setAgcLevel(int agcLevel) {
    tiVoIPJNI.MediaRTP_setAgcLevel(swigCPtr, this, agcLevel);
  }

  public void setAgcMaxGain(int gain) {
    tiVoIPJNI.MediaRTP_setAgcMaxGain(swigCPtr, this, gain);
  }

  public void setAgcOn(int on) {
    tiVoIPJNI.MediaRTP_setAgcOn(swigCPtr, this, on);
  }

  public void setAudioDummy(boolean audioDummy) {
    tiVoIPJNI.MediaRTP_setAudioDummy(swigCPtr, this, audioDummy);
  }

  public void setAudioFEC(boolean on) {
    tiVoIPJNI.MediaRTP_setAudioFEC(swigCPtr, this, on);
  }

  public void setAudioFECLevel(int level) {
    tiVoIPJNI.MediaRTP_setAudioFECLevel(swigCPtr, this, level);
  }

  public void setAudioGenPacketloss(int packetloss) {
    tiVoIPJNI.MediaRTP_setAudioGenPacketloss(swigCPtr, this, packetloss);
  }

  public void setAudioPLC(boolean plcVal) {
    tiVoIPJNI.MediaRTP_setAudioPLC(swigCPtr, this, plcVal);
  }

  public void setAudioPLCType(int plcType) {
    tiVoIPJNI.MediaRTP_setAudioPLCType(swigCPtr, this, plcType);
  }

  public void setAudioSRTPCryptoType(int type) {
    tiVoIPJNI.MediaRTP_setAudioSRTPCryptoType(swigCPtr, this, type);
  }

  public void setAudioSRTPMode(int modeSrtp) {
    tiVoIPJNI.MediaRTP_setAudioSRTPMode(swigCPtr, this, modeSrtp);
  }

  public void setAudioSRTPRemoteKey(String key, int type) {
    tiVoIPJNI.MediaRTP_setAudioSRTPRemoteKey(swigCPtr, this, key, type);
  }

  /**
   * The buffer and byte count are forwarded together as a pair, as with setBase64Sps;
   * setBase64Sprop instead takes its data as strings.
   */
  public void setBase64Pps(ByteBuffer buffer, long size) {
    tiVoIPJNI.MediaRTP_setBase64Pps(swigCPtr, this, buffer, size);
  }

  public void setBase64Sprop(String mId, String sprop_b64) {
    tiVoIPJNI.MediaRTP_setBase64Sprop(swigCPtr, this, mId, sprop_b64);
  }

  public void setBase64Sps(ByteBuffer buffer, long size) {
    tiVoIPJNI.MediaRTP_setBase64Sps(swigCPtr, this, buffer, size);
  }

  public void setBitrate(int bitrate) {
    tiVoIPJNI.MediaRTP_setBitrate(swigCPtr, this, bitrate);
  }

  public void setCRF(int base) {
    tiVoIPJNI.MediaRTP_setCRF(swigCPtr, this, base);
  }

  public void setCngLevel(int cngLevel) {
    tiVoIPJNI.MediaRTP_setCngLevel(swigCPtr, this, cngLevel);
  }

  public void setCngOn(int on) {
    tiVoIPJNI.MediaRTP_setCngOn(swigCPtr, this, on);
  }

  /**
   * Exactly three codec slots are passed positionally; the Java side imposes no rule on their
   * values or ordering.
   */
  public void setCodecs(int codec0, int codec1, int codec2) {
    tiVoIPJNI.MediaRTP_setCodecs(swigCPtr, this, codec0, codec1, codec2);
  }

  public void setDebugLevel(int debugLevel) {
    tiVoIPJNI.MediaRTP_setDebugLevel(swigCPtr, this, debugLevel);
  }

  public void setEchoSuppress(int echoSuppress) {
    tiVoIPJNI.MediaRTP_setEchoSuppress(swigCPtr, this, echoSuppress);
  }

  public void setEchoSuppressActive(int echoSuppressActive) {
    tiVoIPJNI.MediaRTP_setEchoSuppressActive(swigCPtr, this, echoSuppressActive);
  }

  public void setEchoTail(int len) {
    tiVoIPJNI.MediaRTP_setEchoTail(swigCPtr, this, len);
  }

  public void setFPS(int fps) {
    tiVoIPJNI.MediaRTP_setFPS(swigCPtr, this, fps);
  }

  public void setFrequencyForDTMF(int freq) {
    tiVoIPJNI.MediaRTP_setFrequencyForDTMF(swigCPtr, this, freq);
  }

  public void setGOP(int n) {
    tiVoIPJNI.MediaRTP_setGOP(swigCPtr, this, n);
  }

  public void setJitterBufferMax(int max) {
    tiVoIPJNI.MediaRTP_setJitterBufferMax(swigCPtr, this, max);
  }

  public void setLoopBack(int loopback) {
    tiVoIPJNI.MediaRTP_setLoopBack(swigCPtr, this, loopback);
  }

  public void setNXPenable(boolean nxpen) {
    tiVoIPJNI.MediaRTP_setNXPenable(swigCPtr, this, nxpen);
  }

  public void setNoiseSuppress(int noiseSuppress) {
    tiVoIPJNI.MediaRTP_setNoiseSuppress(swigCPtr, this, noiseSuppress);
  }

  public void setPacketSegmentLimit(int limit) {
    tiVoIPJNI.MediaRTP_setPacketSegmentLimit(swigCPtr, this, limit);
  }

  public void setPayloadType(int codec, int payload_type) {
    tiVoIPJNI.MediaRTP_setPayloadType(swigCPtr, this, codec, payload_type);
  }

  public void setPayloadTypeForDTMF(int payloadTypeDTMF) {
    tiVoIPJNI.MediaRTP_setPayloadTypeForDTMF(swigCPtr, this, payloadTypeDTMF);
  }

  public void setPtime(int Ptime) {
    tiVoIPJNI.MediaRTP_setPtime(swigCPtr, this, Ptime);
  }

  /**
   * Unlike most setters, this returns the native int result, so callers can check the outcome of
   * applying the remote address, jitter and TTL.
   */
  public int setRemoteOffer(String toIp, int jitter_ms, int ttl) {
    return tiVoIPJNI.MediaRTP_setRemoteOffer(swigCPtr, this, toIp, jitter_ms, ttl);
  }

  public void setResolution(int VideoWidth, int VideoHeight) {
    tiVoIPJNI.MediaRTP_setResolution(swigCPtr, this, VideoWidth, VideoHeight);
  }

  public void setUseOMX(int enable) {
    tiVoIPJNI.MediaRTP_setUseOMX(swigCPtr, this, enable);
  }

  public void setVideoCropMode(boolean onoff) {
    tiVoIPJNI.MediaRTP_setVideoCropMode(swigCPtr, this, onoff);
  }

  public void setVideoRxSkip(boolean onoff) {
    tiVoIPJNI.MediaRTP_setVideoRxSkip(swigCPtr, this, onoff);
  }

  public void setVideoSRTPCryptoType(int type) {
    tiVoIPJNI.MediaRTP_setVideoSRTPCryptoType(swigCPtr, this, type);
  }

  public void setVideoSRTPMode(int modeSrtp) {
    tiVoIPJNI.MediaRTP_setVideoSRTPMode(swigCPtr, this, modeSrtp);
  }

  public void setVideoSRTPRemoteKey(String key, int type) {
    tiVoIPJNI.MediaRTP_setVideoSRTPRemoteKey(swigCPtr, this, key, type);
  }

  /**
   * Volumes are passed as float; any range or clamping is left to the native side.
   */
  public void setVolumeMic(float volume) {
    tiVoIPJNI.MediaRTP_setVolumeMic(swigCPtr, this, volume);
  }

  public void setVolumeSpk(float volume) {
    tiVoIPJNI.MediaRTP_setVolumeSpk(swigCPtr, this, volume);
  }

  /**
   * The no-argument and int-argument forms map to separate native start functions, __SWIG_0 and
   * __SWIG_1.
   */
  public void startMediaRTP() {
    tiVoIPJNI.MediaRTP_startMediaRTP__SWIG_0(swigCPtr, this);
  }

  public void startMediaRTP(int senderHybridTunneling) {
    tiVoIPJNI.MediaRTP_startMediaRTP__SWIG_1(swigCPtr, this, senderHybridTunneling);
  }

  public void startRecord(int type, String recordFileName) {
    tiVoIPJNI.MediaRTP_startRecord(swigCPtr, this, type, recordFileName);
  }

  public void stopMediaRTP() {
    tiVoIPJNI.MediaRTP_stopMediaRTP(swigCPtr, this);
  }

  public void stopRecord() {
    tiVoIPJNI.MediaRTP_stopRecord(swigCPtr, this);
  }

  public void stopRtpFlag(boolean flag) {
    tiVoIPJNI.MediaRTP_stopRtpFlag(swigCPtr, this, flag);
  }

}
