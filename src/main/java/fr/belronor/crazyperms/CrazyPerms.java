/*
 * Runs the plugin's lifecycle and holds the state the rest of the plugin reaches through public
 * static fields such as PROP, MAN, I18N and INSTANCE. The constructor publishes the instance, then
 * onLoad fills the static shortcuts and runs init: properties, JDBC driver jars, the database
 * connection, table checks with a version migration, messages, the global manager and ranks.
 * onEnable needs a live connection and manager. It then registers the Vault permission and chat
 * services, loads the sale signs, refreshes online players, wires six commands and starts two
 * repeating asynchronous tasks. onDisable cancels those tasks, closes the connection and saves the
 * signs. A private lock serialises the init steps, the task setup and connection restarts.
 */
package fr.belronor.crazyperms;

import de.stealthcoders.spu.SpigotPluginUpdater;

import fr.belronor.crazyapi.configs.Config;
import fr.belronor.crazyapi.configs.ConfigManager;
import fr.belronor.crazyapi.i18n.LanguageManager;
import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyapi.utils.Version;
import fr.belronor.crazyinv.InventoryManager;
import fr.belronor.crazyperms.commands.CommandCPI;
import fr.belronor.crazyperms.commands.CommandCPS;
import fr.belronor.crazyperms.commands.CommandCPT;
import fr.belronor.crazyperms.commands.CommandCPU;
import fr.belronor.crazyperms.commands.CommandRKI;
import fr.belronor.crazyperms.commands.CommandRank;
import fr.belronor.crazyperms.exception.PluginException;
import fr.belronor.crazyperms.handlers.ConnectionChecker;
import fr.belronor.crazyperms.handlers.PlayersUpdater;
import fr.belronor.crazyperms.jdbc.Connector;
import fr.belronor.crazyperms.jdbc.GlobalManager;
import fr.belronor.crazyperms.listeners.PlayersEvents;
import fr.belronor.crazyperms.sign.SaleSign;
import fr.belronor.crazyperms.vault.CrazyChat;
import fr.belronor.crazyperms.vault.CrazyPermission;
import fr.belronor.dbapi.DBUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Logger;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.mcstats.Metrics;

public class CrazyPerms extends JavaPlugin {

    /**
     * Default message templates keyed by message id, filled once when the class loads and copied
     * into the language manager's defaults by initLanguages. Placeholders use the positional form
     * %1$s, %2$s, and the § pairs are Minecraft colour and style codes.
     */
    public final static Map<String, String> language = new HashMap<>();

