/*
 * Carries a client's requests to a service over Binder: setting three listener objects, passing
 * pairs of account strings, and commands that take no argument or a single string. A client gets a
 * Proxy from asInterface. Its methods write the interface token and the arguments into a Parcel
 * and send them under a fixed code. The service's Stub.onTransact checks the token, reads the
 * arguments in the same order and calls its own implementation. Listener arguments travel as
 * binders, so the service receives objects whose calls cross back into the client's process. Every
 * call is two-way and blocks the caller until the service method returns.
 */
package org.cyvezo.pjsua2.sipservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of SipService: listeners, account registration and control of the
 * current call.
 */
public interface ISipService extends IInterface
{
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements org.cyvezo.pjsua2.sipservice.ISipService
  {
    /**
     * Interface token: each Proxy call writes it, each onTransact case checks it, and
     * queryLocalInterface matches on it, so a client and a service holding different strings
     * cannot talk.
     */
    private static final java.lang.String DESCRIPTOR = "org.cyvezo.pjsua2.sipservice.ISipService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR is what lets asInterface return this object unwrapped to
      // callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an ISipService interface,
     * generating a proxy if needed.
     */
    public static org.cyvezo.pjsua2.sipservice.ISipService asInterface(android.os.IBinder obj)
    {
      // A null binder in gives a null interface out.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // In the same process and of the right type, the service object itself is returned, and its
      // methods run directly with no Parcel and no token check.
      if (((iin!=null)&&(iin instanceof org.cyvezo.pjsua2.sipservice.ISipService))) {
        return ((org.cyvezo.pjsua2.sipservice.ISipService)iin);
      }
      // Otherwise a Proxy parcels every call and sends it through the binder.
      return new org.cyvezo.pjsua2.sipservice.ISipService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Each case reads arguments in the order the matching Proxy method wrote them, calls the
     * service method, then writes the no-exception header that the Proxy's readException reads
     * first.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      switch (code)
      {
        // Descriptor query: it is answered with the token alone, without checking data.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_setSipCallStateListner:
        {
          // enforceInterface throws SecurityException when the token in data differs, so no
          // service method runs for a call aimed at another interface.
          data.enforceInterface(DESCRIPTOR);
          org.cyvezo.pjsua2.sipservice.ISipCallStateListner _arg0;
          // The listener arrives as a binder. asInterface turns a null binder into null, returns
          // the client's own stub object when client and service share a process, and otherwise
          // returns a Proxy whose calls travel back into the client.
          _arg0 = org.cyvezo.pjsua2.sipservice.ISipCallStateListner.Stub.asInterface(data.readStrongBinder());
          // Whatever the service method does with the listener happens before the reply is
          // written, so the client's call returns only after it.
          this.setSipCallStateListner(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setRegStateListner:
        {
          data.enforceInterface(DESCRIPTOR);
          org.cyvezo.pjsua2.sipservice.ISipRegStateListner _arg0;
          // The registration listener gets the same conversion, and the service receives null if
          // the client passed null.
          _arg0 = org.cyvezo.pjsua2.sipservice.ISipRegStateListner.Stub.asInterface(data.readStrongBinder());
          this.setRegStateListner(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_setIncomingCallListner:
        {
          data.enforceInterface(DESCRIPTOR);
          org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner _arg0;
          _arg0 = org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner.Stub.asInterface(data.readStrongBinder());
          this.setIncomingCallListner(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerSipAccount:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // Account first, password second, matching registerSipAccount's Proxy. A null string
          // sent by the client arrives as null.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.registerSipAccount(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unRegisterAccount:
        {
          data.enforceInterface(DESCRIPTOR);
          // Commands with no arguments carry only the token, so the code alone selects the action.
          this.unRegisterAccount();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_makeCall:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          // The target string is passed on unchanged, and this case does no checking of its
          // content.
          this.makeCall(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_acceptCall:
        {
          data.enforceInterface(DESCRIPTOR);
          // Each no-argument case still writes the no-exception header, because every Proxy method
          // reads one from the reply.
          this.acceptCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_rejectCall:
        {
          data.enforceInterface(DESCRIPTOR);
          this.rejectCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_holdCall:
        {
          data.enforceInterface(DESCRIPTOR);
          this.holdCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unHoldCall:
        {
          data.enforceInterface(DESCRIPTOR);
          this.unHoldCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_muteCall:
        {
          data.enforceInterface(DESCRIPTOR);
          this.muteCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unMuteCall:
        {
          data.enforceInterface(DESCRIPTOR);
          this.unMuteCall();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_outerSpeaker:
        {
          data.enforceInterface(DESCRIPTOR);
          this.outerSpeaker();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_innerSpeaker:
        {
          data.enforceInterface(DESCRIPTOR);
          this.innerSpeaker();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_dialDTMF:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // dialDTMF and dialInBandDTMF have the same wire shape, one string, and differ only in
          // transaction code (15 versus 16).
          _arg0 = data.readString();
          this.dialDTMF(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_dialInBandDTMF:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          _arg0 = data.readString();
          this.dialInBandDTMF(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_updateSipRegisterInfo:
        {
          data.enforceInterface(DESCRIPTOR);
          java.lang.String _arg0;
          // Same layout as registerSipAccount, two strings in the same order; only the code tells
          // them apart, 17 here against 4.
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.updateSipRegisterInfo(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      // Unlisted codes fall back to Binder's handling, which returns false for codes it does not
      // recognize.
      return super.onTransact(code, data, reply, flags);
    }
    /**
     * Client side: forwards each method to mRemote, the service's binder, as one two-way
     * transaction.
     */
    private static class Proxy implements org.cyvezo.pjsua2.sipservice.ISipService
    {
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        // Returns the service's own binder, so passing this Proxy elsewhere passes the same remote
        // object.
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        // Answers from the constant without a transaction.
        return DESCRIPTOR;
      }
      @Override public void setSipCallStateListner(org.cyvezo.pjsua2.sipservice.ISipCallStateListner listner) throws android.os.RemoteException
      {
        // Both Parcels come from Parcel's pool and are recycled in the finally block, even if
        // transact or readException throws.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends the listener's binder, or null when no listener is given. For a listener
          // implemented by a Stub in this process, asBinder is that Stub, so the service's
          // callbacks reach it through Binder.
          _data.writeStrongBinder((((listner!=null))?(listner.asBinder()):(null)));
          // Flags 0: the client thread waits until the service's setSipCallStateListner returns.
          mRemote.transact(Stub.TRANSACTION_setSipCallStateListner, _data, _reply, 0);
          // Rethrows an exception the service recorded in the reply. A dead service process
          // surfaces as RemoteException from transact.
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setRegStateListner(org.cyvezo.pjsua2.sipservice.ISipRegStateListner listner) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((listner!=null))?(listner.asBinder()):(null)));
          mRemote.transact(Stub.TRANSACTION_setRegStateListner, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void setIncomingCallListner(org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner listner) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The incoming-call listener is sent the same way as the other two: its binder, or null.
          _data.writeStrongBinder((((listner!=null))?(listner.asBinder()):(null)));
          mRemote.transact(Stub.TRANSACTION_setIncomingCallListner, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * The password travels as a plain String inside the Parcel, like any other argument.
       */
      @Override public void registerSipAccount(java.lang.String sipAccount, java.lang.String password) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Written in the order the Stub reads them; swapping these two lines would hand the
          // password to the service as the account.
          _data.writeString(sipAccount);
          _data.writeString(password);
          // Code 4 selects the registerSipAccount case in onTransact.
          mRemote.transact(Stub.TRANSACTION_registerSipAccount, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unRegisterAccount() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is written, but the reply must still be read for a possible exception.
          mRemote.transact(Stub.TRANSACTION_unRegisterAccount, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void makeCall(java.lang.String target) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null target is written as a null string and read back as null by the Stub.
          _data.writeString(target);
          mRemote.transact(Stub.TRANSACTION_makeCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void acceptCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Blocks until the service's acceptCall returns, so a slow service method holds the
          // calling thread.
          mRemote.transact(Stub.TRANSACTION_acceptCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void rejectCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_rejectCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Like every command here, this returns no value: success is a reply without an exception.
       */
      @Override public void holdCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_holdCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unHoldCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_unHoldCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void muteCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_muteCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unMuteCall() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_unMuteCall, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void outerSpeaker() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_outerSpeaker, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void innerSpeaker() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_innerSpeaker, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void dialDTMF(java.lang.String digits) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The digits go as one string in a single transaction, not one call per digit.
          _data.writeString(digits);
          mRemote.transact(Stub.TRANSACTION_dialDTMF, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void dialInBandDTMF(java.lang.String digits) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(digits);
          mRemote.transact(Stub.TRANSACTION_dialInBandDTMF, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void updateSipRegisterInfo(java.lang.String newAccount, java.lang.String newPassword) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // New account, then new password, in the same order as the Stub's reads.
          _data.writeString(newAccount);
          _data.writeString(newPassword);
          // Code 17: the Stub reads the two strings back exactly as the registerSipAccount case
          // does.
          mRemote.transact(Stub.TRANSACTION_updateSipRegisterInfo, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 (setSipCallStateListner) to 17
     * (updateSipRegisterInfo). Proxy and Stub must agree on every number, and inserting an entry
     * shifts every code after it.
     */
    static final int TRANSACTION_setSipCallStateListner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_setRegStateListner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_setIncomingCallListner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_registerSipAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_unRegisterAccount = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_makeCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_acceptCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_rejectCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_holdCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_unHoldCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_muteCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_unMuteCall = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_outerSpeaker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_innerSpeaker = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_dialDTMF = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_dialInBandDTMF = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_updateSipRegisterInfo = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
  }
  /**
   * All three setters take an interface whose binder crosses processes, which lets the service
   * call back into the client.
   */
  public void setSipCallStateListner(org.cyvezo.pjsua2.sipservice.ISipCallStateListner listner) throws android.os.RemoteException;
  public void setRegStateListner(org.cyvezo.pjsua2.sipservice.ISipRegStateListner listner) throws android.os.RemoteException;
  public void setIncomingCallListner(org.cyvezo.pjsua2.sipservice.ISipIncomingCallListner listner) throws android.os.RemoteException;
  public void registerSipAccount(java.lang.String sipAccount, java.lang.String password) throws android.os.RemoteException;
  public void unRegisterAccount() throws android.os.RemoteException;
  /**
   * Every method returns void, so the only thing a caller gets back is a possible exception.
   */
  public void makeCall(java.lang.String target) throws android.os.RemoteException;
  public void acceptCall() throws android.os.RemoteException;
  public void rejectCall() throws android.os.RemoteException;
  public void holdCall() throws android.os.RemoteException;
  public void unHoldCall() throws android.os.RemoteException;
  public void muteCall() throws android.os.RemoteException;
  public void unMuteCall() throws android.os.RemoteException;
  public void outerSpeaker() throws android.os.RemoteException;
  public void innerSpeaker() throws android.os.RemoteException;
  public void dialDTMF(java.lang.String digits) throws android.os.RemoteException;
  public void dialInBandDTMF(java.lang.String digits) throws android.os.RemoteException;
  public void updateSipRegisterInfo(java.lang.String newAccount, java.lang.String newPassword) throws android.os.RemoteException;
}
