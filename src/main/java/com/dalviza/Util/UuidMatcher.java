/*
 * A set of UUIDs that together describe one device profile (for example the transparent UART:
 * its service and TX/RX characteristics).
 */
package com.dalviza.Util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class UuidMatcher {

    private final Set<UUID> mRules = new LinkedHashSet<UUID>();

    /**
     * Adds a UUID the profile requires.
     */
    public void addRule(UUID uuid) {
        mRules.add(uuid);
    }
}
