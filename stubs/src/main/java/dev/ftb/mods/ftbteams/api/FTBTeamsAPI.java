// Stand-in for FTB Teams (the API entry and the /ftbteams party commands), written from this project's calls.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class FTBTeamsAPI {
    private static final API INSTANCE = new API();
    private static boolean registered;

    public static API api() { return INSTANCE; }

    public static final class API {
        private final TeamManager manager = new TeamManager();

        public TeamManager getManager() { return manager; }
    }

    /** The host calls this once when the ftbteams stand-in is loaded: /ftbteams party create|join NAME, /ftbteams party allies add PLAYER. */
    public static synchronized void register() {
        if (registered) return;
        registered = true;
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> event.getDispatcher().register(Commands.literal("ftbteams").then(Commands.literal("party")
                .then(Commands.literal("create").then(Commands.argument("name", StringArgumentType.word()).executes(FTBTeamsAPI::create)))
                .then(Commands.literal("join").then(Commands.argument("name", StringArgumentType.word()).executes(FTBTeamsAPI::join)))
                .then(Commands.literal("allies").then(Commands.literal("add").then(Commands.argument("player", StringArgumentType.word()).executes(FTBTeamsAPI::ally)))))));
    }

    private static ServerPlayer outsideParty(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        if (TeamManager.PARTY_OF.containsKey(player.getUUID())) throw new CommandSyntaxException("You are already in a party");
        return player;
    }

    private static int create(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = outsideParty(context);
        String name = StringArgumentType.getString(context, "name");
        if (TeamManager.party(name).isPresent()) throw new CommandSyntaxException("A party named " + name + " already exists");
        Team team = new Team(UUID.randomUUID(), name, true, player.getUUID());
        TeamManager.TEAMS.put(team.getId(), team);
        TeamManager.PARTY_OF.put(player.getUUID(), team.getId());
        player.displayClientMessage(Component.literal("Created party " + name), false);
        return 1;
    }

    private static int join(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = outsideParty(context);
        String name = StringArgumentType.getString(context, "name");
        // Any player may join any party by name here; in FTB Teams joining needs an invitation
        // unless the party is free to join.
        Team team = TeamManager.party(name).orElseThrow(() -> new CommandSyntaxException("No party named " + name));
        team.ranks.put(player.getUUID(), TeamRank.MEMBER);
        TeamManager.PARTY_OF.put(player.getUUID(), team.getId());
        player.displayClientMessage(Component.literal("Joined party " + team.getShortName()), false);
        return 1;
    }

    private static int ally(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        UUID id = TeamManager.PARTY_OF.get(player.getUUID());
        if (id == null) throw new CommandSyntaxException("You are not in a party");
        Team team = TeamManager.TEAMS.get(id);
        if (team.getRankForPlayer(player.getUUID()).compareTo(TeamRank.OFFICER) < 0) throw new CommandSyntaxException("Only the owner and officers of " + team.getShortName() + " can add allies");
        String name = StringArgumentType.getString(context, "player");
        ServerPlayer target = player.getServer().getPlayerList().getPlayerByName(name);
        if (target == null) throw new CommandSyntaxException("No player named " + name + " is online");
        if (team.getRankForPlayer(target.getUUID()).compareTo(TeamRank.ALLY) > 0) throw new CommandSyntaxException(name + " is already a member of " + team.getShortName());
        team.ranks.put(target.getUUID(), TeamRank.ALLY);
        player.displayClientMessage(Component.literal(target.getGameProfile().getName() + " is now an ally of " + team.getShortName()), false);
        return 1;
    }

    private FTBTeamsAPI() {}
}
