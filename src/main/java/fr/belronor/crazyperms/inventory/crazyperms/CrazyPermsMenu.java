/*
 * Lists the menus of a nested GUI with the title shown for each. previousMenu points to the parent
 * menu, so following it from any constant climbs to MAIN_MENU, whose parent is null.
 */
package fr.belronor.crazyperms.inventory.crazyperms;

public enum CrazyPermsMenu {

    /**
     * Titles begin with § formatting codes. Each parent must be declared above its child, since a
     * constant cannot name a later one.
     */
    MAIN_MENU(null, "§cCrazyperms§r"),
    RANKS_MENU(MAIN_MENU, "§aGrades"),
    USER_MENU(MAIN_MENU, "§aUtilisateurs"),
    RANK_MAIN_MENU(RANKS_MENU, "§aGrades principaux"),
    RANK_HONO_MENU(RANKS_MENU, "§aGrades honorifiques"),
    RANK_MAIN_LIST_MENU(RANK_MAIN_MENU, "§aLister les grades principaux"),
    RANK_HONO_LIST_MENU(RANK_HONO_MENU, "§aLister les grades honorifiques"),
    RANK_MAIN_OPTIONS(RANK_MAIN_LIST_MENU, "§aGrade principal : "),
    RANK_HONO_OPTIONS(RANK_HONO_LIST_MENU, "§aGrade honorifique : "),
    USER_OPTION(USER_MENU, "§aUtilisateur : "),
    USER_SUB_RANKS(USER_OPTION, "§aGrade suppl. : ");

    private final CrazyPermsMenu previousMenu;
    private final String visualName;

    CrazyPermsMenu(CrazyPermsMenu previousMenu, String visualName){
        this.previousMenu = previousMenu;
        this.visualName = visualName;
    }

    public CrazyPermsMenu getPreviousMenu() {
        return previousMenu;
    }

    public String getVisualName() {
        return visualName;
    }
}
