// Stand-in for Minecraft's ItemStack.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.*;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>(s -> {
        Map<String, Object> m = new LinkedHashMap<>();
        if (!s.isEmpty()) {
            m.put("id", BuiltInRegistries.ITEM.getKey(s.item).toString());
            m.put("count", s.count);
            m.put("damage", s.damage);
        }
        return m;
    }, o -> {
        Map<?, ?> m = (Map<?, ?>) o;
        if (m.isEmpty()) return EMPTY;
        ItemStack s = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse((String) m.get("id"))), (Integer) m.get("count"));
        s.damage = (Integer) m.get("damage");
        return s;
    });

    private final Item item;
    private int count, damage;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.asItem(); this.count = count; }
    public boolean isEmpty() { return item == null || item == Items.AIR || count <= 0; }
    public Item getItem() { return isEmpty() ? Items.AIR : item; }
    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return tag.values().contains(BuiltInRegistries.ITEM.getKey(getItem())); }
    public int getCount() { return isEmpty() ? 0 : count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack part = copyWithCount(k);
        shrink(k);
        return part;
    }

    public ItemStack copy() { return isEmpty() ? EMPTY : copyWithCount(count); }
    public ItemStack copyWithCount(int n) { ItemStack s = new ItemStack(item, n); s.damage = damage; return s; }
    /**
     * Every stack that cannot be damaged caps at 64 here; Minecraft reads a max-stack-size
     * component, so some items cap at 16.
     */
    public int getMaxStackSize() { return isDamageableItem() ? 1 : 64; }
    public boolean isDamageableItem() { return !isEmpty() && item.maxDamage > 0; }
    public int getMaxDamage() { return isEmpty() ? 0 : item.maxDamage; }
    public int getDamageValue() { return damage; }
    public void setDamageValue(int damage) { this.damage = damage; }

    // Wears the stack unless the entity has infinite materials; a worn-out stack breaks (becomes empty).
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The amount is added unchanged; Minecraft first lets enchantments such as Unbreaking
        // reduce it.
        if (!isDamageableItem() || entity instanceof Player p && p.hasInfiniteMaterials()) return;
        damage += amount;
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    public void hurtWithoutBreaking(int amount, Player player) {
        if (isDamageableItem() && !player.hasInfiniteMaterials()) damage = Math.min(damage + amount, getMaxDamage() - 1);
    }

    public ItemStack consumeAndReturn(int n, LivingEntity entity) {
        ItemStack taken = copyWithCount(n);
        if (!(entity instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
        return taken;
    }

    public float getDestroySpeed(BlockState state) { return getItem().getDestroySpeed(this, state); }
    public ItemUseAnimation getUseAnimation() { return getItem().getUseAnimation(this); }
    public int getUseDuration(LivingEntity entity) { return getItem().getUseDuration(this, entity); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        // Compares only the item and the damage; Minecraft compares every data component, such as
        // names and enchantments.
        return a.getItem() == b.getItem() && a.damage == b.damage;
    }
}