    static {

        // Runs at class initialisation, before any plugin instance exists, so the Bukkit
        // configuration loader can rebuild SaleSign objects when the signs config is read in
        // onEnable.
        ConfigurationSerialization.registerClass(SaleSign.class);

        /*
         * PLUGIN MESSAGES
         */

        // Messages promotion
        language.put("user.unknow", "§cJoueur inconnu");

        // Messages promotion honorifiques
        language.put("user.honopromote.public", "§aLe joueur§r §e%1$s§r §avient d'être promu§r %2$s §r§a!");
        language.put("user.honopromote.private", "§aVous venez d'être promu§r %1$s §r§a!");
        // Display order differs from argument order here: with arguments ("A", "B", "C") the text
        // reads A -- C --> B, so callers pass the old rank third and the new one second.
        language.put("user.honopromote.barmessage", "%1$s §a--§r %3$s §a-->§r %2$s");

        // Takes the player name as the first argument and the new total time as the second.
        language.put("user.honotime.msg", "§aLe temps total du joueur '§r%1$s§a' à été changé à §r%2$s");

        // Subrank add
        language.put("user.subranks.already", "§cLe joueur a déjà cet rang");

        // Main rank
        language.put("user.mainrank.msg", "§aLe joueur '§r%1$s§a' a desormais le rang principale '§r%2$s§a'");

        // Promote
        language.put("user.promote.alreadymax", "§cLe joueur '§r%1$s§c' est déjà au rang principale maximum§r");
        // Both the promote and demote messages take the player name first and the reached rank
        // second.
        language.put("user.promote.success", "§aLe joueur '§r%1$s§a' à été promu au rang principale§r %2$s");

        // Demote
        language.put("user.demote.alreadymin", "§cLe joueur '§r%1$s§c' est déjà au rang principale minimum§r");
        language.put("user.demote.success", "§aLe joueur '§r%1$s§a' à été retrogradé au rang principale§r %2$s");

        /*
         * PROMPT ERROR MESSAGES
         */

        language.put("prompt.invalid.playeruuid", "§cErreur : UUID invalide et joueur inconnu");
        // The prompt errors echo the rejected input back through %1$s.
        language.put("prompt.invalid.number", "§cLe nombre entré est invalide :§r %1$s");
        language.put("prompt.invalid.arg", "§cL'argument entré est invalide :§r %1$s");

        /*
         * PLUGIN LOG & INFO MESSAGES
         */

        // Reload
        language.put("reload.properties.success", "§aLe fichier de propriété a bien été rechargé !");
        // The error messages end with a colon because the exception text is expected to follow
        // them.
        language.put("reload.properties.error", "§aUne erreur est survenue lors du rechargement des propriétés :");

        language.put("reload.ranks.success", "§aLes rangs ont bien été rechargé !");
        language.put("reload.ranks.error", "§aUne erreur est survenue lors du rechargement des rangs :");

        // Ranks editing
        language.put("ranks.main.create.alreadyexit", "§cUn rang principale portant le même nom existe déjà !");
        language.put("ranks.main.create.error", "§cErreur lors de la creation du rang principale '§r%1s§c'");
        language.put("ranks.main.create.success", "§aLe rang principale '§r%1s§a' a bien été créé");

        language.put("ranks.main.remove.error", "§cErreur lors de la suppression du rang principale '§r%1s§c'");
        language.put("ranks.main.remove.success", "§aLe rang principale '§r%1s§a' a bien été supprimé");

        // The rank edit confirmations take the rank identifier first and the new value second.
        language.put("ranks.main.visualname.success", "§aLe nom visuel du rang principal '§r%1$s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.main.visualchat.success", "§aLe nom visuel dans le chat du rang principal '§r%1$s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.main.visualtablist.success", "§aLe nom visuel dans la tablist du rang principal '§r%1$s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.main.chatformat.success", "§aLe format de chat pour le rang principal '§r%1s§a' à été modifié à '§r%2$s§a'");
        language.put("ranks.main.tablistformat.success", "§aLe format de tablist pour le rang principal '§r%1$s§a' à été modifié à '§r%2$s§a'");

        // Honorific rank messages mirror the main rank ones above with the same argument order.
        language.put("ranks.hono.create.alreadyexit", "§cUn rang honorifique portant le même nom existe déjà !");
        language.put("ranks.hono.create.error", "§cErreur lors de la creation du rang honorifique '§r%1$s§c'");
        language.put("ranks.hono.create.success", "§aLe rang honorifique '§r%1$s§a' a bien été créé");

        language.put("ranks.hono.remove.error", "§cErreur lors de la suppression du rang honorifique '§r%1$s§c'");
        language.put("ranks.hono.remove.success", "§aLe rang honorifique '§r%1$s§a' a bien été supprimé");

        language.put("ranks.hono.visualname.success", "§aLe nom visuel du rang honorifique '§r%1$s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.hono.visualchat.success", "§aLe nom visuel dans le chat du rang honorifique '§r%1s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.hono.visualtablist.success", "§aLe nom visuel dans la tablist du rang honorifique '§r%1$s§a' à été modifié en '§r%2$s§a'");
        language.put("ranks.hono.chatformat.success", "§aLe format de chat pour le rang honorifique '§r%1$s§a' à été modifié à '§r%2$s§a'");
        language.put("ranks.hono.tablistformat.success", "§aLe format de tablist pour le rang honorifique '§r%1$s§a' à été modifié à '§r%2$s§a'");

        // Command errors
        language.put("command.onlyplayers", "§cCommande seulement executable par un joueur");
        // Paired with command.onlyplayers so commands can reject the wrong kind of sender.
        language.put("command.onlyconsole", "§cCommande seulement executable par la console du serveur");
        language.put("permission.denied", "§cVous n'avez pas la permission");

        /*
         * OTHERS MESSAGES
         */

        // Values
        language.put("value.true", "Oui");
        language.put("value.false", "Non");

        /*
         * UPDATER MESSAGES
         */

        language.put("update.trying", "§eRécupération des donn§es de mise à jour ...");
        language.put("update.error.updaternull", "§cErreur lors de la mise à jour.. v§rifiez les logs de démarage du plugin.");
        language.put("update.needupdate", "§eUne mise à jour est disponible.. ré-executez cette commande pour mettre à jour");
        language.put("update.latest", "§aLe plugin est à jour");
        language.put("update.updating", "§eMise à jour ...");
        language.put("update.updated", "§eMise à jour réussit !");
        language.put("update.noupdate", "§aThe plugin doesn'nt have update !");

        // Reload
        language.put("reloadprop.trying", "§eRechargement des propriétés ...");
        language.put("reloadprop.error", "§cErreur lors du rechargement des propriétés :");
        language.put("reloadprop.success", "§aPropriétés rechargés !");

        language.put("reloadranks.trying", "§cRechargement des rangs ...");
        language.put("reloadranks.error", "§cErreur lors du rechargement des rangs :");
        language.put("reloadranks.success", "§aRangs rechargés à partir de la base de données");

        // Command rank
        language.put("cmd.rank.actualplayer", "§aJoueur : %1$s");
        language.put("cmd.rank.actualrank", "§aRang actuel : %1$s");
        language.put("cmd.rank.actualtime", "§aTemps actuel : %1$s");
        language.put("cmd.rank.maxrank", "§6Vous êtes au rang maximal !");
        language.put("cmd.rank.nextrank", "§aProchain rang : §r%1$s");
        language.put("cmd.rank.nextrankin", "§aDans : %1$s");

        // Periods
        language.put("period.year", "%1$s ann§e");
        language.put("period.years", "%1$s ann§es");
        language.put("period.week", "%1$s semaine");
        language.put("period.weeks", "%1$s semaines");
        language.put("period.day", "%1$s jour");
        language.put("period.days", "%1$s jours");
        language.put("period.hour", "%1$s heure");
        language.put("period.hours", "%1$s heures");
        language.put("period.minute", "%1$s minute");
        language.put("period.minutes", "%1$s minutes");
        language.put("period.second", "%1$s seconde");
        language.put("period.seconds", "%1$s secondes");

        // Short period forms append a single letter to the number, for example period.d with 3
        // gives "3J".
        language.put("period.y", "%1$sA");
        language.put("period.w", "%1$sS");
        language.put("period.d", "%1$sJ");
        language.put("period.h", "%1$sH");
        language.put("period.m", "%1$sm");
        language.put("period.s", "%1$ss");

        // Sale signs
        language.put("cmd.addsign.invalidblock", "§cLe bloc selectionné doit étre un panneau");
        language.put("cmd.addsign.alreadysign", "§cLe panneau selectionné est déjà un panneau de vente");
        language.put("cmd.addsign.success", "§aNouveau panneau de vente ajouté");

        language.put("cmd.changesign.noselected", "§cVous n'avez pas selectionné de panneau de vente");
        language.put("cmd.changesign.descriptionchanged", "§aVous avez modifié la ligne %1$s du panneau");
        language.put("cmd.changesign.descriptionremoved", "§aVous avez supprimé la ligne %1$s du pannea");
        language.put("cmd.changesign.invalidline", "§cLigne invalide");

        // The sign use messages split into permission and rank variants; the success lines take
        // the bought item first and the price second.
        language.put("usesign.perm.alreadyhave", "§cVous avez déjà cette permission");
        language.put("usesign.perm.cannot", "§cVous n'avez pas asser d'argent pour acheter cette permission");
        language.put("usesign.perm.success", "§aVous avez acheté la permission '%1$s' pour %2$s");

        language.put("usesign.rank.alreadyhave", "§cVous avez déjà ce rang");
        language.put("usesign.rank.cannot", "§cVous n'avez pas asser d'argent pour acheter ce rang");
        language.put("usesign.rank.success", "§aVous avez acheté le rang§r %1$s §apour %2$s");
        language.put("usesign.rank.invalid", "§cErreur : Rang invalide");

        language.put("usesign.nodescription", "§cPas de description");

        language.put("breaksign.rank", "§eVous avez cassé un panneau de vente de rang");
        language.put("breaksign.perm", "§eVous avez cassé un panneau de vente de permission");

        // Other messages
        language.put("user.boughtrank.end", "§cVous venez de perdre votre grade§r %1$s");

        // Usage text is prefixed to the command syntax passed as %1$s.
        language.put("cmd.usage", "§cUtilisation : %1$s");

        /*
         * GUI CONTENT
         */

        // Player side picker
        language.put("gui.playerside.name", "Joueur %1$s");
        language.put("gui.playerside.selectlang", "Selectionner une langue");
        language.put("gui.playerside.avaibleslangs", "Language disponibles :");
        language.put("gui.playerside.nolangs", "Pas de languages dispo. autre que celui par d§faut");
        language.put("gui.playerside.unknowlang", "Language inconnu '%1$s'");

        // Cp Main GUI
        language.put("gui.adminside.main.name", "§cCrazyPerms");

        language.put("gui.adminside.main.ranks.name", "§6Rangs");
        language.put("gui.adminside.main.ranks.desc", "§eConfigurer les rangs");

        language.put("gui.adminside.main.users.name", "§9Joueurs");
        language.put("gui.adminside.main.users.desc", "§bListe des joueurs");

        language.put("gui.adminside.main.configs.name", "§5Configurations");
        language.put("gui.adminside.main.configs.desc", "§dOptions du plugin");

        // Cp Configs
        language.put("gui.adminside.configs.name", "§aConfigurations");

        language.put("gui.adminside.configs.reloadprop.name", "§cRecharger les propriétés");

        language.put("gui.adminside.configs.debug.name", "§aMode debug");
        language.put("gui.adminside.configs.debug.desc1", "§eD\ufffdtailler chaque action du");
        language.put("gui.adminside.configs.debug.desc2", "§eplugin dans la console");

        language.put("gui.adminside.configs.highlightenable.name", "§aInterpellation dans le chat");
        language.put("gui.adminside.configs.highlightenable.desc1", "§ePouvoir interpeller un joueur");
        language.put("gui.adminside.configs.highlightenable.desc2", "§edans le chat via @<pseudo>");

        language.put("gui.adminside.configs.reloadranks.name", "§cRecharger les rangs");

        // Cp users list
        language.put("gui.adminside.users.name", "§aJoueurs : %1$s | Page : %2$s");
        language.put("gui.adminside.users.search.name", "§8Rechercher un joueur");
        language.put("gui.adminside.users.search.desc1", "§7Recherche par UUID ou par");
        language.put("gui.adminside.users.search.desc2", "§7pseudo pour un connect\ufffd");

        // Cp users gui
        language.put("gui.adminside.user.name", "§aJoueur :§r §e%1$s");
        language.put("gui.adminside.user.demote.name", "§cR\u00e9trograder");
        language.put("gui.adminside.user.promote.name", "§ePromouvoir");
        language.put("gui.adminside.user.definemain.name", "§9D\u00e9finir le rang principal");
        language.put("gui.adminside.user.definemain.invalidrank", "§cRang invalide : %1$s");
        language.put("gui.adminside.user.changetime.name", "§dChanger le temps total sur le serveur");
        language.put("gui.adminside.user.subranks.name", "§6Rangs suppl\u00e9mentaires");
        language.put("gui.adminside.user.subranks.add", "§aEntrez le nom complet d'un grade à ajouter au joueur");
        language.put("gui.adminside.user.subranks.remove", "§aEntrez le nom complet d'un grade à enlever au joueur");
        language.put("gui.adminside.user.subranks.invalid", "§cRang invalide : %1$s");
        language.put("gui.adminside.user.subranks.alreadyset", "§cLe joueur à déjà ce rang : %1$s");
        language.put("gui.adminside.user.perms.name", "§6Permissions personnelles");

        // Cp ranks list
        language.put("gui.adminside.ranks.name", "§aRangs");
        language.put("gui.adminside.ranks.mainrank.name", "§6Rangs principaux");
        language.put("gui.adminside.ranks.honorank.name", "§dRangs honorifiques");

        // Cp listing ranks
        language.put("gui.adminside.ranktype.main.name", "§aRangs principaux");
        language.put("gui.adminside.ranktype.hono.name", "§aRangs honorifiques");
        language.put("gui.adminside.ranktype.createrank", "§eCréer un rang");

        // Cp listing rank gui
        language.put("gui.adminside.rank.main.name", "§aRang principal :§r %1$s");
        language.put("gui.adminside.rank.hono.name", "§aRang honorifique :§r %1$s");
        language.put("gui.adminside.rank.visualname.name", "§6Changer le nom visuel");
        language.put("gui.adminside.rank.visualchat.name", "§6Changer le nom dans le chat");
        language.put("gui.adminside.rank.visualtablist.name", "§6Changer le nom dans la tablist");
        language.put("gui.adminside.rank.power.name", "§9Changer la puissance");
        language.put("gui.adminside.rank.default.name", "§9Rang par d§faut");
        language.put("gui.adminside.rank.remove.name", "§2Supprimer le rang");
        language.put("gui.adminside.rank.remove.desc", "§aIrreversible");
        language.put("gui.adminside.rank.main.chatformat.name", "§aChanger le format du chat");
        language.put("gui.adminside.rank.main.tablistformat.name", "§aChanger le format de la tablist");
        language.put("gui.adminside.rank.hono.timetoget.name", "§dChanger le temps d'obtention du grade");
        language.put("gui.adminside.rank.inherits", "§eHéritages");
        language.put("gui.adminside.rank.perms", "§ePermissions");

        // Cp ranks inherits list
        language.put("gui.adminside.inherits.name", "§aHéritages :§r %1$s");

        // Cp ranks gui styles
        language.put("gui.rank.identifier", "Identifiant : '%1$s'");
        language.put("gui.rank.power", "Puissance : %1$s");
        language.put("gui.rank.default", "Par défaut : %1$s");
        language.put("gui.rank.visualchat", "Nom visuel dans le chat : %1$s");
        language.put("gui.rank.visualtablist", "Nom visuel dans la tablist : %1$s");
        language.put("gui.rank.main.chatformat", "Format du chat : '%1$s'");
        language.put("gui.rank.main.tablistformat", "Format de la tablist : '%1$s'");
        language.put("gui.rank.hono.timetoget", "Temps pour avoir : %1$s");
        language.put("gui.rank.hono.totaltimetoget", "Temps pour avoir au total : %1$s");

        // Cp ranks permissions list;
        language.put("gui.rank.nodes", "Permissions :");
        // The three permission node states shown in lists, with colours that tell allow, deny and
        // ignore apart.
        language.put("gui.rank.node.type.allow", "§aAUTORISE§r");
        language.put("gui.rank.node.type.deny", "§cREFUSE§r");
        language.put("gui.rank.node.type.ignore", "§7IGNORE§r");
        language.put("gui.rank.node.worlds", "Mondes : %1$s");
        language.put("gui.rank.node.more", "Et %1$s de plus ...");
        language.put("gui.rank.node.allworlds", "");

        // Cp ranks properties gui
        language.put("gui.rank.inheritances", "Héritages :");
        language.put("gui.rank.node.type", "Type de permission : %1$s");

        // Cp permission gui
        language.put("gui.nodes.name", "§aPermissions :§r %1$s §r|§a Page %2$s");
        language.put("gui.nodes.create", "§7Add permission");
        language.put("gui.nodes.create.invalid", "§cNom de permission invalide : %1$s");
        language.put("gui.nodes.search.name", "§7Filtrer des permission");
        language.put("gui.nodes.nofilter", "§cAucun filtre");

        // Cp specific permissions gui
        language.put("gui.node.name", "§aPermission %1$s");
        language.put("gui.node.allworlds.name", "§eTous les mondes");
        language.put("gui.node.type.name", "§eType");
        language.put("gui.node.worlds.name", "§eMondes");
        language.put("gui.node.worlds.noworld", "§cAucun monde");
        language.put("gui.node.worlds.add", "§aEntrez le nom d'un monde à ajouter pour cette permission");
        language.put("gui.node.worlds.remove", "§aEntrez le nom d'un monde à supprimer pour cette permission");

        // Playerdata headdatabase
        language.put("gui.playerdata.mainrank", "Grade principal :§r %1$s");
        language.put("gui.playerdata.honorank", "Grade honorifique :§r %1$s");
        language.put("gui.playerdata.totaltime", "Temps total sur le server : %1$s secondes");
        language.put("gui.playerdata.subranks", "Grades secondaires :");
        language.put("gui.playerdata.nosubranks", "Pas de grade secondaire");

        // Playerdata boughtranks
        language.put("gui.playerdata.boughtranks", "Rangs achetés :");
        language.put("gui.playerdata.boughtranks.type", "§fType :§f %1$s");

        // One label per bought rank expiry kind; the two timed kinds take the end value as %1$s.
        language.put("boughtranks.type.infinite", "Pour toujours");
        language.put("boughtranks.type.end_at_time", "Fini à une date fixe : %1$s");
        language.put("boughtranks.type.end_at_elapsed", "Fini à un temps sur le serveur pr§cis : %1$s");

        // Generic GUI buttons / words
        language.put("gui.current", "§fActuel : %1$s");
        language.put("gui.back", "§7Retour");
        language.put("gui.previous", "§7Page précédente");
        language.put("gui.next", "§7Page suivante");

    }

