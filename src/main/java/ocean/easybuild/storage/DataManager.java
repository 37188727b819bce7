/*
 * Keeps the plugin's commissions and per-player messages in two in-memory maps and mirrors them to
 * commissions.yml and messages.yml in the plugin data folder. The constructor creates the folder
 * and files, loads both YAML files and fills the maps. Each add, update or remove afterwards
 * rewrites the whole matching file from the map, so the map is the source of truth and the file is
 * a snapshot of it. Reads for the rest of the plugin are served from the maps only, never from
 * disk.
 */
package ocean.easybuild.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ocean.easybuild.model.Commission;
import ocean.easybuild.model.PlayerMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * 数据管理器类
 */
public class DataManager {
    
    private final Plugin plugin;
    /**
     * Commissions keyed by their id; the same id is the YAML key under "commissions", so load and
     * save round-trip through it.
     */
    private final Map<String, Commission> commissions;
    /**
     * Messages keyed by player name; each list keeps insertion order, and the list objects are
     * mutated in place by addPlayerMessage and markMessageAsRead.
     */
    private final Map<String, List<PlayerMessage>> playerMessages;
    
    /**
     * Files and their loaded configurations are kept so that every later save writes back into the
     * same configuration objects.
     */
    private File commissionsFile;
    private File messagesFile;
    private FileConfiguration commissionsConfig;
    private FileConfiguration messagesConfig;
    
    /**
     * initFiles must run before loadData, because loadData reads the configuration objects that
     * initFiles creates.
     */
    public DataManager(Plugin plugin) {
        this.plugin = plugin;
        this.commissions = new ConcurrentHashMap<>();
        this.playerMessages = new ConcurrentHashMap<>();
        
        // 初始化数据文件
        initFiles();
        
        // 加载数据
        loadData();
    }
    
    /**
     * 初始化文件
     */
    private void initFiles() {
        // 如果插件数据文件夹不存在，创建它
        if (!plugin.getDataFolder().exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, createNewFile
            // below throws and the error is only logged.
            plugin.getDataFolder().mkdirs();
        }
        
        // 创建或加载委托数据文件
        commissionsFile = new File(plugin.getDataFolder(), "commissions.yml");
        messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        
        // 如果文件不存在，创建它们
        if (!commissionsFile.exists()) {
            try {
                // A failure here is only logged, so construction goes on and loading finds no
                // saved data.
                commissionsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("无法创建委托数据文件: " + e.getMessage());
            }
        }
        
        if (!messagesFile.exists()) {
            try {
                messagesFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("无法创建消息数据文件: " + e.getMessage());
            }
        }
        
        // 加载配置
        commissionsConfig = YamlConfiguration.loadConfiguration(commissionsFile);
        // Both files are parsed once here; later loads read these parsed objects, not the disk.
        messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }
    
    /**
     * 加载所有数据
     */
    public void loadData() {
        // Commissions and messages load independently; a problem in one file does not stop the
        // other.
        loadCommissions();
        loadMessages();
    }
    
