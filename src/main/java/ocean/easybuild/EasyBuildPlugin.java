package ocean.easybuild;

import net.milkbowl.vault.economy.Economy;

import ocean.easybuild.commands.AbandonCommissionCommand;
import ocean.easybuild.commands.AddPartnerCommand;
import ocean.easybuild.commands.CommissionInfoCommand;
import ocean.easybuild.commands.CompleteCommissionCommand;
import ocean.easybuild.commands.ContractCommissionCommand;
import ocean.easybuild.commands.CreateCommissionCommand;
import ocean.easybuild.commands.DeleteCommissionCommand;
import ocean.easybuild.commands.InternalCommands;
import ocean.easybuild.commands.ListCommissionsCommand;
import ocean.easybuild.commands.PermissionCommand;
import ocean.easybuild.commands.ReviewCommissionCommand;
import ocean.easybuild.commands.SetCommissionCommand;
import ocean.easybuild.commands.TeleportCommissionCommand;
import ocean.easybuild.listeners.PermissionProtectionListener;
import ocean.easybuild.listeners.PlayerListener;
import ocean.easybuild.storage.DataManager;
import ocean.easybuild.utils.EconomyManager;
import ocean.easybuild.utils.LangManager;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class; owns the data and economy managers that every command and listener reads
 * through the plugin reference.
 */
public class EasyBuildPlugin extends JavaPlugin {
    
    /**
     * Set in onEnable and never cleared, so getInstance returns null before the plugin is enabled.
     */
    private static EasyBuildPlugin instance;
    private DataManager dataManager;
    private EconomyManager economyManager;
    /**
     * Stays null when no Vault economy provider is registered; EconomyManager receives it as-is.
     */
    private Economy economy;
    
    @Override
    public void onEnable() {
        // Assigned first so anything created below that calls getInstance already sees this
        // plugin.
        instance = this;
        
        // 初始化经济系统
        setupEconomy();

        // 初始化语言管理器
        LangManager.init(this);
        
        // 初始化数据管理器
        dataManager = new DataManager(this);
        
        // 初始化经济管理器
        economyManager = new EconomyManager(economy);
        
        // 检查经济系统是否可用
        if (!economyManager.isEconomyAvailable()) {
            getLogger().warning("未找到经济插件 (Vault + 经济插件 或 XConomy)！");
            getLogger().warning("插件将继续运行，但经济功能可能无法正常工作。");
        } else {
            getLogger().info("经济系统已成功初始化！");
        }
        
        // 注册命令
        registerCommands();
        
        // 注册事件监听器
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        getServer().getPluginManager().registerEvents(new PermissionProtectionListener(this), this);
        
        getLogger().info("EasyBuild 插件已启用！");
    }
    
    @Override
    public void onDisable() {
        // 保存数据
        if (dataManager != null) {
            // Only path that persists data on shutdown; the null check covers an enable that
            // failed before the manager was built.
            dataManager.saveData();
        }
        
        getLogger().info("EasyBuild 插件已禁用！");
    }
    
    /**
     * Leaves economy null unless Vault is loaded and a provider is registered. Finding XConomy
     * only logs a message and sets nothing here.
     */
    private void setupEconomy() {
        // 首先尝试直接从Vault获取经济服务
        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager()
                    .getRegistration(Economy.class);
            if (rsp != null) {
                // A registration can exist with a null provider, so the result is checked again
                // before use.
                economy = rsp.getProvider();
                if (economy != null) {
                    getLogger().info("已连接到Vault经济系统: " + economy.getName());
                    return;
                }
            }
        }
        
        // 如果Vault方式失败，尝试检测XConomy插件
        if (getServer().getPluginManager().getPlugin("XConomy") != null) {
            getLogger().info("检测到XConomy插件，将使用命令方式进行经济操作");
        } else {
            getLogger().warning("未找到Vault或XConomy插件！");
        }
    }
    
    private void registerCommands() {
        // One failure aborts every registration after it, but the exception is logged and enabling
        // continues with the commands registered so far.
        try {
            // 基础命令 - 委托管理
            registerCommand("wtcj", new CreateCommissionCommand(this));
            registerCommand("yswt", new ReviewCommissionCommand(this));
            registerCommand("wtset", new SetCommissionCommand(this));
            registerCommand("wtdel", new DeleteCommissionCommand(this));
            
            // 玩家命令 - 委托操作
            registerCommand("cbwt", new ContractCommissionCommand(this));
            registerCommand("wtwg", new CompleteCommissionCommand(this));
            registerCommand("fcwt", new AbandonCommissionCommand(this));
            registerCommand("wt", new ListCommissionsCommand(this));
            registerCommand("wtadd", new AddPartnerCommand(this));
            registerCommand("wtinfo", new CommissionInfoCommand(this));
            registerCommand("wttp", new TeleportCommissionCommand(this));

            // 权限管理命令
            PermissionCommand permissionCommand = new PermissionCommand(this);
            // The same instance is both the executor and a listener, so its command and events
            // share one object's state.
            registerCommand("wtqx", permissionCommand);
            getServer().getPluginManager().registerEvents(permissionCommand, this);

            // 内部命令
            InternalCommands internalCommands = new InternalCommands(this);
            // One executor serves all six internal commands, so it must tell them apart by command
            // name or label.
            registerCommand("confirm_review", internalCommands);  // 确认通过/拒绝
            registerCommand("modify_reward", internalCommands);   // 修改报酬
            registerCommand("terminate_commission", internalCommands);  // 终止委托
            registerCommand("extend_commission", internalCommands);     // 延长工期
            registerCommand("set_approval_message", internalCommands);  // 设置通过消息
            registerCommand("set_rejection_message", internalCommands); // 设置拒绝消息
            
            getLogger().info("所有命令注册完成！");
            
        } catch (Exception e) {
            getLogger().severe("命令注册失败: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Only commands declared in plugin.yml can be bound; an undeclared name just logs a warning
     * and is skipped.
     */
    private void registerCommand(String commandName, CommandExecutor executor) {
        PluginCommand command = getCommand(commandName);
        if (command != null) {
            command.setExecutor(executor);
            getLogger().info("成功注册命令: " + commandName);
        } else {
            getLogger().warning("无法注册命令 '" + commandName + "' - 命令未在plugin.yml中定义或获取失败");
        }
    }
    
    public static EasyBuildPlugin getInstance() {
        return instance;
    }
    
    public DataManager getDataManager() {
        return dataManager;
    }
    
    public EconomyManager getEconomyManager() {
        return economyManager;
    }
    
    public Economy getEconomy() {
        return economy;
    }
}
