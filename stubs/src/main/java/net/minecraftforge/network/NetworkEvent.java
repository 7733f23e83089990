// Stand-in for Forge 43 (net.minecraftforge), a plain stand-in written for this project.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

/**
 * Network events. Work a packet handler hands to Context.enqueueWork waits in one queue until the
 * receiving side's next tick runs it (the stand-in client calls runQueuedWork() on its tick).
 */
public class NetworkEvent {
    private static final Queue<Runnable> QUEUED_WORK = new ArrayDeque<>();

    /** Stand-in internal: runs the work queued by packet handlers so far, in order. */
    public static void runQueuedWork() {
        List<Runnable> work;
        synchronized (QUEUED_WORK) {
            work = new ArrayList<>(QUEUED_WORK);
            QUEUED_WORK.clear();
        }
        for (Runnable r : work) r.run();
    }

    /** What a packet handler gets with its message. */
    public static class Context {
        private final NetworkDirection direction;
        private boolean packetHandled;

        public Context(NetworkDirection direction) { this.direction = direction; }

        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            CompletableFuture<Void> done = new CompletableFuture<>();
            synchronized (QUEUED_WORK) {
                QUEUED_WORK.add(() -> {
                    try {
                        runnable.run();
                        done.complete(null);
                    } catch (RuntimeException | Error e) {
                        done.completeExceptionally(e);
                        throw e;
                    }
                });
            }
            return done;
        }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

    }
}
