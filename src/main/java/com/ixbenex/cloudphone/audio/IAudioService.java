/*
 * Binder contract for AudioServer's startPlay, checkPlaying and stopPlay, each keyed by a clip's
 * file path. Callers get an IAudioService from asInterface: the Stub itself in the service's
 * process, or a Proxy elsewhere. The Proxy writes the interface token and the arguments into a
 * Parcel, sends one of three transaction codes, and reads back the exception marker and, for
 * checkPlaying, a boolean sent as an int. Stub.onTransact undoes these steps in the same order and
 * passes the call to the implementation.
 */
package com.ixbenex.cloudphone.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of AudioServer: plays, checks and stops a voice clip given by its file path.
 */
public interface IAudioService extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.ixbenex.cloudphone.audio.IAudioService
  {
    /**
     * The same string serves as the interface token written by the Proxy, the value checked by
     * enforceInterface, and the key for finding a local implementation.
     */
    private static final java.lang.String DESCRIPTOR = "com.ixbenex.cloudphone.audio.IAudioService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IAudioService interface,
     * generating a proxy if needed.
     */
    public static com.ixbenex.cloudphone.audio.IAudioService asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null service, so callers must check the result before use.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the service's own process the Stub is returned directly, and calls skip parceling.
      if (((iin!=null)&&(iin instanceof com.ixbenex.cloudphone.audio.IAudioService))) {
        return ((com.ixbenex.cloudphone.audio.IAudioService)iin);
      }
      return new com.ixbenex.cloudphone.audio.IAudioService.Stub.Proxy(obj);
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
        case TRANSACTION_startPlay:
        {
          // Each case first checks the token, and a mismatch throws a SecurityException.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback _arg1;
          // The callback arrives as a binder and is wrapped back into an
          // IAudioPlayServiceCallback. A null binder becomes a null callback, which
          // AudioServer.stop then skips.
          _arg1 = com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.startPlay(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_checkPlaying:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          // The boolean travels as an int: 1 for true and 0 for false.
          boolean _result = this.checkPlaying(_arg0);
          reply.writeNoException();
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_stopPlay:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.stopPlay(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Codes not listed here get the default Binder handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.ixbenex.cloudphone.audio.IAudioService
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
      @Override public void startPlay(java.lang.String path, com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          // Only the callback's binder is sent; null is allowed and arrives as a null callback.
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          // This is a two-way call, so the caller waits until the service's startPlay returns.
          // That includes the synchronous MediaPlayer.prepare in AudioServer, so the call returns
          // only once the clip has been prepared or has failed.
          mRemote.transact(Stub.TRANSACTION_startPlay, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both parcels are recycled even if transact or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean checkPlaying(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          mRemote.transact(Stub.TRANSACTION_checkPlaying, _data, _reply, 0);
          _reply.readException();
          // Any nonzero int reads as true.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void stopPlay(java.lang.String path) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(path);
          // Also two-way: when the path matches, the service's stop, including its callback
          // report, finishes before this returns.
          mRemote.transact(Stub.TRANSACTION_stopPlay, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are numbered in declaration order from FIRST_CALL_TRANSACTION. Stub and Proxy must
     * agree on them, so reordering the methods changes the codes sent between them.
     */
    static final int TRANSACTION_startPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_checkPlaying = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stopPlay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public void startPlay(java.lang.String path, com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback callback) throws android.os.RemoteException;
  /**
   * In AudioServer this is true only while the given path is the clip currently playing.
   */
  public boolean checkPlaying(java.lang.String path) throws android.os.RemoteException;
  public void stopPlay(java.lang.String path) throws android.os.RemoteException;
}
