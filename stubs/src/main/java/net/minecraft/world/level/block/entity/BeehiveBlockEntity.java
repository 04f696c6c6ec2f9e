// Stand-in for Minecraft's BeehiveBlockEntity: counts the bees a world put in (no bee entities); released bees are gone.
package net.minecraft.world.level.block.entity;

import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.*;

public class BeehiveBlockEntity extends BlockEntity {
    private int bees;

    public BeehiveBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BEEHIVE, pos, state); }
    // Host side: the world puts bees in, as its generation fills a nest.
    public void addBees(int count) { bees += count; }
    public boolean isEmpty() { return bees == 0; }
    public List<Entity> emptyAllLivingFromHive(Player player, BlockState state, BeeReleaseStatus status) { bees = 0; return List.of(); }
    @Override
    protected void loadAdditional(ValueInput input) { bees = input.getIntOr("Bees", 0); }
    @Override
    protected void saveAdditional(ValueOutput output) { output.putInt("Bees", bees); }

    public enum BeeReleaseStatus {
        EMERGENCY
    }
}
