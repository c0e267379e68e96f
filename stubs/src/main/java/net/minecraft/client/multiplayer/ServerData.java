// Stand-in for Minecraft 1.21.1's ServerData, written from this project's calls.
package net.minecraft.client.multiplayer;

public class ServerData {
    public final String ip;

    public ServerData(String ip) { this.ip = ip; }
}
