// Stand-in for Minecraft 1.21.1's Player, written from this project's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    public boolean spectator;
    /** What the player was told, chat and action bar alike. */
    public final java.util.List<String> messages = new java.util.ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    @Override public boolean isSpectator() { return spectator; }

    /** Chat when overlay is false, the action bar when it is true. */
    public abstract void displayClientMessage(Component message, boolean overlay);
}
