/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package com.quararex.youni.sdk;
public interface IYouniPayApi extends android.os.IInterface
{
  /** Default implementation for IYouniPayApi. */
  public static class Default implements com.quararex.youni.sdk.IYouniPayApi
  {
    @Override public long registerCallback(com.quararex.youni.sdk.IBizCallback callback) throws android.os.RemoteException
    {
      return 0L;
    }
    @Override public void pay(java.lang.String orderJson, java.lang.String packageName) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(long callbackId) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.quararex.youni.sdk.IYouniPayApi
  {
    private static final java.lang.String DESCRIPTOR = "com.quararex.youni.sdk.IYouniPayApi";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.quararex.youni.sdk.IYouniPayApi interface,
     * generating a proxy if needed.
     */
    public static com.quararex.youni.sdk.IYouniPayApi asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.quararex.youni.sdk.IYouniPayApi))) {
        return ((com.quararex.youni.sdk.IYouniPayApi)iin);
      }
      return new com.quararex.youni.sdk.IYouniPayApi.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_registerCallback:
        {
          data.enforceInterface(descriptor);
          com.quararex.youni.sdk.IBizCallback _arg0;
          _arg0 = com.quararex.youni.sdk.IBizCallback.Stub.asInterface(data.readStrongBinder());
          long _result = this.registerCallback(_arg0);
          reply.writeNoException();
          reply.writeLong(_result);
          return true;
        }
        case TRANSACTION_pay:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          java.lang.String _arg1;
          _arg1 = data.readString();
          this.pay(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback:
        {
          data.enforceInterface(descriptor);
          long _arg0;
          _arg0 = data.readLong();
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements com.quararex.youni.sdk.IYouniPayApi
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
      @Override public long registerCallback(com.quararex.youni.sdk.IBizCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        long _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().registerCallback(callback);
          }
          _reply.readException();
          _result = _reply.readLong();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void pay(java.lang.String orderJson, java.lang.String packageName) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(orderJson);
          _data.writeString(packageName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_pay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().pay(orderJson, packageName);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void unregisterCallback(long callbackId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(callbackId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().unregisterCallback(callbackId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static com.quararex.youni.sdk.IYouniPayApi sDefaultImpl;
    }
    static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_pay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    public static boolean setDefaultImpl(com.quararex.youni.sdk.IYouniPayApi impl) {
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static com.quararex.youni.sdk.IYouniPayApi getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public long registerCallback(com.quararex.youni.sdk.IBizCallback callback) throws android.os.RemoteException;
  public void pay(java.lang.String orderJson, java.lang.String packageName) throws android.os.RemoteException;
  public void unregisterCallback(long callbackId) throws android.os.RemoteException;
}
