/*
 * Describes the tree of inventory menus: each constant keeps the menu one level up, so following
 * getPreviousMenu from any constant ends at MAIN_MENU. Each visual name is a title with § colour
 * codes. Names containing %s are format templates whose arguments, such as a rank or permission
 * name, must be filled in before display.
 */
package fr.belronor.crazyperms.inv;

public enum CrazyPermsMenu {

	MAIN_MENU(null, "§cCrazyperms§r"),
	RANKS_MENU(MAIN_MENU, "§aGrades"),
	/**
	 * Takes two %s arguments, filled in order: the user part first, then the page.
	 */
	USER_MENU(MAIN_MENU, "§aUtilisateurs : %s | Page : %s"),
	
	RANK_MAIN_MENU(RANKS_MENU, "§aGrades principaux"),
	RANK_HONO_MENU(RANKS_MENU, "§aGrades honorifiques"),
	RANK_MAIN_LIST_MENU(RANK_MAIN_MENU, "§aLister les grades principaux"),
	RANK_HONO_LIST_MENU(RANK_HONO_MENU, "§aLister les grades honorifiques"),
	
	RANK_MAIN_OPTIONS(RANK_MAIN_LIST_MENU, "§aGrade principal : %s"),
	RANK_MAIN_OPTION_INHERITS_LIST(RANK_MAIN_OPTIONS, "§aListe des héritages du grade %s"),
	RANK_MAIN_OPTION_PERMS_LIST(RANK_MAIN_OPTIONS, "§aListe des perms. du grade %s"),
	
	/**
	 * The permission name comes before the rank name in the argument order.
	 */
	RANK_MAIN_OPTION_PERM_OPTION(RANK_MAIN_OPTION_PERMS_LIST, "§aPermission '%s' du grade %s"),
	
	
	RANK_HONO_OPTIONS(RANK_HONO_LIST_MENU, "§aGrade honorifique : %s"),
	RANK_HONO_OPTION_INHERITS_LIST(RANK_HONO_OPTIONS, "§aListe des héritages du grade %s"),
	RANK_HONO_OPTION_PERMS_LIST(RANK_HONO_OPTIONS, "§aListe des perms. du grade %s"),
	
	RANK_HONO_OPTION_PERM_OPTION(RANK_HONO_OPTION_PERMS_LIST, "§aPermission '%s' du grade %s"),
	
	USER_OPTION(USER_MENU, "§aUtilisateur : %s"),
	USER_SUB_RANKS(USER_OPTION, "§aGrade suppl. : %s");
	
	/**
	 * Null only for MAIN_MENU, the root of the tree.
	 */
	private final CrazyPermsMenu previousMenu;
	private final String visualName;
	
	CrazyPermsMenu(CrazyPermsMenu previousMenu, String visualName){
		this.previousMenu = previousMenu;
		this.visualName = visualName;
	}
	
	public CrazyPermsMenu getPreviousMenu(){ return this.previousMenu; }
	public String getVisualName(){ return this.visualName; }
	
}
