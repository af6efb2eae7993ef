/*
 * Connect cancels any earlier LinkThread and starts a new one, which opens the RFCOMM socket,
 * installs a fresh TNN860Cmd, publishes the device to GlobalData, sends the start signal and then
 * reads until the stream ends. The service's monitor guards mState and mLink, and a link thread
 * that finds it is no longer mLink ends quietly without touching the state. Write takes the
 * current link under that lock but writes outside it. Separately, an A2DP profile proxy is tracked
 * only to answer a2dpConnectCheck.
 */
package com.sollatec.T60_LEDCube;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps the serial (RFCOMM) link to the speaker. It connects as a client off the UI thread, hands
 * every byte read to TNN860Cmd and writes TNN860Cmd's packets. States as the callers read them:
 * 0 none, 1 idle or failed, 2 connecting, 3 connected.
 */
public class BluetoothCommandService {
    private static final String TAG = "BluetoothCommandService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothAdapter mAdapter;
    /**
     * Set and cleared by the profile callbacks and read without the lock, so it is null until the
     * proxy connects and again after it disconnects.
     */
    private volatile BluetoothA2dp mA2dp = null;
    /**
     * Replaced by the link thread on each connection while other threads call getCmd860, hence
     * volatile.
     */
    private volatile TNN860Cmd mCmd860;
    private int mState = 0;
    private LinkThread mLink = null;

    public BluetoothCommandService(Context context) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // A command object exists before any connection, so getCmd860 never returns null.
        mCmd860 = new TNN860Cmd(this);
        mAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mA2dp = (BluetoothA2dp) proxy;
            }

            public void onServiceDisconnected(int profile) {
                mA2dp = null;
            }
        }, BluetoothProfile.A2DP);
    }

    public synchronized int getState() {
        return mState;
    }

    public synchronized void start() {
        cancelLink();
        mState = 1;
    }

    /**
     * Returns at once in state 2; the link thread ends in state 3, or in state 1 when the connect
     * fails, so the caller can retry.
     */
    public synchronized void connect(BluetoothDevice device) {
        // Cancelling first makes an older link thread see mLink != this and finish without
        // changing the state set here.
        cancelLink();
        mState = 2;
        mLink = new LinkThread(device);
        mLink.start();
    }

    /**
     * Sends the stop signal while connected and gives the send thread time to flush it, then
     * closes the link without reporting it as lost.
     */
    public void stop() {
        // Sleeping outside the lock lets other threads, including a pending write, take the
        // monitor meanwhile.
        if (getState() == 3) {
            mCmd860.exitAction();
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        synchronized (this) {
            cancelLink();
            mState = 0;
        }
    }

    public void write(byte[] buf, int off, int len) {
        LinkThread link;
        synchronized (this) {
            // Writes are dropped silently unless connected.
            if (mState != 3)
                return;
            link = mLink;
        }
        try {
            // Done outside the lock so a slow socket write does not block getState or connect; if
            // cancel closes the socket meanwhile, the IOException is only logged.
            link.out.write(buf, off, len);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    public boolean a2dpConnectCheck(BluetoothDevice device) {
        BluetoothA2dp a2dp = mA2dp;
        return (a2dp != null) && (a2dp.getConnectionState(device) == BluetoothProfile.STATE_CONNECTED);
    }

    public TNN860Cmd getCmd860() {
        return mCmd860;
    }

    private void cancelLink() {
        if (mLink != null) {
            mLink.cancel();
            mLink = null;
        }
    }

    private class LinkThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket = null;
        private InputStream in = null;
        OutputStream out = null;

        LinkThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            // A running scan slows the RFCOMM connect.
            mAdapter.cancelDiscovery();
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                in = mSocket.getInputStream();
                out = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "connect failed", e);
                close();
                synchronized (BluetoothCommandService.this) {
                    // Only the current link falls back to state 1; a cancelled one leaves whatever
                    // state its replacement set.
                    if (mLink == this) {
                        mLink = null;
                        mState = 1;
                    }
                }
                return;
            }

            synchronized (BluetoothCommandService.this) {
                // Connect or stop may have replaced this link during the blocking connect, so the
                // socket is closed and nothing is published.
                if (mLink != this) {
                    close();
                    return;
                }
                // Created in the same locked step as state 3, so a caller that sees state 3 gets
                // this connection's command object.
                mCmd860 = new TNN860Cmd(BluetoothCommandService.this);
                mState = 3;
            }
            GlobalData.setConnectedSPPDevice(mSocket);
            GlobalData.setLastConnected(mDevice.getAddress());
            Bundle b = new Bundle();
            b.putString(GlobalData.DEVICE_NAME, mDevice.getName());
            GlobalData.BTCommandHandleMessage(GlobalData.MESSAGE_DEVICE_NAME, 0, b);
            mCmd860.sendStartSignal();

            // The receive side takes the bytes as unsigned values 0..255.
            byte[] buf = new byte[1024];
            int[] data = new int[1024];
            while (true) {
                int n;
                try {
                    // The read blocks; cancel closing the socket makes it throw, which is handled
                    // as end of stream.
                    n = in.read(buf);
                } catch (IOException e) {
                    n = -1;
                }
                if (n < 0)
                    break;
                // Only the first n entries are valid, since the arrays are reused; a byte of -1
                // becomes 255.
                for (int i = 0; i < n; i++)
                    data[i] = buf[i] & 0xff;
                mCmd860.receivedDataProcess(data, n);
            }

            synchronized (BluetoothCommandService.this) {
                // A cancelled link ends here without reporting a disconnect; only a link lost on
                // its own reaches the handler below.
                if (mLink != this)
                    return;
                mLink = null;
                mCmd860.resetRecvQueue();
                mState = 1;
            }
            close();
            ((T60LEDCubeActivity) GlobalData.GetCurrentActivity()).getHandler()
                    .sendEmptyMessage(T60LEDCubeActivity.MESSAGE_BT_DISCONNECTED);
        }

        void cancel() {
            close();
            // Closing the socket is what unblocks a pending connect or read; the interrupt only
            // ends a sleep.
            interrupt();
        }

        private void close() {
            try {
                if (in != null)
                    in.close();
                if (mSocket != null)
                    mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