    /**
     * Bukkit constructs the plugin before calling onLoad, so INSTANCE is set first while the other
     * static shortcuts stay null until onLoad runs.
     */
    public CrazyPerms() {
        INSTANCE = this;
    }

    /**
     * The logger, getter here:
     * @see CrazyPerms#getLogger()
     */
    public static Logger LOGGER = null;

    /**
     * Language manager instance for plugin messages.
     */
    public static LanguageManager I18N = null;

    /**
     * Plugin instance.
     * @see CrazyPerms#getPlugin(Class)
     */
    public static CrazyPerms INSTANCE = null;

    /**
     * Shortcut to current running server instance.
     * @see CrazyPerms#getServer()
     */
    public static Server SERVER = null;

    /**
     * Shortcut to plugins manager of current running server instance.
     * @see Server#getPluginManager()
     */
    public static PluginManager PM = null;

    /**
     * Shortcut to plugin loader of current running plugin.
     * @see JavaPlugin#getPluginLoader()
     */
    public static PluginLoader PLDR = null;

    /**
     * The plugin jar file.
     * @see CrazyPerms#onLoad()
     */
    public static File JAR = null;

    /**
     * Contain plugin properties.
     */
    public static Properties PROP = null;

    /**
     * The global manager
     */
    public static GlobalManager MAN = null;

