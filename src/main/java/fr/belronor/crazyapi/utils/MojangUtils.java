/*
 * Fetches the session server profile for a UUID with its hyphens stripped and returns the JSON
 * "name" field; network failures surface as IOException.
 */
package fr.belronor.crazyapi.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

public class MojangUtils {
	
	public static String getNickByUUID(final UUID uuid) throws IOException{
		final JsonElement el = CrazyUtils.getJsonFromURL("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid.toString().replaceAll("-", ""));
		final JsonObject profileJson = el.getAsJsonObject();
		return profileJson.get("name").getAsString();
	}

}
