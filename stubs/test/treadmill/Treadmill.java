/*
 * Stand-in for the treadmill, a Bluetooth LE device: a plain replacement built on Robolectric's
 * Bluetooth shadows, not a model of the real machine. It advertises under a name like "DALVIZA-01"
 * to the scans the app started, and when the app connects it offers the transparent UART service
 * (TX with notify and its client-config descriptor, RX writable), reports the connection, and
 * answers each command written to RX ("<...>") with a TX notification whose characters 7-9 are a
 * 3-digit heart rate, once the app has enabled notifications on TX. It can also drop the link; a
 * link that is down carries no writes.
 */
package treadmill;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class Treadmill {

    static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    static final UUID TX = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    static final UUID RX = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** The heart rate the treadmill's grips measure, sent in each answer. */
    public int heartRate = 72;
    /** Every chunk the app wrote to RX, in order. */
    public final List<String> chunks = new ArrayList<>();
    /** Every whole command the app sent, in order. */
    public final List<String> commands = new ArrayList<>();

    private final BluetoothAdapter adapter;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final StringBuilder pending = new StringBuilder();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic tx;
    /** Whether the app wrote "enable" to TX's client config; only then are answers notified. */
    private boolean notifying;

    /** Switches the phone's Bluetooth on and puts a treadmill in its range. */
    public Treadmill(String name, String address) {
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager.getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
    }

    /** Answers the scans running now, as an advertisement does. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Drops the link, as when the treadmill is switched off. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    private void onConnectGatt(BluetoothGatt connecting) {
        gatt = connecting;
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        ShadowBluetoothGatt shadow = shadowOf(connecting);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        // the link comes up a moment later, as over the air
        air.post(() -> {
            shadow.setGattCallback(new Listening(shadow.getGattCallback()));
            shadow.notifyConnection(device.getAddress());
        });
    }

    private void onWritten(BluetoothGattCharacteristic chr) {
        if (!chr.getUuid().equals(RX)) {
            return;
        }
        String chunk = new String(chr.getValue());
        chunks.add(chunk);
        pending.append(chunk);
        int end;
        while ((end = pending.indexOf(">")) >= 0) {
            String command = pending.substring(0, end + 1);
            pending.delete(0, end + 1);
            commands.add(command);
            answer(command);
        }
    }

    /** "<C10012S000>" is answered with "<A10012" + heart rate + "S000>". */
    private void answer(String command) {
        final String reply = "<A" + command.substring(2, 7) + String.format("%03d", heartRate) + "S000>";
        air.post(() -> {
            if (isConnected() && notifying) {
                tx.setValue(reply.getBytes());
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
            }
        });
    }

    /** Passes every event on to the app and hears what the app wrote. */
    private class Listening extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Listening(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // a dropped link carries no writes: the phone refuses them and no write callback comes
            shadowOf(g).setWriteCharacteristicResult(newState == BluetoothProfile.STATE_CONNECTED
                    ? BluetoothStatusCodes.SUCCESS : BluetoothStatusCodes.ERROR_DEVICE_NOT_CONNECTED);
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic chr, int status) {
            app.onCharacteristicWrite(g, chr, status);
            onWritten(chr);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic chr) {
            app.onCharacteristicChanged(g, chr);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor des, int status) {
            notifying = Arrays.equals(des.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, des, status);
        }
    }
}
