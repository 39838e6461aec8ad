package com.db.webrtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Contract between the call logic and a signaling transport. XMPPAppRTCClient is the XMPP
 * implementation.
 */
public interface CallSignaling {
    /**
     * Struct holding the connection parameters of an AppRTC room.
     */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;
        public final boolean initiator;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback, boolean initiator) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
            this.initiator = initiator;
        }
    }

    /**
     * Struct holding the signaling parameters of an AppRTC room.
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String roomId;
        public final String clientId;
        public final String roomUrl;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        /**
         * Values are stored as given, and the lists are kept by reference. XMPPAppRTCClient passes
         * empty strings and nulls for the room fields, offer and candidates.
         */
        public SignalingParameters(List<PeerConnection.IceServer> iceServers,
                                   boolean initiator, String roomId, String clientId, String roomUrl,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.roomId = roomId;
            this.clientId = clientId;
            this.roomUrl = roomUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     */
    interface CallEvents {
        /**
         * Callback fired once the room's signaling parameters
         * SignalingParameters are extracted.
         */
        void onConnectedToRoom(final SignalingParameters params);

        /**
         * Callback fired once remote SDP is received.
         */
        void onRemoteDescription(final String otherUserid, final SessionDescription sdp, final boolean offer);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onRemoteIceCandidate(final String otherUserid, final IceCandidate candidate);

        /**
         * Fired when the peer sends "connected". XMPPAppRTCClient passes the broadcast's
         * isForwarded flag as the second argument.
         */
        void onRemoteConnected(final String otherUserid, final boolean offer);

        /**
         * Callback fired once remote Ice candidate removals are received.
         */
        void onRemoteIceCandidatesRemoved(final String otherUserid, final IceCandidate[] candidates);

        /**
         * Callback fired once channel is closed.
         */
        void onChannelClose(final String otherUserid);

        /**
         * Fired for an incoming "call" signal, with the sender's id.
         */
        void onCallReceived(final String otherUserid);

        /**
         * Fired for "hangup". This is separate from onChannelClose, which is fired for "bye".
         */
        void onCallHangUp(final String otherUserid);

    }
}
