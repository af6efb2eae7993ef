/*
 * Finds and connects to a Bluetooth device whose trimmed name exactly equals TargetDeviceName,
 * which is copied from GlobalData.dev_name when the object is built. start() gathers matching
 * bonded devices into a try order, stops any earlier worker thread, and launches a new one. The
 * worker tries each bonded candidate through the shared BluetoothCommandService and, if all of
 * them fail, falls back to discovery. During discovery, addToList collects matching devices into
 * mNewList under that list's lock and raises GlobalData's find-device flag, which the worker
 * polls. stop() and start() end a worker through the volatile bThreadEnd flag, and progress and
 * toast updates reach the UI as handler messages.
 */
package com.sollatec.T60_LEDCube;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class TNNBTDeviceConnect {
    private static final String TAG = "TNNNTDeviceConnect";

    /**
     * Taken from getDefaultAdapter(), which returns null on hardware without Bluetooth; stop()
     * checks for null, start() uses it directly.
     */
    private BluetoothAdapter mBtAdapter;
    /**
     * Static and public, so each new instance overwrites it for all; matching uses compareTo == 0,
     * which is exact and case-sensitive after trimming.
     */
    public static String TargetDeviceName = "";
    /**
     * Bonded devices with the target name, in the order the worker tries them; a fresh list is
     * made on each start().
     */
    ArrayList<BluetoothDevice> mPairedList;
    /**
     * Devices found by discovery; also the monitor the worker waits on, so it must stay the same
     * object for the lifetime of the instance.
     */
    ArrayList<BluetoothDevice> mNewList;
    private Thread mThread = null;
    /**
     * Volatile so a stop request set from start() or stop() on another thread is seen by the
     * worker's loops without locking.
     */
    private volatile boolean bThreadEnd = false;

    TNNBTDeviceConnect() {
        TargetDeviceName = GlobalData.dev_name;
        mPairedList = new ArrayList<>();
        mNewList = new ArrayList<>();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void start() {
        Log.e(TAG, "TNNBTDeviceConnect---start");
        // Both lists are emptied on every start, so a restart never retries devices that an
        // earlier run found. The paired list is a new one, as an older worker may still iterate
        // its own.
        mPairedList = new ArrayList<>();
        clearList();

        // Get a set of currently paired devices
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

        // Collect the paired devices that carry the target name
        if (pairedDevices.size() > 0) {
            // When the command service is null the a2dp check is skipped, and the worker started
            // below does nothing but log.
            BluetoothCommandService bcs = GlobalData.GetBluetoothCommandService();
            for (BluetoothDevice device : pairedDevices) {
                String name = device.getName();
                if (name != null) {
                    name = name.trim();
                    Log.e(TAG, " --------------------- bonded device-" + device +
                            " : " + name + " / " + (bcs != null && bcs.a2dpConnectCheck(device)));

                    // Example: a bonded device named " Cube " matches a target of "Cube" because
                    // the name is trimmed first; "cube" would not match.
                    if (name.compareTo(TargetDeviceName) == 0) {
                        // check a2dp connection
                        if (bcs != null && bcs.a2dpConnectCheck(device)) {
                            Log.e(TAG, "a2dp connected!!!!!!");
                            // Each front insert goes ahead of earlier ones, so if an
                            // a2dp-connected device A is seen before the last-connected device B,
                            // the list becomes [B, A]; the order among front devices follows the
                            // bonded set's iteration order.
                            mPairedList.add(0, device);
                        } else if (device.getAddress().equals(GlobalData.getLastConnected())) {
                            mPairedList.add(0, device);
                        } else {
                            mPairedList.add(device);
                        }
                    }
                }
            }
            Log.e(TAG, " --------------------- mPairedList : " + mPairedList);
        } else {
            Log.e(TAG, "--------------------- FALSE : OS has NOT paired list");
        }

        // Before a new worker is made, the old one gets a stop flag and 500 ms to notice it. If it
        // is still alive after that, it is interrupted. That interrupt only cuts short a sleep, so
        // the old loop can still run until its next flag check, which is waited for.
        if (mThread != null && mThread.isAlive()) {
            bThreadEnd = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mThread.isAlive()) {
                mThread.interrupt();
                try {
                    mThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Captured in a final local so the worker keeps iterating this run's list even if a later
        // start() replaces mPairedList.
        final ArrayList<BluetoothDevice> pairedList = mPairedList;

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "thread run---------------------!!!!!");

                int retry = 0;
                BluetoothCommandService bcs = GlobalData.GetBluetoothCommandService();
                if (bcs != null) {
                    // connect paired list
                    showProgress(true);
                    display_toast(String.format("Searching %s", TargetDeviceName));
                    GlobalData.setAutoConnecting(true);
                    // Only logs the a2dp status of each candidate; it does not change the try
                    // order.
                    for (BluetoothDevice device : pairedList) {
                        Log.e(TAG, "a2dp check - " + device + " : " + bcs.a2dpConnectCheck(device));
                    }

                    if (pairedList.size() > 0) {
                        showProgress(true);
                        for (BluetoothDevice device : pairedList) {
                            retry = 0;
                            // After each connect the service state is polled every 200 ms until it
                            // settles into one of the exits below.
                            bcs.connect(device);
                            while (true) {
                                if (bThreadEnd) {
                                    showProgress(false);
                                    GlobalData.setAutoConnecting(false);
                                    return;
                                }
                                // State 3 ends the whole worker and skips discovery; state 2 keeps
                                // polling; any value other than 1, 2 or 3 also ends the worker
                                // without trying the remaining devices.
                                int state = bcs.getState();
                                if (state == 3) {
                                    showProgress(false);
                                    GlobalData.setAutoConnecting(false);
                                    return;
                                } else if (state == 1) {
                                    // one reconnect attempt, then move on to the next paired device
                                    // The check uses the previous retry count. The first state 1
                                    // therefore reconnects and the second breaks, so each bonded
                                    // device gets at most two connect calls.
                                    if (retry > 0)
                                        break;
                                    showProgress(true);

                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    bcs.connect(device);
                                    retry++;
                                } else if (state != 2) {
                                    showProgress(false);
                                    GlobalData.setAutoConnecting(false);
                                    return;
                                }

                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // start discovering
                    if (mBtAdapter.isDiscovering()) {
                        mBtAdapter.cancelDiscovery();
                    }
                    showProgress(true);

                    // The loop below keeps waiting while this flag is true; it is cleared
                    // elsewhere when discovery finishes, or here after too many cancel passes.
                    GlobalData.setDiscoveringDevice(true);

                    Log.e(TAG, "--- startDiscovery()");
                    mBtAdapter.startDiscovery();

                    int retryTmp = 0;

                    while (!bThreadEnd) {
                        Log.e(TAG, "--- while");

                        // Once addToList has found a device, discovery is cancelled on each pass
                        // while the adapter still reports discovering; after more than 50 such
                        // passes (about 10 s at 200 ms each) the discovering flag is cleared here
                        // so the loop can go on.
                        boolean bDiscoveringDevice = GlobalData.getFindDevice();
                        if (bDiscoveringDevice) {

                            Log.e(TAG, "--- getFindDevice() == true / isDiscovering() " + mBtAdapter.isDiscovering());
                            if (mBtAdapter.isDiscovering()) {
                                mBtAdapter.cancelDiscovery();
                                retryTmp++;
                                if (retryTmp > 50) {
                                    GlobalData.setDiscoveringDevice(false);
                                }
                            }
                        }

                        // While discovery is still marked as running, the worker sleeps 200 ms and
                        // checks again, including the stop flag.
                        bDiscoveringDevice = GlobalData.isDiscoveringDevice();
                        if (bDiscoveringDevice) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        } else {
                            showProgress(true);

                            // mNewList is shared with addToList, which runs on other threads, so
                            // it is read under its lock. The connect loop waits on the list, which
                            // lets go of the lock meanwhile, so addToList is not blocked for long.
                            synchronized (mNewList) {
                                Log.e("mNewLis", String.format("size = %d", mNewList.size()));
                                // With an empty list the worker falls through to the exit below
                                // and ends without a discovery connect.
                                if (mNewList.size() > 0) {
                                    Iterator<BluetoothDevice> iterator = mNewList.iterator();
                                    if (iterator.hasNext()) {
                                        // only the first found device is tried
                                        BluetoothDevice device = iterator.next();
                                        retry = 0;
                                        Log.e(TAG, " --------------------- connect device-" + device);
                                        bcs.connect(device);

                                        // Retry trace: reconnects happen for retry 0 through 30,
                                        // so a device that stays in state 1 gets 32 connect calls,
                                        // 2 s apart, before the worker gives up.
                                        while (!bThreadEnd) {
                                            int state = bcs.getState();
                                            if (state == 3) {
                                                showProgress(false);
                                                GlobalData.setAutoConnecting(false);
                                                return;
                                            } else if (state == 1) {
                                                Log.e("retry", String.format("%d", retry));

                                                if (retry > 30) {
                                                    showProgress(false);
                                                    GlobalData.setAutoConnecting(false);
                                                    return;
                                                }
                                                showProgress(true);

                                                try {
                                                    mNewList.wait(2000);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }

                                                Log.e(TAG, " --------------------- connect device-" + device);
                                                bcs.connect(device);
                                                retry++;
                                            } else if (state != 2) {
                                                showProgress(false);
                                                GlobalData.setAutoConnecting(false);
                                                return;
                                            }
                                            try {
                                                mNewList.wait(200);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // Reached when bThreadEnd turns true during the wait; the
                                        // worker ends without trying any other found device.
                                        showProgress(false);
                                        GlobalData.setAutoConnecting(false);
                                        return;
                                    }
                                    continue;
                                }
                            }

                            showProgress(false);
                            GlobalData.setAutoConnecting(false);
                            return;
                        }
                    }

                    showProgress(false);
                    GlobalData.setAutoConnecting(false);
                } else {
                    Log.e(TAG, "GlobalData.GetBluetoothCommandService - ERROR");
                }
            }

            // Sends the text to GlobalData.BTCommandHandleMessage as MESSAGE_TOAST under the key
            // TOAST; a null message sends nothing.
            void display_toast(String msg) {
                if (msg != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(GlobalData.TOAST, msg);

                    GlobalData
                            .BTCommandHandleMessage(GlobalData.MESSAGE_TOAST, 0, bundle);
                }
            }

            void showProgress(boolean on) {
                // This assumes the current mode's activity is a T60LEDCubeActivity. The progress
                // flag goes to it as MESSAGE_SHOW_PROGRESSBAR with the key KEY_SHOW_PROGRESS.
                T60LEDCubeActivity act = (T60LEDCubeActivity) GlobalData.getCurMode().getCurActivity();
                // The message is obtained from and sent to the activity's own handler, so the
                // progress bar is changed on that handler's thread rather than on this worker
                // thread.
                Message msg = act.getHandler().obtainMessage(Mode.MESSAGE_SHOW_PROGRESSBAR);
                Bundle data2 = new Bundle();
                data2.putBoolean(Mode.KEY_SHOW_PROGRESS, on);

                msg.setData(data2);

                act.getHandler().sendMessage(msg);
            }
        });
        // The flag is reset only after any old worker has ended, so the new worker does not see a
        // stale stop request.
        bThreadEnd = false;
        mThread.start();
    }

    /**
     * Cancels any discovery even when no worker runs; unlike start(), it does not join the worker
     * after interrupting it.
     */
    void stop() {
        Log.e(TAG, "stop()");
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }

        if (mThread != null && mThread.isAlive()) {
            bThreadEnd = true;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (mThread.isAlive()) {
                mThread.interrupt();
            }

            // Only while the service reports state 2 is it stopped; a worker that already ended
            // leaves the service untouched.
            if (GlobalData.GetBluetoothCommandService() != null) {
                if (GlobalData.GetBluetoothCommandService().getState() == 2) {
                    GlobalData.GetBluetoothCommandService().stop();
                }
            }
        }
    }

    /**
     * Called with devices found during discovery; null devices, null names and other names are
     * ignored, and a device reported twice is appended twice.
     */
    public void addToList(BluetoothDevice device) {
        if (device != null) {
            String name = device.getName();
            if (name != null) {
                name = name.trim();
                if (name.compareTo(TargetDeviceName) == 0) {
                    synchronized (mNewList) {
                        Log.e(TAG, "---- addToList : " + device + " : "
                                + device.getName());
                        mNewList.add(device);
                        // Raised inside the lock, so the worker sees the new entry by the time it
                        // reads the flag and then the list.
                        GlobalData.setFindDevice(true);
                    }
                }
            }
        }
    }

    /**
     * Takes the same lock as addToList and the worker, so it cannot clear the list while the
     * worker is iterating it.
     */
    public void clearList() {
        synchronized (mNewList) {
            mNewList.clear();
        }
    }

}
