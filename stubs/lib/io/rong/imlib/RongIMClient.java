/*
 * Stand-in for RongCloud IM's io.rong.imlib.RongIMClient (not served): the callback, listener and
 * code types of the in-process chat room that RongIM (stand-in) runs.
 */
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED,
            DISCONNECTED
        }

        void onChanged(ConnectionStatus status);
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    public enum ConnectionErrorCode {
        /** No token, or one that names no user. */
        RC_CONN_TOKEN_INCORRECT
    }

    public enum ErrorCode {
        /** Not connected. */
        NOT_CONNECTED,
        /** Sent to a chat room the user has not joined. */
        NOT_IN_CHATROOM,
        /** The user is banned from speaking in the chat room. */
        FORBIDDEN_IN_CHATROOM
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        /** left: messages still to come; hasPackage and offline: whether they come from storage. */
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }
}
