// Stand-in for Minecraft's BeehiveBlockEntity: the stand-in has no bee entities, so every hive is empty.
package net.minecraft.world.level.block.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;

public class BeehiveBlockEntity extends BlockEntity {
    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEEHIVE, pos, state); }
    public boolean isEmpty() { return true; }
    public List<Entity> emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) { return List.of(); }

    public enum BeeReleaseStatus {
        EMERGENCY
    }
}
