/*
 * Stand-in for the Bluetooth LE unit (the car warm-up hub the app pairs with over Bluetooth LE): it advertises
 * its serial, accepts GATT connections, bonds, and answers service discovery, reads, writes, notifications and
 * the legacy DFU control-point / packet exchange through Robolectric's Bluetooth shadows, keeping its own state.
 * Every GATT callback is posted (after a few ms of air time) to the unit's own looper, as the real stack delivers them on its own thread.
 * A connect with autoConnect made while the unit is out of range completes when it is back, as the phone's stack does.
 */
package defa.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class BleUnit {
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID WARMUP = vendor("FFFF", "FC00-10E0"), GENERIC = vendor("FFFF", "FC02-12E0"),
            TIMESET = vendor("FFFF", "FC13-01E0"), FIRMWARE = vendor("FFFF", "FC11-01E0"),
            DFU = UUID.fromString("00001530-1212-EFDE-1523-785FEABCD123");
    public static final UUID MODE = vendor("0002", "FC00-10E0"), TEMPERATURE = vendor("0005", "FC00-10E0"),
            CABLE = vendor("0006", "FC00-10E0"), RELAYS = vendor("0007", "FC00-10E0"),
            NEXT_PICKUP = vendor("0020", "FC00-10E0"), WEEKLY1 = vendor("0100", "FC00-10E0"),
            WEEKLY2 = vendor("0101", "FC00-10E0"), ALARMS = vendor("0200", "FC00-10E0"),
            BATTERY = vendor("0008", "FC02-12E0"), IGNITION = vendor("0100", "FC02-12E0"),
            UTC = vendor("0001", "FC13-01E0"), STD_OFFSET = vendor("0100", "FC13-01E0"),
            DST_OFFSET = vendor("0101", "FC13-01E0"), DST_START = vendor("0102", "FC13-01E0"),
            DST_END = vendor("0103", "FC13-01E0"), BUILD = vendor("0003", "FC11-01E0"),
            HW = vendor("0012", "FC11-01E0"), API = vendor("0043", "FC11-01E0"), ALIAS = vendor("0044", "FC11-01E0"),
            DFU_CONTROL = UUID.fromString("00001531-1212-EFDE-1523-785FEABCD123"),
            DFU_PACKET = UUID.fromString("00001532-1212-EFDE-1523-785FEABCD123");
    static final Map<UUID, List<UUID>> GATT = new LinkedHashMap<>();
    static final Set<UUID> NOTIFYING = new HashSet<>(Arrays.asList(MODE, TEMPERATURE, CABLE, RELAYS, NEXT_PICKUP,
            ALARMS, BATTERY, IGNITION, DFU_CONTROL));

    static {
        GATT.put(WARMUP, Arrays.asList(MODE, TEMPERATURE, CABLE, RELAYS, NEXT_PICKUP, WEEKLY1, WEEKLY2, ALARMS));
        GATT.put(GENERIC, Arrays.asList(BATTERY, IGNITION));
        GATT.put(TIMESET, Arrays.asList(UTC, STD_OFFSET, DST_OFFSET, DST_START, DST_END));
        GATT.put(FIRMWARE, Arrays.asList(BUILD, HW, API, ALIAS));
        GATT.put(DFU, Arrays.asList(DFU_CONTROL, DFU_PACKET));
    }

    static UUID vendor(String id, String mid) {
        return UUID.fromString("CABB" + id + "-" + mid + "-8471-A42802089DC4");
    }

    public final Context context;
    public final BluetoothAdapter adapter;
    public final BluetoothDevice device;
    public final String address, name;
    /** The three numbers of the serial, advertised as little-endian u32 and printed %08d%08d%08d. */
    public final long[] serial;
    /** The unit's attribute store: what reads answer, what writes change, what notifications carry. */
    public final Map<UUID, byte[]> values = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile boolean inRange = true;
    /** Firmware upgrade: the init packet and image received, and whether the unit activated it. */
    public volatile byte[] dfuInit;
    public final ByteArrayOutputStream dfuImage = new ByteArrayOutputStream();
    public volatile boolean dfuActivated;
    /** A DFU control-point request (opcode) the unit refuses with a GATT failure; 0 for none. */
    public volatile int dfuRefuse;
    /** Connections made, and how many coming connection attempts the unit answers with GATT error 133. */
    public volatile int connects, refuseConnects;

    final HandlerThread thread = new HandlerThread("ble-unit");
    final Handler handler;
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ble-unit-timer");
        t.setDaemon(true);
        return t;
    });
    volatile Link link;
    /** The newest autoConnect request made while out of range. */
    Link pending;
    int bondSeen = BluetoothDevice.BOND_NONE, ticks;
    int dfuSize, dfuPrn, dfuPackets;
    String dfuState = "";

    /** A unit in range, with the host's Bluetooth LE, adapter, location and permissions on. */
    public static BleUnit install(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BleUnit unit = new BleUnit(app, "C0:FF:EE:70:52:50", "DEFA Bluetooth Hub", 12345678, 705250, 4242);
        shadowOf(unit.adapter).setState(BluetoothAdapter.STATE_ON);
        return unit;
    }

    public BleUnit(Context context, String address, String name, long... serial) {
        this.context = context;
        this.address = address;
        this.name = name;
        this.serial = serial;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        bondSeen = device.getBondState();
        thread.start();
        handler = new Handler(thread.getLooper());
        put(MODE, 0, 1); put(TEMPERATURE, -550, 2); put(CABLE, 1, 1); put(RELAYS, 0, 1); put(NEXT_PICKUP, 0, 4);
        put(WEEKLY1, (char) 0x07 + "30 6 * * 1-5"); put(WEEKLY2, (char) 0x10 + "0 0 * * *");
        values.put(ALARMS, new byte[]{-1, -1, -1, -1, 0, 0, 0, 0});
        put(BATTERY, 1250, 2); put(IGNITION, 0, 1); put(UTC, 0, 4); put(STD_OFFSET, 0, 2); put(DST_OFFSET, 0, 2);
        put(DST_START, "0 2 1 1 * *"); put(DST_END, "0 3 1 1 * *");
        put(BUILD, 123, 2); put(HW, 2, 1); put(API, 14, 1); put(ALIAS, name);
        values.put(DFU_CONTROL, new byte[]{0}); values.put(DFU_PACKET, new byte[]{0});
        timer.scheduleWithFixedDelay(() -> handler.post(this::tick), 0, 50, TimeUnit.MILLISECONDS);
    }

    public void put(UUID uuid, int value, int size) {
        values.put(uuid, Arrays.copyOf(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array(), size));
    }

    public void put(UUID uuid, String value) {
        values.put(uuid, value.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] get(UUID uuid) {
        return values.get(uuid);
    }

    public int getInt(UUID uuid) {
        byte[] v = Arrays.copyOf(get(uuid), 4);
        return ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public String getString(UUID uuid) {
        return new String(get(uuid), StandardCharsets.UTF_8);
    }

    public String serialNumber() {
        return String.format("%08d%08d%08d", serial[0], serial[1], serial[2]);
    }

    /** The unit changes a value itself (sensor, relay, clock) and notifies it when the app subscribed. */
    public void change(UUID uuid, byte[] value) {
        values.put(uuid, value);
        handler.post(() -> notifyApp(uuid, value));
    }

    public void change(UUID uuid, int value, int size) {
        put(uuid, value, size);
        change(uuid, get(uuid));
    }

    /** An alarm: local seconds in the low 32 bits, the type in bits 32-33. */
    public void alarm(long localSeconds, int type) {
        change(ALARMS, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((localSeconds & 0xFFFFFFFFL) | ((long) type << 32)).array());
    }

    public boolean connected() {
        Link l = link;
        return l != null && !shadowOf(l.gatt).isClosed();
    }

    /** Out of range: the link drops (the app sees a disconnect) and nothing answers until back in range. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) dropLink();
        else handler.post(() -> {
            Link p = pending;
            pending = null;
            if (p != null && link == null && adapter.isEnabled() && !shadowOf(p.gatt).isClosed()) connect(p);
        });
    }

    /** The link drops from the unit's side (supervision timeout). */
    public void dropLink() {
        handler.post(() -> {
            Link l = link;
            link = null;
            if (l != null) l.post(() -> l.app.onConnectionStateChange(l.gatt, 8, BluetoothProfile.STATE_DISCONNECTED));
        });
    }

    /** The phone's adapter turned off or on, with the broadcasts the system sends. */
    public void setAdapterEnabled(boolean on) {
        int[] states = on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        if (!on) link = null;
        int previous = adapter.getState();
        for (int state : states) {
            shadowOf(adapter).setState(state);
            broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous));
            previous = state;
        }
    }

    public void close() {
        timer.shutdownNow();
        thread.quitSafely();
    }

    /** After the air time of a request (5 ms), on the unit's looper. */
    void deliver(Runnable r) {
        try {
            timer.schedule(() -> handler.post(r), 5, TimeUnit.MILLISECONDS);
        } catch (RuntimeException closed) {
            // the unit was closed
        }
    }

    void broadcast(Intent intent) {
        new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
    }

    /** The bond watch every 50 ms, advertising every 500 ms. */
    void tick() {
        int bond = device.getBondState();
        if (bond != bondSeen) {
            if (bond == BluetoothDevice.BOND_BONDED) bondBroadcast(BluetoothDevice.BOND_BONDING, bondSeen);
            bondBroadcast(bond, bond == BluetoothDevice.BOND_BONDED ? BluetoothDevice.BOND_BONDING : bondSeen);
            bondSeen = bond;
        }
        BluetoothLeScanner scanner = inRange && adapter.isEnabled() && ticks++ % 10 == 0 ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) return;
        List<ScanCallback> callbacks;
        try {
            callbacks = new ArrayList<>(shadowOf(scanner).getScanCallbacks());
        } catch (RuntimeException concurrentChange) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60, SystemClock.elapsedRealtimeNanos());
        for (ScanCallback callback : callbacks) callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
    }

    void bondBroadcast(int state, int previous) {
        broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state).putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous));
    }

    /** Flags, the Firmware service UUID (128 bit), the manufacturer data (7B 02 + serial), then the name. */
    public byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 18 + 16 + 2 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{2, 1, 6, 17, 7}).putLong(FIRMWARE.getLeastSignificantBits()).putLong(FIRMWARE.getMostSignificantBits());
        b.put(new byte[]{15, (byte) 0xFF, 0x7B, 0x02});
        for (long s : serial) b.putInt((int) s);
        b.put((byte) (nameBytes.length + 1)).put((byte) 0x09).put(nameBytes);
        return b.array();
    }

    void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        Link l = new Link(gatt, shadow.getGattCallback());
        boolean autoConnect = ((DeviceShadow) Shadow.extract(device)).autoConnect;
        shadow.setGattCallback(l);
        for (Map.Entry<UUID, List<UUID>> e : GATT.entrySet()) {
            BluetoothGattService service = new BluetoothGattService(e.getKey(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (UUID uuid : e.getValue()) {
                boolean notifies = NOTIFYING.contains(uuid);
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ
                        | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | (notifies ? BluetoothGattCharacteristic.PROPERTY_NOTIFY : 0), BluetoothGattCharacteristic.PERMISSION_READ
                        | BluetoothGattCharacteristic.PERMISSION_WRITE);
                if (notifies) c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE
                        | BluetoothGattDescriptor.PERMISSION_READ));
                c.setValue(values.get(uuid));
                service.addCharacteristic(c);
            }
            shadow.addDiscoverableService(service);
        }
        handler.post(() -> {
            if (!inRange && autoConnect) pending = l;
            // A direct connect (autoConnect false) made while out of range or with the adapter off
            // never gets a callback here. The phone's stack ends a direct connect after a timeout
            // with a disconnect callback.
            if (!inRange || !adapter.isEnabled() || shadow.isClosed()) return;
            if (refuseConnects > 0) {
                refuseConnects--;
                l.post(() -> l.app.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED));
                return;
            }
            connect(l);
        });
    }

    void connect(Link l) {
        connects++;
        link = l;
        l.gatt.connect();
    }

    /** The host's BluetoothDevice, which also keeps the autoConnect flag of the connect being made (named in robolectric.properties). */
    @Implements(BluetoothDevice.class)
    public static class DeviceShadow extends ShadowBluetoothDevice {
        volatile boolean autoConnect;

        @Implementation
        protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
            this.autoConnect = autoConnect;
            return super.connectGatt(context, autoConnect, callback, transport);
        }
    }

    void notifyApp(UUID uuid, byte[] value) {
        Link l = link;
        if (l == null || !l.notifying.contains(uuid) || shadowOf(l.gatt).isClosed()) return;
        BluetoothGattCharacteristic c = l.characteristic(uuid);
        l.post(() -> {
            c.setValue(value);
            l.app.onCharacteristicChanged(l.gatt, c, value.clone());
        });
    }

    /** The unit's side of a write; returns the GATT status. */
    int write(UUID uuid, byte[] v) {
        if (uuid.equals(DFU_CONTROL)) return dfuControl(v);
        if (uuid.equals(DFU_PACKET)) return dfuPacket(v);
        values.put(uuid, v);
        if (uuid.equals(MODE)) {
            handler.post(() -> notifyApp(MODE, v));
            change(RELAYS, v.length > 0 && v[0] == 1 ? 1 : 0, 1);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    int dfuControl(byte[] v) {
        if (v[0] == dfuRefuse) return BluetoothGatt.GATT_FAILURE;
        switch (v[0]) {
            case 1: dfuState = "start"; break;
            case 2: dfuState = "init"; break;
            case 8: dfuPrn = (v[1] & 0xFF) | (v[2] & 0xFF) << 8; break;
            case 3: dfuState = "receive"; dfuImage.reset(); dfuPackets = 0; break;
            case 4: dfuRespond(4, dfuImage.size() == dfuSize ? 1 : 5); break;
            case 5: dfuActivated = true; put(API, 14, 1); timer.schedule(this::dropLink, 300, TimeUnit.MILLISECONDS); break;
            default: return BluetoothGatt.GATT_FAILURE;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    int dfuPacket(byte[] v) {
        switch (dfuState) {
            case "start":
                dfuSize = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
                dfuRespond(1, 1);
                break;
            case "init":
                dfuInit = v;
                dfuRespond(2, 1);
                break;
            case "receive":
                dfuImage.write(v, 0, v.length);
                if (dfuPrn > 0 && ++dfuPackets % dfuPrn == 0)
                    notifyApp(DFU_CONTROL, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(dfuImage.size()).array());
                if (dfuImage.size() >= dfuSize) dfuRespond(3, 1);
                break;
            default:
                return BluetoothGatt.GATT_FAILURE;
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    void dfuRespond(int op, int status) {
        if (op != 4 || status == 1) dfuState = op == 3 ? "received" : "";
        notifyApp(DFU_CONTROL, new byte[]{0x10, (byte) op, (byte) status});
    }

    /** The GATT link to one app-side BluetoothGatt: the shadow calls in here, the app is called back on the unit's looper. */
    class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final Set<UUID> notifying = Collections.synchronizedSet(new HashSet<>());

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        BluetoothGattCharacteristic characteristic(UUID uuid) {
            for (BluetoothGattService s : gatt.getServices())
                if (s.getCharacteristic(uuid) != null) return s.getCharacteristic(uuid);
            return null;
        }

        /** Delivered in order on the unit's looper, and never after the app closed this GATT. */
        void post(Runnable r) {
            deliver(() -> {
                if (!shadowOf(gatt).isClosed()) r.run();
            });
        }

        boolean live() {
            return link == this;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && link == this) link = null;
            post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            int s = live() ? status : BluetoothGatt.GATT_FAILURE;
            post(() -> app.onServicesDiscovered(g, s));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = values.get(c.getUuid());
            int s = live() ? status : BluetoothGatt.GATT_FAILURE;
            post(() -> {
                c.setValue(v);
                app.onCharacteristicRead(g, c, v.clone(), s);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] v = c.getValue().clone();
            if (!live()) {
                post(() -> app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_FAILURE));
                return;
            }
            // The write is acknowledged before the unit acts on it (a DFU response follows the acknowledgement).
            Runnable ack = () -> app.onCharacteristicWrite(g, c, BluetoothGatt.GATT_SUCCESS);
            deliver(() -> {
                if (shadowOf(gatt).isClosed()) return;
                int s = write(c.getUuid(), v);
                if (s == BluetoothGatt.GATT_SUCCESS) ack.run();
                else app.onCharacteristicWrite(g, c, s);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            byte[] v = d.getValue();
            UUID uuid = d.getCharacteristic().getUuid();
            if (v != null && v.length > 0 && v[0] != 0) notifying.add(uuid);
            else notifying.remove(uuid);
            post(() -> app.onDescriptorWrite(g, d, live() ? status : BluetoothGatt.GATT_FAILURE));
        }
    }
}
