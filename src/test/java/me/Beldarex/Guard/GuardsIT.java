/*
 * Integration tests that enable the built plug-in on a mocked server, then run the GuardItems
 * command and fire right-click events through the real plug-in manager. The class setup must run
 * first because it sets static server state that every test uses. The helpers build fresh mock
 * players on each call, so each verification sees only its own calls.
 */
package me.Beldarex.Guard;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemFactory;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.potion.PotionEffectType;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.AdditionalAnswers;

// Loads the plug-in from its jar as the server does; mocks stand in for the running server and the players.
public class GuardsIT {
    /**
     * Shared by all tests: events are fired through pm and commands are dispatched through
     * commands, both bound to the mocked server.
     */
    private static SimplePluginManager pm;
    private static SimpleCommandMap commands;

    @BeforeClass
    public static void enable() throws Exception {
        net.minecraft.server.v1_8_R3.DispenserRegistry.c();
        // Loading the class runs its static initialiser before any enchantment is looked up.
        Class.forName("net.minecraft.server.v1_8_R3.Enchantment");
        Server server = mock(Server.class);
        when(server.getLogger()).thenReturn(Logger.getLogger("test"));
        when(server.getItemFactory()).thenReturn(CraftItemFactory.instance());
        commands = new SimpleCommandMap(server);
        pm = new SimplePluginManager(server, commands);
        when(server.getPluginManager()).thenReturn(pm);
        Bukkit.setServer(server);
        pm.registerInterface(JavaPluginLoader.class);
        // Takes the first jar found under target, so the package step must already have run. The
        // loader must be registered before this, or loadPlugin finds no loader for the jar.
        pm.enablePlugin(pm.loadPlugin(new File("target").listFiles((dir, name) -> name.endsWith(".jar"))[0]));
    }

    private static Player runGuardItems(boolean permitted) {
        Player player = mock(Player.class);
        when(player.hasPermission("Guard.Item")).thenReturn(permitted);
        // A real 36-slot inventory stores the items, while the mock wrapper lets Mockito stub and
        // verify calls on it.
        PlayerInventory inventory = mock(PlayerInventory.class, AdditionalAnswers.delegatesTo(new CraftInventoryCustom(null, 36)));
        when(player.getInventory()).thenReturn(inventory);
        commands.dispatch(player, "GuardItems");
        return player;
    }

    @Test
    public void guardItemsGivesTheItemsOnceAndOnlyWithPermission() {
        Player guard = runGuardItems(true);
        PlayerInventory inventory = guard.getInventory();
        String[] names = {ChatColor.RED + "Pepper Spray", ChatColor.GOLD + "Tazer", ChatColor.GREEN + "Baton"};
        for (int i = 0; i < 3; ++i) {
            ItemStack item = inventory.getItem(i);
            // Slot i must hold names[i] with a bold prefix. For example, slot 0 is bold, red
            // Pepper Spray, and each item has a gray first lore line.
            assertEquals(ChatColor.BOLD + names[i], item.getItemMeta().getDisplayName());
            assertTrue(item.getItemMeta().getLore().get(0).startsWith(ChatColor.GRAY.toString()));
        }
        assertEquals(5, inventory.getItem(2).getEnchantmentLevel(Enchantment.KNOCKBACK));
        // With all three items held, a second run only sends the message and adds nothing, so slot
        // 3 stays empty.
        commands.dispatch(guard, "GuardItems");
        verify(guard).sendMessage(ChatColor.RED + "You already have one/all guard items!");
        assertNull(inventory.getItem(3));
        inventory.clear(1);
        commands.dispatch(guard, "GuardItems");
        assertNull(inventory.getItem(1));
        assertNotNull(inventory.getItem(5));

        Player player = runGuardItems(false);
        verify(player).sendMessage(ChatColor.RED + "You don't have permission");
        assertNull(player.getInventory().getItem(0));
    }

    private static Player rightClick(ItemStack item) {
        Player target = mock(Player.class);
        Player guard = mock(Player.class);
        when(guard.getItemInHand()).thenReturn(item);
        // Fired through the plug-in manager, so every registered listener, including the
        // plug-in's, handles the event.
        pm.callEvent(new PlayerInteractEntityEvent(guard, target));
        return target;
    }

    @Test
    public void pepperSprayBlindsAPlayer() {
        ItemStack pepper = runGuardItems(true).getInventory().getItem(0);
        verify(rightClick(pepper)).addPotionEffect(argThat(e -> e.getType().equals(PotionEffectType.BLINDNESS)));
    }

    @Test
    public void tazerStunsAPlayerAndOtherClicksDoNothing() {
        ItemStack tazer = runGuardItems(true).getInventory().getItem(1);
        // The listener applies amplifier 10, which passes the at-least-6 check.
        verify(rightClick(tazer)).addPotionEffect(argThat(e -> e.getType().equals(PotionEffectType.SLOW) && e.getAmplifier() >= 6));
        // A fresh blaze rod has no item meta, so the listener returns before reading any name and
        // adds no effect.
        verify(rightClick(new ItemStack(Material.BLAZE_ROD)), never()).addPotionEffect(any());
    }
}
