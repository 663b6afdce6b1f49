/*
 * Defines a Binder callback that carries one incoming-call notification, with a buddy URI, between
 * processes. A receiver subclasses Stub and implements onIncomingCall. A sender passes the IBinder
 * it got to asInterface, which returns the local object within one process and a Proxy otherwise.
 * The Proxy writes the token and the URI into a Parcel, and onTransact reads them back in that
 * order before invoking the method.
 */
package org.cyvezo.pjsua2.sipservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISipIncomingCallListner extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner
  {
    /**
     * Written first by the proxy and checked by the stub with enforceInterface, so both sides must
     * use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ISipIncomingCallListner interface,
     * generating a proxy if needed.
     */
    public static org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner))) {
        return ((org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner)iin);
      }
      return new org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Answers the framework's descriptor query without reading data.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onIncomingCall:
        {
          // Fields are read in the order the proxy wrote them: the token, then the URI string.
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.onIncomingCall(_arg0);
          // Tells the proxy's readException that the call succeeded.
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner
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
      @Override public void onIncomingCall(java.lang.String buddyUri) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(buddyUri);
          // Flags 0 makes the call synchronous, blocking until the remote side has written its
          // reply.
          mRemote.transact(Stub.TRANSACTION_onIncomingCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Both parcels come from a pool via obtain, so they are returned here even when transact
          // or readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Code the proxy sends and the stub's switch matches; other codes fall through to Binder's
     * default handling.
     */
    static final int TRANSACTION_onIncomingCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onIncomingCall(java.lang.String buddyUri) throws android.os.RemoteException;
}
