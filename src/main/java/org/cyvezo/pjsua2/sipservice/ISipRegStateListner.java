/*
 * Carries account registration results over Binder. A Proxy parcels each call with the interface
 * token and one flag, and Stub.onTransact in the receiving process checks the token, decodes the
 * flag and calls the receiver's implementation. asInterface returns the local object for a binder
 * in the same process and a Proxy otherwise, and each call waits for the reply.
 */
package org.cyvezo.pjsua2.sipservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Registration results from SipService: isSuccess is true when the registrar answered 200.
 */
public interface ISipRegStateListner extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements org.cyvezo.pjsua2.sipservice.ISipRegStateListner
  {
    /**
     * Written by every Proxy call and checked by every onTransact case, so both sides must match
     * it exactly.
     */
    private static final java.lang.String DESCRIPTOR = "org.cyvezo.pjsua2.sipservice.ISipRegStateListner";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ISipRegStateListner interface,
     * generating a proxy if needed.
     */
    public static org.cyvezo.pjsua2.sipservice.ISipRegStateListner asInterface(android.os.IBinder obj)
    {
      // A null binder maps to a null listener.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Returns the local object only when it was registered under this token and implements the
      // interface, so calls within the same process need no parceling.
      if (((iin!=null)&&(iin instanceof org.cyvezo.pjsua2.sipservice.ISipRegStateListner))) {
        return ((org.cyvezo.pjsua2.sipservice.ISipRegStateListner)iin);
      }
      return new org.cyvezo.pjsua2.sipservice.ISipRegStateListner.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_onAccountRegState:
        {
          data.enforceInterface(DESCRIPTOR);
          boolean _arg0;
          // Booleans travel as ints, and any nonzero value reads as true: the Proxy's 1 gives true
          // and its 0 gives false.
          _arg0 = (0!=data.readInt());
          this.onAccountRegState(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onAccountUnRegState:
        {
          data.enforceInterface(DESCRIPTOR);
          boolean _arg0;
          _arg0 = (0!=data.readInt());
          this.onAccountUnRegState(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      // Other codes fall through to Binder's handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements org.cyvezo.pjsua2.sipservice.ISipRegStateListner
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
      @Override public void onAccountRegState(boolean isSuccess) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Encodes true as 1 and false as 0, the form that onTransact decodes with 0 != readInt.
          _data.writeInt(((isSuccess)?(1):(0)));
          // Two-way call: it blocks until the receiver returns, and it throws RemoteException if
          // the receiver's process is gone.
          mRemote.transact(Stub.TRANSACTION_onAccountRegState, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // The Parcels go back to the pool even when transact throws.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void onAccountUnRegState(boolean isSuccess) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(((isSuccess)?(1):(0)));
          mRemote.transact(Stub.TRANSACTION_onAccountUnRegState, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * FIRST_CALL_TRANSACTION is 1, so registration is code 1 and unregistration is code 2, and
     * both sides must keep this numbering.
     */
    static final int TRANSACTION_onAccountRegState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onAccountUnRegState = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void onAccountRegState(boolean isSuccess) throws android.os.RemoteException;
  public void onAccountUnRegState(boolean isSuccess) throws android.os.RemoteException;
}
