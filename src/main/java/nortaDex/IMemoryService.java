/*
 * Defines a Binder interface for handing named shared-memory regions between processes as file
 * descriptors. Stub runs on the serving side: onTransact decodes each request by its transaction
 * code and calls the matching abstract method. Proxy runs on the calling side and packs arguments
 * in the same order Stub reads them. asInterface chooses between the two. Every request starts
 * with the interface token and a name; get and create also carry a size. The two descriptor calls
 * reply with a no-exception header, an int flag of 1 or 0, and a ParcelFileDescriptor only when
 * the flag is 1.
 */
package nortaDex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.IOException;

public interface IMemoryService extends IInterface {
    static abstract class Stub extends Binder implements IMemoryService {
        /**
         * These codes are the only link between a Proxy call and its Stub branch, so both sides
         * must be built with the same values.
         */
        static final int TRANSACTION_getFileDescriptor = 1;
        static final int TRANSACTION_createFileDescriptor = 2;
        static final int TRANSACTION_destoryFileDescriptor = 3;
        static final int TRANSACTION_getShareMemorySize = 4;
        /**
         * Proxy writes this token first and Stub checks it with enforceInterface, which throws a
         * SecurityException when the tokens differ.
         */
        public static final String DESCRIPTOR = "com.example.serverdemo.IMemoryService";

        /**
         * Registering the descriptor makes queryLocalInterface return this object for callers in
         * the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder gives null. In the same process the local object is returned, so calls
         * skip parceling. Otherwise the binder is wrapped in a Proxy.
         */
        public static IMemoryService asInterface(IBinder obj) {
            if (obj == null)
                return null;

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMemoryService)
                return (IMemoryService)iin;

            return new IMemoryService.Stub.Proxy(obj);
        }

        /**
         * Handled codes return true; any other code falls through to Binder.onTransact, which also
         * returns its own result.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            boolean isDealComplete = true;
            switch (code) {
                // Answers interface-descriptor queries made by the Binder framework.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_getFileDescriptor: {
                    data.enforceInterface(DESCRIPTOR);
                    String nameString = data.readString();
                    int size = data.readInt();

                    int iFd = getFD(nameString, size);
                    reply.writeNoException();
                    // Any non-positive result counts as failure. For example, a lookup miss of -1
                    // produces a reply of only the header and flag 0, with no descriptor.
                    if (iFd <= 0) {
                        reply.writeInt(0);
                        break;
                    }

                    reply.writeInt(1);
                    try {
                        // fromFd duplicates the descriptor, and that duplicate is what gets
                        // written into the reply and sent across.
                        ParcelFileDescriptor pfd =
                                ParcelFileDescriptor.fromFd(iFd);
                        pfd.writeToParcel(reply, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Uses the same reply layout as getFD, so both Proxy methods decode replies the
                // same way.
                case TRANSACTION_createFileDescriptor: {
                    data.enforceInterface(DESCRIPTOR);
                    String nameString = data.readString();
                    int size = data.readInt();

                    int iFd = createFD(nameString, size);
                    reply.writeNoException();
                    if (iFd <= 0) {
                        reply.writeInt(0);
                        break;
                    }

                    reply.writeInt(1);
                    try {
                        ParcelFileDescriptor pfd =
                                ParcelFileDescriptor.fromFd(iFd);
                        pfd.writeToParcel(reply, 0);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case TRANSACTION_destoryFileDescriptor: {
                    data.enforceInterface(DESCRIPTOR);
                    String nameString = data.readString();
                    // Nothing is written to the reply, and the Proxy reads nothing back.
                    destoryShareMemory(nameString);
                    break;
                }
                case TRANSACTION_getShareMemorySize: {
                    data.enforceInterface(DESCRIPTOR);
                    String nameString = data.readString();
                    int iSize= getShareMemorySize(nameString);
                    // Only a raw int is written, with no exception header, so the Proxy reads it
                    // directly without calling readException.
                    reply.writeInt(iSize);
                    break;
                }
                default: {
                    isDealComplete = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return isDealComplete;
        }

        /**
         * Turns interface calls into transactions on the remote binder. It keeps no state beyond
         * that binder.
         */
        private static class Proxy implements IMemoryService {
            private IBinder mRemoteBinder = null;
            public Proxy(IBinder remote) {
                mRemoteBinder = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemoteBinder;
            }

            @Override
            public int getFD(String name, int size) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int iFd = -1;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(size);
                    mRemoteBinder.transact(TRANSACTION_getFileDescriptor, data, reply, 0);
                    reply.readException();
                    int iSucess = reply.readInt();
                    if (iSucess == 1) {
                        ParcelFileDescriptor parcelFd =
                                ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                        iFd = parcelFd.detachFd();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // Recycling in finally returns both parcels to the pool on every path,
                    // including the exception path.
                    data.recycle();
                    reply.recycle();
                }
                return iFd;
            }

            @Override
            public int getShareMemorySize(String name) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int iSize = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemoteBinder.transact(TRANSACTION_getShareMemorySize, data, reply, 0);
                    iSize = reply.readInt();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return iSize;
            }

            @Override
            public int createFD(String name, int size) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int iFd = -1;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    data.writeInt(size);
                    mRemoteBinder.transact(TRANSACTION_createFileDescriptor, data, reply, 0);
                    reply.readException();
                    int iSucess = reply.readInt();
                    if (iSucess == 1) {
                        ParcelFileDescriptor parcelFd =
                                ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                        iFd = parcelFd.detachFd();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
                return iFd;
            }

            @Override
            public void destoryShareMemory(String name) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(name);
                    mRemoteBinder.transact(TRANSACTION_destoryFileDescriptor, data, reply, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    data.recycle();
                    reply.recycle();
                }
            }
        }
    }

    /**
     * The four operations are implemented both by a Stub subclass on the serving side and by Proxy
     * on the calling side.
     */
    public int getShareMemorySize(String name);
    public int getFD(String name, int size);
    public int createFD(String name, int size);
    public void destoryShareMemory(String name);
}
