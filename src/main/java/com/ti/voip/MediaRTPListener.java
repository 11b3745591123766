/*
 * Wraps a native listener object held by raw pointer, with the same pointer and ownership fields
 * and delete logic as MediaRTP. The constructor passes this Java object to director_connect, so
 * OnCallback chooses its native entry point depending on whether a subclass is in use. The
 * ownership methods update the Java flag and report the change to the native side.
 */
package com.ti.voip;

public class MediaRTPListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  protected MediaRTPListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaRTPListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        tiVoIPJNI.delete_MediaRTPListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MediaRTPListener() {
    this(tiVoIPJNI.new_MediaRTPListener(), true);
    tiVoIPJNI.MediaRTPListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void OnCallback(int callbackType, int value, int type) {
    // The exact class uses the plain native OnCallback, while any subclass calls the explicit
    // variant; this split lets subclasses call up to the base behaviour without looping back into
    // their own override.
    if (getClass() == MediaRTPListener.class) tiVoIPJNI.MediaRTPListener_OnCallback(swigCPtr, this, callbackType, value, type); else tiVoIPJNI.MediaRTPListener_OnCallbackSwigExplicitMediaRTPListener(swigCPtr, this, callbackType, value, type);
  }

  public void setActivate(boolean activate) {
    tiVoIPJNI.MediaRTPListener_setActivate(swigCPtr, this, activate);
  }

  /**
   * Clears ownership first so the following delete only zeroes the pointer without freeing the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    tiVoIPJNI.MediaRTPListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    tiVoIPJNI.MediaRTPListener_change_ownership(this, swigCPtr, true);
  }

}
