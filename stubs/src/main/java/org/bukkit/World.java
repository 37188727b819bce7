// Stand-in for the server API's World: one flat world, solid ground below GROUND_HEIGHT, plus the
// blocks that players place or break.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World {
    public static final int GROUND_HEIGHT = 64;
    private static final int MIN_HEIGHT = -64;
    private static final int MAX_HEIGHT = 319;
    private final String name;
    private final Map<List<Integer>, Material> changed = new HashMap<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        Material type = changed.get(List.of(x, y, z));
        if (type != null) {
            return type;
        }
        return y >= MIN_HEIGHT && y < GROUND_HEIGHT ? Material.GRASS_BLOCK : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        changed.put(List.of(x, y, z), type);
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT; y > MIN_HEIGHT; y--) {
            if (getType(x, y, z).isSolid()) {
                return y;
            }
        }
        return MIN_HEIGHT;
    }

    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt(location.getBlockX(), location.getBlockZ());
    }
}
