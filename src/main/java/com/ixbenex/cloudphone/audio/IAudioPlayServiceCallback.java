/*
 * Binder interface through which AudioServer reports a clip's final position and length to whoever
 * played it, within the same process or across processes. Stub is the receiving side. asInterface
 * hands back the local object when the binder lives in this process, and otherwise a Proxy that
 * packs calls into a Parcel. notifyPlayProgress is a single transaction carrying two ints, placed
 * after an interface token that the receiving side checks.
 */
package com.ixbenex.cloudphone.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback from AudioServer to the player of a voice clip: it is told the position and the length
 * of the clip, in milliseconds, when playback of that clip ends or is stopped.
 */
public interface IAudioPlayServiceCallback extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback
  {
    /**
     * The descriptor must be identical on both sides. It is written as the interface token,
     * checked by enforceInterface, and used to find a local implementation.
     */
    private static final java.lang.String DESCRIPTOR = "com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IAudioPlayServiceCallback interface,
     * generating a proxy if needed.
     */
    public static com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback asInterface(android.os.IBinder obj)
    {
      // A null binder yields a null callback, which AudioServer.stop then skips.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process the binder is the Stub itself, so calls go straight to it without any
      // parceling.
      if (((iin!=null)&&(iin instanceof com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback))) {
        return ((com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback)iin);
      }
      return new com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the binder framework's query for the interface descriptor.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_notifyPlayProgress:
        {
          // enforceInterface throws a SecurityException if the parcel's token does not match this
          // descriptor.
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // The arguments are read in the same order the Proxy wrote them: the position first,
          // then the total length.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          this.notifyPlayProgress(_arg0, _arg1);
          // Writes the no-exception marker that the Proxy's readException expects.
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall back to the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void notifyPlayProgress(int playProgress, int all) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(playProgress);
          _data.writeInt(all);
          // Flag 0 makes this a two-way call: the caller blocks until the receiver's
          // notifyPlayProgress returns, and readException rethrows any exception reported back.
          mRemote.transact(Stub.TRANSACTION_notifyPlayProgress, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both parcels are recycled even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Both sides must agree on this code; changing it breaks calls between differently built
     * sides.
     */
    static final int TRANSACTION_notifyPlayProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  /**
   * Delivered through a Proxy, this runs on a binder thread of the receiving process; a local Stub
   * is called directly on the caller's thread.
   */
  public void notifyPlayProgress(int playProgress, int all) throws android.os.RemoteException;
}
