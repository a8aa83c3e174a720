// Stand-in for the Paper API (stubs/).
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
