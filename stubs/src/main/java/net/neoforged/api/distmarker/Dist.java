// Stand-in for NeoForge 21.1's Dist, written from this project's calls.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
