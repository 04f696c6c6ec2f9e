// Stand-in for Fabric's PlayerBlockBreakEvents: BEFORE stops at the first false, AFTER calls all.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class PlayerBlockBreakEvents {
    public static final Event<Before> BEFORE = new Event<>(l -> (level, player, pos, state, be) -> {
        for (Before h : l) if (!h.beforeBlockBreak(level, player, pos, state, be)) return false;
        return true;
    });
    public static final Event<After> AFTER = new Event<>(l -> (level, player, pos, state, be) ->
            l.forEach(h -> h.afterBlockBreak(level, player, pos, state, be)));

    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }

    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity);
    }
}