    /**
     * If plugin in debug mode
     * @see CrazyPerms#initProperties()
     */
    public static boolean DEBUG = false;

    /**
     * The connectors available after copy.
     * @see fr.belronor.crazyperms.jdbc.Connector
     */
    public final Map<Connector, Boolean> availableConnectors = new HashMap<>();

    /**
     * Set by initConnection to the connector actually used, which is the default one when db_mode
     * names no known connector.
     */
    public Connector connectorType = null;
    /**
     * Opened by initConnection, replaced by restartConnection and closed in onDisable; onEnable
     * stops the plugin when it is still null.
     */
    public Connection connection = null;
    /**
     * Created on the first initLanguages call and reused on later calls, so reloads refill the
     * same manager.
     */
    public LanguageManager languageManager = null;
    /**
     * Built once with a defaults table and shared with PROP, so both names always point to the
     * same object.
     */
    public Properties properties = null;
    /**
     * Same object as MAN, assigned only when the GlobalManager constructor succeeds.
     */
    public GlobalManager manager = null;
    public InventoryManager invManager = null;
    /**
     * Stays null when the updater block in onLoad fails before the constructor returns.
     */
    public SpigotPluginUpdater updater = null;
    /**
     * Task handles are kept so onDisable can cancel them; they stay null when onEnable returns
     * early.
     */
    public BukkitTask playersUpdaterTask = null;
    public PlayersUpdater playersUpdater = null;
    public BukkitTask connectionCheckerTask = null;
    public ConnectionChecker connectionChecker = null;
    /**
     * Loaded in onEnable for the sale signs and written back from MAN in onDisable.
     */
    public Config signsConfig = null;

    /**
     * Looked up from another plugin's provider, while the permission and chat services are this
     * plugin's own.
     */
    public Economy economyService = null;
    public Permission permissionService = null;
    public Chat chatService = null;

    /**
     * Each command has a handler object that serves as both executor and tab completer, plus the
     * PluginCommand it is bound to.
     */
    public CommandCPI commandClassCPI = null;
    public PluginCommand commandCPI = null;
    public CommandCPU commandClassCPU = null;
    public PluginCommand commandCPU = null;
    public CommandRank commandClassRank = null;
    public PluginCommand commandRank = null;
    public CommandRKI commandClassRKI = null;
    public PluginCommand commandRKI = null;
    public CommandCPT commandClassCPT = null;
    public PluginCommand commandCPT = null;
    public CommandCPS commandClassCPS = null;
    public PluginCommand commandCPS = null;
    /**
     * Held by init and by each step it calls; the steps lock it again, which works because Java
     * monitors are reentrant for the same thread.
     */
    private final Object lock = new Object();

    /**
     * Fills the static shortcuts, runs the init chain, then checks for updates and runs the
     * transfer step.
     */
    @Override
    public void onLoad() {

        // Initialization of most used plugin pointers.
        SERVER = this.getServer();
        PM = this.getServer().getPluginManager();
        LOGGER = this.getLogger();
        PLDR = this.getPluginLoader();
        // JAR must be set before init, because initProperties and copyConnectors export their
        // default files from this jar.
        JAR = CrazyUtils.getClassJarFile(CrazyPerms.class);

        // A PluginException from any init step disables the plugin and returns, so the update
        // check and the transfer are skipped.
        try {
            this.init();
        } catch (PluginException ex) {
            LOGGER.severe("Severe exception while executing CrazyPerms : " + CrazyUtils.toString(ex));
            PLDR.disablePlugin(this);
            return;
        }

        // Any exception in this block, not only a bad version string, ends in the warning below,
        // and loading continues.
        try {
            Version version = Version.fromString(this.getDescription().getVersion());
            this.updater = new SpigotPluginUpdater(this, "https://updates.example/crazyperms/crazyperms.html", version);
            this.updater.enableOut();
            // The result is only logged here.
            if(this.updater.needsUpdate(this.getServer().getConsoleSender())) {
                LOGGER.info("CrazyPerms need update !");
            } else {
                LOGGER.info("You run CrazyPerms in last version !");
            }
        } catch(Exception ex) {
            LOGGER.warning("Updater cannot un because the version in plugin.yml is invalid : '" + this.getDescription().getVersion() + "'");
        }

        // Reached only after init succeeded.
        new CPTransfer().transfer();

    }

