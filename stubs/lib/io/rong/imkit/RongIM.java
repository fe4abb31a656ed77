/*
 * Stand-in for RongCloud IM's io.rong.imkit.RongIM (not served): a small in-process chat room.
 * connect(token) opens a connection for the user the token names (the part after its last ':',
 * or the whole token) and makes it the current one; the receive listener set goes to the current
 * connection. joinExistChatRoom puts the current connection in a room; sendMessage answers the
 * sender's callback and delivers the message, as RECEIVE, to the receive listener of every other
 * connection in the same room (the sender does not get its own message back); the sender's user
 * info goes into RongUserInfoManager. disconnect() closes the current connection (it leaves its
 * rooms) and the one opened before it becomes current again, so a test can speak as a second user
 * and hand back. Called on the main looper, as the app does; callbacks come on it too. Written from
 * the app's callers.
 */
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();

    /** One user's connection: its receive listener. */
    private static class Connection {
        final String userId;
        RongIMClient.OnReceiveMessageWrapperListener receiveListener;

        Connection(String userId, RongIMClient.OnReceiveMessageWrapperListener receiveListener) {
            this.userId = userId;
            this.receiveListener = receiveListener;
        }
    }

    private static final Map<String, List<Connection>> rooms = new HashMap<>();
    /** Open connections, the current one last. */
    private static final List<Connection> open = new ArrayList<>();
    /** A receive listener set while no connection is open, for the next one. */
    private static RongIMClient.OnReceiveMessageWrapperListener pendingListener;
    private static RongIMClient.ConnectionStatusListener statusListener;

    private RongIM() {
    }

    /** The chat room runs in this process: there is nothing to set up. */
    public static void init(Context context, String appKey) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** The listener of the current connection (of the next one opened, while none is). */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        Connection connection = current();
        if (connection != null) {
            connection.receiveListener = listener;
        } else {
            pendingListener = listener;
        }
    }

    /**
     * This stub never calls onDatabaseOpened, which the SDK calls during connect once its local
     * database has opened.
     */
    public static void connect(String token, final RongIMClient.ConnectCallback callback) {
        final String userId = token == null || token.isEmpty() ? "" : token.substring(token.lastIndexOf(':') + 1);
        if (userId.isEmpty()) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
                }
            });
            return;
        }
        for (Connection same : new ArrayList<>(open)) {
            if (same.userId.equals(userId)) {
                leave(same);
            }
        }
        open.add(new Connection(userId, pendingListener));
        pendingListener = null;
        final RongIMClient.ConnectionStatusListener status = statusListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (status != null) {
                    status.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
                }
                callback.onSuccess(userId);
            }
        });
    }

    /** Joins the room (made on first join); no earlier messages are kept, whatever msgCount asks. */
    public void joinExistChatRoom(String roomId, int msgCount, final RongIMClient.OperationCallback callback) {
        final Connection connection = current();
        if (connection != null) {
            // The SDK gives an error for a chat room that does not exist; in this stub any room id
            // is made on first join.
            List<Connection> members = rooms.get(roomId);
            if (members == null) {
                members = new ArrayList<>();
                rooms.put(roomId, members);
            }
            if (!members.contains(connection)) {
                members.add(connection);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (connection == null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_CONNECTED);
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public void sendMessage(final Message message, String pushContent, String pushData,
                                         final IRongCallback.ISendMessageCallback callback) {
        final Connection sender = current();
        List<Connection> members = rooms.get(message.getTargetId());
        final RongIMClient.ErrorCode error = sender == null ? RongIMClient.ErrorCode.NOT_CONNECTED
                : members == null || !members.contains(sender) ? RongIMClient.ErrorCode.NOT_IN_CHATROOM : null;
        final List<Connection> receivers = new ArrayList<>();
        if (error == null) {
            message.setSenderUserId(sender.userId);
            UserInfo userInfo = message.getContent() == null ? null : message.getContent().getUserInfo();
            if (userInfo != null) {
                RongUserInfoManager.getInstance().putUserInfo(sender.userId, userInfo);
            }
            for (Connection member : members) {
                if (member != sender && member.receiveListener != null) {
                    receivers.add(member);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAttached(message);
                    if (error != null) {
                        callback.onError(message, error);
                    } else {
                        callback.onSuccess(message);
                    }
                }
                for (Connection receiver : receivers) {
                    Message received = Message.obtain(message.getTargetId(), message.getConversationType(), message.getContent());
                    received.setSenderUserId(message.getSenderUserId());
                    received.setMessageDirection(Message.MessageDirection.RECEIVE);
                    receiver.receiveListener.onReceived(received, 0, false, false);
                }
            }
        });
    }

    /** Nothing is kept beyond the connection, which disconnect() closes (the app calls both). */
    public void logout() {
    }

    public void disconnect() {
        Connection connection = current();
        if (connection == null) {
            return;
        }
        leave(connection);
        final RongIMClient.ConnectionStatusListener status = statusListener;
        post(new Runnable() {
            @Override
            public void run() {
                if (status != null) {
                    status.onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
                }
            }
        });
    }

    private static Connection current() {
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    private static void leave(Connection connection) {
        open.remove(connection);
        for (List<Connection> members : rooms.values()) {
            members.remove(connection);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
