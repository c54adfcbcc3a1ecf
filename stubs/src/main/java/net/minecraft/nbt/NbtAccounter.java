// Stand-in for the game (Minecraft): how many bytes a tag read may take.
package net.minecraft.nbt;

/**
 * Nothing here counts bytes or checks them against the quota, unlike the game's accounter, which
 * throws once a read goes over it.
 */
public class NbtAccounter {
    private final long quota;

    public NbtAccounter(long quota) { this.quota = quota; }

    public static NbtAccounter m_301669_() { return new NbtAccounter(Long.MAX_VALUE); }

    public long getQuota() { return quota; }
}
