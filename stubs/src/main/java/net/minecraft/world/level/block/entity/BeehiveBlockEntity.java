// Stand-in for Minecraft's BeehiveBlockEntity: counts the bees inside.
package net.minecraft.world.level.block.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public int bees;

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEEHIVE, pos, state); }
    public boolean isEmpty() { return bees == 0; }

    // Lets every bee out; the stand-in has no bee entities, so none are returned.
    public List<Entity> emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) {
        bees = 0;
        return List.of();
    }


    public enum BeeReleaseStatus {
        HONEY_DELIVERED, BEE_RELEASED, EMERGENCY
    }
}