    /**
     * 加载委托数据
     */
    private void loadCommissions() {
        // A fresh or empty file has no "commissions" section, so nothing is loaded and the map
        // stays empty.
        ConfigurationSection section = commissionsConfig.getConfigurationSection("commissions");
        if (section == null) {
            return;
        }
        
        // Only the direct children are taken, and each child key is a commission id.
        for (String id : section.getKeys(false)) {
            try {
                // A key whose value is not a section, for example a plain string, is skipped
                // without a warning.
                ConfigurationSection commissionSection = section.getConfigurationSection(id);
                if (commissionSection == null) continue;
                
                // 加载基本数据
                String name = commissionSection.getString("name");
                String description = commissionSection.getString("description");
                // Missing numeric keys read as 0, so a commission saved without duration or reward
                // loads with 0 for them.
                int duration = commissionSection.getInt("duration");
                double reward = commissionSection.getDouble("reward");
                
                // 加载位置数据
                Location pos1 = loadLocation(commissionSection.getConfigurationSection("pos1"));
                // A missing pos section gives a null location through loadLocation.
                Location pos2 = loadLocation(commissionSection.getConfigurationSection("pos2"));
                
                // 创建委托对象
                Commission commission = new Commission(id, name, description, pos1, pos2, duration, reward);
                
                // 设置状态
                String statusStr = commissionSection.getString("status", "UNCONTRACTED");
                // valueOf throws for a status name the enum lacks, and the catch below then drops
                // this whole commission with a warning.
                commission.setStatus(Commission.Status.valueOf(statusStr));
                
                // 设置承包人
                String contractorStr = commissionSection.getString("contractor");
                // An empty string is treated like a missing key, so the contractor stays unset.
                if (contractorStr != null && !contractorStr.isEmpty()) {
                    commission.setContractor(contractorStr);
                }
                
                // 设置参与者
                List<String> partnerStrs = commissionSection.getStringList("partners");
                // A missing list reads as an empty list, so partners are never null here.
                commission.setPartners(partnerStrs);
                
                // 设置时间
                commission.setStartTime(commissionSection.getLong("startTime"));
                // Missing times read as 0.
                commission.setCreateTime(commissionSection.getLong("createTime"));
                
                // 设置权限 (entry/build)
                ConfigurationSection permSec = commissionSection.getConfigurationSection("permissions");
                // Without a permissions section the commission keeps whatever modes and whitelists
                // its constructor gives; with one, a missing entry mode becomes OPEN and a missing
                // build mode becomes CLOSED.
                if (permSec != null) {
                    String entryMode = permSec.getString("entry.mode", Commission.PermissionMode.OPEN.name());
                    String buildMode = permSec.getString("build.mode", Commission.PermissionMode.CLOSED.name());
                    commission.setEntryPermissionMode(Commission.PermissionMode.valueOf(entryMode));
                    commission.setBuildPermissionMode(Commission.PermissionMode.valueOf(buildMode));
                    commission.setEntryWhitelist(permSec.getStringList("entry.whitelist"));
                    commission.setBuildWhitelist(permSec.getStringList("build.whitelist"));
                }
                
                // 设置消息
                ConfigurationSection msgSec = commissionSection.getConfigurationSection("messages");
                if (msgSec != null) {
                    // The defaults are the commission's current messages, so a missing key keeps
                    // the value Commission already holds.
                    String approval = msgSec.getString("approval", commission.getApprovalMessage());
                    String rejection = msgSec.getString("rejection", commission.getRejectionMessage());
                    commission.setApprovalMessage(approval);
                    commission.setRejectionMessage(rejection);
                }
                
                // 加入缓存
                commissions.put(id, commission);
            } catch (Exception e) {
                // Any exception for one commission is logged and the loop moves on to the next id.
                plugin.getLogger().warning("加载委托 " + id + " 时出错: " + e.getMessage());
            }
        }
    }
    
    /**
     * 加载消息数据
     */
    private void loadMessages() {
        // Message entries are keyed by id on save; the id and timestamp are restored here.
        if (messagesConfig.contains("messages")) {
            ConfigurationSection messagesSection = messagesConfig.getConfigurationSection("messages");
            if (messagesSection != null) {
                // Each player section holds one child section per message, keyed by the message
                // id.
                for (String playerName : messagesSection.getKeys(false)) {
                    ConfigurationSection playerSection = messagesSection.getConfigurationSection(playerName);
                    if (playerSection != null) {
                        List<PlayerMessage> messages = new ArrayList<>();
                        
                        for (String messageId : playerSection.getKeys(false)) {
                            ConfigurationSection messageSection = playerSection.getConfigurationSection(messageId);
                            if (messageSection != null) {
                                String content = messageSection.getString("content");
                                long timestamp = messageSection.getLong("timestamp");
                                // Messages saved before the read flag existed load as unread.
                                boolean read = messageSection.getBoolean("read", false);
                                
                                // The stored id is passed back in, so markMessageAsRead still
                                // matches it after a restart.
                                PlayerMessage message = new PlayerMessage(messageId, content, timestamp);
                                message.setRead(read);
                                
                                messages.add(message);
                            }
                        }
                        
                        // The player's list is replaced as a whole, not merged with one already in
                        // memory.
                        playerMessages.put(playerName, messages);
                    }
                }
            }
        }
    }
    