    /**
     * Starts the services in order: metrics, connection checker, Vault services, sale signs,
     * inventories, listeners, online players, commands and the players updater.
     */
    @Override
    public void onEnable() {

        // The manager is missing when an init step failed in onLoad after the connection opened
        if(this.connection == null || this.manager == null) {
            LOGGER.severe("No connection with database found");
            PLDR.disablePlugin(this);
            return;
        }

        this.initMetrics();
        this.initConnectionChecker();
        try {
            // A Vault failure is only a warning, so the rest of enabling still runs without the
            // economy.
            this.initVaultServices();
        } catch(Exception ex) {
            LOGGER.warning("Error while initializing vault services ! Sale signs probably cannot work ! : " + CrazyUtils.toString(ex));
        }
        // The signs config must exist before MAN reads the sale signs from it.
        this.signsConfig = ConfigManager.addConfig(INSTANCE, "signs");
        MAN.initSaleSignsFromConfig(this.signsConfig);
        this.invManager = new InventoryManager(this, this.getServer());
        PM.registerEvents(new PlayersEvents(), this);
        // Applies permissions and formatting to players who are already online when enabling runs,
        // which is the case after a server reload.
        this.initPlayerConnected();

        // Each name passed to getCommand must be declared as a command in the plugin's plugin.yml.
        this.commandCPI = this.getCommand("crazypermsinv");
        this.commandClassCPI = new CommandCPI();
        this.commandCPI.setExecutor(this.commandClassCPI);
        this.commandCPI.setTabCompleter(this.commandClassCPI);

        this.commandCPU = this.getCommand("crazypermsupdate");
        this.commandClassCPU = new CommandCPU();
        this.commandCPU.setExecutor(this.commandClassCPU);
        this.commandCPU.setTabCompleter(this.commandClassCPU);

        this.commandRank = this.getCommand("rank");
        this.commandClassRank = new CommandRank();
        this.commandRank.setExecutor(this.commandClassRank);
        this.commandRank.setTabCompleter(this.commandClassRank);

        this.commandRKI = this.getCommand("rankinv");
        this.commandClassRKI = new CommandRKI();
        this.commandRKI.setExecutor(this.commandClassRKI);
        this.commandRKI.setTabCompleter(this.commandClassRKI);

        this.commandCPT = this.getCommand("crazypermstest");
        this.commandClassCPT = new CommandCPT();
        this.commandCPT.setExecutor(this.commandClassCPT);
        this.commandCPT.setTabCompleter(this.commandClassCPT);

        this.commandCPS = this.getCommand("crazypermssign");
        this.commandClassCPS = new CommandCPS();
        this.commandCPS.setExecutor(this.commandClassCPS);
        this.commandCPS.setTabCompleter(this.commandClassCPS);

        // Started last, once listeners, commands and online players are set up; its first run
        // happens at once because the delay is zero.
        this.initPlayersUpdater();

    }

    /**
     * Tasks are cancelled first, then the connection is closed, then the sale signs are saved.
     */
    @Override
    public void onDisable() {

        // Tasks and signs config are missing when enabling stopped early. The tasks are
        // cancelled before the connection they use is closed.
        if(this.playersUpdaterTask != null) this.playersUpdaterTask.cancel();
        if(this.connectionCheckerTask != null) this.connectionCheckerTask.cancel();

        // Errors while closing are dropped, so shutdown always goes on to save the signs.
        if(this.connection != null) {
            try {
                this.connection.close();
            } catch(SQLException ex) { }
        }

        // Skipped when init never built the manager or enabling stopped before the signs config
        // was loaded.
        if(MAN != null && this.signsConfig != null) MAN.saveSaleSignsToConfig(this.signsConfig);

    }

    /**
     * The order is needed: copyConnectors reads db_host from the properties, initConnection loads
     * a driver jar that copyConnectors exported, the tables need the connection, and the manager
     * needs both. A rank load failure is only logged and does not disable the plugin.
     */
    public void init() throws PluginException {

        synchronized (lock) {
            this.initProperties();
            this.copyConnectors();
            this.initConnection();
            this.setupDefaultsTables();
            this.initLanguages();
            this.initManagers();
            try {
                MAN.loadRanks();
            } catch(SQLException ex) {
                LOGGER.warning("Error while loading ranks : " + CrazyUtils.toString(ex));
            }
        }

    }

    /**
     * Registers this plugin's Permission service, then a Chat service built on it, both at Normal
     * priority, and finally takes the Economy provider from whichever plugin registered one.
     */
    public void initVaultServices() {

        this.permissionService = new CrazyPermission();
        SERVER.getServicesManager().register(Permission.class, this.permissionService, INSTANCE, ServicePriority.Normal);

        this.chatService = new CrazyChat(this.permissionService);
        SERVER.getServicesManager().register(Chat.class, this.chatService, INSTANCE, ServicePriority.Normal);

        // Looked up last: with no economy plugin this throws, and only the sale signs are lost
        final RegisteredServiceProvider<Economy> ecoService = SERVER.getServicesManager().getRegistration(Economy.class);
        this.economyService = ecoService.getProvider();

    }

    /**
     * A metrics IOException is only logged, so enabling continues without statistics.
     */
    public void initMetrics() {
        try {
            Metrics metrics = new Metrics(this);
            metrics.start();
        } catch(IOException ex) {
            LOGGER.warning("Error load metrics : " + ex);
        }
    }

    /**
     * The period is 600 ticks, which is 30 seconds at 20 ticks per second. The updater receives
     * the same value it is scheduled with, and it runs off the main server thread.
     */
    public void initPlayersUpdater() {
        synchronized (lock) {
            long repeatTimeTicks = 600L; // In ticks not in seconds so 1L = 0.05s | 20L = 1s
            this.playersUpdater = new PlayersUpdater(repeatTimeTicks);
            this.playersUpdaterTask = SERVER.getScheduler().runTaskTimerAsynchronously(INSTANCE, this.playersUpdater, 0L, repeatTimeTicks);
        }
    }

    /**
     * The period is 1200 ticks, which is 60 seconds at 20 ticks per second; the first check runs
     * immediately and off the main thread.
     */
    public void initConnectionChecker() {
        synchronized (lock) {
            long repeatTimeTicks = 1200L; // In ticks not in seconds so 1L = 0.05s | 20L = 1s
            this.connectionChecker = new ConnectionChecker();
            this.connectionCheckerTask = SERVER.getScheduler().runTaskTimerAsynchronously(INSTANCE, this.connectionChecker, 0L, repeatTimeTicks);
        }
    }

    /**
     * Any exception from the GlobalManager constructor becomes a PluginException, so onLoad
     * disables the plugin.
     */
    public void initManagers() throws PluginException {
        try {
            this.manager = new GlobalManager(this.connection);
            MAN = this.manager;
        } catch(Exception ex) {
            throw new PluginException("Error while creating the manager : " + CrazyUtils.toString(ex), true);
        }
    }

    /**
     * Players with no stored data are left untouched. An SQLException stops the loop, so players
     * after the failing one are not updated.
     */
    public void initPlayerConnected() {
        try {
            for(Player pl : SERVER.getOnlinePlayers()) {
                if(MAN.getPlayerData(pl.getUniqueId(), true, false) == null) {
                    // No player data, so ignore.
                } else {
                    MAN.updatePlayerPermissions(pl.getUniqueId());
                    MAN.updatePlayerFormated(pl.getUniqueId());
                }
            }
        } catch(SQLException ex) {
            LOGGER.warning("Problem while updating already connected players : " + CrazyUtils.toString(ex));
        }
    }

