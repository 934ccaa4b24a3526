/*
 * Receives a player's typed chat answer, or null when they escaped.
 */
package fr.belronor.crazyinv;

public interface PlayerPromptEvent
{
    void playerString(String c);
}
