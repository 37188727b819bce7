/*
 * Lets a player answer a prompt by typing in chat. startSession stores one pending callback per
 * player name, replacing any earlier one, and schedules a 60 second timeout. The chat handler
 * passes the next message to handleInput, which runs the callback once and then ends the session,
 * unless the callback started a new one. All state lives in one static map shared by every caller.
 */
package ocean.easybuild.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import ocean.easybuild.EasyBuildPlugin;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * 交互式会话管理器
 * 用于处理玩家通过聊天接收输入的会话
 */
public class InteractiveSession {
    
    // 会话类型
    public enum SessionType {
        MODIFY_REWARD,          // 修改奖励
        TERMINATION_REASON,     // 终止委托原因
        EXTENSION_REASON,       // 延长委托原因
        EXTENSION_DAYS,         // 延长天数
        SET_STATUS,            // 设置状态
        APPROVAL_MESSAGE,      // 通过消息
        REJECTION_MESSAGE      // 拒绝消息
    }
    
    // 活动会话
    private static final Map<String, SessionData> activeSessions = new ConcurrentHashMap<>();
    
    // 插件实例
    private static final EasyBuildPlugin plugin = EasyBuildPlugin.getInstance();
    
    /**
     * 会话数据类
     */
    public static class SessionData {
        private final SessionType type;
        private final Consumer<String> callback;
        private final String commissionId;
        /**
         * The creation time is the token the timeout compares, so a later session for the same
         * player is not ended by an earlier timer.
         */
        private final long startTime;
        
        public SessionData(SessionType type, Consumer<String> callback, String commissionId) {
            this.type = type;
            this.callback = callback;
            this.commissionId = commissionId;
            this.startTime = System.currentTimeMillis();
        }
        
        public SessionType getType() {
            return type;
        }
        
        public Consumer<String> getCallback() {
            return callback;
        }
        
        public String getCommissionId() {
            return commissionId;
        }
        
        public long getStartTime() {
            return startTime;
        }
    }
    
    /**
     * 开始交互式会话
     * @param player 玩家
     * @param type 会话类型
     * @param callback 输入回调
     * @param commissionId 委托ID
     */
    public static void startSession(Player player, SessionType type, Consumer<String> callback, String commissionId) {
        // Sessions are keyed by name, so one player has at most one pending prompt.
        String playerName = player.getName();
        
        // 如果已有会话，先结束
        endSession(playerName);
        
        // 创建新会话
        SessionData newSession = new SessionData(type, callback, commissionId);
        activeSessions.put(playerName, newSession);
        
        // 设置超时任务 (60秒)，仅结束本次创建的会话
        new BukkitRunnable() {
            @Override
            public void run() {
                SessionData session = activeSessions.get(playerName);
                // The timer ends the session only if the stored session still has this start time;
                // a newer session or an answered prompt makes it do nothing.
                if (session != null && session.getStartTime() == newSession.getStartTime()) {
                    endSession(playerName);
                    if (player.isOnline()) {
                        player.sendMessage("§c输入超时，已退出交互模式。");
                    }
                }
            }
        }.runTaskLater(plugin, 20 * 60); // 60秒超时
    }
    
    /**
     * 结束交互式会话
     * @param playerName 玩家名
     */
    public static void endSession(String playerName) {
        // Removing a name that has no session has no effect.
        activeSessions.remove(playerName);
    }
    
    /**
     * 处理玩家聊天输入
     * @param player 玩家
     * @param message 消息内容
     * @return 是否处理了输入
     */
    public static boolean handleInput(Player player, String message) {
        String playerName = player.getName();
        SessionData session = activeSessions.get(playerName);
        
        // False tells the caller the message was not a prompt answer, so it can be treated as
        // normal chat.
        if (session == null) {
            return false;
        }
        
        try {
            // An exception from the callback is reported to the player and logged, and the session
            // is still ended below.
            session.getCallback().accept(message);
        } catch (Exception e) {
            player.sendMessage("§c处理输入时发生错误: " + e.getMessage());
            plugin.getLogger().warning("处理交互式输入时发生错误: " + e.getMessage());
        }
        
        // 如果回调中未开始新会话，则在这里结束
        SessionData current = activeSessions.get(playerName);
        // The identity check keeps a follow-up session that the callback opened, which lets
        // prompts chain, for example a reason and then a number of days.
        if (current == session) {
            endSession(playerName);
        }
        
        return true;
    }
    
    /**
     * 检查玩家是否处于交互模式
     * @param playerName 玩家名
     * @return 是否处于交互模式
     */
    public static boolean isInSession(String playerName) {
        // True from the start of a session until it is answered, timed out or replaced.
        return activeSessions.containsKey(playerName);
    }
    
    /**
     * 获取玩家当前会话
     * @param playerName 玩家名
     * @return 会话数据
     */
    public static SessionData getSession(String playerName) {
        return activeSessions.get(playerName);
    }
}
