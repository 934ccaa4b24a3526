/*
 * Callback given the text a player typed, or null when escaped.
 */
package fr.belronor.crazyperms.inventory;

public interface PlayerPromptEvent {

    void playerString(String playerStr);

}
