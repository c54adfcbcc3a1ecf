// Stand-in for the game (Minecraft): a named set of tags, as in level.dat.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag extends Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() { super(COMPOUND, null); }

    public Tag get(String key) { return tags.get(key); }

    public void put(String key, Tag tag) { tags.put(key, tag); }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    /** Missing or of another type gives a new empty compound, as the game does. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public String m_128461_(String key) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == STRING ? (String) tag.getValue() : "";
    }

    public long m_128454_(String key) {
        Tag tag = tags.get(key);
        // For a float or double tag this stub truncates toward zero, where the game floors, so
        // -1.5 gives -1 here but -2 in the game.
        return tag != null && tag.getValue() instanceof Number n ? n.longValue() : 0L;
    }

    public byte m_128445_(String key) { return (byte) m_128454_(key); }

    public boolean m_128471_(String key) { return m_128445_(key) != 0; }

    public void m_128359_(String key, String value) { put(key, new Tag(STRING, value)); }

    public void putLong(String key, long value) { put(key, new Tag(LONG, value)); }

    public void putInt(String key, int value) { put(key, new Tag(INT, value)); }

    public void putByte(String key, byte value) { put(key, new Tag(BYTE, value)); }

    @Override
    void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> entry : tags.entrySet()) {
            out.writeByte(entry.getValue().getId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }
}
