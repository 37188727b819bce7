/*
 * Loads chat messages for one language from the plugin's bundled lang/messages_<lang>.yml
 * resource, with the language read from config.yml, and falls back to zh_CN when that resource is
 * missing or unreadable. init must run before tr, which looks keys up in the static map and
 * returns the key itself when there is no entry.
 */
package ocean.easybuild.utils;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * 简单的多语言管理器。
 * 支持从资源 lang/messages_xx_XX.yml 加载消息，找不到时回退到 zh_CN。
 */
public class LangManager {
	private static Plugin plugin;
	private static String language = "zh_CN";
	/**
	 * Flat map of dotted YAML paths to strings, shared by all callers.
	 */
	private static final Map<String, String> messages = new HashMap<>();

	/**
	 * 初始化语言管理器
	 */
	public static void init(Plugin pl) {
		plugin = pl;
		// 优先使用 config.yml 中的 language 字段
		File configFile = new File(plugin.getDataFolder(), "config.yml");
		if (!configFile.exists()) {
			// 若不存在，创建默认 config（仅包含 language）
			plugin.getDataFolder().mkdirs();
			YamlConfiguration cfg = new YamlConfiguration();
			cfg.set("language", language);
			try { cfg.save(configFile); } catch (Exception e) { plugin.getLogger().warning("无法写入默认配置文件: " + e.getMessage()); }
		}
        FileConfiguration cfg = YamlConfiguration.loadConfiguration(configFile);
		// A missing language key keeps the current value, zh_CN.
		language = normalizeLanguage(cfg.getString("language", language));
		loadMessages(language);
	}

	private static String normalizeLanguage(String lang) {
		if (lang == null) return "zh_CN";
		// For example " en-us " becomes "en_us" and maps to en_US; "fr-FR" becomes "fr_FR" and is
		// returned as is.
		String s = lang.trim().replace(" ", "").replace('-', '_');
		if (s.equalsIgnoreCase("zh") || s.equalsIgnoreCase("zh_cn")) return "zh_CN";
		if (s.equalsIgnoreCase("zh_tw") || s.equalsIgnoreCase("zh_hk")) return "zh_TW";
		if (s.equalsIgnoreCase("en") || s.equalsIgnoreCase("en_us")) return "en_US";
		if (s.equalsIgnoreCase("ru") || s.equalsIgnoreCase("ru_ru")) return "ru_RU";
		if (s.equalsIgnoreCase("ja") || s.equalsIgnoreCase("ja_jp")) return "ja_JP";
		if (s.equalsIgnoreCase("ko") || s.equalsIgnoreCase("ko_kr")) return "ko_KR";
		return s; // 尝试按原样使用
	}

	private static void loadMessages(String lang) {
		messages.clear();
		String resourcePath = "lang/messages_" + lang + ".yml";
		try (InputStream is = plugin.getResource(resourcePath)) {
			if (is != null) {
				// The \A delimiter reads the whole stream as one token; an empty resource makes
				// next throw, which is caught and leads to the fallback.
				String content = new Scanner(is, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
				YamlConfiguration yml = YamlConfiguration.loadConfiguration(new StringReader(content));
				// Deep keys are walked and only string values are kept, so a nested key such as
				// a.b is stored as "a.b".
				for (String key : yml.getKeys(true)) {
					if (yml.isString(key)) {
						messages.put(key, yml.getString(key));
					}
				}
				plugin.getLogger().info("语言文件已加载: " + lang);
				return;
			}
		} catch (Exception e) {
			plugin.getLogger().warning("加载语言资源失败: " + e.getMessage());
		}

		// 回退到 zh_CN
		if (!"zh_CN".equals(lang)) {
			// If zh_CN itself fails, the map stays empty and every lookup returns its key;
			// language still reports the requested name.
			loadMessages("zh_CN");
			plugin.getLogger().warning("未找到语言 " + lang + "，已回退到 zh_CN");
		}
	}

	/**
	 * 翻译消息
	 */
	public static String tr(String key, Object... args) {
		String base = messages.getOrDefault(key, key);
		if (args != null && args.length > 0) {
			try {
				// With arguments, the text is used as a format string; a pattern that does not fit
				// the arguments returns the raw text.
				return String.format(base, args);
			} catch (Exception e) {
				return base;
			}
		}
		return base;
	}

	public static String getLanguage() { return language; }
}
