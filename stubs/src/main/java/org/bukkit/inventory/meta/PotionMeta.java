// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionData;
import org.bukkit.potion.PotionType;

public class PotionMeta extends Damageable {

    private final PotionData base = new PotionData(PotionType.WATER, false, false);

    public PotionData getBasePotionData() {
        // Always plain water here; Bukkit gives the potion's own base.
        return base;
    }
}
