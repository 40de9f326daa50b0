package com.dorronor.common.model;

import java.util.List;

/** A chat message: from "member" or "kefu"; type text, photo, voice (content is the URL) or order. */
public class ChatMessage {
    public String msg_id;
    public String from;
    public String type;
    public String content;
    public ChatOrder order;

    public static class Items {
        public List<ChatMessage> items;
    }
}
