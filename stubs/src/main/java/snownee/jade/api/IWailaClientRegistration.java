// Stand-in for Jade's client registration; tooltip() is the host's Jade: the tooltip of the block the player looks at.
package snownee.jade.api;

import java.util.*;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

public class IWailaClientRegistration {
    private static IWailaClientRegistration instance;
    private final Map<IBlockComponentProvider, Class<? extends Block>> blocks = new LinkedHashMap<>();

    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> type) { blocks.put(provider, type); }

    // The `jade` entrypoints register on first use.
    public static ITooltip tooltip(boolean showDetails) {
        if (instance == null) {
            instance = new IWailaClientRegistration();
            FabricLoader.getInstance().getEntrypoints("jade", IWailaPlugin.class).forEach(p -> p.registerClient(instance));
        }
        Minecraft mc = Minecraft.getInstance();
        ITooltip t = new ITooltip();
        if (mc.hitResult instanceof BlockHitResult h) {
            BlockAccessor a = new BlockAccessor(mc.level, h.getBlockPos(), mc.player, mc.level.getBlockState(h.getBlockPos()), showDetails);
            // Providers get a null config here, where Jade passes its plugin config.
            instance.blocks.forEach((p, type) -> { if (type.isInstance(a.getBlockState().getBlock())) p.appendTooltip(t, a, null); });
        }
        return t;
    }
}