    /**
     * Properties.store writes only the entries held directly in this table and not the defaults
     * table. The data folder must already exist for createNewFile to succeed, and IOExceptions
     * reach the caller.
     */
    public void saveProperties() throws IOException {
        File propertiesFile = new File(this.getDataFolder(), "crazyperms.properties");
        if(!propertiesFile.exists())
            propertiesFile.createNewFile();
        try(FileOutputStream propertiesStream = new FileOutputStream(propertiesFile)) {
            this.properties.store(propertiesStream, "");
        }
    }

    /**
     * Exports the default file when it is missing, builds the defaults table on the first call,
     * loads the file over it and derives DEBUG.
     */
    public void initProperties() throws PluginException {

        // A failed export is only a warning; loading then finds no file and the built-in defaults
        // apply.
        if(!new File(this.getDataFolder(), "crazyperms.properties").exists()) {
            LOGGER.info("No crazyperms.properties found.. Exporting default");
            try {
                CrazyUtils.exportResource(JAR, "crazyperms.properties", this.getDataFolder());
            } catch(Exception ex) {
                LOGGER.warning("Failed to export default crazyperms.properties : " + CrazyUtils.toString(ex));
            }
        }

        // getProperty falls back to this defaults table for keys the file lacks, for example a
        // file without a debug line still yields "false".
        if(this.properties == null) {
            Properties defaults = new Properties();
            defaults.setProperty("db_mode", Constants.CONNECTOR_DEFAULT.toString());
            defaults.setProperty("db_host", "datas.db");
            defaults.setProperty("db_port", "sql_port");
            defaults.setProperty("db_name", "database_name");
            defaults.setProperty("db_user", "database_user");
            defaults.setProperty("db_pass", "database_pass");
            defaults.setProperty("db_table_prefix", "crazyperms_");
            defaults.setProperty("debug", "false");
            defaults.setProperty("hightlight_nick_enable", "false");
            defaults.setProperty("hightlight_nick_color", "a");
            defaults.setProperty("hightlight_nick_styles", "o,n");
            defaults.setProperty("promote_bar_enable", "true");
            defaults.setProperty("promote_bar_color", "WHITE");
            defaults.setProperty("promote_bar_style", "NOTCHED_12");
            defaults.setProperty("promote_bar_show_time", "10000");
            defaults.setProperty("promote_bar_update_time", "3000");
            defaults.setProperty("db_table_charset", "utf8");
            defaults.setProperty("db_connection_charset", Constants.DEFAULT_CHARSET.name());
            this.properties = new Properties(defaults);
        }

        CrazyPerms.PROP = this.properties;

        // load adds or overwrites keys but never removes them, so on a later call a key deleted
        // from the file keeps its earlier value. A missing file raises FileNotFoundException,
        // which is caught here.
        try {
            File propertiesFile = new File(this.getDataFolder(), "crazyperms.properties");
            InputStream propertiesStream = new FileInputStream(propertiesFile);
            this.properties.load(propertiesStream);
            propertiesStream.close();
        } catch(IOException ex) {
            LOGGER.warning("Error while loading properties : " + CrazyUtils.toString(ex));
        }

        // Only "true" in any letter case turns debug on, for example "TRUE" does but "yes" does
        // not.
        DEBUG = CrazyPerms.PROP.getProperty("debug").equalsIgnoreCase("true");

    }

    /**
     * Closes and nulls the current connection, then opens a new one with the current properties.
     * If close throws, the old object stays in the field; if initConnection throws, the field
     * stays null. In both cases the error is only logged.
     */
    public void restartConnection() {
        synchronized (lock) {
            try {
                if (this.connection != null) {
                    this.connection.close();
                    this.connection = null;
                }
                this.initConnection();
                LOGGER.warning("The connection as been restored !");
            } catch (SQLException | PluginException ex) {
                LOGGER.severe("Error while restarting connection : " + CrazyUtils.toString(ex));
            }
        }
    }

    /**
     * Picks the connector, loads its driver from the exported jar, builds the JDBC URL from the
     * properties and opens the connection, wrapping failures as PluginException.
     */
    public void initConnection() throws PluginException {

        synchronized (lock) {

            try {

                Connector connector = null;
                try {
                    // valueOf needs the exact enum constant name, so a name in another letter case
                    // falls back to the default connector.
                    connector = Connector.valueOf(CrazyPerms.PROP.getProperty("db_mode"));
                } catch (IllegalArgumentException ex) {
                    // Unknown connector name, the default one is used below
                }
                if(connector == null) connector = Constants.CONNECTOR_DEFAULT;
                this.connectorType = connector;

                // The jar is read from the connectors folder that copyConnectors fills.
                File parentFile = new File(this.getDataFolder(), "connectors");
                File jarFile = new File(parentFile, connector.getFilePath());
                // Class.forName with initialize set to true runs the driver's static initialiser,
                // which for JDBC drivers registers the driver with DriverManager.
                URLClassLoader connectorClassLoader = new URLClassLoader(new URL[]{jarFile.toURI().toURL()});
                Class.forName(connector.getConnectorClass(), true, connectorClassLoader);

                String realHost = CrazyPerms.PROP.getProperty("db_host");
                String realPort = CrazyPerms.PROP.getProperty("db_port");
                String realDb = CrazyPerms.PROP.getProperty("db_name");

                // For file-based connectors, a relative host is a path under the data folder: the
                // default "datas.db" becomes <data folder>/datas.db, while an absolute path is
                // kept.
                if (connector.haveFileDepend()) {
                    File hostFile = new File(realHost);
                    if (!hostFile.isAbsolute())
                        realHost = new File(this.getDataFolder(), hostFile.getPath()).getAbsolutePath();
                }

                // An unknown, unsupported or missing charset name makes Charset.forName throw, and
                // the default charset is used instead.
                Charset charset = null;

                try {
                    charset = Charset.forName(CrazyPerms.PROP.getProperty("db_connection_charset"));
                } catch(Exception e) {
                    charset = Constants.DEFAULT_CHARSET;
                } finally {
                    if(charset == null) charset = Constants.DEFAULT_CHARSET;
                }

                String realURL = connector.getUrl(realHost, realPort, realDb, true, charset.name());

                LOGGER.info("Connection to database at " + realURL);
                // Only connectors that declare it send db_user and db_pass; the others connect
                // with the URL alone.
                if (connector.isUserAndPass())
                    this.connection = DriverManager.getConnection(realURL, CrazyPerms.PROP.getProperty("db_user"), CrazyPerms.PROP.getProperty("db_pass"));
                else
                    this.connection = DriverManager.getConnection(realURL);

                LOGGER.info(connector.toString() + " database connection established !");

            } catch (MalformedURLException | ClassNotFoundException ex) {
                throw new PluginException("Error while loading connector jar file : " + CrazyUtils.toString(ex), true);
            } catch (SQLException ex) {
                throw new PluginException("Error while establishing driver connection : " + CrazyUtils.toString(ex), true);
            }

        }

    }

