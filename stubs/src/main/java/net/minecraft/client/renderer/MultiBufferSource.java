// Stand-in for Minecraft 1.19.2, a plain stand-in written for this project.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import standin.client.FrameLog;

/** Where batched drawing (text) goes until the batch ends. */
public interface MultiBufferSource {
    /** Stand-in internal: a text drawn into this source, to be drawn when the batch ends. */
    void queueText(FrameLog.Text text);

    /** The immediate buffer source: queued text is drawn by endBatch. */
    class BufferSource implements MultiBufferSource {
        private final List<FrameLog.Text> pending = new ArrayList<>();

        @Override
        public void queueText(FrameLog.Text text) { pending.add(text); }

        /** endBatch: draws everything queued. */
        public void m_109911_() {
            for (FrameLog.Text t : pending) FrameLog.text(t);
            pending.clear();
        }

        /** Stand-in internal: how many texts wait for endBatch. */
        public int pendingCount() { return pending.size(); }

        /** Stand-in internal: drops what waits (a new frame starts clean). */
        public void discard() { pending.clear(); }
    }
}
