/*
 * Stand-in for Google Play services' wearable NodeApi. The connected nodes start empty; a caller
 * (a test, or the start example) adds the paired devices to connectedNodes.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NodeApi {

    public final List<Node> connectedNodes = new CopyOnWriteArrayList<>();

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        final List<Node> nodes = client.isConnected()
                ? new ArrayList<>(connectedNodes) : Collections.<Node>emptyList();
        return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
            @Override
            public List<Node> getNodes() {
                return nodes;
            }
        });
    }

    public interface GetConnectedNodesResult {
        List<Node> getNodes();
    }
}
