// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import java.nio.charset.*;
import java.util.*;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.stats.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.*;

public abstract class Player extends LivingEntity {
    public final List<Component> overlayMessages = new ArrayList<>();
    public float foodExhaustion;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public GameType gameMode() { return GameType.SURVIVAL; }
    public boolean isCreative() { return gameMode() == GameType.CREATIVE; }
    @Override
    public boolean isSpectator() { return gameMode() == GameType.SPECTATOR; }
    public boolean hasInfiniteMaterials() { return isCreative(); }

    /**
     * Blocks every action in adventure mode; Minecraft allows it when the held item's can-break or
     * can-place rules match the block.
     */
    public boolean blockActionRestricted(Level level, BlockPos pos, GameType gameType) {
        return gameType == GameType.SPECTATOR || gameType == GameType.ADVENTURE;
    }

    /**
     * A fixed 4.5; Minecraft reads the block interaction range attribute, which creative mode
     * raises.
     */
    public double blockInteractionRange() { return 4.5; }
    public void causeFoodExhaustion(float amount) { foodExhaustion += amount; }
    public void sendOverlayMessage(Component message) { overlayMessages.add(message); }

    // The stand-in has no inventory: a picked-up stack goes to an empty main hand, else it stays where it is.
    public boolean addItem(ItemStack stack) {
        if (!getMainHandItem().isEmpty()) return false;
        setItemInHand(InteractionHand.MAIN_HAND, stack);
        return true;
    }
    public void awardStat(Identifier customStat) { awardStat(Stats.CUSTOM.get(customStat)); }
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    public void awardStat(Stat<?> stat, int amount) { }
}
