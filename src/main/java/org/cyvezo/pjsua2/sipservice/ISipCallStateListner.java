/*
 * Carries call-state notifications across a Binder connection. A sender holds a Proxy whose
 * methods write the interface token and any arguments into a Parcel and send it with a fixed
 * transaction code. In the receiving process, Stub.onTransact checks the token, reads the
 * arguments back in the same order and calls the receiver's own implementation. asInterface
 * chooses between the direct and the parceled path. Every call waits for the reply, so the sender
 * blocks until the receiver's method has returned.
 */
package org.cyvezo.pjsua2.sipservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * State changes of the current call, as SipService reports them: the
 * disconnect carries the seconds before the call connected (total minus connect time) and the
 * last SIP reason phrase.
 */
public interface ISipCallStateListner extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements org.cyvezo.pjsua2.sipservice.ISipCallStateListner
  {
    /**
     * Interface token: each Proxy call writes it first, each onTransact case checks it and
     * asInterface looks it up, so both processes must hold the same string.
     */
    private static final java.lang.String DESCRIPTOR = "org.cyvezo.pjsua2.sipservice.ISipCallStateListner";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface find this object, so callers in the
      // same process skip the Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ISipCallStateListner interface,
     * generating a proxy if needed.
     */
    public static org.cyvezo.pjsua2.sipservice.ISipCallStateListner asInterface(android.os.IBinder obj)
    {
      // A null binder gives a null listener, not a Proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The object was found locally and is of this type, so calls on the returned object are
      // plain Java calls with no Parcel.
      if (((iin!=null)&&(iin instanceof org.cyvezo.pjsua2.sipservice.ISipCallStateListner))) {
        return ((org.cyvezo.pjsua2.sipservice.ISipCallStateListner)iin);
      }
      // Any other binder is wrapped, so each call is parceled and sent through it.
      return new org.cyvezo.pjsua2.sipservice.ISipCallStateListner.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Each case reads arguments in the exact order the matching Proxy method wrote them, runs the
     * method, then writes the no-exception header that the Proxy's readException expects.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Descriptor query: the case replies with the token and checks none.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onCallStateCalling:
        {
          // enforceInterface throws SecurityException on a token mismatch, so the listener method
          // never runs for a call meant for another interface.
          data.enforceInterface(DESCRIPTOR);
          this.onCallStateCalling();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCallStateIncoming:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onCallStateIncoming();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCallStateEarly:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onCallStateEarly();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCallStateConnecting:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onCallStateConnecting();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCallStateConfirmed:
        {
          data.enforceInterface(DESCRIPTOR);
          this.onCallStateConfirmed();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onCallStateDisconnected:
        {
          data.enforceInterface(DESCRIPTOR);
          int _arg0;
          // The int is read before the string, as the Proxy writes them: a Parcel holding the
          // token, 42 and a phrase yields _arg0 = 42 and _arg1 = that phrase, and reading in the
          // other order would misparse both.
          _arg0 = data.readInt();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.onCallStateDisconnected(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      // Unlisted codes go to Binder's own handling, which returns false for codes it does not
      // know.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements org.cyvezo.pjsua2.sipservice.ISipCallStateListner
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Hands back the wrapped binder itself, so passing this Proxy on passes the receiver's
        // original object.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void onCallStateCalling() throws android.os.RemoteException
      {
        // Both Parcels come from Parcel's pool, and the finally block returns them even when
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make the call two-way: this thread waits for onTransact to finish, and a dead
          // receiving process surfaces as RemoteException.
          mRemote.transact(Stub.TRANSACTION_onCallStateCalling, _data, _reply, 0);
          // Rethrows any exception the receiver recorded in the reply in place of the no-exception
          // header.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCallStateIncoming() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onCallStateIncoming, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCallStateEarly() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onCallStateEarly, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCallStateConnecting() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onCallStateConnecting, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCallStateConfirmed() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onCallStateConfirmed, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onCallStateDisconnected(int totalDuration, java.lang.String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(totalDuration);
          _data.writeString(msg);
          mRemote.transact(Stub.TRANSACTION_onCallStateDisconnected, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * FIRST_CALL_TRANSACTION is 1, so these codes run 1 to 6. Proxy and Stub must give each method
     * the same number, since a shifted entry sends a call to the wrong method.
     */
    static final int TRANSACTION_onCallStateCalling = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onCallStateIncoming = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onCallStateEarly = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onCallStateConnecting = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_onCallStateConfirmed = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_onCallStateDisconnected = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
  }
  public void onCallStateCalling() throws android.os.RemoteException;
  public void onCallStateIncoming() throws android.os.RemoteException;
  public void onCallStateEarly() throws android.os.RemoteException;
  public void onCallStateConnecting() throws android.os.RemoteException;
  public void onCallStateConfirmed() throws android.os.RemoteException;
  public void onCallStateDisconnected(int totalDuration, java.lang.String msg) throws android.os.RemoteException;
}
