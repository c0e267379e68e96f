// Stand-in for Mojang's authlib GameProfile, written from this project's calls.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID getId, String getName) {}
