package ocean.easybuild.utils;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.ConsoleCommandSender;

/**
 * 经济管理器类，处理XConomy和其他经济插件的接口
 */
public class EconomyManager {
    
    private final Economy economy;
    /**
     * Checked once at construction; an XConomy plugin enabled later is not seen.
     */
    private final boolean hasXConomy;
    
    public EconomyManager(Economy economy) {
        this.economy = economy;
        this.hasXConomy = Bukkit.getPluginManager().getPlugin("XConomy") != null;
    }
    
    /**
     * 给玩家存款
     */
    public boolean depositPlayer(OfflinePlayer player, double amount) {
        // Goes by name, so an OfflinePlayer without a known name yields a null name.
        return deposit(player.getName(), amount);
    }
    
    /**
     * 给玩家存款（使用名称）
     */
    public boolean deposit(String playerName, double amount) {
        // 尝试使用XConomy命令直接执行
        if (hasXConomy && economy == null) {
            try {
                ConsoleCommandSender console = Bukkit.getConsoleSender();
                // The amount is printed with Double.toString, for example 12.5 becomes "12.5" and
                // 1e7 becomes "1.0E7".
                String command = "money give " + playerName + " " + amount;
                // dispatchCommand returning true only means the command was found and ran, not
                // that money moved, so it is used only when no Vault economy can report that.
                boolean result = Bukkit.dispatchCommand(console, command);
                
                if (result) {
                    return true;
                }
            } catch (Exception e) {
                // 忽略异常，尝试其他方法
            }
        }
        
        // 尝试使用Vault
        if (economy != null) {
            try {
                OfflinePlayer player = Bukkit.getOfflinePlayer(playerName);
                // Vault's response tells whether the money moved; used whenever Vault is present.
                return economy.depositPlayer(player, amount).transactionSuccess();
            } catch (Exception e) {
                // 忽略异常
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * 从玩家提款
     */
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        return withdraw(player.getName(), amount);
    }
    
    /**
     * 从玩家提款（使用名称）
     */
    public boolean withdraw(String playerName, double amount) {
        // 尝试使用XConomy命令直接执行
        if (hasXConomy && economy == null) {
            try {
                ConsoleCommandSender console = Bukkit.getConsoleSender();
                // Same as deposit: true means the command ran, not that the balance covered the
                // amount, so Vault is asked instead whenever it is present.
                String command = "money take " + playerName + " " + amount;
                boolean result = Bukkit.dispatchCommand(console, command);
                
                if (result) {
                    return true;
                }
            } catch (Exception e) {
                // 忽略异常，尝试其他方法
            }
        }
        
        // 尝试使用Vault
        if (economy != null) {
            try {
                OfflinePlayer player = Bukkit.getOfflinePlayer(playerName);
                return economy.withdrawPlayer(player, amount).transactionSuccess();
            } catch (Exception e) {
                // 忽略异常
                return false;
            }
        }
        
        return false;
    }
    
    /**
     * 获取玩家余额
     */
    public double getBalance(OfflinePlayer player) {
        return getBalance(player.getName());
    }
    
    /**
     * 获取玩家余额（使用名称）
     */
    public double getBalance(String playerName) {
        // 尝试使用Vault
        if (economy != null) {
            try {
                OfflinePlayer player = Bukkit.getOfflinePlayer(playerName);
                return economy.getBalance(player);
            } catch (Exception e) {
                // 忽略异常
                return 0;
            }
        }
        
        // No Vault means 0, so hasEnough fails for any positive amount.
        return 0;
    }
    
    /**
     * 检查玩家是否有足够金额
     */
    public boolean hasEnough(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }
    
    /**
     * 检查玩家是否有足够金额（使用名称）
     */
    public boolean hasEnough(String playerName, double amount) {
        return getBalance(playerName) >= amount;
    }
    
    /**
     * 格式化金额
     */
    public String format(double amount) {
        try {
            if (economy != null) {
                return economy.format(amount);
            }
        } catch (Exception e) {
            // 忽略异常
        }
        
        // Fallback keeps two decimals, for example 3.456 becomes "3.46".
        return String.format("%.2f", amount);
    }
    
    /**
     * 检查是否有可用的经济系统（XConomy或Vault）
     */
    public boolean isEconomyAvailable() {
        return hasXConomy || economy != null;
    }
}
