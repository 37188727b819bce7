// Stand-in for the server API's Material: the menu items the plugin shows, plus air and ground.
package org.bukkit;

public enum Material {
    AIR(false), GRASS_BLOCK(true), OAK_DOOR(true), IRON_PICKAXE(false), BARRIER(true), LIME_DYE(false),
    NAME_TAG(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
