/*
 * Wraps a native audio consumer behind a long handle and forwards each call through tiVoIPJNI
 * together with this object. The public constructor creates the native object, owns it, then
 * connects it back to this Java instance. delete frees the native object at most once, and
 * finalize falls back to it. Methods a subclass may override pick a native entry by runtime class.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

//
//  Audio Consumer Plugin: JNI wrapper for ProxyAudioConsumer class
//

public class ProxyAudioConsumer {
  /**
   * Native address of the wrapped object; zero after delete, or when wrapped around a null
   * pointer.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object; the ownership methods and swigDirectorDisconnect
   * change it.
   */
  protected boolean swigCMemOwn;

  protected ProxyAudioConsumer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ProxyAudioConsumer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the flag is cleared before the native free and the pointer is
   * zeroed after it. A second call, such as finalize after an explicit delete, finds zero and does
   * nothing; a non-owning wrapper only drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_ProxyAudioConsumer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    tiVoIPJNI.ProxyAudioConsumer_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    tiVoIPJNI.ProxyAudioConsumer_change_ownership(this, swigCPtr, true);
  }

  public static boolean registerPlugin() {
    return tiVoIPJNI.ProxyAudioConsumer_registerPlugin();
  }

  public ProxyAudioConsumer() {
    // director_connect reads swigCPtr and swigCMemOwn, so it can only run after the delegating
    // constructor has set them.
    this(tiVoIPJNI.new_ProxyAudioConsumer(), true);
    tiVoIPJNI.ProxyAudioConsumer_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * A plain instance uses the dispatching entry. A subclass uses the explicit entry, which runs
   * the native base implementation, so an override calling super.consume() reaches native code.
   */
  public int consume() {
    return (getClass() == ProxyAudioConsumer.class) ? tiVoIPJNI.ProxyAudioConsumer_consume(swigCPtr, this) : tiVoIPJNI.ProxyAudioConsumer_consumeSwigExplicitProxyAudioConsumer(swigCPtr, this);
  }

  public void setRecord(boolean bRecord) {
    tiVoIPJNI.ProxyAudioConsumer_setRecord(swigCPtr, this, bRecord);
  }

  public boolean isRecording() {
    return tiVoIPJNI.ProxyAudioConsumer_isRecording(swigCPtr, this);
  }

  public int prepare(int nOchannels, int nOsamplingRate, int nOframeSize) {
    return (getClass() == ProxyAudioConsumer.class) ? tiVoIPJNI.ProxyAudioConsumer_prepare(swigCPtr, this, nOchannels, nOsamplingRate, nOframeSize) : tiVoIPJNI.ProxyAudioConsumer_prepareSwigExplicitProxyAudioConsumer(swigCPtr, this, nOchannels, nOsamplingRate, nOframeSize);
  }

  /**
   * Takes an input buffer alongside the output buffer; iASize is passed through unchanged.
   */
  public long pull(ByteBuffer pcBufferOut, ByteBuffer pcBufferIn, long iASize) {
    return tiVoIPJNI.ProxyAudioConsumer_pull__SWIG_0(swigCPtr, this, pcBufferOut, pcBufferIn, iASize);
  }

  public long pull(ByteBuffer pcBufferOut, long iASize) {
    return tiVoIPJNI.ProxyAudioConsumer_pull__SWIG_1(swigCPtr, this, pcBufferOut, iASize);
  }

  public int startPlayer() {
    return tiVoIPJNI.ProxyAudioConsumer_startPlayer(swigCPtr, this);
  }

  public int stopPlayer() {
    return tiVoIPJNI.ProxyAudioConsumer_stopPlayer(swigCPtr, this);
  }

  public int start() {
    return (getClass() == ProxyAudioConsumer.class) ? tiVoIPJNI.ProxyAudioConsumer_start(swigCPtr, this) : tiVoIPJNI.ProxyAudioConsumer_startSwigExplicitProxyAudioConsumer(swigCPtr, this);
  }

  public int pause() {
    return (getClass() == ProxyAudioConsumer.class) ? tiVoIPJNI.ProxyAudioConsumer_pause(swigCPtr, this) : tiVoIPJNI.ProxyAudioConsumer_pauseSwigExplicitProxyAudioConsumer(swigCPtr, this);
  }

  public int stop() {
    return (getClass() == ProxyAudioConsumer.class) ? tiVoIPJNI.ProxyAudioConsumer_stop(swigCPtr, this) : tiVoIPJNI.ProxyAudioConsumer_stopSwigExplicitProxyAudioConsumer(swigCPtr, this);
  }

  public boolean reset() {
    return tiVoIPJNI.ProxyAudioConsumer_reset(swigCPtr, this);
  }

  public void setActivate(boolean activate) {
    tiVoIPJNI.ProxyAudioConsumer_setActivate(swigCPtr, this, activate);
  }

  public void setOutSampleRate(int nOutSamplingRate) {
    tiVoIPJNI.ProxyAudioConsumer_setOutSampleRate(swigCPtr, this, nOutSamplingRate);
  }

  public void setUseOpenSL(boolean use) {
    tiVoIPJNI.ProxyAudioConsumer_setUseOpenSL(swigCPtr, this, use);
  }

  /**
   * Clears ownership before delete, so only the pointer is dropped and the native object stays
   * alive.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
}
