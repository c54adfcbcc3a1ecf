// Stand-in for Forge: a mod's channel of messages, each encoded into bytes by the server and decoded and handled by the client.
package net.minecraftforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.network.CustomPayloadEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class SimpleChannel {
    private final ResourceLocation name;
    /** The message types added, by their index on the wire. */
    private final List<MessageBuilder<?>> messages = new CopyOnWriteArrayList<>();

    SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, NetworkDirection direction) {
        // The direction is ignored here, whereas Forge uses it to limit which side may receive the
        // message.
        return new MessageBuilder<>(type);
    }

    /** Encodes the message after its index; the target's client, if it has one, decodes it and runs the consumer on its main thread. */
    public void send(Object message, PacketDistributor.PacketTarget target) {
        int index = 0;
        while (index < messages.size() && !messages.get(index).type.isInstance(message)) index++;
        if (index == messages.size()) throw new IllegalArgumentException(message.getClass() + " is no message of " + name);
        ByteBuf out = Unpooled.buffer().writeByte(index);
        messages.get(index).encode(message, new FriendlyByteBuf(out));
        byte[] bytes = new byte[out.readableBytes()];
        out.readBytes(bytes);
        Executor client = target.player().client;
        // Nothing goes over a network here: the target player's in-process client decodes and
        // handles the bytes, and they are dropped when that player has no client.
        if (client != null) client.execute(() -> receive(Unpooled.wrappedBuffer(bytes)));
    }

    private void receive(ByteBuf in) {
        messages.get(in.readByte()).handle(new FriendlyByteBuf(in));
    }

    public class MessageBuilder<M> {
        private final Class<M> type;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, CustomPayloadEvent.Context> consumer;

        private MessageBuilder(Class<M> type) { this.type = type; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public SimpleChannel add() {
            messages.add(this);
            return SimpleChannel.this;
        }

        private void encode(Object message, FriendlyByteBuf buf) { encoder.accept(type.cast(message), buf); }

        private void handle(FriendlyByteBuf buf) { consumer.accept(decoder.apply(buf), new CustomPayloadEvent.Context()); }
    }
}
