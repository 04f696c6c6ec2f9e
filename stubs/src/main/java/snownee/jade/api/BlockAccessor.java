// Stand-in for Jade's BlockAccessor: the looked-at block.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public record BlockAccessor(Level getLevel, BlockPos getPosition, Player getPlayer, BlockState getBlockState, boolean showDetails) { }
