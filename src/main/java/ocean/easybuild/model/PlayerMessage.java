/*
 * Holds one system message for a player, with an id, its text, a creation time in milliseconds and
 * a read flag. The flag starts false and changes only through setRead.
 */
package ocean.easybuild.model;

import java.util.UUID;

/**
 * 发给玩家的系统消息，离线玩家上线后查看
 */
public class PlayerMessage {
    private final String id;
    private final String content;
    private final long timestamp;
    private boolean read;

    public PlayerMessage(String playerName, String content) {
        // A new message gets a random UUID string as its id and the current time as its timestamp.
        this(UUID.randomUUID().toString(), content, System.currentTimeMillis());
    }

    /**
     * 从数据文件读回的消息，保留原有的 id 和时间
     */
    public PlayerMessage(String id, String content, long timestamp) {
        this.id = id;
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
