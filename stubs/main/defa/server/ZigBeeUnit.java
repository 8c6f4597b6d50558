// Stand-in for the cloud service's unit side: one unit's ZigBee attribute store answering
// ZigBee.sendCommandBundle (reads, writes, cluster commands in bundle order).
package defa.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZigBeeUnit {
    static final int DEFA = 0xCABB, HA = 260;
    static final int BOOL = 0x10, BMP8 = 0x18, BMP16 = 0x19, BMP32 = 0x1B, U8 = 0x20, U16 = 0x21, U32 = 0x23,
            S8 = 0x28, S16 = 0x29, S32 = 0x2B, ENUM8 = 0x30, OCTET = 0x41, CHARS = 0x42, ARRAY = 0x48,
            STRUCT = 0x4C, UTC = 0xE2;
    static final int SUCCESS = 0, RES10 = 0x10, RES20 = 0x20, UNSUP_CMD = 0x81, UNSUP_ATTR = 0x86,
            INVALID_VALUE = 0x87, READ_ONLY = 0x88, DUPLICATE = 0x8A, NOT_FOUND = 0x8B, BAD_TYPE = 0x8D;
    static final long ZB_EPOCH = 946684800L; // 2000-01-01T00:00:00Z

    static class Attr {
        final int type;
        JsonElement value;
        final boolean readOnly;
        Attr(int type, JsonElement value, boolean readOnly) { this.type = type; this.value = value; this.readOnly = readOnly; }
    }

    final Map<String, Attr> store = new HashMap<>();
    volatile boolean online = true;

    static String key(int p, int e, int c, int a) { return p + "/" + e + "/" + c + "/" + a; }

    static JsonElement json(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof byte[]) return new JsonPrimitive(Base64.getEncoder().encodeToString((byte[]) v));
        return new JsonPrimitive((String) v);
    }

    void put(int p, int e, int c, int a, int type, Object v) { store.put(key(p, e, c, a), new Attr(type, json(v), false)); }

    void ro(int p, int e, int c, int a, int type, Object v) { store.put(key(p, e, c, a), new Attr(type, json(v), true)); }

    /** Changes a stored value as the unit itself would (e.g. mains unplugged); the type stays. */
    public synchronized void setAttribute(int p, int e, int c, int a, Object v) { store.get(key(p, e, c, a)).value = json(v); }

    /** The stored value (JSON form), or null when the unit has no such attribute. */
    public synchronized JsonElement getAttribute(int p, int e, int c, int a) { Attr x = store.get(key(p, e, c, a)); return x == null ? null : x.value; }

    public void setOnline(boolean online) { this.online = online; }

    static long zbNow() { return System.currentTimeMillis() / 1000 - ZB_EPOCH; }

    static JsonArray struct(int[] types, long[] values) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < types.length; i++) {
            JsonObject o = new JsonObject();
            o.addProperty("type", types[i]);
            o.addProperty("value", values[i]);
            a.add(o);
        }
        return a;
    }

    static JsonObject array(int valueType, long... values) {
        JsonObject o = new JsonObject();
        o.addProperty("valueType", valueType);
        JsonArray a = new JsonArray();
        for (long v : values) a.add(v);
        o.add("values", a);
        return o;
    }

    /** Firmware version attributes (major, minor, full string) every unit answers. */
    void firmware(int major, int minor, String name) {
        ro(DEFA, 1, 0xFC11, 0, U8, major);
        ro(DEFA, 1, 0xFC11, 1, U8, minor);
        ro(DEFA, 1, 0xFC11, 4, CHARS, major + "." + minor + ".0/" + name);
        ro(DEFA, 1, 0xFC10, 0x41, U8, 18);
    }

    static ZigBeeUnit pb1() {
        ZigBeeUnit u = new ZigBeeUnit();
        u.firmware(2, 3, "PB1");
        u.put(DEFA, 1, 0xFC12, 1, ARRAY, array(U8, 0x10, 0x11, 0x12, 0x13));
        int h = 0xFC00;
        u.put(DEFA, 0x10, h, 1, OCTET, new byte[]{0x3B, 0x01, 7, 30, 0x1F, 0x01, 2});
        u.put(DEFA, 0x10, h, 2, ENUM8, 2);
        u.ro(DEFA, 0x10, h, 4, S16, -45);
        u.ro(DEFA, 0x10, h, 5, S16, -82);
        u.ro(DEFA, 0x10, h, 6, BOOL, true);
        u.put(DEFA, 0x10, h, 7, U16, 0);
        u.put(DEFA, 0x10, h, 8, BOOL, false);
        u.put(DEFA, 0x10, h, 0x10, BMP8, 0x01);
        u.put(DEFA, 0x11, 0xFC01, 0, BOOL, false);
        u.put(DEFA, 0x11, 0xFC01, 0x10, BMP8, 0x01);
        u.put(DEFA, 0x11, 0xFC01, 0x11, U8, 110);
        u.ro(DEFA, 0x12, 0xFC02, 8, U16, 1264);
        u.ro(DEFA, 0x12, 0xFC02, 9, U8, 3);
        u.ro(DEFA, 0x12, 0xFC02, 0x0C, U16, 41);
        u.ro(DEFA, 0x12, 0xFC02, 0x100, BOOL, false);
        u.put(DEFA, 0x12, 0xFC02, 0x10, BMP8, 0x05);
        u.put(DEFA, 0x13, 0xFC03, 0, BOOL, true);
        u.ro(DEFA, 0x13, 0xFC03, 1, STRUCT, struct(new int[]{S32, S32, S16, BMP16, UTC, U16, U16},
                new long[]{599139000L, 107522000L, 1230, 0x8000 | 0x4000 | (7 << 9) | 90, zbNow() - 300, 12, 0}));
        return u;
    }

    static ZigBeeUnit switchy(int fwMajor, String name) {
        ZigBeeUnit u = new ZigBeeUnit();
        u.firmware(fwMajor, 4, name);
        int hub = 0xFD00;
        u.put(HA, 2, hub, 0, BOOL, true);
        u.put(HA, 2, hub, 1, BOOL, false);
        u.put(HA, 2, hub, 17, ARRAY, array(BMP32));
        u.put(HA, 2, hub, 18, U32, 6 * 3600L);
        u.put(HA, 2, hub, 19, U32, 22 * 3600L);
        u.put(HA, 2, hub, 20, BOOL, false);
        u.put(HA, 2, hub, 32, BMP8, 0);
        u.put(HA, 2, 1, 16, BMP8, 0);
        u.ro(HA, 2, 1, 32, U8, 52);
        u.put(HA, 2, 1, 53, BMP8, 0);
        u.ro(HA, 2, 0x0402, 0, S16, -350);
        u.put(HA, 2, 0x0502, 0, U16, 180);
        int acc = 0xFD04;
        ByteBuffer paired = le(14);
        paired.putInt(120034).put((byte) 0x12).put((byte) 1).put((byte) 0).put((byte) 3).put((byte) 0).put((byte) 0)
                .putInt((int) zbNow());
        u.ro(HA, 2, acc, 0, OCTET, paired.array());
        ByteBuffer unpaired = le(10);
        unpaired.putShort((short) 4711).putShort((short) 0).put((byte) 2).putShort((short) 4712).putShort((short) 0).put((byte) 3);
        u.ro(HA, 2, acc, 1, OCTET, unpaired.array());
        u.put(HA, 2, acc, 2, U8, 10);
        u.put(HA, 2, acc, 5, ENUM8, 0);
        u.put(HA, 2, acc, 16, BMP8, 0);
        u.ro(HA, 2, acc, 32, BMP16, 0x0102);
        u.put(HA, 2, acc, 33, BMP16, 0x0103);
        u.ro(HA, 2, acc, 34, BMP16, 0x0103);
        u.ro(HA, 2, acc, 36, U16, 4242);
        u.put(HA, 3, 0x0500, 32416, BMP8, 1);
        u.put(HA, 3, 0x0500, 32417, U16, 30);
        u.put(HA, 3, 0x0500, 32418, BOOL, true);
        u.put(HA, 4, 0x0500, 32448, U16, 20);
        u.put(HA, 4, 0x0500, 32449, U16, 30);
        for (int ep = 0x10; ep <= 0x12; ep++) {
            u.put(HA, ep, 6, 0, BOOL, ep == 0x10);
            int t = 0x0201;
            u.ro(HA, ep, t, 0, S16, 2150 - 100 * (ep - 0x10));
            for (int a : new int[]{17, 18, 19, 20, 32432, 32433, 32434, 32435}) u.put(HA, ep, t, a, S16, 2000);
            u.put(HA, ep, 0xFD02, 0, ENUM8, ep == 0x12 ? 3 : 2);
            u.put(HA, ep, 0xFD02, 1, BOOL, true);
            u.put(HA, ep, 0xFD02, 16, BMP16, 0);
            u.put(HA, ep, 0xFD02, 17, S8, 5);
            u.put(HA, ep, 0xFD02, 18, S8, 30);
            for (int a : new int[]{0, 1, 32432, 32433}) u.put(HA, ep, 0xFD03, a, U8, 128);
        }
        return u;
    }

    static ByteBuffer le(int n) { return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN); }

    static JsonObject head(JsonObject cmd) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"profile", "endpoint", "cluster", "order"}) o.add(k, cmd.get(k));
        return o;
    }

    static JsonArray list(JsonObject params, String name) {
        JsonElement e = params.get(name);
        return e == null || e.isJsonNull() ? new JsonArray() : e.getAsJsonArray();
    }

    /** Runs a command bundle; returns the JSON-RPC result object. */
    synchronized JsonObject bundle(JsonObject params) {
        List<Object[]> cmds = new ArrayList<>();
        String[] kinds = {"readAttributesCmds", "writeAttributesCmds", "clusterSpecificCmds"};
        for (int k = 0; k < 3; k++)
            for (JsonElement e : list(params, kinds[k])) cmds.add(new Object[]{e.getAsJsonObject(), k});
        cmds.sort((a, b) -> ((JsonObject) a[0]).get("order").getAsInt() - ((JsonObject) b[0]).get("order").getAsInt());
        JsonArray reads = new JsonArray(), writes = new JsonArray(), defaults = new JsonArray();
        for (Object[] c : cmds) {
            JsonObject cmd = (JsonObject) c[0], out = head(cmd);
            int p = cmd.get("profile").getAsInt(), e = cmd.get("endpoint").getAsInt(), cl = cmd.get("cluster").getAsInt();
            JsonArray recs = new JsonArray();
            if ((int) c[1] == 0) {
                for (JsonElement id : cmd.getAsJsonArray("attributes")) recs.add(read(p, e, cl, id.getAsInt()));
                out.add("attributes", recs);
                reads.add(out);
            } else if ((int) c[1] == 1) {
                for (JsonElement r : cmd.getAsJsonArray("attributes")) {
                    JsonObject rec = r.getAsJsonObject(), res = new JsonObject();
                    res.add("id", rec.get("id"));
                    res.addProperty("status", write(p, e, cl, rec.get("id").getAsInt(), rec.get("type").getAsInt(), rec.get("value")));
                    recs.add(res);
                }
                out.add("attributes", recs);
                writes.add(out);
            } else {
                int id = cmd.get("commandId").getAsInt();
                JsonElement pl = cmd.get("payload");
                byte[] payload = pl == null || pl.isJsonNull() ? new byte[0] : Base64.getMimeDecoder().decode(pl.getAsString());
                out.addProperty("commandId", id);
                out.addProperty("status", command(p, e, cl, id, payload));
                defaults.add(out);
            }
        }
        JsonObject result = new JsonObject();
        result.add("readAttributesCmdResponses", reads);
        result.add("writeAttributesCmdResponses", writes);
        result.add("defaultCmdResponses", defaults);
        return result;
    }

    JsonObject read(int p, int e, int c, int id) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        Attr a = store.get(key(p, e, c, id));
        o.addProperty("status", a == null ? UNSUP_ATTR : SUCCESS);
        if (a != null) {
            o.addProperty("type", a.type);
            o.add("value", a.value);
        }
        return o;
    }

    int write(int p, int e, int c, int id, int type, JsonElement value) {
        Attr a = store.get(key(p, e, c, id));
        if (a == null) return UNSUP_ATTR;
        if (a.readOnly) return READ_ONLY;
        if (a.type != type) return BAD_TYPE;
        if (value == null || value.isJsonNull()) return INVALID_VALUE;
        int status = SUCCESS;
        if (p == DEFA && e == 0x11 && c == 0xFC01 && id == 0x11) {
            int v = value.getAsInt();
            if (v < 30 || v > 250) return INVALID_VALUE;
        } else if (type == U8 && (value.getAsInt() < 0 || value.getAsInt() > 255)) {
            return INVALID_VALUE;
        } else if (p == DEFA && e == 0x10 && c == 0xFC00 && (id == 1 || id == 2)) {
            boolean mains = store.get(key(DEFA, 0x10, 0xFC00, 6)).value.getAsBoolean();
            boolean heatNow;
            if (id == 2) {
                int v = value.getAsInt();
                if (v < 0 || v > 2) return INVALID_VALUE;
                heatNow = v == 1;
            } else {
                byte[] raw = Base64.getMimeDecoder().decode(value.getAsString());
                if (raw.length % 7 != 0 || raw.length > 42) return INVALID_VALUE;
                heatNow = false;
                for (int i = 0; i < raw.length; i += 7) {
                    if (raw[i] != 0x3B || raw[i + 2] > 23 || raw[i + 3] > 59 || raw[i + 6] > 4) return INVALID_VALUE;
                    heatNow |= (raw[i + 1] & 1) != 0;
                }
                if (heatNow && mains) heatNow = false; // a timer is armed, heating starts later
            }
            if (heatNow) status = mains ? RES10 : RES20;
            store.get(key(DEFA, 0x10, 0xFC00, 7)).value = json(status == RES10 ? 1 : 0);
        }
        a.value = value;
        return status;
    }

    int command(int p, int e, int c, int id, byte[] payload) {
        if (p == DEFA && e == 1 && (c == 0xFC11 || c == 0xFC12)) return SUCCESS;
        if (p != HA || e != 2 || c != 0xFD04 || !store.containsKey(key(HA, 2, c, 0))) return UNSUP_CMD;
        Attr pairedA = store.get(key(HA, 2, c, 0)), unpairedA = store.get(key(HA, 2, c, 1));
        byte[] paired = Base64.getDecoder().decode(pairedA.value.getAsString());
        byte[] unpaired = Base64.getDecoder().decode(unpairedA.value.getAsString());
        long radioId = payload.length >= 4 ? ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL : -1;
        int at = find(paired, 14, radioId);
        ByteArrayOutputStream p2 = new ByteArrayOutputStream(), u2 = new ByteArrayOutputStream();
        switch (id) {
            case 2: return SUCCESS; // pairing mode: the unit listens; nothing changes until a pair command
            case 0: {
                if (radioId < 0) return INVALID_VALUE;
                if (at >= 0) return DUPLICATE;
                int u = find(unpaired, 5, radioId);
                if (u < 0) return NOT_FOUND;
                p2.write(paired, 0, paired.length);
                p2.write(le(14).putInt((int) radioId).put((byte) 0x10).put(unpaired[u + 4]).put((byte) 3).put((byte) 3)
                        .put((byte) 0).put((byte) 0).putInt((int) zbNow()).array(), 0, 14);
                u2.write(unpaired, 0, u);
                u2.write(unpaired, u + 5, unpaired.length - u - 5);
                break;
            }
            case 1: {
                if (at < 0) return NOT_FOUND;
                p2.write(paired, 0, at);
                p2.write(paired, at + 14, paired.length - at - 14);
                u2.write(unpaired, 0, unpaired.length);
                u2.write(le(5).putShort((short) radioId).putShort((short) 0).put(paired[at + 5]).array(), 0, 5);
                break;
            }
            case 3: {
                if (at < 0 || payload.length < 5) return at < 0 ? NOT_FOUND : INVALID_VALUE;
                if (paired[at + 5] == 7) paired[at + 8] = (byte) ((paired[at + 8] & 0xC3) | (payload[4] & 0x0F) << 2); // Nobo zone
                else paired[at + 6] = (byte) (payload[4] | (payload.length > 5 ? payload[5] << 2 : 0));
                p2.write(paired, 0, paired.length);
                u2.write(unpaired, 0, unpaired.length);
                break;
            }
            case 4: {
                u2.write(unpaired, 0, unpaired.length);
                for (int i = 0; i < paired.length; i += 14)
                    u2.write(le(5).put(paired[i]).put(paired[i + 1]).putShort((short) 0).put(paired[i + 5]).array(), 0, 5);
                break;
            }
            default: return UNSUP_CMD;
        }
        pairedA.value = json(p2.toByteArray());
        unpairedA.value = json(u2.toByteArray());
        return SUCCESS;
    }

    /** Offset of the record whose little-endian id (4 bytes in 14-byte paired records, 2 in 5-byte unpaired ones) is radioId, or -1. */
    static int find(byte[] list, int size, long radioId) {
        ByteBuffer b = ByteBuffer.wrap(list).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i + size <= list.length; i += size) {
            long id = size == 14 ? b.getInt(i) & 0xFFFFFFFFL : b.getShort(i) & 0xFFFF;
            if (id == radioId) return i;
        }
        return -1;
    }
}
