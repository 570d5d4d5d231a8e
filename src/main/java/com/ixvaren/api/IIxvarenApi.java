package com.ixvaren.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for the calls below. Every method blocks the caller until the other side
 * replies, and a failure on the remote side arrives as a RemoteException.
 */
public interface IIxvarenApi
extends android.os.IInterface
{
  /**
   * Must equal the literal descriptor strings in Stub and Proxy. Both sides check the interface
   * token against this text, so a mismatch makes every call fail.
   */
  public static final String DESCRIPTOR = "com.ixvaren.api.IIxvarenApi";
  
  public abstract int getBrightness()
    throws RemoteException;
  
  public abstract String getRamAvailableMemory()
    throws RemoteException;
  
  public abstract String getRomAvailableMemory()
    throws RemoteException;
  
  public abstract String getSerialNumber()
    throws RemoteException;
  
  public abstract String getTotalRamMemory()
    throws RemoteException;
  
  public abstract String getTotalRomMemory()
    throws RemoteException;
  
  public abstract void hideBar(String value)
    throws RemoteException;
  
  public abstract void setBrightness(int brightness)
    throws RemoteException;
  
  public abstract void setDayTimer(int type, String[] startTimes, String[] endTimes)
    throws RemoteException;
  
  public abstract void setReboot()
    throws RemoteException;
  
  public abstract void setShutDown(boolean shutDown)
    throws RemoteException;
  
  public abstract void showBar(String value)
    throws RemoteException;
  
  public abstract void slientInstall(String path, boolean flag)
    throws RemoteException;
  
  public abstract void slientUninstall(String packageName)
    throws RemoteException;
  
  public abstract void takeScreenShot()
    throws RemoteException;
  
  /**
   * Receiving side. A service subclasses this and implements the methods; onTransact unpacks each
   * call and dispatches it.
   */
  public static abstract class Stub
  extends Binder
  implements IIxvarenApi
  {
    /**
     * Codes are the wire identity of each method. Proxy passes the same numbers as literals and
     * onTransact switches on literals, so a renumbering must change all three places together.
     */
    static final int TRANSACTION_getBrightness = 9;
    static final int TRANSACTION_getRamAvailableMemory = 14;
    static final int TRANSACTION_getRomAvailableMemory = 12;
    static final int TRANSACTION_getSerialNumber = 10;
    static final int TRANSACTION_getTotalRamMemory = 13;
    static final int TRANSACTION_getTotalRomMemory = 11;
    static final int TRANSACTION_hideBar = 1;
    static final int TRANSACTION_setBrightness = 8;
    static final int TRANSACTION_setDayTimer = 15;
    static final int TRANSACTION_setReboot = 3;
    static final int TRANSACTION_setShutDown = 4;
    static final int TRANSACTION_showBar = 2;
    static final int TRANSACTION_slientInstall = 5;
    static final int TRANSACTION_slientUninstall = 6;
    static final int TRANSACTION_takeScreenShot = 7;
    
    public Stub()
    {
      attachInterface(this, "com.ixvaren.api.IIxvarenApi");
    }
    
    /**
     * Returns null for a null binder. A binder from the same process yields the local object
     * directly, with no parceling. Any other binder gets wrapped in a Proxy.
     */
    public static IIxvarenApi asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.ixvaren.api.IIxvarenApi");
      if ((localInterface != null) && ((localInterface instanceof IIxvarenApi))) {
        return (IIxvarenApi)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Unpacks a call and writes the reply. Arguments must be read in exactly the order Proxy
     * writes them, because a Parcel has no field names.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Only application codes, FIRST_CALL_TRANSACTION (1) through LAST_CALL_TRANSACTION
      // (16777215), carry an interface token. System transactions such as the descriptor query
      // send none, so checking them would throw.
      if ((code >= 1) && (code <= 16777215)) {
        data.enforceInterface("com.ixvaren.api.IIxvarenApi");
      }
      switch (code)
      {
      default: 
        // Unknown codes fall through to Binder, which handles its own system codes and returns
        // false for the rest.
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION. It answers a descriptor query, so no token is enforced for
      // it.
      case 1598968902: 
        reply.writeString("com.ixvaren.api.IIxvarenApi");
        return true;
      case 1: 
        hideBar(data.readString());
        // The no-exception header must come before any result. Proxy calls readException first and
        // only then reads the value.
        reply.writeNoException();
        return true;
      case 2: 
        showBar(data.readString());
        reply.writeNoException();
        return true;
      case 3: 
        setReboot();
        reply.writeNoException();
        return true;
      case 4: 
        // Booleans travel as an int. Any nonzero value reads as true, matching the 1/0 that Proxy
        // writes.
        setShutDown(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 5: 
        // The path is read before the flag because Proxy writes the string first.
        String path = data.readString();
        slientInstall(path, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case 6: 
        slientUninstall(data.readString());
        reply.writeNoException();
        return true;
      case 7: 
        takeScreenShot();
        reply.writeNoException();
        return true;
      case 8: 
        setBrightness(data.readInt());
        reply.writeNoException();
        return true;
      case 9: 
        int brightness = getBrightness();
        reply.writeNoException();
        reply.writeInt(brightness);
        return true;
      case 10: 
        String serialNumber = getSerialNumber();
        reply.writeNoException();
        reply.writeString(serialNumber);
        return true;
      case 11: 
        String totalRomMemory = getTotalRomMemory();
        reply.writeNoException();
        reply.writeString(totalRomMemory);
        return true;
      case 12: 
        String romAvailableMemory = getRomAvailableMemory();
        reply.writeNoException();
        reply.writeString(romAvailableMemory);
        return true;
      case 13: 
        String totalRamMemory = getTotalRamMemory();
        reply.writeNoException();
        reply.writeString(totalRamMemory);
        return true;
      case 14: 
        String ramAvailableMemory = getRamAvailableMemory();
        reply.writeNoException();
        reply.writeString(ramAvailableMemory);
        return true;
      case 15: 
        // Order is type, then start times, then end times. An array written as null arrives here
        // as null, so implementations must handle that.
        setDayTimer(data.readInt(), data.createStringArray(), data.createStringArray());
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Client side. It packs arguments into a Parcel and sends them over mRemote with flags 0,
     * which makes the call synchronous.
     */
    private static class Proxy
    implements IIxvarenApi
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public int getBrightness()
        throws RemoteException
      {
        // Both parcels come from the pool and are recycled in finally, even when transact or
        // readException throws. Neither may be used after return.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(9, data, reply, 0);
          // Rethrows an exception written by the remote implementation before the result is read.
          // Reading first would misalign the reply.
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Not part of IIxvarenApi, so it can only be reached through the concrete Proxy type.
       */
      public String getInterfaceDescriptor()
      {
        return "com.ixvaren.api.IIxvarenApi";
      }
      
      public String getRamAvailableMemory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(14, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getRomAvailableMemory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(12, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getSerialNumber()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(10, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTotalRamMemory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(13, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getTotalRomMemory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(11, data, reply, 0);
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void hideBar(String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeString(value);
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setBrightness(int brightness)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeInt(brightness);
          this.mRemote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * The parameter order here fixes the wire order that case 15 in onTransact relies on.
       */
      public void setDayTimer(int type, String[] startTimes, String[] endTimes)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeInt(type);
          data.writeStringArray(startTimes);
          data.writeStringArray(endTimes);
          this.mRemote.transact(15, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setReboot()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void setShutDown(boolean shutDown)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          // Encoded as 1 or 0 because Parcel has no boolean write in this form.
          data.writeInt(shutDown ? 1 : 0);
          this.mRemote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void showBar(String value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeString(value);
          this.mRemote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void slientInstall(String path, boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeString(path);
          // The flag is written after the path, matching the read order in case 5.
          data.writeInt(flag ? 1 : 0);
          this.mRemote.transact(5, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void slientUninstall(String packageName)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          data.writeString(packageName);
          this.mRemote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void takeScreenShot()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.ixvaren.api.IIxvarenApi");
          this.mRemote.transact(7, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Does nothing. Every getter returns 0 or null and every setter is ignored. asBinder returns
   * null, so this object cannot be passed across processes.
   */
  public static class Default
  implements IIxvarenApi
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public int getBrightness()
      throws RemoteException
    {
      return 0;
    }
    
    public String getRamAvailableMemory()
      throws RemoteException
    {
      return null;
    }
    
    public String getRomAvailableMemory()
      throws RemoteException
    {
      return null;
    }
    
    public String getSerialNumber()
      throws RemoteException
    {
      return null;
    }
    
    public String getTotalRamMemory()
      throws RemoteException
    {
      return null;
    }
    
    public String getTotalRomMemory()
      throws RemoteException
    {
      return null;
    }
    
    public void hideBar(String value)
      throws RemoteException
    {}
    
    public void setBrightness(int brightness)
      throws RemoteException
    {}
    
    public void setDayTimer(int type, String[] startTimes, String[] endTimes)
      throws RemoteException
    {}
    
    public void setReboot()
      throws RemoteException
    {}
    
    public void setShutDown(boolean shutDown)
      throws RemoteException
    {}
    
    public void showBar(String value)
      throws RemoteException
    {}
    
    public void slientInstall(String path, boolean flag)
      throws RemoteException
    {}
    
    public void slientUninstall(String packageName)
      throws RemoteException
    {}
    
    public void takeScreenShot()
      throws RemoteException
    {}
  }
}
