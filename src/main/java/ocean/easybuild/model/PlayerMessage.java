package ocean.easybuild.model;

import java.util.UUID;

/**
 * 发给玩家的系统消息，离线玩家上线后查看
 */
public class PlayerMessage {
    private final String id = UUID.randomUUID().toString();
    private final String content;
    private final long timestamp = System.currentTimeMillis();
    private boolean read;

    public PlayerMessage(String playerName, String content) {
        this.content = content;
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