    /**
     * 从配置节加载位置
     */
    private Location loadLocation(ConfigurationSection section) {
        // A null section means the position was never saved; the commission then loads with a null
        // position.
        if (section == null) return null;
        
        String worldName = section.getString("world");
        double x = section.getDouble("x");
        double y = section.getDouble("y");
        double z = section.getDouble("z");
        
        // If the world is not loaded yet, getWorld returns null and the location holds a null
        // world; saveLocation then keeps the stored world name.
        return new Location(Bukkit.getWorld(worldName), x, y, z);
    }
    
    /**
     * 保存所有数据
     */
    public void saveData() {
        // Commissions are written first, then messages; each file is written on its own.
        saveCommissions();
        saveMessages();
    }
    
    /**
     * 保存委托数据
     */
    private void saveCommissions() {
        // Clearing the section first makes deleted commissions, and a contractor that became null,
        // disappear from the file; without it old keys would stay on disk.
        commissionsConfig.set("commissions", null);
        
        for (Commission commission : commissions.values()) {
            String path = "commissions." + commission.getId();
            
            // 保存基本数据
            commissionsConfig.set(path + ".name", commission.getName());
            commissionsConfig.set(path + ".description", commission.getDescription());
            commissionsConfig.set(path + ".duration", commission.getDuration());
            commissionsConfig.set(path + ".reward", commission.getReward());
            // Status is stored by enum name, which is what loadCommissions passes to valueOf.
            commissionsConfig.set(path + ".status", commission.getStatus().name());

            // 保存位置
            saveLocation(commissionsConfig, path + ".pos1", commission.getPos1());
            saveLocation(commissionsConfig, path + ".pos2", commission.getPos2());
            
            // 保存承包人和参与者
            if (commission.getContractor() != null) {
                // The contractor key is written only when one is set, which matches
                // loadCommissions treating a missing key as no contractor.
                commissionsConfig.set(path + ".contractor", commission.getContractor());
            }
            commissionsConfig.set(path + ".partners", commission.getPartners());
            
            // 保存时间
            commissionsConfig.set(path + ".startTime", commission.getStartTime());
            commissionsConfig.set(path + ".createTime", commission.getCreateTime());
            
            // 保存权限（entry/build）
            String permBase = path + ".permissions";
            // Each mode is stored by enum name under entry.mode and build.mode, the keys
            // loadCommissions reads.
            commissionsConfig.set(permBase + ".entry.mode", commission.getEntryPermissionMode().name());
            commissionsConfig.set(permBase + ".entry.whitelist", commission.getEntryWhitelist());
            commissionsConfig.set(permBase + ".build.mode", commission.getBuildPermissionMode().name());
            commissionsConfig.set(permBase + ".build.whitelist", commission.getBuildWhitelist());
            
            // 保存消息
            commissionsConfig.set(path + ".messages.approval", commission.getApprovalMessage());
            commissionsConfig.set(path + ".messages.rejection", commission.getRejectionMessage());
        }
        
        try {
            // The whole file is rewritten on each call, and every addCommission, updateCommission
            // and removeCommission triggers one.
            commissionsConfig.save(commissionsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("保存委托数据失败: " + e.getMessage());
        }
    }
    
    /**
     * 保存消息数据
     */
    private void saveMessages() {
        // Cleared first for the same reason as the commissions section, so removed players and
        // messages leave the file.
        messagesConfig.set("messages", null);
        
        for (Map.Entry<String, List<PlayerMessage>> entry : playerMessages.entrySet()) {
            String playerName = entry.getKey();
            List<PlayerMessage> messages = entry.getValue();
            
            for (int i = 0; i < messages.size(); i++) {
                PlayerMessage message = messages.get(i);
                // The path is messages.<player>.<id>; two messages with the same id in one list
                // collapse into one entry, and the later one wins.
                String path = "messages." + playerName + "." + message.getId();
                
                messagesConfig.set(path + ".content", message.getContent());
                messagesConfig.set(path + ".timestamp", message.getTimestamp());
                messagesConfig.set(path + ".read", message.isRead());
            }
        }
        
        try {
            messagesConfig.save(messagesFile);
        } catch (IOException e) {
            plugin.getLogger().severe("保存消息数据失败: " + e.getMessage());
        }
    }
    
    /**
     * 保存位置到配置
     */
    private void saveLocation(FileConfiguration config, String path, Location location) {
        // The world name fallback reads commissions.yml from disk, which still holds the previous
        // save, because saveCommissions has only cleared its in-memory configuration when this
        // runs.
        if (location == null) return;
        
        // A world that is not loaded yet keeps the name that the file holds for this position.
        config.set(path + ".world", location.getWorld() != null ? location.getWorld().getName()
                : YamlConfiguration.loadConfiguration(commissionsFile).getString(path + ".world"));
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
    }
    
    // 委托相关方法
    
    /**
     * 添加委托
     */
    public void addCommission(Commission commission) {
        // Adding and updating are the same operation: put by id, then rewrite the whole file.
        commissions.put(commission.getId(), commission);
        saveCommissions();
    }
    
    /**
     * 获取委托
     */
    public Commission getCommission(String id) {
        // Returns null for an unknown id.
        return commissions.get(id);
    }
    
    /**
     * 通过名称获取委托
     */
    public Commission getCommissionByName(String name) {
        // Iteration order of the map is not defined, so if two commissions share a name either one
        // may be returned; null when none matches.
        return commissions.values().stream()
                .filter(c -> c.getName().equals(name))
                .findFirst()
                .orElse(null);
    }
    
    /**
     * 更新委托
     */
    public void updateCommission(Commission commission) {
        commissions.put(commission.getId(), commission);
        saveCommissions();
    }
    
    /**
     * 删除委托
     */
    public void removeCommission(String id) {
        // Removing an unknown id still rewrites the file.
        commissions.remove(id);
        saveCommissions();
    }
    
    /**
     * 获取所有委托
     */
    public Collection<Commission> getAllCommissions() {
        // This is a live view of the map; changes made through it are not saved until the next
        // save.
        return commissions.values();
    }
    
    /**
     * 获取指定状态的委托
     */
    public List<Commission> getCommissionsByStatus(Commission.Status status) {
        // Collects into a new list, so callers may change the result without touching the cache.
        return commissions.values().stream()
                .filter(c -> c.getStatus() == status)
                .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }
    
    /**
     * 获取坐标所在的委托
     */
    public Commission getCommissionAtLocation(Location location) {
        // Returns the first commission whose region contains the location; with overlapping
        // regions the one chosen is not defined.
        return commissions.values().stream()
                .filter(c -> c.isInRegion(location))
                .findFirst()
                .orElse(null);
    }
    
    // 消息相关方法
    
    /**
     * 添加玩家消息
     */
    public void addPlayerMessage(String playerName, String message) {
        // 先检查玩家是否在线
        Player player = Bukkit.getPlayerExact(playerName);
        // The message is built before the online check so that, for a player who is online, it can
        // be marked read.
        PlayerMessage playerMessage = new PlayerMessage(playerName, message);
        
        // An online player sees the text at once and it is stored as read; an offline player gets
        // an unread entry for later.
        if (player != null && player.isOnline()) {
            // 如果在线，直接发送消息
            player.sendMessage("§e[系统消息] " + message);
            // 标记为已读
            playerMessage.setRead(true);
        }
        
        // 保存消息
        playerMessages.computeIfAbsent(playerName, k -> new ArrayList<>()).add(playerMessage);
        // Each new message rewrites the whole messages file.
        saveMessages();
    }
    
    /**
     * 获取玩家的所有消息
     */
    public List<PlayerMessage> getPlayerMessages(String playerName) {
        // A player with no entry gets a new empty list that is not stored in the map, so adding to
        // it persists nothing.
        return playerMessages.getOrDefault(playerName, new ArrayList<>());
    }
    
    /**
     * 获取玩家的未读消息
     */
    public List<PlayerMessage> getUnreadMessages(String playerName) {
        // Collects into a new list of only the unread messages.
        return getPlayerMessages(playerName).stream()
                .filter(msg -> !msg.isRead())
                .collect(ArrayList::new, ArrayList::add, ArrayList::addAll);
    }
    
    /**
     * 标记消息为已读
     */
    public void markMessageAsRead(String messageId) {
        // Searches every player's list and stops at the first matching id; if no message matches,
        // nothing is saved.
        for (List<PlayerMessage> messages : playerMessages.values()) {
            for (PlayerMessage message : messages) {
                if (message.getId().equals(messageId)) {
                    message.setRead(true);
                    saveMessages();
                    return;
                }
            }
        }
    }
}
