/*
 * Stand-in for Google Play services' wearable MessageApi. sendMessage records each message in
 * sent, where a caller reads what would have reached the paired device.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageApi {

    public final List<Sent> sent = new CopyOnWriteArrayList<>();

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId,
                                                        String path, byte[] data) {
        sent.add(new Sent(nodeId, path, data));
        return new PendingResult<SendMessageResult>(new SendMessageResult() {
        });
    }

    public interface SendMessageResult {
    }

    public static class Sent {
        public final String nodeId;
        public final String path;
        public final byte[] data;

        Sent(String nodeId, String path, byte[] data) {
            this.nodeId = nodeId;
            this.path = path;
            this.data = data;
        }
    }
}