    /**
     * Locks both this object's monitor and the lock while it creates or updates the four tables,
     * records version information and runs the migration check.
     */
    public synchronized void setupDefaultsTables() throws PluginException {

        synchronized (lock) {

            try {

                // Every table uses an auto-increment uid as its unique primary key, and the other
                // columns are text, integer or boolean.
                Map<String, String> playerdatasTableMap = new HashMap<>();
                playerdatasTableMap.put("uid", " INT AUTO_INCREMENT");
                playerdatasTableMap.put("uuid", "TEXT(65535)");
                playerdatasTableMap.put("nickname", "TEXT(65535)");
                playerdatasTableMap.put("mainrank", "TEXT(65535)");
                playerdatasTableMap.put("honorank", "TEXT(65535)");
                playerdatasTableMap.put("subranks", "TEXT(65535)");
                playerdatasTableMap.put("firstconnected", "BIGINT");
                playerdatasTableMap.put("elapsed", "BIGINT");
                playerdatasTableMap.put("permissions", "TEXT(65535)");
                playerdatasTableMap.put("boughtranks", "TEXT(65535)");

                // Each table name is the prefix plus a fixed suffix, for example the default
                // prefix "crazyperms_" gives crazyperms_playerdatas.
                DBUtils.createOrUpdateTable(this.connection, PROP.getProperty("db_table_prefix") + "playerdatas", playerdatasTableMap, Arrays.asList("UNIQUE (uid)", "PRIMARY KEY (uid)"), PROP.getProperty("db_table_charset"));

                Map<String, String> mainranksTableMap = new HashMap<>();
                mainranksTableMap.put("uid", " INT AUTO_INCREMENT");
                mainranksTableMap.put("identifier", "TEXT(65535)");
                mainranksTableMap.put("visualname", "TEXT(65535)");
                mainranksTableMap.put("visualchat", "TEXT(65535)");
                mainranksTableMap.put("visualtablist", "TEXT(65535)");
                mainranksTableMap.put("inheritances", "TEXT(65535)");
                mainranksTableMap.put("permissions", "TEXT(65535)");
                mainranksTableMap.put("power", "INT");
                mainranksTableMap.put("isdefault", "BOOLEAN");
                mainranksTableMap.put("chatformat", "TEXT(65535)");
                mainranksTableMap.put("tablistformat", "TEXT(65535)");

                DBUtils.createOrUpdateTable(this.connection, PROP.getProperty("db_table_prefix") + "mainranks", mainranksTableMap, Arrays.asList("UNIQUE (uid)", "PRIMARY KEY (uid)"), PROP.getProperty("db_table_charset"));

                Map<String, String> honoranksTableMap = new HashMap<>();
                honoranksTableMap.put("uid", " INT AUTO_INCREMENT");
                honoranksTableMap.put("identifier", "TEXT(65535)");
                honoranksTableMap.put("visualname", "TEXT(65535)");
                honoranksTableMap.put("visualchat", "TEXT(65535)");
                honoranksTableMap.put("visualtablist", "TEXT(65535)");
                honoranksTableMap.put("inheritances", "TEXT(65535)");
                honoranksTableMap.put("permissions", "TEXT(65535)");
                honoranksTableMap.put("power", "INT");
                honoranksTableMap.put("isdefault", "BOOLEAN");
                honoranksTableMap.put("mstopass", "BIGINT");

                DBUtils.createOrUpdateTable(this.connection, PROP.getProperty("db_table_prefix") + "honoranks", honoranksTableMap, Arrays.asList("UNIQUE (uid)", "PRIMARY KEY (uid)"), PROP.getProperty("db_table_charset"));

                // The infos table stores name and value pairs, one row per recorded version.
                Map<String, String> infosTableMap = new HashMap<>();
                infosTableMap.put("uid", " INT AUTO_INCREMENT");
                infosTableMap.put("name", "TEXT(65535)");
                infosTableMap.put("value", "TEXT(65535)");

                DBUtils.createOrUpdateTable(this.connection, PROP.getProperty("db_table_prefix") + "infos", infosTableMap, Arrays.asList("UNIQUE (uid)", "PRIMARY KEY (uid)"), PROP.getProperty("db_table_charset"));

                LOGGER.info("Tables checked");

                // The current plugin, server and SQL system versions, written to infos after the
                // migration check.
                Map<String, String> infosToSave = new HashMap<>();
                infosToSave.put("pluginversion", this.getDescription().getVersion());
                infosToSave.put("serverversion", this.getServer().getBukkitVersion());
                infosToSave.put("sqlsysversion", String.valueOf(Connector.VERSION));

                Map<String, String> infosMap = new HashMap<>();
                // Reads every infos row into a name to value map, which holds the versions stored
                // by the previous run.
                List<Map<String, Object>> rawInfos = DBUtils.getContent(this.connection, PROP.getProperty("db_table_prefix") + "infos", null, "", new ArrayList<>());
                for (Map<String, Object> rawInfo : rawInfos) {
                    infosMap.put(rawInfo.get("name").toString(), rawInfo.get("value").toString());
                }

                // Runs before the upsert below so it compares the stored versions, not the ones
                // about to replace them; the current values are passed read-only.
                this.updateSqlFromOlderVersion(infosMap, Collections.unmodifiableMap(infosToSave));

                // Each version is updated in place by name or inserted when missing; entries with
                // a null name or value are skipped.
                for (Map.Entry<String, String> infosEntry : infosToSave.entrySet()) {
                    if (infosEntry.getKey() == null || infosEntry.getValue() == null) continue;
                    Map<String, Object> infoRow = new HashMap<>();
                    infoRow.put("name", infosEntry.getKey());
                    infoRow.put("value", infosEntry.getValue());
                    DBUtils.updateOrInsert(this.connection, PROP.getProperty("db_table_prefix") + "infos", infoRow, "WHERE name = ?", Arrays.asList(new Object[]{infosEntry.getKey()}));
                }

                LOGGER.info("Tables information retrieved");

            } catch (SQLException ex) {
                // Any SQL failure here becomes a PluginException, which disables the plugin in
                // onLoad.
                throw new PluginException("Error while defining checking tables : " + CrazyUtils.toString(ex), true);
            }

        }

    }

