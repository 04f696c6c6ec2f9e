package pl.bribelor.client.compat;

import net.minecraft.world.level.block.Block;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;

/**
 * Jade integration: registers the chop tooltip provider for all blocks.
 */
public class BribelorJadePlugin implements IWailaPlugin {

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        // Registered against Block.class so every block reaches the provider; it filters to tree
        // logs itself.
        registration.registerBlockComponent(BribelorJadeProvider.INSTANCE, Block.class);
    }
}
