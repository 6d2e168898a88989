/*
 * Runs one RFCOMM link at a time over three threads. AcceptThread waits on a server socket and
 * ConnectThread dials a given device. ConnectedThread then owns the socket, reading into fresh
 * buffers and writing replies. start, connect, connected and stop run under the service lock and
 * cancel the old threads before replacing them, so each of the three fields holds at most one
 * thread. State moves NONE, LISTEN, CONNECTED, or passes through CONNECTING when dialing out. A
 * failed dial or a lost link calls start again, so the service falls back to listening.
 */
package com.eric.bluetooth.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The SPP link to the head unit: listens for it (or connects out), then reads its bytes and
 * writes the replies. Every change is told to the handler with MainService's MESSAGE_* codes.
 */
public class BluetoothService {
    private static final String TAG = "BluetoothService";
    private static final String NAME = "BluetoothSPP";
    /**
     * The well-known Serial Port Profile UUID; the server record and outgoing sockets both use it,
     * so the remote side must look for the same one.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These values are what setState reports as arg1 of MESSAGE_STATE_CHANGE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Read and written only under the service lock, and changed only through setState.
     */
    private int mState;

    public BluetoothService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        mState = state;
        // Every state change is posted as MESSAGE_STATE_CHANGE with the new state in arg1 and -1
        // in arg2.
        mHandler.obtainMessage(MainService.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any link and listens for the head unit.
     */
    public synchronized void start() {
        cancelConnect();
        cancelConnected();
        // A live accept thread is kept, so a repeated start does not open a second server socket
        // on the same record.
        if (mAcceptThread == null || !mAcceptThread.isAlive()) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // An outgoing dial is cancelled only while one is in progress; any open link is always
        // dropped next.
        if (mState == STATE_CONNECTING) {
            cancelConnect();
        }
        cancelConnected();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called from AcceptThread or ConnectThread once a socket is open. It also stops the accept
     * thread, so while connected no further device is accepted until start runs again.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnect();
        cancelConnected();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        Message msg = mHandler.obtainMessage(MainService.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        // The name goes to the handler in a Bundle under DEVICE_NAME; a null device gives a null
        // name.
        bundle.putString(MainService.DEVICE_NAME, device != null ? device.getName() : null);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        // CONNECTED is set last, after mConnectedThread exists, so write never sees CONNECTED with
        // no thread to write on.
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Takes the thread reference under the lock but writes outside it, so a blocking socket write
     * does not hold up start, stop or getState. When not connected the frame is silently dropped.
     */
    public void write(byte[] out) {
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void cancelConnect() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mServerSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // If this fails the server socket stays null and run ends at once without
                // accepting anything.
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen failed", e);
            }
            mServerSocket = tmp;
        }

        @Override
        public void run() {
            while (mServerSocket != null) {
                BluetoothSocket socket;
                try {
                    // Blocks until a device connects. cancel closes the server socket, which makes
                    // accept throw and ends the loop.
                    socket = mServerSocket.accept();
                } catch (IOException e) {
                    break;
                }
                synchronized (BluetoothService.this) {
                    // A socket that arrives while already connected or stopped is closed, and the
                    // loop keeps waiting.
                    if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                        // connected closes this thread's own server socket, so the thread returns
                        // right after.
                        connected(socket, socket.getRemoteDevice());
                        return;
                    }
                    close(socket);
                }
            }
        }

        void cancel() {
            try {
                if (mServerSocket != null) {
                    mServerSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close of server socket failed", e);
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket mSocket;
        private final BluetoothDevice mDevice;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                Log.e(TAG, "create socket failed", e);
            }
            mSocket = tmp;
        }

        @Override
        public void run() {
            // Device discovery is stopped before dialing, since a running scan slows a connection.
            mAdapter.cancelDiscovery();
            try {
                mSocket.connect();
            } catch (IOException | NullPointerException e) {
                close(mSocket);
                start();
                return;
            }
            synchronized (BluetoothService.this) {
                // Cleared first so that connected's cancelConnect does not close the socket that
                // has just connected.
                mConnectThread = null;
            }
            connected(mSocket, mDevice);
        }

        void cancel() {
            close(mSocket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mSocket;
        private InputStream mInStream;
        private OutputStream mOutStream;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            mSocket = socket;
            try {
                mInStream = socket.getInputStream();
                mOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "socket streams not available", e);
            }
        }

        @Override
        public void run() {
            while (true) {
                // A new buffer for each read, because the handler receives the array itself; a
                // reused one could be overwritten by the next read before it is handled. arg1
                // carries the count of valid bytes.
                byte[] buffer = new byte[1024];
                try {
                    int bytes = mInStream.read(buffer);
                    if (bytes < 0) {
                        // read returns -1 when the remote end closes, and that is treated like an
                        // IO error.
                        throw new IOException("end of stream");
                    }
                    mHandler.obtainMessage(MainService.MESSAGE_READ, bytes, -1, buffer).sendToTarget();
                } catch (IOException | NullPointerException e) {
                    // canceled tells a deliberate cancel, which also makes read throw once the
                    // socket closes, apart from a real loss. Only a loss reports CONNECT_LOST and
                    // restarts listening.
                    if (!canceled) {
                        // The head unit went away: tell the service and listen again.
                        mHandler.obtainMessage(MainService.MESSAGE_CONNECT_LOST).sendToTarget();
                        BluetoothService.this.start();
                    }
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mOutStream.write(buffer);
                mOutStream.flush();
                // Each sent frame is echoed to the handler as MESSAGE_WRITE; a failed write is
                // only logged.
                mHandler.obtainMessage(MainService.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            // Set before the close, so the catch in run already sees it when read throws.
            canceled = true;
            close(mSocket);
        }
    }

    /**
     * Accepts null and only logs a failed close, so the cancel paths never throw.
     */
    private static void close(BluetoothSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }
}
