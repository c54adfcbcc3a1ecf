// Stand-in for the game (Minecraft): a value in the game's binary tag format (NBT).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One class stands for every tag type and keeps the payload as an Object, where the game has a
 * separate class for each type under a Tag interface.
 */
public class Tag {
    public static final byte BYTE = 1, SHORT = 2, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, BYTE_ARRAY = 7,
            STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11, LONG_ARRAY = 12;

    /** A list tag's value: the element type and the elements. */
    public record ListValue(byte elementType, List<Tag> elements) {}

    private final byte type;
    private final Object value;

    public Tag(byte type, Object value) {
        this.type = type;
        this.value = value;
    }

    public byte getId() { return type; }

    public Object getValue() { return value; }

    /** Reads the payload of a tag of the given type. */
    static Tag read(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tag nested deeper than 512");
        switch (type) {
            case BYTE: return new Tag(type, in.readByte());
            case SHORT: return new Tag(type, in.readShort());
            case INT: return new Tag(type, in.readInt());
            case LONG: return new Tag(type, in.readLong());
            case FLOAT: return new Tag(type, in.readFloat());
            case DOUBLE: return new Tag(type, in.readDouble());
            case BYTE_ARRAY: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new Tag(type, bytes);
            }
            case STRING: return new Tag(type, in.readUTF());
            case LIST: {
                byte elementType = in.readByte();
                int size = in.readInt();
                List<Tag> elements = new ArrayList<>();
                for (int i = 0; i < size; i++) elements.add(read(elementType, in, depth + 1));
                return new Tag(type, new ListValue(elementType, elements));
            }
            case COMPOUND: {
                CompoundTag compound = new CompoundTag();
                for (byte t = in.readByte(); t != 0; t = in.readByte()) {
                    String name = in.readUTF();
                    compound.put(name, read(t, in, depth + 1));
                }
                return compound;
            }
            case INT_ARRAY: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new Tag(type, ints);
            }
            case LONG_ARRAY: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new Tag(type, longs);
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }

    /** Writes the payload of this tag. */
    void write(DataOutput out) throws IOException {
        switch (type) {
            case BYTE -> out.writeByte((Byte) value);
            case SHORT -> out.writeShort((Short) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            case DOUBLE -> out.writeDouble((Double) value);
            case BYTE_ARRAY -> { out.writeInt(((byte[]) value).length); out.write((byte[]) value); }
            case STRING -> out.writeUTF((String) value);
            case LIST -> {
                ListValue list = (ListValue) value;
                out.writeByte(list.elementType());
                out.writeInt(list.elements().size());
                for (Tag element : list.elements()) element.write(out);
            }
            case INT_ARRAY -> { out.writeInt(((int[]) value).length); for (int v : (int[]) value) out.writeInt(v); }
            case LONG_ARRAY -> { out.writeInt(((long[]) value).length); for (long v : (long[]) value) out.writeLong(v); }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
