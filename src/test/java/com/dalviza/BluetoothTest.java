/*
 * Robolectric tests that drive the app against simulated Treadmill peripherals through the Host
 * helpers. Most tests follow one path: main() signs in a stored user, screen() opens
 * BluetoothActivity from MainActivity, treadmills advertise, list rows are tapped, and the test
 * checks list texts, dialogs, Realm rows and the commands the treadmill received. Host.idle moves
 * the main looper's clock forward, so fixed delays such as the scan start, the command delay and
 * the 20 s connect timeout are checked to the millisecond. The last test checks TransactionQueue
 * on its own.
 */
package com.dalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dalviza.Util.AlertUtil;
import com.dalviza.Util.TransactionQueue;
import com.dalviza.activiy.BluetoothActivity;
import com.dalviza.activiy.MainActivity;
import com.dalviza.impl.LeService;
import com.dalviza.model.ConnectionInfo;
import com.dalviza.model.User;
import com.dalviza.model.UserRecord;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import treadmill.Treadmill;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

    /**
     * JUnit runs this after every test, including failed ones, so each test starts from a freshly
     * closed Host.
     */
    @After
    public void close() {
        Host.close();
    }

    /**
     * The main simulated treadmill's address; the connect test expects the saved ConnectionInfo to
     * carry exactly this value.
     */
    private static final String ADDR = "00:11:22:33:AA:BB";

    /**
     * Builds an unmanaged row standing for an earlier connection; userNo decides whose "my
     * devices" list it belongs to, so rows with userNo 2 must never show for user 1.
     */
    private static ConnectionInfo earlier(int no, int userNo, String addr, String name) {
        ConnectionInfo c = new ConnectionInfo();
        c.setNo(no);
        c.setUserNo(userNo);
        c.setAddr(addr);
        c.setName(name);
        return c;
    }

    /** User 1 logged in before: the launcher leads to MainActivity, which starts LeService. */
    private static MainActivity main() {
        User u = new User();
        // User number 1 is what the saved ConnectionInfo is later looked up by.
        u.setNo(1);
        u.setName("Kim");
        u.setEmail("kim@mail.com");
        u.setSex("M");
        u.setAge(30);
        u.setWeight(70);
        u.setHeight(175);
        u.setLast_login_date(new Date());
        shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
        return Host.signedIn(u);
    }

    /** The top Bluetooth button opens the device screen; its scan starts 100 ms later. */
    private static BluetoothActivity screen(MainActivity main) {
        // The click starts BluetoothActivity, and Host.follow returns that newly started activity.
        main.findViewById(R.id.home_iv_bluetooth).performClick();
        BluetoothActivity bt = (BluetoothActivity) Host.follow(main);
        // 200 ms covers the 100 ms delay before the screen's scan starts.
        Host.idle(200);
        return bt;
    }

    private static List<String> rows(Activity bt, int list) {
        Host.idle(500); // a frame or two for the list to lay out
        return Host.texts(bt.findViewById(list));
    }

    private static void tap(Activity bt, int list, int row) {
        ListView lv = bt.findViewById(list);
        // getChildAt counts from the first visible child, so callers lay the list out with rows()
        // before tapping.
        lv.performItemClick(lv.getChildAt(row), row, row);
    }

    @Test
    public void scanListsDalvizaDevicesOnceEachWithTheUsersEarlierOnes() {
        // The expected list shows that both names are listed whatever the case or position of
        // "dalviza", while "Speaker" is filtered out.
        Treadmill t = new Treadmill("DALVIZA-01", ADDR);
        Treadmill lower = new Treadmill("my dalviza", "00:11:22:33:AA:CC");
        Treadmill speaker = new Treadmill("Speaker", "00:11:22:33:AA:DD");
        Host.store(earlier(1, 1, "00:11:22:33:00:01", "DALVIZA-OLD"));
        Host.store(earlier(2, 2, "00:11:22:33:00:02", "DALVIZA-OTHER-USER"));
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothActivity bt = screen(main());

        t.advertise();
        speaker.advertise();
        lower.advertise();
        // Advertising DALVIZA-01 twice checks that a repeated device gets only one row.
        t.advertise();

        // Rows keep the order of first advertisement, and the repeat and the speaker add nothing.
        assertEquals(Arrays.asList("DALVIZA-01", "my dalviza"), rows(bt, R.id.bluetooth_availble_list));
        // Only user 1's earlier device is listed; the userNo 2 row stays hidden.
        assertEquals(Arrays.asList("DALVIZA-OLD"), rows(bt, R.id.bluetooth_pair_list));

        // Search scans anew
        bt.findViewById(R.id.btn_bluetooth_search).performClick();
        // Search empties the list before new results arrive, so only devices advertising after it
        // appear.
        assertEquals(Arrays.asList(), rows(bt, R.id.bluetooth_availble_list));
        lower.advertise();
        assertEquals(Arrays.asList("my dalviza"), rows(bt, R.id.bluetooth_availble_list));
    }

    @Test
    public void scanAsksForTheLocationPermissionThenForBluetooth() {
        MainActivity main = main();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth off, the app must ask to enable it once the permission is granted.
        shadowOf(adapter).setEnabled(false);
        BluetoothActivity bt = screen(main);

        // Location was not granted in this test, so the screen's first act is to request it.
        ShadowActivity.PermissionsRequest asked = shadowOf(bt).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked.requestedPermissions[0]);

        // the user allows it: the scan runs again and, Bluetooth being off, asks to turn it on
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The test answers the permission request itself by calling the result callback with a
        // grant.
        bt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent enable = shadowOf(bt).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // No LE scan callback may be registered while Bluetooth is still off.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void tapConnectsSavesTheDeviceOnceAndATapOnItDisconnects() throws Exception {
        Treadmill t = new Treadmill("DALVIZA-01", ADDR);
        Host.store(earlier(1, 2, "00:11:22:33:00:02", "DALVIZA-OTHER-USER"));
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = main();
        BluetoothActivity bt = screen(main);
        t.advertise();
        rows(bt, R.id.bluetooth_availble_list);

        // the wearable button wants a treadmill first
        bt.findViewById(R.id.bluetooth_btn_right).performClick();
        // AlertUtil.dialog holds the alert just shown, which tells the user a treadmill is needed
        // first.
        assertTrue(AlertUtil.dialog.isShowing());
        AlertUtil.dialog.dismiss();

        // Tapping the first available row starts the connection and shows a connecting dialog.
        tap(bt, R.id.bluetooth_availble_list, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        // 100 ms is enough for the simulated link to connect, after which the dialog must be gone.
        Host.idle(100);
        assertTrue(t.isConnected());
        assertFalse(connecting.isShowing());
        // A connected row gains a second text, the connected label.
        assertEquals(Arrays.asList("DALVIZA-01", bt.getString(R.string.bluetooth_connected)),
                rows(bt, R.id.bluetooth_availble_list));
        assertEquals(View.VISIBLE, bt.findViewById(R.id.bluetooth_btn_dalviza_on).getVisibility());
        bt.findViewById(R.id.bluetooth_btn_right).performClick();
        // Once a treadmill is connected, the same button toggles its selected state instead of
        // alerting.
        assertTrue(bt.findViewById(R.id.bluetooth_btn_right).isSelected());

        // saved for user 1 with no = rows stored + 1
        ConnectionInfo saved = Realm.getDefaultInstance().where(ConnectionInfo.class)
                .equalTo("userNo", 1).findFirst();
        assertEquals(ADDR, saved.getAddr());
        // no is private and has no getter, so it is read by reflection; one row was stored before,
        // giving 1 + 1 = 2.
        java.lang.reflect.Field no = ConnectionInfo.class.getDeclaredField("no");
        no.setAccessible(true);
        assertEquals(2, no.getInt(saved));

        // a tap on the connected row disconnects and clears the marks
        tap(bt, R.id.bluetooth_availble_list, 0);
        // 200 ms lets the disconnection be reported before the checks.
        Host.idle(200);
        assertFalse(t.isConnected());
        assertFalse(LeService.getInstance().isConnected());
        // The row loses its connected label but stays listed.
        assertEquals(Arrays.asList("DALVIZA-01"), rows(bt, R.id.bluetooth_availble_list));
        assertEquals(View.VISIBLE, bt.findViewById(R.id.bluetooth_btn_left).getVisibility());

        // reconnecting from the reopened screen's "my devices" saves nothing new
        bt.finish();
        // The reopened screen scans again and reloads the user's saved devices.
        bt = screen(main);
        // DALVIZA-01 now belongs to user 1's list, while the other user's row is still hidden.
        assertEquals(Arrays.asList("DALVIZA-01"), rows(bt, R.id.bluetooth_pair_list));
        tap(bt, R.id.bluetooth_pair_list, 0);
        Host.idle(100);
        assertTrue(t.isConnected());
        // Still two rows, the other user's and the one saved earlier, so reconnecting stored
        // nothing.
        assertEquals(2, Realm.getDefaultInstance().where(ConnectionInfo.class).findAll().size());

        // a heart rate belt, without the treadmill's service, connects too, with nothing to talk to
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:CC:DD");
        // The interceptor runs when a GATT connection to this address is opened: it offers only
        // the standard Heart Rate service (0x180D) and then reports the link as connected.
        shadowOf(other).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(
                    UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
            // Posted rather than called at once, so the connection is reported during the
            // Host.idle that follows connectToDevice.
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(other.getAddress()));
        });
        LeService.getInstance().connectToDevice(other);
        Host.idle(100);
        // LeService counts the link as connected even though the treadmill's service is missing.
        assertTrue(LeService.getInstance().isConnected());
    }

    @Test
    public void connectingGivesUpAfter20Seconds() {
        Host.store(earlier(1, 1, "00:11:22:33:00:01", "DALVIZA-OLD")); // out of range now
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = main();
        // Bluetooth on, so no enable request interrupts the tap on the saved row.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothActivity bt = screen(main);
        rows(bt, R.id.bluetooth_pair_list);

        tap(bt, R.id.bluetooth_pair_list, 0);
        Dialog connecting = ShadowDialog.getLatestDialog();
        // The dialog still shows at 19.9 s and closes by 20.0 s, pinning the timeout to 20 s.
        Host.idle(19900);
        assertTrue(connecting.isShowing());
        Host.idle(100);
        assertFalse(connecting.isShowing());
        assertFalse(LeService.getInstance().isConnected());
        // The saved row stays listed, without a connected label.
        assertEquals(Arrays.asList("DALVIZA-OLD"), rows(bt, R.id.bluetooth_pair_list));
    }

    /**
     * Connects straight through LeService, bypassing the Bluetooth screen; 100 ms lets the
     * simulated link come up.
     */
    private static void connect(Treadmill t) {
        LeService.getInstance().connectToDevice(t.device);
        Host.idle(100);
    }

    @Test
    public void commandsReachRxInOrderInChunksAndTheLastAnswerIsKept() {
        Treadmill t = new Treadmill("DALVIZA-01", ADDR);
        main();
        connect(t);
        LeService le = LeService.getInstance();
        assertTrue(le.isConnected());

        le.write("<C10012S000><C10034S000><C10056S000>"); // 36 bytes
        le.write("<C10078S000>");
        Host.idle(100);
        // Each write is split into chunks of at most 20 bytes, 36 = 20 + 16, and the 12-byte
        // second write travels alone rather than being joined to the first one's tail.
        assertEquals(Arrays.asList("<C10012S000><C10034S", "000><C10056S000>", "<C10078S000>"), t.chunks);
        // The treadmill reassembles the chunks into the four commands, in the order they were
        // written.
        assertEquals(Arrays.asList("<C10012S000>", "<C10034S000>", "<C10056S000>", "<C10078S000>"), t.commands);
        // m_strReceivedData keeps only the answer to the last command; earlier answers are
        // overwritten.
        assertEquals("<A10078072S000>", le.m_strReceivedData);
    }

    @Test
    public void workoutReadsTheHeartRateAndADropStopsIt() {
        Treadmill t = new Treadmill("DALVIZA-01", ADDR);
        MainActivity main = main();
        connect(t);
        // The value the simulated treadmill reports as the heart rate.
        t.heartRate = 88;
        main.doStart();
        Host.idle(1100); // the start command goes out after 1 s and is answered
        assertEquals("<C10005S000>", t.commands.get(0));
        assertTrue(main.getPlay());
        assertEquals(88, main.getHeartRate());

        // A dropped link must stop the workout, clear the connection and save exactly one
        // UserRecord for it.
        t.drop();
        Host.idle(100);
        assertFalse(main.getPlay());
        assertFalse(LeService.getInstance().isConnected());
        assertEquals(1, Realm.getDefaultInstance().where(UserRecord.class).findAll().size());

        // back in range: commands go out again
        Host.idle(1100); // the stop command goes into the dropped link
        connect(t);
        // Counted first, so only the command written after reconnecting is measured.
        int before = t.commands.size();
        LeService.getInstance().write("<C10000S000>");
        Host.idle(100);
        assertEquals(before + 1, t.commands.size());
    }

    @Test
    public void transactionQueueStartsItselfAndHoldsTheNextUntilTheOutstandingOneIsConsumed() {
        final List<String> sent = new ArrayList<>();
        TransactionQueue<String> queue = new TransactionQueue<>(new TransactionQueue.Consumer<String>() {
            @Override
            public void onTransact(String transaction) {
                sent.add(transaction);
            }
        });
        queue.add("a");
        queue.add("b");
        // The idle lets any posted dispatch run before sent is checked.
        Host.idle(10);
        assertEquals(Arrays.asList("a"), sent);
        // process() alone must not send "b" while "a" is still outstanding.
        queue.process();
        Host.idle(10);
        assertEquals(Arrays.asList("a"), sent);
        // Consuming "a" releases "b".
        queue.onConsumed();
        Host.idle(10);
        assertEquals(Arrays.asList("a", "b"), sent);
    }
}
