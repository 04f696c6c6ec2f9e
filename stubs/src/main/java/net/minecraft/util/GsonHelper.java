// Stand-in for Minecraft's GsonHelper.
package net.minecraft.util;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.util.*;

public final class GsonHelper {
    public static List<JsonObject> resources(String path) {
        List<JsonObject> out = new ArrayList<>();
        try {
            Enumeration<URL> urls = GsonHelper.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }
}
