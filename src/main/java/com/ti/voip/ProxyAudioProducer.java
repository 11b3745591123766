/*
 * Wraps a native audio producer whose address is held in swigCPtr, with swigCMemOwn saying whether
 * Java must free it. The public constructor creates the native object and connects it back to this
 * Java object, so native callbacks reach Java overrides. Each lifecycle method calls the plain
 * native entry when the object is exactly this class, and otherwise calls the Explicit entry. That
 * entry runs the native base behaviour, so a subclass calling super does not loop back into its
 * own override.
 */
package com.ti.voip;

import java.nio.ByteBuffer;

//
//  Audio Producer Plugin: JNI wrapper for ProxyAudioProducer class
//

public class ProxyAudioProducer {
  /**
   * 0 after delete. Methods called after that pass 0 to native code.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected ProxyAudioProducer(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent. The native object is freed only once, and only when Java owns it;
   * a second call sees swigCPtr at 0 and does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_ProxyAudioProducer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static boolean registerPlugin() {
    return tiVoIPJNI.ProxyAudioProducer_registerPlugin();
  }

  public ProxyAudioProducer() {
    // The native object is created first, since its address is needed for the connect call.
    this(tiVoIPJNI.new_ProxyAudioProducer(), true);
    tiVoIPJNI.ProxyAudioProducer_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public int prepare(int nIchannels, int nIsamplingRate, int nIframeSize) {
    return (getClass() == ProxyAudioProducer.class) ? tiVoIPJNI.ProxyAudioProducer_prepare(swigCPtr, this, nIchannels, nIsamplingRate, nIframeSize) : tiVoIPJNI.ProxyAudioProducer_prepareSwigExplicitProxyAudioProducer(swigCPtr, this, nIchannels, nIsamplingRate, nIframeSize);
  }

  public int start() {
    return (getClass() == ProxyAudioProducer.class) ? tiVoIPJNI.ProxyAudioProducer_start(swigCPtr, this) : tiVoIPJNI.ProxyAudioProducer_startSwigExplicitProxyAudioProducer(swigCPtr, this);
  }

  public int pause() {
    return (getClass() == ProxyAudioProducer.class) ? tiVoIPJNI.ProxyAudioProducer_pause(swigCPtr, this) : tiVoIPJNI.ProxyAudioProducer_pauseSwigExplicitProxyAudioProducer(swigCPtr, this);
  }

  public int stop() {
    return (getClass() == ProxyAudioProducer.class) ? tiVoIPJNI.ProxyAudioProducer_stop(swigCPtr, this) : tiVoIPJNI.ProxyAudioProducer_stopSwigExplicitProxyAudioProducer(swigCPtr, this);
  }

  /**
   * nSize bytes are taken from pBuffer. AudioProducer passes a direct buffer and the number of
   * bytes read.
   */
  public int push(ByteBuffer pBuffer, long nSize) {
    return tiVoIPJNI.ProxyAudioProducer_push(swigCPtr, this, pBuffer, nSize);
  }

  public void setActivate(boolean activate) {
    tiVoIPJNI.ProxyAudioProducer_setActivate(swigCPtr, this, activate);
  }
}
