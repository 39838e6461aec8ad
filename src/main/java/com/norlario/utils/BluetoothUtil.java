/*
 * Wraps Android Bluetooth LE for one device at a time: it scans, connects over GATT, finds one
 * characteristic, writes command frames to it and turns reply notifications into result messages.
 * The singleton shares static state (adapter, scanner, connection, characteristic, activity,
 * listener), so a newInstance overload that takes the Activity and listener must run before
 * scanning or connecting. The flow is openBluetooth, then startScan; listener.getBleDevice reports
 * each device, connectLeDevice connects, and discovery sets the characteristic. sendData then
 * writes frames in 18-byte packets. Scan and GATT callbacks post to the handler, which runs
 * listener calls, Toasts and connection cleanup on its own looper thread.
 */
package com.norlario.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothUtil {
    private static final String TAG = "BluetoothUtil";

    /**
     * packData builds frames for five of these; SETINFO reaches its default branch and yields
     * null, so the non-split sendData path sends nothing for it.
     */
    public enum OPERATE_TYPE {SAVELOG, SETINFO, GETINFO, FLASHLIGHT, OPENDOOR, CLOSEDOOR}

    private BluetoothDevice bluetoothDevice;
    /**
     * Shared by every caller. bluetoothGatt is set when a connection comes up and cleared on
     * disconnect. bleGattCharacter stays null until service discovery finds it, and while it is
     * null sendCharacteristicValue only logs.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    private static BluetoothLeScanner bluetoothScanner;
    private static BluetoothGatt bluetoothGatt;
    private static BluetoothGattCharacteristic bleGattCharacter;

    /**
     * Request code passed to startActivityForResult when Bluetooth is off, so the activity's
     * result callback can recognise the reply.
     */
    public static final int REQUEST_ENABLE_BT = 11001;
    /**
     * Milliseconds: the delayed SCAN_FINISHED stops a scan 10 seconds after startScan.
     */
    private static final int SCAN_PERIOD = 10000;
    private static boolean mScanning;
    /**
     * Message codes for the handler; each value is distinct so the switch can route the posted
     * message.
     */
    private static final int SCAN_FINISHED = 10002;
    private static final int DEVICE_CONNECTED = 10003;
    private static final int DEVICE_DISCONNECTED = 10004;
    private static final int SERVICE_DISCOVERED = 10005;
    private static final int WRITE_DATA_SUCCESS = 10006;
    private static final int READ_DATA_SUCCESS = 10007;
    private static final int SHOW_DIALOG = 10008;

    private static BleDeviceDataListener mBleDeviceDataListener;
    private static Activity mActivity;
    protected static Object object = new Object();
    public static final String SCAN_BLETOOTH = "scanBluetooth";

    /**
     * The last frame built by the non-split sendData path; onCharacteristicWrite reads it on the
     * GATT callback thread to send the frame's second half.
     */
    private byte[] datas;
    private static Context mContext;

    /**
     * Returns the shared instance and leaves the stored activity and listener as they were.
     */
    public static BluetoothUtil newInstance() {
        return InstanceHolder.bleToothUtil;
    }

    public static BluetoothUtil newInstance(Activity reactContext) {
        mActivity = reactContext;
        mContext = reactContext;
        return InstanceHolder.bleToothUtil;
    }

    /**
     * Scan, connection and discovery callbacks call the listener with no null check, so this
     * overload sets it before any scan or connection.
     */
    public static BluetoothUtil newInstance(Activity reactContext, BleDeviceDataListener bleDeviceDataListener) {
        mBleDeviceDataListener = bleDeviceDataListener;
        mActivity = reactContext;
        mContext = reactContext;
        return InstanceHolder.bleToothUtil;
    }


    /**
     * The holder creates the single instance the first time a newInstance overload reads its
     * field.
     */
    public static class InstanceHolder {
        public static BluetoothUtil bleToothUtil = new BluetoothUtil();
    }

    private static List<BluetoothDevice> bluetoothDevices = new ArrayList<>();
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached from the delayed message posted by startScan and from stopScan, which
                // first removes a still-pending delayed message.
                case SCAN_FINISHED://停止扫描
                    mScanning = false;
                    if (bluetoothScanner != null) {
                        bluetoothScanner.stopScan(scanCallback);
                    }
                    Log.i("info", "扫描已停止");
                    break;
                case DEVICE_CONNECTED:
                    BluetoothGatt gatt = (BluetoothGatt) msg.obj;
                    Log.i("info", "成功连接" + gatt.getDevice().getAddress());
                    mBleDeviceDataListener.getConnectResult(true);
                    break;
                case DEVICE_DISCONNECTED:
                    BluetoothGatt gatt1 = (BluetoothGatt) msg.obj;
                    Log.i("info", gatt1.getDevice().getAddress() + "已断开连接");
                    mBleDeviceDataListener.getConnectResult(false);
                    // A disconnect for a connection other than the stored one closes that
                    // connection, and the stored one is then closed too. After any disconnect no
                    // connection is kept, and reconnectLeDevice does nothing until connectLeDevice
                    // runs again.
                    if (gatt1 != bluetoothGatt) {
                        gatt1.close();
                    }
                    if (bluetoothGatt != null) {
                        Log.i("info", "bluetoothGatt已置空");
                        bluetoothGatt.close();
                        bluetoothGatt = null;
                    }
                    // Cleared so later writes just log until services are discovered on a new
                    // connection.
                    bleGattCharacter = null;
                    break;
                case SERVICE_DISCOVERED:
                    BluetoothGatt gatt2 = (BluetoothGatt) msg.obj;
                    String service_UUID = "0000fee0-0000-1000-8000-00805f9b34fb";
                    String characteristic_UUID = "0000fee1-0000-1000-8000-00805f9b34fb";
                    // Looks up the fixed service fee0 and its characteristic fee1, both written in
                    // the standard Bluetooth base UUID form.
                    BluetoothGattService service = gatt2.getService(UUID.fromString(service_UUID));
                    if (service != null) {
                        Toast.makeText(mContext, gatt2.getDevice().getAddress() + "发现透传服务", Toast.LENGTH_SHORT).show();
                    }
                    bleGattCharacter = service != null ? service.getCharacteristic(UUID.fromString(characteristic_UUID)) : null;
                    if (bleGattCharacter != null) {
                        Toast.makeText(mContext, gatt2.getDevice().getAddress() + "发现透传服务特征值", Toast.LENGTH_SHORT).show();
                    }
                    // Reported as true after every successful discovery, even when the service or
                    // characteristic was not found and bleGattCharacter is null.
                    mBleDeviceDataListener.onServiceDiscovered(true);
                    break;
                case WRITE_DATA_SUCCESS:
                    BluetoothGatt gatt3 = (BluetoothGatt) msg.obj;
                    Log.i("info", "成功向终端" + gatt3.getDevice().getAddress() + "发送数据");
                    break;
                case SHOW_DIALOG:
                    String newVehInfo = (String) msg.obj;
                    // Each colon becomes a line break, so "a:b" is shown as two lines.
                    newVehInfo = newVehInfo.replace(":", "\n");
                    showDialog(newVehInfo);
                    break;
                default:
                    break;
            }
        }
    };

    static List<byte[]> vehList = new ArrayList<>();


    public interface BleDeviceDataListener {
        void getBleDevice(BluetoothDevice device, ScanRecord scanRecord);

        void getBluetoothDevices(List<BluetoothDevice> bluetoothDevices);

        void getConnectResult(boolean result);

        void onServiceDiscovered(boolean result);

    }


    /**
     * Each scan result is passed straight to the listener. A scan failure is only logged, and the
     * listener hears nothing.
     */
    private static ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            final BluetoothDevice bluetoothDevice = result.getDevice();
            final ScanRecord scanRecord = result.getScanRecord();
            Log.i("bluetooth", "扫描到设备：" + bluetoothDevice.getAddress());
            mBleDeviceDataListener.getBleDevice(bluetoothDevice, scanRecord);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.i("info", "扫描失败");
        }
    };

    private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        // A successful first-packet write sends the second packet. The flag is set back to true
        // once a frame's last packet has been written.
        private boolean isfile = true;

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED://连接成功
                    //尝试去发现远程服务端那些servece被支持
                    gatt.discoverServices();
                    // Service discovery is requested before the connection is reported, and the
                    // connection is stored right after posting; the handler runs the message later
                    // on its own thread.
                    handler.obtainMessage(DEVICE_CONNECTED, gatt).sendToTarget();
                    bluetoothGatt = gatt;
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    handler.obtainMessage(DEVICE_DISCONNECTED, gatt).sendToTarget();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Only a successful discovery reaches the handler; any other status leaves the
            // characteristic unset and the listener uninformed.
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS:
                    handler.obtainMessage(SERVICE_DISCOVERED, gatt)
                            .sendToTarget();
                    break;
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            switch (status) {
                case BluetoothGatt.GATT_SUCCESS://写入数据成功
                    // Notifications are re-enabled, and the descriptor rewritten, after every
                    // frame whose last packet was written successfully.
                    handler.obtainMessage(WRITE_DATA_SUCCESS, gatt).sendToTarget();
                    // For a 36-byte door frame, sendData writes bytes 0-17. The first write
                    // success then sends bytes 18-35 and clears the flag, and the second success
                    // takes the else branch. A 7-byte frame goes straight to the else branch.
                    // Because one GATT operation runs at a time, the second packet is sent from
                    // this callback rather than right after the first.
                    if (isfile && datas != null && datas.length >= 36) {
                        isfile = false;
                        byte[] packet2 = new byte[18];
                        // Copies exactly indices 18 to 35, so a frame longer than 36 bytes would
                        // lose its tail.
                        for (int i = 0; i < 18; i++) {
                            packet2[i] = datas[i + 18];
                        }
                        sendCharacteristicValue(packet2);
                        PLog.d(TAG, "第二次数据_" + getHexString(packet2));
                    } else {
                        isfile = true;
                        setCharacteristicNotification();
                    }
                    break;
            }
        }

        @Override
        public void onCharacteristicChanged
                (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notification is parsed, and a message is posted only when judgeData returns
            // non-empty text.
            byte[] totalData = characteristic.getValue();
            String message = judgeData(totalData);
            if (!TextUtils.isEmpty(message)) {
                handler.obtainMessage(READ_DATA_SUCCESS, message).sendToTarget();
            }
        }
    };


    /**
     * Reads bytes 3 and 4 before checking the header, so a reply needs at least 5 bytes. Byte 0
     * must be 0xFC. For commands 4, 3 and 1, byte 4 equal to 0x01 means success and any other
     * value means failure; for example FC xx xx 04 01 gives the flash-success text. Command 2 and
     * unknown commands return an empty string, so nothing is posted for them.
     */
    private static String judgeData(byte[] data) {
        String message = "";
        int cmd = data[3];
        int realData = data[4];
        if (data[0] != (byte) 0xFC) {
            message = "标识码错误";
            return message;
        }
        String msg = "";
        if (cmd == 0x04) {//闪灯结果
            if (realData == 0x01) {
                msg = "成功";
            } else {
                msg = "失败";
            }
            message = "闪灯" + (msg);
        } else if (cmd == 0x03) {//保存日志结果
            if (realData == 0x01) {
                msg = "成功";
            } else {
                msg = "失败";
            }
            message = "保存日志" + msg;
        } else if (cmd == 0x01) {//设置信息结果
            if (realData == 0x01) {
                msg = "成功";
            } else {
                msg = "失败";
            }
            message = "设置信息" + (msg);
        } else if (cmd == 0x02)  //解析车辆信息
            parseVehInfo(data);
        return message;
    }


    private static void parseVehInfo(byte[] totalData) {
    }

    private static void showDialog(String vehInfo) {
        Toast.makeText(mActivity, vehInfo, Toast.LENGTH_LONG).show();
    }

    /**
     * 清空设备列表
     */
    public void clearDevicesList() {
        if (bluetoothDevices != null) {
            bluetoothDevices.clear();
        }
    }

    /**
     * 打开蓝牙
     */
    public void openBluetooth() {
        // Needs mActivity from newInstance. When the adapter is missing or off, it asks the system
        // to enable Bluetooth and does not start a scan on that path.
        final BluetoothManager bluetoothManager = (BluetoothManager) mActivity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 检查设备上是否支持蓝牙
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else {
            //打开蓝牙后开始扫描
            startScan();
        }
    }

    /**
     * Posts the stop before scanning starts, so a scan always ends within SCAN_PERIOD. Needs
     * mBluetoothAdapter, which openBluetooth sets.
     */
    public static void startScan() {
        // 10秒后停止扫描。
        handler.sendEmptyMessageDelayed(SCAN_FINISHED, SCAN_PERIOD);
        new Thread(new Runnable() {
            @Override
            public void run() {
                bluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
                //开始扫描
                mScanning = true;
                bluetoothScanner.startScan(scanCallback);
            }
        }).start();
    }

    /**
     * Removing the pending delayed stop first keeps it from firing later and ending a scan started
     * after this one.
     */
    public static void stopScan() {
        //手动结束扫描
        handler.removeMessages(SCAN_FINISHED);
        handler.sendEmptyMessage(SCAN_FINISHED);
    }


    /**
     * 连接蓝牙
     *
     * @param selectedDevice
     */
    public void connectLeDevice(BluetoothDevice selectedDevice) {
        if (selectedDevice != null) {
            selectedDevice.connectGatt(mContext, false, bluetoothGattCallback);
        } else {
            Toast.makeText(mActivity, "未选中某个蓝牙设备", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 重新连接
     */
    public void reconnectLeDevice() {
        // Only reuses the stored connection, which the disconnect handler closes and clears.
        if (bluetoothGatt != null) {
            bluetoothGatt.connect();
        }
    }


    /**
     * Runs off the calling thread. The split path passes the text to sendSubpackageData. Otherwise
     * the frame is kept in datas and at most its first 18 bytes are written, so a 7-byte frame
     * goes whole and a 36-byte one sends 18, with onCharacteristicWrite sending the rest.
     */
    public void sendData(final OPERATE_TYPE operateType, final boolean isSubPackage, final String vehInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isSubPackage) {//分包
                    sendSubpackageData(vehInfo);
                } else {//不分包
                    datas = packData(operateType, vehInfo);
                    if (datas == null) {
                        return;
                    }
                    byte[] packet1 = new byte[Math.min(18, datas.length)];
                    for (int i = 0; i < packet1.length; i++) {
                        packet1[i] = datas[i];
                    }
                    sendCharacteristicValue(packet1);
                    PLog.d(TAG, "第一次数据_" + getHexString(packet1));
                }

            }
        }).start();
    }

    /**
     * Builds the same frame as the sending overload but only returns it.
     */
    public byte[] sendData(final OPERATE_TYPE operateType, final String vehInfo) {
        return packData(operateType, vehInfo);
    }

    /**
     * Keeps only bytes that, read as chars, are hex digits, then drops a trailing odd one. For
     * example, bytes 0x41 0x31 0x7A become "A1", since 'z' is not hex. Negative bytes widen to
     * chars above 0xFF and are dropped.
     */
    private String getHexString(byte[] datas) {
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < datas.length; i++) {
            char c = (char) datas[i];
            //只保留十六进制字符，特殊字符一律不显示
            if (('0' <= c && c <= '9') || ('a' <= c && c <= 'f') || ('A' <= c && c <= 'F')) {
                str.append(c);
            }

        }
        if (str.length() % 2 != 0) {
            str.deleteCharAt(str.length() - 1);
        }
        return str.toString();
    }

    /**
     * Big-endian: b[0] is the high byte, so {0x12, 0x34} gives 0x1234. Needs at least two bytes.
     */
    public char byteToChar(byte[] b) {
        char c = (char)
                (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
        return c;
    }

    /**
     * Writes go through the stored connection. If the local setValue fails, nothing is sent and a
     * Toast is shown.
     */
    public void sendCharacteristicValue(byte[] values) {
        if (bleGattCharacter != null) {
            boolean isSuccess = bleGattCharacter.setValue(values);
            if (isSuccess)
                bluetoothGatt.writeCharacteristic(bleGattCharacter);
            else
                Toast.makeText(mContext, "写入本地数据失败", Toast.LENGTH_SHORT).show();
        } else {
            //bleGattCharacter为空
            Log.i("info", "bleGattCharacter为空");
        }
    }

    private void sendSubpackageData(String vehInfo) {
        final String routingInfo = vehInfo;
        setVehInfo(routingInfo);
    }

    /**
     * Returns null for SETINFO, which has no case here.
     */
    private byte[] packData(OPERATE_TYPE operateType, String data) {
        byte[] datas;
        switch (operateType) {
            case SAVELOG:  //保存日志
                datas = saveLogData();
                break;
            case FLASHLIGHT:  //闪灯
                datas = flashData();
                break;
            case GETINFO:  //获取信息
                datas = getVehInfo();
                break;
            case OPENDOOR:  //开门
                datas = OpenDoorData(data);
                break;
            case CLOSEDOOR:  //关门
                datas = CloseDoorData(data);
                break;
            default:
                datas = null;
                break;
        }
        return datas;
    }

    /**
     * These builders each return a new 7-byte array left at zero, which fits in one 18-byte
     * packet.
     */
    private byte[] getVehInfo() {
        byte[] data = new byte[7];
        return data;
    }

    private byte[] flashData() {
        byte[] data = new byte[7];
        return data;
    }

    private byte[] saveLogData() {
        byte[] data = new byte[7];
        return data;
    }

    /**
     * Uses the platform default charset, which is UTF-8 on Android.
     */
    private byte[] setVehInfo(String vehInfo) {
        byte[] vehDataBytes = vehInfo.getBytes();
        return vehDataBytes;
    }

    /**
     * Frame layout: 0xFD, then command byte 0x01 (CloseDoorData uses 0x02), then 0x20, then up to
     * 32 payload bytes at 3-34, zero-padded and truncated beyond 32, then at 35 the XOR of bytes
     * 0-34. For example, "abc" fills bytes 3-5 with 0x61 0x62 0x63, and bytes 6-34 stay zero.
     */
    private byte[] OpenDoorData(String data) {
        byte[] openDoorData = new byte[36];
        openDoorData[0] = (byte) 0xFD;
        openDoorData[1] = (byte) 0x01;
        openDoorData[2] = (byte) 0x20;
        byte[] dataBytes = data.getBytes();
        for (int i = 0; i < 32 && i < dataBytes.length; i++) {
            openDoorData[i + 3] = dataBytes[i];
        }
        openDoorData[35] = getXor(openDoorData, 35);
        return openDoorData;
    }


    private byte[] CloseDoorData(String data) {
        byte[] closeDoorData = new byte[36];
        closeDoorData[0] = (byte) 0xFD;
        closeDoorData[1] = (byte) 0x02;
        closeDoorData[2] = (byte) 0x20;
        byte[] dataBytes = data.getBytes();
        for (int i = 0; i < 32 && i < dataBytes.length; i++) {
            closeDoorData[i + 3] = dataBytes[i];
        }
        closeDoorData[35] = getXor(closeDoorData, 35);
        return closeDoorData;
    }

    /**
     * XORs the first length bytes, capped at the array size, and needs a non-empty array. For
     * example {0xFD, 0x01, 0x20} with length 3 gives 0xFC after two bytes, then 0xDC.
     */
    public byte getXor(byte[] datas, int length) {
        byte temp = datas[0];
        for (int i = 1; i < datas.length && i < length; i++) {
            temp ^= datas[i];
        }
        return temp;
    }

    /**
     * Two lowercase hex digits per byte, so {0x0A, 0xFF} gives "0aff"; null or empty input returns
     * null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * XOR of data[start] through data[start+length-1]; a length of 0 returns 0.
     */
    public static byte findLost(byte[] data, int start, int length) {
        int result = 0;
        for (int i = start; i < start + length; i++) {
            result = result ^ data[i];
        }
        return (byte) result;
    }

    /**
     * The result arrives through onConnectionStateChange, and the handler then closes and clears
     * the connection.
     */
    public void disconnectLeDevice() {
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Dereferences both the connection and the characteristic, so it needs a live connection with
     * the characteristic found. It enables notifications locally and writes the standard client
     * characteristic configuration descriptor, 0x2902, so the device starts sending them.
     */
    public static void setCharacteristicNotification() {
        String clientUuid = "00002902-0000-1000-8000-00805f9b34fb";
        //通过setCharacteristicNotification（）方法来设置当此characteristic变化时开启Notification功能。
        bluetoothGatt.setCharacteristicNotification(bleGattCharacter, true);
        //获取该characteristic中的descriptor
        BluetoothGattDescriptor descriptor = bleGattCharacter.getDescriptor(UUID.fromString(clientUuid));
        //(必须执行步骤)要启用一个通知characteristic的字符设置相应的客户端descriptor的值，这样你就可以知道字符的变化
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        //将该descriptor写入对应的characteristic 中。
        bluetoothGatt.writeDescriptor(descriptor);
    }


}
