// Stand-in for the Paper API (stubs/): a player's slots; slot 0 is the main hand.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public class PlayerInventory extends Inventory {
    /**
     * Only 36 slots with the main hand fixed at 0; Bukkit's follows the held slot.
     */
    private final ItemStack[] slots = new ItemStack[36];

    public PlayerInventory(HumanEntity owner) { super(null, null); }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public ItemStack getItemInMainHand() {
        return slots[0] == null ? new ItemStack(Material.AIR) : slots[0];
    }

    public void setItemInMainHand(ItemStack item) { slots[0] = item; }

    /** Takes away as many similar items as each given stack holds; returns what could not be taken. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int want = items[i].getAmount();
            for (int s = 0; s < slots.length && want > 0; s++) {
                if (slots[s] == null || !slots[s].isSimilar(items[i])) continue;
                int take = Math.min(want, slots[s].getAmount());
                want -= take;
                if (take == slots[s].getAmount()) slots[s] = null;
                else slots[s].setAmount(slots[s].getAmount() - take);
            }
            if (want > 0) left.put(i, new ItemStack(items[i].getType(), want));
        }
        return left;
    }
}
