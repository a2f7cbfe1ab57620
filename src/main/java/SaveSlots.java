/*
 * Saves and loads the game through three RMS record stores, using the slot number as the record
 * ID: scene records hold map index, entry position and map name, hero records hold the player, and
 * the settings store keeps one shared record at ID 1. save serialises all three through one
 * DataOutputStream over a reused buffer, write decodes one store back into live game state, and
 * refresh rebuilds the menu labels from the hero and scene records. Store errors are caught and
 * dropped, so an unreadable record reads as an empty slot and a failed write is silent.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

//三个存档位(RMS)：RMS_SJL_SEN场景与位置，RMS_SJL_ROL主角，RMS_SJL_PUB各存档共用的设置
public final class SaveSlots {
    public static byte[][] slots = new byte[3][];//存档位i+1的主角记录，空位为null
    public static String[] labels = new String[3];
    public static byte index = 1;//当前存档位(1-3)

    /**
     * A slot is filled only when both its hero and scene records are non-empty; its label then
     * shows the slot number, the hero record's first short (stats[0]) and the map name.
     */
    public static final void refresh() {
        for (int i = 0; i < 3; i++) {
            slots[i] = read("RMS_SJL_ROL", i + 1);
            byte[] scene = read("RMS_SJL_SEN", i + 1);
            StringBuffer label = new StringBuffer().append(i + 1).append(". ");
            if (slots[i] == null || scene == null) {
                labels[i] = label.append("\u7a7a\u5b58\u6863").toString();
                continue;
            }
            try {
                DataInputStream sceneIn = new DataInputStream(new ByteArrayInputStream(scene));
                sceneIn.readByte();
                sceneIn.readShort();
                sceneIn.readShort();
                // If either record is truncated, the read throws partway and the label keeps
                // whatever was appended before the failing read.
                label.append("\u7b49\u7ea7").append(new DataInputStream(new ByteArrayInputStream(slots[i])).readShort())
                        .append(' ').append(sceneIn.readUTF());
            } catch (IOException e) {
            }
            labels[i] = label.toString();
        }
    }

    //清空一个存档位
    public static final void delete(int slot) {
        // Overwrites both records with empty arrays instead of removing them, so record IDs stay
        // in place and read reports them as null; the shared settings record is untouched.
        put("RMS_SJL_SEN", slot, new byte[0]);
        put("RMS_SJL_ROL", slot, new byte[0]);
        refresh();
    }

    //把记录读进正在运行的游戏；没有记录时不动
    public static final void write(String store, int slot) {
        byte[] record = read(store, slot);
        if (record == null) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        try {
            // The store name picks the decoder; any name other than the scene or settings store is
            // decoded as a hero record.
            if (store.equals("RMS_SJL_SEN")) {
                // Field order must match save; a truncated record throws and leaves the fields
                // read so far already assigned.
                GameCanvas.mapIndex = in.readByte();
                GameCanvas.entryX = in.readShort();
                GameCanvas.entryY = in.readShort();
            } else if (store.equals("RMS_SJL_PUB")) {
                GameCanvas.musicOn = in.readBoolean();
                GameCanvas.comboEnabled = in.readBoolean();
                Icons.supportEnabled = in.readBoolean();
            } else {
                readHero(in);
            }
        } catch (IOException e) {
        }
    }

    //把当前存档位的三条记录写入RMS(进入场景时)
    public static final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(GameCanvas.mapIndex);
            // The hero's coords[0] and coords[9] become the entry position that write later
            // restores into entryX and entryY.
            out.writeShort(GameCanvas.hero.coords[0]);
            out.writeShort(GameCanvas.hero.coords[9]);
            out.writeUTF(GameCanvas.map.name);
            put("RMS_SJL_SEN", index, bytes.toByteArray());
            // Clears the shared buffer so each put receives only its own record, while out keeps
            // writing into the same buffer.
            bytes.reset();
            writeHero(out);
            put("RMS_SJL_ROL", index, bytes.toByteArray());
            bytes.reset();
            out.writeBoolean(GameCanvas.musicOn);
            out.writeBoolean(GameCanvas.comboEnabled);
            out.writeBoolean(Icons.supportEnabled);
            put("RMS_SJL_PUB", 1, bytes.toByteArray());
        } catch (IOException e) {
        }
    }

    /**
     * Field order is the hero record format and must mirror readHero exactly; the counts of 4
     * skill slots, 22 flags and 11 achievements are not stored, so both sides must agree on them.
     */
    private static void writeHero(DataOutputStream out) throws IOException {
        Player hero = GameCanvas.hero;
        writeShorts(out, hero.stats);
        writeShorts(out, hero.bonusStats);
        out.writeInt(hero.gold);
        out.writeInt(hero.exp);
        out.writeInt(hero.nextExp);
        out.writeByte(hero.direction);
        writeItems(out, hero.items);
        writeItems(out, hero.equips);
        for (int i = 0; i < 4; i++) {
            out.writeShort(hero.skillSlots[i].level);
            out.writeBoolean(hero.skillSlots[i].learned);
            out.writeShort(hero.skillSlots[i].uses);
        }
        out.writeBoolean(hero.skills != null);
        if (hero.skills != null) {
            writeShorts(out, hero.skills.stats);
            for (int i = 0; i < 22; i++) {
                out.writeBoolean(hero.skills.enabled[i]);
            }
        }
        for (int i = 0; i < hero.achievementProgress.length; i++) {
            out.writeInt(hero.achievementProgress[i]);
        }
        for (int i = 0; i < 11; i++) {
            out.writeBoolean(hero.achievementUnlocked[i]);
            out.writeBoolean(hero.achievementPending[i]);
        }
        writeItems(out, Inventory.storedItems);
        writeItems(out, Inventory.storedEquips);
    }

    /**
     * The new Player is installed in GameCanvas.hero and players[0] before any field is read, so a
     * failure midway leaves a partly filled hero in place.
     */
    private static void readHero(DataInputStream in) throws IOException {
        Player hero = new Player();
        GameCanvas.hero = GameCanvas.players[0] = hero;
        readShorts(in, hero.stats);
        readShorts(in, hero.bonusStats);
        hero.gold = in.readInt();
        hero.exp = in.readInt();
        hero.nextExp = in.readInt();
        hero.direction = in.readByte();
        Item.lastKey = 0;
        readItems(in, hero.items);
        readItems(in, hero.equips);
        for (int i = 0; i < 4; i++) {
            hero.skillSlots[i].level = in.readShort();
            hero.skillSlots[i].learned = in.readBoolean();
            hero.skillSlots[i].uses = in.readShort();
        }
        if (in.readBoolean()) {
            hero.skills = new Companion();
            readShorts(in, hero.skills.stats);
            for (int i = 0; i < 22; i++) {
                hero.skills.enabled[i] = in.readBoolean();
            }
        }
        for (int i = 0; i < hero.achievementProgress.length; i++) {
            hero.achievementProgress[i] = in.readInt();
        }
        for (int i = 0; i < 11; i++) {
            hero.achievementUnlocked[i] = in.readBoolean();
            hero.achievementPending[i] = in.readBoolean();
        }
        readItems(in, Inventory.storedItems);
        readItems(in, Inventory.storedEquips);
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static void readShorts(DataInputStream in, short[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
    }

    /**
     * Writes a short count, then each item's data shorts; enumeration order does not matter
     * because readItems keys each item by getKey.
     */
    private static void writeItems(DataOutputStream out, Hashtable table) throws IOException {
        out.writeShort(table.size());
        Enumeration items = table.elements();
        while (items.hasMoreElements()) {
            writeShorts(out, ((Item) items.nextElement()).data);
        }
    }

    //读出的装备序号之后接着编号
    private static void readItems(DataInputStream in, Hashtable table) throws IOException {
        for (int count = in.readShort(); count > 0; count--) {
            Item item = new Item();
            readShorts(in, item.data);
            // Keys are the decimal string of getKey, the form Widgets.drawEquipSlot looks
            // equipment up by; an equal key replaces the earlier entry.
            table.put(String.valueOf(item.getKey()), item);
            if (item.kind() == 0) {
                Item.lastKey = (short) Math.max(Item.lastKey, item.getKey());
            }
        }
    }

    //读一条记录，没有或为空时为null
    private static byte[] read(String store, int slot) {
        // Opens without creating, so a missing store throws and yields null; a zero-length record,
        // as written by delete or by padding in put, also gives null.
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(store, false);
            byte[] record = records.getRecord(slot);
            return record == null || record.length == 0 ? null : record;
        } catch (Exception e) {
            return null;
        } finally {
            close(records);
        }
    }

    //写一条记录，记录号不够时先补空记录
    private static void put(String store, int slot, byte[] data) {
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(store, true);
            // Record IDs start at 1, so empty records are added until the slot's ID exists: slot 3
            // in a new store adds IDs 1 to 3, then setRecord fills 3.
            while (records.getNextRecordID() <= slot) {
                records.addRecord(null, 0, 0);
            }
            records.setRecord(slot, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            close(records);
        }
    }

    private static void close(RecordStore records) {
        if (records != null) {
            try {
                records.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
