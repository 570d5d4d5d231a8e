/*
 * Defines a Binder IPC contract for reading device values (brightness, memory figures, serial
 * number) and sending device commands (bars, reboot, shutdown, package install and uninstall,
 * screenshots, day timers). A caller gets an implementation from Stub.asInterface. In the same
 * process that is the local Stub subclass itself; across processes it is a Proxy that packs each
 * call into a Parcel, tags it with a transaction code and sends it over the IBinder. On the
 * service side, Stub.onTransact checks the interface token, reads the arguments in the order Proxy
 * wrote them, calls the abstract method and writes a no-exception header before any return value.
 * Default answers every call with nothing, zero or null.
 */
package com.ixvaren.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Extending IInterface requires asBinder. Stub answers it with itself, and Proxy answers it with
 * the remote handle it wraps.
 */
public interface IIxvarenApi
extends android.os.IInterface
{
  /**
   * Both sides check the interface token against this text, so a mismatch makes every call fail.
   */
  public static final String DESCRIPTOR = "com.ixvaren.api.IIxvarenApi";
  
  public abstract int getBrightness()
    throws RemoteException;
  
  /**
   * Memory and serial values travel as strings, so their units and formatting are chosen by the
   * implementation, not by this interface.
   */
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
  
  /**
   * The two arrays are marshalled independently, and nothing here ties their lengths together.
   * Parcel carries a null array as null.
   */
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
   * A service implementation subclasses Stub and supplies the abstract methods. Binder delivers
   * each incoming transaction to onTransact, which dispatches to them.
   */
  public static abstract class Stub
  extends Binder
  implements IIxvarenApi
  {
    /**
     * Codes are the wire identity of each method; Proxy sends them and onTransact switches on
     * them.
     */
    static final int TRANSACTION_getBrightness = 9;
    /**
     * The values run from 1 to 15 with no gaps but not in declaration order. Because
     * FIRST_CALL_TRANSACTION is 1, every code falls in the range where onTransact enforces the
     * token. Renumbering one breaks any peer built with the old value.
     */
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
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // find it when the binder lives in the caller's process.
      attachInterface(this, DESCRIPTOR);
    }
    
    public static IIxvarenApi asInterface(IBinder binder)
    {
      // A null binder yields null rather than a Proxy, so callers must check the result.
      if (binder == null) {
        return null;
      }
      // For a Stub in this process the lookup returns the implementation itself. Its methods then
      // run directly on the caller's thread, with no Parcel involved.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IIxvarenApi))) {
        return (IIxvarenApi)localInterface;
      }
      // Otherwise a fresh Proxy is built on each asInterface call; it holds nothing but the
      // binder.
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Only user call codes carry a token. System codes above LAST_CALL_TRANSACTION, such as
      // INTERFACE_TRANSACTION, arrive without one and skip this check.
      if ((code >= FIRST_CALL_TRANSACTION) && (code <= LAST_CALL_TRANSACTION)) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
      default: 
        // Unknown codes go to Binder, which handles its own system codes and returns false for any
        // other, marking the transaction as unhandled.
        return super.onTransact(code, data, reply, flags);
      // A descriptor query, so no token is enforced for it.
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_hideBar: 
        hideBar(data.readString());
        // The header is written only after the method returns normally. Proxy's readException
        // expects it as the first item of every reply.
        reply.writeNoException();
        return true;
      case TRANSACTION_showBar: 
        showBar(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_setReboot: 
        setReboot();
        reply.writeNoException();
        return true;
      case TRANSACTION_setShutDown: 
        // Booleans travel as ints. Any nonzero value reads as true, which matches Proxy writing 1
        // for true and 0 for false.
        setShutDown(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_slientInstall: 
        // The path is read first because Proxy wrote it before the flag; the flag read follows as
        // the second argument.
        String path = data.readString();
        slientInstall(path, data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_slientUninstall: 
        slientUninstall(data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_takeScreenShot: 
        takeScreenShot();
        reply.writeNoException();
        return true;
      case TRANSACTION_setBrightness: 
        setBrightness(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_getBrightness: 
        // For getters the header comes before the value, because Proxy reads them in that order.
        // Swapping these two writes would make Proxy misread the reply.
        int brightness = getBrightness();
        reply.writeNoException();
        reply.writeInt(brightness);
        return true;
      case TRANSACTION_getSerialNumber: 
        String serialNumber = getSerialNumber();
        reply.writeNoException();
        reply.writeString(serialNumber);
        return true;
      case TRANSACTION_getTotalRomMemory: 
        String totalRomMemory = getTotalRomMemory();
        reply.writeNoException();
        reply.writeString(totalRomMemory);
        return true;
      case TRANSACTION_getRomAvailableMemory: 
        String romAvailableMemory = getRomAvailableMemory();
        reply.writeNoException();
        reply.writeString(romAvailableMemory);
        return true;
      case TRANSACTION_getTotalRamMemory: 
        String totalRamMemory = getTotalRamMemory();
        reply.writeNoException();
        reply.writeString(totalRamMemory);
        return true;
      case TRANSACTION_getRamAvailableMemory: 
        String ramAvailableMemory = getRamAvailableMemory();
        reply.writeNoException();
        reply.writeString(ramAvailableMemory);
        return true;
      case TRANSACTION_setDayTimer: 
        // Java evaluates arguments left to right, so the int, the start array and then the end
        // array are read in the order Proxy wrote them. Reordering parameters means changing both
        // sides together.
        setDayTimer(data.readInt(), data.createStringArray(), data.createStringArray());
        reply.writeNoException();
        return true;
      }
    }
    
    /**
     * Proxy is the client side used when the service is in another process. Each method obtains
     * two pooled parcels, writes the token and arguments, makes a blocking transact, rethrows any
     * remote exception, reads the result and recycles both parcels.
     */
    private static class Proxy
    implements IIxvarenApi
    {
      /**
       * Set once in the constructor and never changed, this handle is what every method transacts
       * on.
       */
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
        // The parcels come from a shared pool and are returned in finally. They go back even when
        // transact or readException throws, and they must not be touched after recycle.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // Flag 0 makes this a two-way call: the thread waits until the service's onTransact has
          // filled reply. A dead service process surfaces here as a RemoteException.
          this.mRemote.transact(TRANSACTION_getBrightness, data, reply, 0);
          // readException rethrows an exception the service wrote into the reply. Otherwise it
          // consumes the no-exception header, so the following readInt lands on the brightness
          // value.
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
        return DESCRIPTOR;
      }
      
      public String getRamAvailableMemory()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getRamAvailableMemory, data, reply, 0);
          reply.readException();
          // The string comes back exactly as the service wrote it, so null is a possible result.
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
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getRomAvailableMemory, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getSerialNumber, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getTotalRamMemory, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getTotalRomMemory, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // A null value is carried as a null string, and onTransact's readString hands it to
          // hideBar as null.
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_hideBar, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // The brightness is sent unchecked; any range limit is up to the implementation.
          data.writeInt(brightness);
          this.mRemote.transact(TRANSACTION_setBrightness, data, reply, 0);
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
       * The parameter order here fixes the wire order that onTransact relies on.
       */
      public void setDayTimer(int type, String[] startTimes, String[] endTimes)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(type);
          // Each array is written with its length first, and the receiver's createStringArray
          // rebuilds a new array from that length.
          data.writeStringArray(startTimes);
          data.writeStringArray(endTimes);
          this.mRemote.transact(TRANSACTION_setDayTimer, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is sent. The call still waits for the reply, so it returns after the
          // service's setReboot has returned or thrown.
          this.mRemote.transact(TRANSACTION_setReboot, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // Encoded as 1 or 0 to match the != 0 test in onTransact.
          data.writeInt(shutDown ? 1 : 0);
          this.mRemote.transact(TRANSACTION_setShutDown, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // Same single-string layout as hideBar; only the transaction code tells the two calls
          // apart.
          data.writeString(value);
          this.mRemote.transact(TRANSACTION_showBar, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(path);
          // The flag is written after the path, matching the read order in onTransact.
          data.writeInt(flag ? 1 : 0);
          this.mRemote.transact(TRANSACTION_slientInstall, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // The package name is the only argument after the token.
          data.writeString(packageName);
          this.mRemote.transact(TRANSACTION_slientUninstall, data, reply, 0);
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
          data.writeInterfaceToken(DESCRIPTOR);
          // Like setReboot, this sends only the token and blocks until the service's
          // takeScreenShot finishes.
          this.mRemote.transact(TRANSACTION_takeScreenShot, data, reply, 0);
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
   * Default implements every method without touching any Binder: getters return 0 or null and
   * commands do nothing. Calls on it therefore never cross a process boundary.
   */
  public static class Default
  implements IIxvarenApi
  {
    public IBinder asBinder()
    {
      // Because there is no binder, passing this result to asInterface yields null.
      return null;
    }
    
    public int getBrightness()
      throws RemoteException
    {
      // A result of 0 here cannot be told apart from a brightness of 0 reported by a real service.
      return 0;
    }
    
    public String getRamAvailableMemory()
      throws RemoteException
    {
      // Each string getter returns null, the same value a service might send for an unknown
      // figure.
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
    
    /**
     * The arrays are ignored, so null or mismatched arrays are accepted silently.
     */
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
    
    /**
     * Commands such as install, reboot and shutdown return normally with no effect, so callers see
     * success.
     */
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
