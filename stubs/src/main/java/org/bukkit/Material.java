// Stand-in for the Bukkit API type org.bukkit.Material (Bukkit 1.11): the constants the plugin and the host use, with their 1.11 ids.
package org.bukkit;

public enum Material {
    AIR(0),
    STONE(1),
    GLASS(20),
    WORKBENCH(58),
    SIGN_POST(63),
    WALL_SIGN(68),
    LEVER(69),
    REDSTONE_TORCH_ON(76),
    CACTUS(81),
    STAINED_GLASS(95),
    STAINED_GLASS_PANE(160),
    BARRIER(166),
    OBSERVER(218),
    GREEN_SHULKER_BOX(232),
    ARROW(262),
    COAL(263),
    DIAMOND(264),
    DIAMOND_PICKAXE(278),
    GOLDEN_APPLE(322),
    SIGN(323),
    REDSTONE(331),
    PAPER(339),
    BOOK(340),
    WATCH(347),
    BOOK_AND_QUILL(386),
    ITEM_FRAME(389),
    EMPTY_MAP(395),
    SKULL_ITEM(397),
    REDSTONE_COMPARATOR(404),
    LEASH(420),
    NAME_TAG(421),
    SPECTRAL_ARROW(439),
    SHULKER_SHELL(450);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public boolean isBlock() {
        return id < 256;
    }
}
