// Stand-in for NeoForge 21.1's @Mod, written from this project's calls.
package net.neoforged.fml.common;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.neoforged.api.distmarker.Dist;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    String value();
    Dist[] dist() default {Dist.CLIENT, Dist.DEDICATED_SERVER};
}
