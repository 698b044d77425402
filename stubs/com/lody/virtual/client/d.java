// Stand-in for the VirtualApp engine's client of the virtual process (VClient, obfuscated name
// com.lody.virtual.client.d): getCurrentPackage() is the package the engine last started.
package com.lody.virtual.client;

import com.lody.virtual.client.core.VCore;

public class d {
    private static final d INSTANCE = new d();

    public static d get() {
        return INSTANCE;
    }

    public String getCurrentPackage() {
        return VCore.get().getCurrentPackage();
    }
}
