// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * A channel of indexed messages. sendTo encodes the message (its index as a var-int, then the
 * message's encoder) and hands the connection a delivery that decodes it on the other side and
 * calls the registered handler.
 */
public class SimpleChannel {
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) {
            throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
        }
        Codec<M> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        byType.put(messageType, codec);
        byIndex.put(index, codec);
    }

    /** True when the other end of the connection has this channel. */
    public boolean isRemotePresent(Connection manager) {
        return manager.hasChannel();
    }

    @SuppressWarnings("unchecked")
    public <M> void sendTo(M message, Connection manager, NetworkDirection direction) {
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) {
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName()
                    + " for channel " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(codec.index());
        codec.encoder().accept(message, buf);
        byte[] bytes = buf.array();
        manager.deliver((Runnable) () -> receive(new FriendlyByteBuf(bytes), direction));
    }

    /** The receiving side: reads the index, decodes the message and calls its handler. */
    @SuppressWarnings("unchecked")
    private void receive(FriendlyByteBuf buf, NetworkDirection direction) {
        int index = buf.m_130242_();
        Codec<Object> codec = (Codec<Object>) byIndex.get(index);
        if (codec == null) {
            throw new IllegalStateException("Received invalid discriminator " + index + " on channel " + name);
        }
        Object message = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction);
        codec.handler().accept(message, () -> context);
    }

    public ResourceLocation getName() { return name; }

    /** Whether a peer reporting that version is accepted: clientSide for the client's check. */
    public boolean accepts(String remoteVersion, boolean clientSide) {
        return (clientSide ? clientAcceptedVersions : serverAcceptedVersions).test(remoteVersion);
    }
}
