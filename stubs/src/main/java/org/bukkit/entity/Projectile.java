// Stand-in for Paper's org.bukkit API: only what SmartInventory calls.
package org.bukkit.entity;

import org.bukkit.projectiles.ProjectileSource;

public class Projectile {

    private final ProjectileSource shooter;

    public Projectile(ProjectileSource shooter) {
        this.shooter = shooter;
    }

    public ProjectileSource getShooter() {
        return shooter;
    }
}