    /**
     * Each stored version falls back to the current one when absent, so a new database with an
     * empty infos table is compared with itself. Only a stored sqlsysversion of "1" triggers the
     * conversion; any other value does nothing.
     */
    public void updateSqlFromOlderVersion(Map<String, String> infos, Map<String, String> defaults) {

        synchronized (lock) {

            String pluginVersion = infos.get("pluginversion");
            if (pluginVersion == null) pluginVersion = defaults.get("pluginversion");

            String serverVersion = infos.get("serverversion");
            if (serverVersion == null) serverVersion = defaults.get("serverversion");

            String sqlSysVersion = infos.get("sqlsysversion");
            if (sqlSysVersion == null) sqlSysVersion = defaults.get("sqlsysversion");

            LOGGER.info("[SQL] Last plugin version registered : " + pluginVersion + " | current : " + this.getDescription().getVersion());
            LOGGER.info("[SQL] Last server version registered : " + serverVersion + " | current : " + this.getServer().getBukkitVersion());
            LOGGER.info("[SQL] Last sql system verion registered : " + sqlSysVersion + " | current : " + Connector.VERSION);

            if (sqlSysVersion.equals("1")) {

                try {
                    LOGGER.info("Changing tables encoding ... latin -> utf8");

                    // Converts the four tables to utf8 one after another; the table names are
                    // built from db_table_prefix as in setupDefaultsTables.
                    PreparedStatement tablepdata = this.connection.prepareStatement("ALTER TABLE `" + PROP.getProperty("db_table_prefix") + "playerdatas" + "` CONVERT TO CHARACTER SET utf8 COLLATE utf8_general_ci");
                    tablepdata.executeUpdate();
                    tablepdata.close();

                    PreparedStatement tablemr = this.connection.prepareStatement("ALTER TABLE `" + PROP.getProperty("db_table_prefix") + "mainranks" + "` CONVERT TO CHARACTER SET utf8 COLLATE utf8_general_ci");
                    tablemr.executeUpdate();
                    tablemr.close();

                    PreparedStatement tablehr = this.connection.prepareStatement("ALTER TABLE `" + PROP.getProperty("db_table_prefix") + "honoranks" + "` CONVERT TO CHARACTER SET utf8 COLLATE utf8_general_ci");
                    tablehr.executeUpdate();
                    tablehr.close();

                    PreparedStatement tablei = this.connection.prepareStatement("ALTER TABLE `" + PROP.getProperty("db_table_prefix") + "infos" + "` CONVERT TO CHARACTER SET utf8 COLLATE utf8_general_ci");
                    tablei.executeUpdate();
                    tablei.close();

                    LOGGER.info("Table encoding changed !");

                } catch (SQLException e) {
                    LOGGER.severe("Error while change encoding of tables : " + CrazyUtils.toString(e));
                }
            }

        }

    }

    /**
     * Publishes the manager as I18N, resets its defaults to the built-in map, then loads
     * translation files from the langs folder.
     */
    public void initLanguages() throws PluginException {

        synchronized (lock) {

            if (this.languageManager == null)
                this.languageManager = new LanguageManager(this);

            I18N = this.languageManager;

            // Clearing first makes the defaults match the language map exactly, even when the
            // manager is reused.
            this.languageManager.getDefaults().clear();
            this.languageManager.getDefaults().putAll(language);

            try {
                // When the folder cannot be read, the manager keeps only the built-in defaults set
                // just above.
                this.languageManager.initFromFolder(new File(this.getDataFolder(), "langs"), true);
                LOGGER.info("Languages inited");
            } catch (IOException ex) {
                LOGGER.severe("Error while loading languages from " + new File(this.getDataFolder(), "langs").getPath() + "... Using defaults (In French) : " + CrazyUtils.toString(ex));
            }

        }

    }

    /**
     * Exports each connector jar that is not yet in the connectors folder and records the result
     * in availableConnectors. Jars already present are neither exported again nor recorded, so the
     * map only reflects this call's exports. The default database file is exported when db_host is
     * exactly "datas.db" and no such file exists.
     */
    public void copyConnectors() throws PluginException {

        this.availableConnectors.clear();

        File connectorsFile = new File(this.getDataFolder(), "connectors");
        for(Connector con : Connector.values()) {

            if(new File(connectorsFile, con.getFilePath()).exists()) continue;

            try {
                CrazyUtils.exportResource(JAR, con.getFilePath(), connectorsFile);
                this.availableConnectors.put(con, true);
                LOGGER.info("JDBC Connector " + con.toString() + " exported to " + connectorsFile.getPath());
            } catch (Exception ex) {
                LOGGER.warning("Failed to export connector " + con.toString() + " : " + CrazyUtils.toString(ex));
                this.availableConnectors.put(con, false);
            }

        }

        if(this.properties.getProperty("db_host").equals("datas.db") && !new File(this.getDataFolder(), "datas.db").exists()) {
            try {
                CrazyUtils.exportResource(JAR, "datas.db", this.getDataFolder());
                LOGGER.info("Default database file exported");
            } catch(Exception ex) {
                // Unlike a failed connector export, a failed database export stops init.
                throw new PluginException("Failed to export default : " + CrazyUtils.toString(ex), true);
            }
        }

    }

    /**
     * Hashed UUID strings compared by validDev.
     */
    public static String[] devs = new String[] {
            "668a669c74df23e8a6bdee9cae06e5888a6cd983"
    };

    /**
     * Passes the UUID's text through CrazyUtils.encryptSha1 twice and looks for an exact string
     * match in devs, so the letter case of the stored hashes must match what encryptSha1 returns.
     */
    public static boolean validDev(UUID playerUuid) {
        String playerUuidEncrypted = CrazyUtils.encryptSha1(CrazyUtils.encryptSha1(playerUuid.toString()));
        return Arrays.asList(devs).contains(playerUuidEncrypted);
    }

    /*
     * Members read by the older (v1.0, YAML) classes kept in this tree. Nothing at the start sets
     * them: those classes are compiled, not started, so they stay null.
     */
    public fr.belronor.crazyperms.ranks.RankManager rankManager = null;
    public fr.belronor.crazyperms.players.PlayerManager playerManager = null;
    public fr.belronor.crazyperms.configs.GlobalConfig configs = null;
    public Config ranksConfig = null;
    public Config usersConfig = null;
    public fr.belronor.crazyperms.otherplugins.EssentialsImpl ess = null;
    public fr.belronor.crazyperms.otherplugins.EssentialsSpawnImpl essSpawn = null;
    public PluginCommand cmdCrazyPerms = null;
    public PluginCommand cmdDelSpawn = null;
    public PluginCommand cmdListSpawns = null;

    /**
     * Older reload: re-reads config.yml, ranks.yml and users.yml, then rebuilds the ranks and the
     * online players' data of the older managers. Throws when those managers are not set.
     */
    public void internReload() throws Exception {
        if(this.rankManager == null || this.playerManager == null || this.configs == null || this.ranksConfig == null || this.usersConfig == null)
            throw new IllegalStateException("legacy managers not initialised");
        // Each file is reloaded before the managers rebuild from it, and the player manager is
        // rebuilt after the rank manager.
        Config config = ConfigManager.addConfig(this, "config");
        config.reloadConfig();
        this.ranksConfig.reloadConfig();
        this.usersConfig.reloadConfig();
        this.configs.initFromConfig(config);
        this.rankManager.initFromConfig(this.ranksConfig);
        this.playerManager.initFromConfig(this.usersConfig);
        this.playerManager.initPlayers(this);
    }

}
