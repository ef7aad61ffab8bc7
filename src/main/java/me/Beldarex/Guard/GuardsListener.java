/*
 * Applies a status effect to a player right-clicked by someone holding a guard item, choosing it
 * by the held item's exact display name; clicks on non-players and items without metadata are
 * ignored.
 */
package me.Beldarex.Guard;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class GuardsListener
implements Listener {

    public GuardsListener(Guards plugin) {
    }

    @EventHandler
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        ItemStack item = event.getPlayer().getItemInHand();
        if (!(event.getRightClicked() instanceof Player) || !item.hasItemMeta()) {
            return;
        }
        Player victim = (Player)event.getRightClicked();
        String name = item.getItemMeta().getDisplayName();
        // The empty string turns the enum concatenation into a String, and order matters: a
        // red-then-bold name does not match. 100 ticks is five seconds at 20 ticks per second.
        if ((ChatColor.BOLD + "" + ChatColor.RED + "Pepper Spray").equals(name)) {
            victim.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 100, 1));
        } else if ((ChatColor.BOLD + "" + ChatColor.GOLD + "Tazer").equals(name)) {
            victim.addPotionEffect(new PotionEffect(PotionEffectType.SLOW, 100, 10));
        }
    }
}
