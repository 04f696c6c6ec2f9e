// Stand-in for Jade's ITooltip: the lines added, in order.
package snownee.jade.api;

import java.util.*;
import net.minecraft.network.chat.Component;

public class ITooltip {
    public final List<Component> lines = new ArrayList<>();

    public void add(Component line) { lines.add(line); }
}
