/*
 * Bukkit plugin entry point that registers the shared GuardsListener on enable and handles the
 * GuardItems command. The command builds three named, lored guard items and places them into the
 * first run of three consecutive empty slots of the player's inventory when any of them is
 * missing.
 */
package me.Beldarex.Guard;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Guards
extends JavaPlugin {
    /**
     * Static, so every plugin instance writes to the server's "Minecraft" logger.
     */
    private static final Logger log = Logger.getLogger("Minecraft");
    /**
     * Built once with this plugin and registered with the plugin manager in onEnable.
     */
    private final GuardsListener listener = new GuardsListener(this);

    public void onEnable() {
        log.info("[Guard Equipment] has been enabled!");
        PluginManager pm = Bukkit.getPluginManager();
        pm.registerEvents(this.listener, this);
    }

    public void onDisable() {
        log.info("[Guard Equipment] has been disabled!");
    }

    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        // The name and permission tests share one condition, so a different command name also
        // reaches the no-permission message in the else branch.
        if (cmd.getName().equalsIgnoreCase("GuardItems") && ((Player)sender).hasPermission("Guard.Item")) {
            ItemStack Pepper = new ItemStack(Material.INK_SACK);
            ItemStack Tazer = new ItemStack(Material.BLAZE_ROD);
            ItemStack Baton = new ItemStack(Material.STICK);
            ItemMeta pepperMeta = Pepper.getItemMeta();
            ItemMeta tazerMeta = Tazer.getItemMeta();
            ItemMeta batonMeta = Baton.getItemMeta();
            ArrayList<String> pepperLore = new ArrayList<String>();
            ArrayList<String> tazerLore = new ArrayList<String>();
            ArrayList<String> batonLore = new ArrayList<String>();
            pepperLore.clear();
            tazerLore.clear();
            batonLore.clear();
            pepperLore.add(ChatColor.GRAY + "Spray your victims! (Do not use in PVP)");
            tazerLore.add(ChatColor.GRAY + "Taze your victims! (Do not use in PVP)");
            batonLore.add(ChatColor.GRAY + "Make people launch far away! (Use in PVP)");
            pepperMeta.setLore(pepperLore);
            tazerMeta.setLore(tazerLore);
            batonMeta.setLore(batonLore);
            String pepperName = ChatColor.RED + "Pepper Spray";
            String tazerName = ChatColor.GOLD + "Tazer";
            String batonName = ChatColor.GREEN + "Baton";
            // The bold code comes before the colour code already stored in each name string.
            pepperMeta.setDisplayName(ChatColor.BOLD + pepperName);
            tazerMeta.setDisplayName(ChatColor.BOLD + tazerName);
            batonMeta.setDisplayName(ChatColor.BOLD + batonName);
            Pepper.setItemMeta(pepperMeta);
            Tazer.setItemMeta(tazerMeta);
            Baton.setItemMeta(batonMeta);
            // Level 5 is above knockback's normal maximum, which addUnsafeEnchantment allows.
            Baton.addUnsafeEnchantment(Enchantment.KNOCKBACK, 5);
            // contains compares whole stacks, including name, lore and enchantment. If any one of
            // the three is missing, all three are placed again.
            if (!((Player)sender).getInventory().contains(Pepper) || !((Player)sender).getInventory().contains(Tazer) || !((Player)sender).getInventory().contains(Baton)) {
                int slot = 0;
                PlayerInventory inventory = ((Player)sender).getInventory();
                // Place the three items into consecutive empty slots
                for (int i = 0; i < inventory.getSize(); ++i) {
                    if (inventory.getItem(i) != null) {
                        // slot always points just past the most recent occupied index, so slots
                        // slot through i are empty.
                        slot = i + 1;
                    }
                    // Waits for three empty slots in a row: with slots 0 and 1 filled, slot
                    // becomes 2, and at i=4 (4-2=2) the items go into 2, 3 and 4.
                    if (i - slot < 2) continue;
                    inventory.setItem(slot, Pepper);
                    inventory.setItem(++slot, Tazer);
                    inventory.setItem(++slot, Baton);
                    return false;
                }
                // No run of three empty slots was found, so nothing is placed and no message is
                // sent.
                return false;
            }
            sender.sendMessage(ChatColor.RED + "You already have one/all guard items!");
        } else {
            sender.sendMessage(ChatColor.RED + "You don't have permission");
        }
        return false;
    }
}
