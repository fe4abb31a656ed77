/*
 * Stand-in for RongCloud IM's io.rong.imlib.model.Conversation (not served): the conversation
 * kind the app sends to, a chat room.
 */
package io.rong.imlib.model;

public class Conversation {
    public enum ConversationType {
        CHATROOM
    }
}
